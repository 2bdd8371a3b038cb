/*
 * Runs one plug-in job chosen by -Djob against the Robolectric Page and prints what it started and
 * what it answered. The job starts first. For picker jobs the -Dpick files are then handed to
 * Page.pick, with clipData only for images. await then runs the main thread until an answer
 * arrives or five seconds pass. Every answer is printed as JSON; detect adds its result to the
 * answers directly, without a callback.
 */
package io.dcloud.uts

import android.content.Intent
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializeConfig
import com.tx.file.TXFile
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.handwritingStorage.chooseFontDocumentByJs
import uts.sdk.modules.handwritingStorage.chooseImageDocumentsByJs
import uts.sdk.modules.handwritingStorage.saveAlbumImageByJs
import uts.sdk.modules.wufengZytDetect.checkZhuoyitongByJs

/**
 * The start (see README): plays the app runtime for one job, as the page's script calls it, answers
 * the picker with the -Dpick files and prints every answer as JSON. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  @Test
  fun run() {
    val job = System.getProperty("job")
    // -Dpick is a comma-separated list of files, and empty entries are dropped. Relative paths
    // resolve against the working directory. No value at all means a cancelled pick.
    val picks = System.getProperty("pick", "").split(",").filter { it.isNotEmpty() }.map { Uri.fromFile(File(it).absoluteFile) }
    val page = Page()
    when (job) {
      "select" -> {
        val options = JSONObject()
        // Without -Dtypes the options stay empty.
        System.getProperty("types")?.let { options["type"] = JSONArray(it.split(",")) }
        page.activity.instance.createModule(TXFile()).select(options, page.jsCallback)
      }
      "images" -> chooseImageDocumentsByJs(System.getProperty("count", "9").toDouble(), page.callback)
      "save" -> saveAlbumImageByJs(File(System.getProperty("path", "")).absolutePath, page.callback)
      "font" -> chooseFontDocumentByJs(page.callback)
      "detect" -> page.answers.add(checkZhuoyitongByJs())
      else -> error("-Djob=select|images|save|font|detect, not $job")
    }
    if (job == "select" || job == "images" || job == "font") {
      // Only images answers through clipData, for several documents.
      val picker = page.pick(picks, clip = job == "images")
      println("picker started: " + picker.toUri(0) + (picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList() ?: ""))
    }
    page.await().forEach { println("answer: " + JSON.toJSONString(it, SerializeConfig(true))) }
    // A cancelled pick, or a job that gives no answer within the wait, prints this line.
    if (page.answers.isEmpty()) println("no answer")
    page.close()
  }
}
