/*
 * Plays the app runtime's part in tests. It starts a PageActivity and collects every callback
 * argument in answers. It answers the activity's next started-for-result intent as the system
 * picker would, and it pumps the main Looper. A test starts a job, calls pick once the job has
 * started its picker, and then calls await so that background work can post its answers.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.taobao.weex.bridge.JSCallback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Plays the app runtime's part: opens the page, answers its picker as Android does, runs its main thread. */
class Page {
  val controller = Robolectric.buildActivity(PageActivity::class.java).setup()
  val activity: PageActivity = controller.get()
  val answers = mutableListOf<Any?>()
  val callback = object : UTSCallback() {
    // Each argument becomes its own entry, so a callback invoked with one result object adds one
    // answer.
    override fun invoke(vararg args: Any?): Any? = answers.addAll(args)
  }
  /**
   * The lambda becomes the callback's only method, invokeAndKeepAlive.
   */
  val jsCallback = JSCallback { answers.add(it) }

  /** Answers the picker that the job started: the documents (in clipData when clip), or a cancel when there are none. */
  fun pick(documents: List<Uri>, clip: Boolean = false, flags: Int = 0): Intent {
    // Takes the oldest pending start off the shadow's queue, so each pick answers a different
    // start and must follow the job that started it.
    val picker = shadowOf(activity).nextStartedActivityForResult.intent
    // The flags are set on the result, as a picker sets grant flags.
    val data = if (documents.isEmpty()) null else Intent().addFlags(flags)
    if (clip && data != null) {
      data.clipData = ClipData.newRawUri(null, documents[0])
      documents.drop(1).forEach { data.clipData!!.addItem(ClipData.Item(it)) }
    } else {
      data?.data = documents.firstOrNull()
    }
    shadowOf(activity).receiveResult(picker, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
    return picker
  }

  /** Runs the main thread until count answers came, or for five seconds at most. */
  fun await(count: Int = 1): List<Any?> {
    val end = System.currentTimeMillis() + 5000
    do {
      shadowOf(Looper.getMainLooper()).idle()
      // The sleep gives the worker thread time to post before the next idle.
      Thread.sleep(5)
    } while (answers.size < count && System.currentTimeMillis() < end)
    return answers
  }

  fun close() {
    // Calling close twice does nothing the second time, so a test that already closed the page can
    // still run its @After.
    if (!activity.isDestroyed) controller.pause().stop().destroy()
  }
}
