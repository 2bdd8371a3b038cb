// Stand-in for the uni-app runtime's UTSAndroid (the runtime does not run here): the page activity,
// its result and destroy listeners, and permission requests, with Android's own calls.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object UTSAndroid {
  private const val PERMISSION_REQUEST = 6001
  private var activity: Activity? = null
  private var appContext: Context? = null
  private val resultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()
  private val destroyListeners = mutableListOf<() -> Unit>()
  private var permissionAnswer: ((IntArray) -> Unit)? = null

  fun getUniActivity(): Activity? = activity

  fun getAppContext(): Context? = appContext

  fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
    resultListeners.add(listener)
  }

  fun offAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
    resultListeners.remove(listener)
  }

  fun onAppActivityDestroy(listener: () -> Unit) {
    destroyListeners.add(listener)
  }

  fun offAppActivityDestroy(listener: () -> Unit) {
    destroyListeners.remove(listener)
  }

  fun checkSystemPermissionGranted(context: Context, permissions: UTSArray<String>): Boolean =
    permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

  /** Asks for the permissions; granted gets (true, all of them), denied gets (false, those denied). */
  fun requestSystemPermission(
    context: Context,
    permissions: UTSArray<String>,
    granted: (Boolean, UTSArray<String>) -> Unit,
    denied: (Boolean, UTSArray<String>) -> Unit,
  ) {
    permissionAnswer = { results ->
      val refused = UTSArray<String>()
      permissions.forEachIndexed { index, permission ->
        if (results.getOrNull(index) != PackageManager.PERMISSION_GRANTED) refused.push(permission)
      }
      if (refused.isEmpty()) granted(true, permissions) else denied(false, refused)
    }
    (context as Activity).requestPermissions(permissions.toTypedArray(), PERMISSION_REQUEST)
  }

  internal fun pageStarted(page: Activity) {
    activity = page
    appContext = page.applicationContext
  }

  // Copies of the lists are walked, so that a listener may unregister itself while it is called.
  internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    resultListeners.toList().forEach { it(requestCode, resultCode, data) }

  internal fun permissionResult(requestCode: Int, results: IntArray) {
    if (requestCode != PERMISSION_REQUEST) return
    val answer = permissionAnswer ?: return
    permissionAnswer = null
    answer(results)
  }

  internal fun pageDestroyed(page: Activity) {
    if (activity === page) activity = null
    destroyListeners.toList().forEach { it() }
  }
}
