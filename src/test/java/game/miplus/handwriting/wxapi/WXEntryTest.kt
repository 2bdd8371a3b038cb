/*
 * Checks that both WeChat callback activities are declared exported in the manifest and close as
 * soon as they start, the payment one with RESULT_CANCELED. start resolves the activity by
 * component name through the package manager, as an outside app's intent would. It then builds the
 * resolved class with the same intent.
 */
package game.miplus.handwriting.wxapi

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryTest {
  /** Starts the entry as WeChat does, by its component name, resolved through the manifest. */
  private fun start(name: String): Activity {
    val intent = Intent().setClassName("game.miplus.handwriting", "game.miplus.handwriting.wxapi.$name")
    // resolveActivity gives null when the manifest lacks the entry, and the !! then fails the
    // test.
    val entry = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
    assertTrue(entry.exported)
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(entry.name) as Class<Activity>, intent).setup().get()
  }

  @Test
  fun loginEntryCloses() {
    assertTrue(start("WXEntryActivity").isFinishing)
  }

  @Test
  fun paymentEntryAnswersUnpaidAndCloses() {
    val entry = start("WXPayEntryActivity")
    assertTrue(entry.isFinishing)
    assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).resultCode)
  }
}
