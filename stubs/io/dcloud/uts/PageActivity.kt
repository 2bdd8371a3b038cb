// Stand-in for the uni-app runtime's page activity (the runtime does not run here): it makes itself
// the uni activity and hands its activity results, permission results and its destroy to
// UTSAndroid's listeners and to the modules of its Weex instance, as the runtime does on a phone.
package io.dcloud.uts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.taobao.weex.WXSDKInstance

class PageActivity : Activity() {
  val instance = WXSDKInstance(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UTSAndroid.pageStarted(this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    UTSAndroid.activityResult(requestCode, resultCode, data)
    instance.modules.forEach { it.onActivityResult(requestCode, resultCode, data) }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    UTSAndroid.permissionResult(requestCode, grantResults)
  }

  override fun onDestroy() {
    super.onDestroy()
    UTSAndroid.pageDestroyed(this)
    instance.modules.forEach { it.destroy() }
  }
}
