/*
 * Exercises the handwritingStorage script functions end to end in Robolectric. Each test starts
 * jobs, answers their pickers or permission screens through Page, waits for answers, and checks
 * the result codes and the files left in filesDir. The default SDK level is 35, where album saves
 * go through MediaStore. Tests that set SDK_INT lower cover the permission path. codes reads the
 * code of either result type, so one list can hold picker answers and storage answers.
 */
package uts.sdk.modules.handwritingStorage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import io.dcloud.uts.Page
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HandwritingStorageTest {
  private val page = Page()
  private val context = page.activity.applicationContext

  @After
  fun close() {
    page.close()
    // SDK_INT is a static field shared by every later test in the run, so it is put back to 35
    // whatever the test set.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
  }

  private fun file(name: String, text: String) = File(context.cacheDir, name).apply { writeText(text) }

  private fun uri(name: String, text: String) = Uri.fromFile(file(name, text))

  /**
   * An answer of any other type makes the cast throw, which fails the test.
   */
  private fun codes() = page.answers.map { (it as? ImagePickerResult)?.code ?: (it as StorageResult).code }

  private fun copies() = File(context.filesDir, "images").list().orEmpty().toList()

  @Test
  fun imagesAreCopiedIntoTheAppsFiles() {
    chooseImageDocumentsByJs(2, page.callback)
    page.pick(listOf(uri("a.png", "aa"), uri("b.jpg", "bbb")), clip = true)

    val result = page.await().single() as ImagePickerResult
    assertEquals("", result.code)
    // Sizes come as doubles, the script's number type: two and three bytes of text.
    assertEquals(listOf(2.0, 3.0), result.files.map { it.size })
    // Every answered path names a file that really is in filesDir/images, and no other file is
    // there.
    assertEquals(copies().sorted(), result.files.map { File(it.path).name }.sorted())
  }

  @Test
  fun imageErrorsAnswerNoFilesAndLeaveNoCopies() {
    val a = uri("a.png", "aa")
    chooseImageDocumentsByJs(1, page.callback)
    // Per the expected codes, this second call is refused with PICKER_BUSY while the first still
    // waits for its pick.
    chooseImageDocumentsByJs(1, page.callback)
    // Two documents for a count of 1 give PICKER_LIMIT.
    page.pick(listOf(a, uri("b.png", "b")), clip = true)
    // A count of 3.7 still starts a picker, and that picker is then cancelled.
    chooseImageDocumentsByJs(3.7, page.callback)
    page.pick(emptyList())
    chooseImageDocumentsByJs(2, page.callback)
    // gone.png was never written, so this import fails. The empty copies() below shows that the
    // a.png copied first is not kept either.
    page.pick(listOf(a, Uri.fromFile(File(context.cacheDir, "gone.png"))), clip = true)

    // Four answers are expected: busy, limit, cancel and failed import.
    page.await(4)
    assertEquals(listOf("PICKER_BUSY", "PICKER_LIMIT", "CANCELLED", "IMPORT_FAILED"), codes())
    assertTrue(page.answers.all { (it as ImagePickerResult).files.isEmpty() })
    assertEquals(emptyList<String>(), copies())
  }

  @Test
  fun imageIsSavedIntoTheAlbum() {
    saveAlbumImageByJs(file("a.png", "aa").path, page.callback)
    val saved = page.await().single() as StorageResult

    assertEquals(listOf("", "a.png"), listOf(saved.code, saved.name))
    val row = shadowOf(context.contentResolver).insertStatements.single()
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.uri)
    // The relative path is the Pictures directory with a trailing slash, as saveImage builds it.
    assertEquals("Pictures/", row.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
  }

  @Test
  fun savingBelowApi29AsksForTheWritePermission() {
    // Below API 29 a save first needs WRITE_EXTERNAL_STORAGE, so each call that lacks it starts a
    // permission request.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
    val image = file("a.png", "aa").path
    // The system's permission screen answers, as Android hands it to the page.
    fun answerPermission(result: Int) {
      val request = shadowOf(page.activity).nextStartedActivityForResult.intent
      val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
      assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), names.toList())
      val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
      // The names and results travel under the extra keys that Android's permission request intent
      // uses.
      shadowOf(page.activity).receiveResult(request, Activity.RESULT_OK, answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
    }
    saveAlbumImageByJs(image, page.callback)
    // The denied answer yields PERMISSION_DENIED, and nothing is copied.
    answerPermission(PackageManager.PERMISSION_DENIED)
    saveAlbumImageByJs(image, page.callback)
    answerPermission(PackageManager.PERMISSION_GRANTED)
    // The app now holds the permission, so the next save starts no request screen.
    shadowOf(page.activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // This path was never written, so that save answers SAVE_FAILED.
    saveAlbumImageByJs(File(context.cacheDir, "gone.png").path, page.callback)

    page.await(3)
    assertEquals(listOf("PERMISSION_DENIED", "", "SAVE_FAILED"), codes())
    val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png")
    // Below API 29 the answered path is the copy's file path in the public Pictures folder.
    assertEquals(saved.path, (page.answers[1] as StorageResult).path)
    assertEquals("aa", saved.readText())
  }

  @Test
  fun fontIsCopiedUnderItsName() {
    chooseFontDocumentByJs(page.callback)
    page.pick(listOf(uri("x.ttf", "font")))

    val font = page.await().single() as StorageResult
    assertEquals(listOf("", "x.ttf"), listOf(font.code, font.name))
    assertEquals("font", File(font.path).readText())
    assertEquals(File(context.filesDir, "fonts"), File(font.path).parentFile)
  }

  @Test
  fun fontErrorsAndALateCopy() {
    chooseFontDocumentByJs(page.callback)
    // Refused as busy, since the first call still waits for its pick.
    chooseFontDocumentByJs(page.callback)
    // notes.txt has no ttf or otf extension, so importFont answers IMPORT_FAILED.
    page.pick(listOf(uri("notes.txt", "text")))
    // Both answers must arrive before the next job, so the picker is free again.
    page.await(2)
    chooseFontDocumentByJs(page.callback)
    page.pick(listOf(uri("x.otf", "font")))
    // The copy has finished and its answer waits on the main thread when the page closes.
    for (wait in 1..1000) if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(5) else break
    // Closing destroys the page before that posted answer runs.
    page.close()

    page.await(4)
    // Three codes, although four were awaited: the closed page's job is answered CANCELLED and no
    // fourth answer comes, so await used its full five seconds.
    assertEquals(listOf("PICKER_BUSY", "IMPORT_FAILED", "CANCELLED"), codes())
    // The late copy does not stay in filesDir/fonts.
    assertFalse(File(context.filesDir, "fonts/x.otf").exists())
  }

  @Test
  fun documentImagePickerIsNeededUpToApi32() {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
    assertTrue(needsDocumentImagePickerByJs())
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    assertFalse(needsDocumentImagePickerByJs())
  }
}
