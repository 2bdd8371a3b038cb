/*
 * Drives the TXFile module's select call on a Robolectric Page. Each test calls select, answers
 * the started picker through Page.pick, and checks both the intent that was started and the JSON
 * answers from jsCallback. A file: URI is answered with its URI string and the file's length. A
 * content: URI served by DocumentProvider shows that the size comes from the provider's SIZE
 * column and that the read grant is persisted. A cancelled pick adds no answer.
 */
package com.tx.file

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import io.dcloud.uts.Page
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A document provider with no local files: it only tells each document's size. */
class DocumentProvider : ContentProvider() {
  override fun onCreate() = true

  /**
   * Every projected column is null except SIZE, which is 42. So a DATA query finds no local path
   * and a SIZE query gives 42. A null projection would make the !! throw.
   */
  override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
    MatrixCursor(projection).apply { addRow(projection!!.map { if (it == OpenableColumns.SIZE) 42L else null }) }

  override fun getType(uri: Uri): String? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = null

  override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

  override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class TXFileTest {
  private val page = Page()
  private val module = page.activity.instance.createModule(TXFile())

  @After
  fun close() = page.close()

  @Test
  fun selectAnswersThePickedFile() {
    // Eight characters of ASCII text, hence the expected fileSize of 8.
    val pdf = File.createTempFile("some", ".pdf").apply { writeText("%PDF-1.4") }
    module.select(JSONObject(mapOf("type" to JSONArray(listOf("application/pdf")))), page.jsCallback)
    val picker = page.pick(listOf(Uri.fromFile(pdf)))

    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
    assertArrayEquals(arrayOf("application/pdf"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
    // filePath is the file: URI string, not a plain file path.
    assertEquals(listOf(JSONObject(mapOf("filePath" to Uri.fromFile(pdf).toString(), "fileSize" to 8L))), page.answers)
  }

  @Test
  fun contentDocumentKeepsItsGrantAndCancelGetsNoAnswer() {
    Robolectric.setupContentProvider(DocumentProvider::class.java, "docs")
    val document = Uri.parse("content://docs/document/7")
    module.select(JSONObject(), page.jsCallback)
    // The result carries the read grant flag, which is what makes the persisted read permission
    // checked below possible.
    val picker = page.pick(listOf(document), flags = Intent.FLAG_GRANT_READ_URI_PERMISSION)

    // Empty options give the all-types picker type.
    assertEquals("*/*", picker.type)
    assertEquals(listOf(JSONObject(mapOf("filePath" to document.toString(), "fileSize" to 42L))), page.answers)
    val kept = page.activity.contentResolver.persistedUriPermissions.single()
    // Exactly one grant is kept, for this document, and it allows reading.
    assertTrue(kept.uri == document && kept.isReadPermission)

    module.select(JSONObject(), page.jsCallback)
    // An empty list makes pick answer RESULT_CANCELED with no data intent.
    page.pick(emptyList())
    // Still one answer, because the cancel added nothing.
    assertEquals(1, page.answers.size)
  }
}
