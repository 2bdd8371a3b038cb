/*
 * Checks checkZhuoyitongByJs and isZhuoyitongByJs by setting the app's install source and the
 * Build fields in Robolectric, then reading which checks matched. The cgroup check is dropped from
 * matchedBy before comparing, since its result is the machine's own. The last test only ties
 * isZhuoyitongByJs to the cgroup result.
 */
package uts.sdk.modules.wufengZytDetect

import io.dcloud.uts.Page
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

// The cgroup file is the machine's own: these tests assert nothing about it alone.
@RunWith(RobolectricTestRunner::class)
class DetectTest {
  private val page = Page()

  @After
  fun close() = page.close()

  /**
   * Records store as the package that installed this app.
   */
  private fun installedBy(store: String) =
    shadowOf(page.activity.packageManager).setInstallSourceInfo(page.activity.packageName, store, store)

  /**
   * Drops cgroup so that the other checks can be compared whatever the host machine gives.
   */
  private fun matchedBy() = checkZhuoyitongByJs().matchedBy.filter { it != "cgroup" }

  @Test
  fun theStoreThatInstalledTheAppMatches() {
    installedBy("com.zhuoyi.appstore.lite")
    assertEquals(listOf("installer"), matchedBy())
    assertTrue(isZhuoyitongByJs())
  }

  @Test
  fun buildFieldsMatchInAnyCase() {
    // A store name that only starts with the matching name does not trip the installer check, so
    // only build matches here.
    installedBy("com.zhuoyi.appstore.lite.beta")
    ShadowBuild.setModel("Phone")
    ShadowBuild.setBrand("EasyAbroad")
    val result = checkZhuoyitongByJs()
    assertEquals(listOf("build"), matchedBy())
    // The matched brand also appears in detail in its own case, for example [EasyAbroad].
    assertTrue(result.isZhuoyitong && result.detail.contains("Build字段命中[EasyAbroad];"))
  }

  @Test
  fun otherwiseOnlyTheCgroupCanMatch() {
    installedBy("com.android.vending")
    val result = checkZhuoyitongByJs()
    assertEquals(emptyList<String>(), matchedBy())
    // With installer and Build not matching, the verdict follows the cgroup entry alone.
    assertEquals(result.matchedBy.includes("cgroup"), isZhuoyitongByJs())
  }
}
