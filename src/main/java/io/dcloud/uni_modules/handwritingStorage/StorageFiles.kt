/*
 * Copies picked documents into the app's files and saves images to the shared photo album,
 * answering each job through an Answer callback. Every public function hands its work to run. run
 * executes the work on one background thread, turns any exception into that job's fixed code and
 * message, and posts the four strings to the main thread. Because the executor has a single
 * thread, jobs finish in the order they were submitted. Work lambdas return a four-string array in
 * Answer order, and done builds the success form of that array from a file.
 */
package io.dcloud.uni_modules.handwritingStorage

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors

/** Answers (path, name, code, message); code is "" on success. */
private typealias Answer = (String, String, String, String) -> Unit

/**
 * The copies and album saves behind the handwritingStorage module. A copy can finish after the
 * request ended, so the work runs off the main thread and every answer comes on the main thread.
 */
object StorageFiles {
  /**
   * One thread for all jobs, so two copies never write at the same time, and a slow copy delays
   * every later job.
   */
  private val worker = Executors.newSingleThreadExecutor()
  private val main = Handler(Looper.getMainLooper())

  /** Copies a picked image into the app's own files, under a name of its own. */
  fun importImage(context: Context, uri: Uri, callback: Answer) {
    run(callback, "IMPORT_FAILED", "图片导入失败") {
      // The random UUID prefix keeps two picks with the same display name apart, for example
      // images/<uuid>-a.png and images/<uuid>-a.png with different UUIDs.
      done(copy(context, uri, File(context.filesDir, "images/" + UUID.randomUUID() + "-" + displayName(context, uri))))
    }
  }

  /** Copies a picked TTF or OTF font into the app's own files, under its display name. */
  fun importFont(context: Context, uri: Uri, callback: Answer) {
    run(callback, "IMPORT_FAILED", "字体导入失败") {
      val name = displayName(context, uri)
      // With the default "", a name without a dot gets an empty extension and is refused. After
      // lowercasing, "X.TTF" passes as "ttf".
      val extension = name.substringAfterLast('.', "").lowercase()
      if (extension != "ttf" && extension != "otf") {
        // This is returned, not thrown, so the answer carries this specific message instead of
        // run's generic font message.
        arrayOf("", "", "IMPORT_FAILED", "所选文件不是 TTF 或 OTF 字体")
      } else {
        // There is no unique prefix here, so a second font with the same display name replaces the
        // first file.
        done(copy(context, uri, File(context.filesDir, "fonts/$name")))
      }
    }
  }

  /** Saves the image at path into the photo album: MediaStore's Pictures/ from API 29, the public Pictures folder before. */
  fun saveImage(context: Context, path: String, callback: Answer) {
    run(callback, "SAVE_FAILED", "图片保存失败") {
      val source = File(path)
      // A missing or non-regular file becomes run's SAVE_FAILED answer through this exception.
      if (!source.isFile) throw FileNotFoundException(path)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.name)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/")
        val resolver = context.contentResolver
        // insert gives null when the provider refuses the row; the exception turns that into
        // SAVE_FAILED.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: throw IOException("insert refused")
        try {
          (resolver.openOutputStream(uri) ?: throw IOException("no stream")).use { output ->
            source.inputStream().use { it.copyTo(output) }
          }
        } catch (error: IOException) {
          // Removes the row that was inserted but not fully written, so the album keeps no broken
          // entry; the error then reaches run.
          resolver.delete(uri, null, null)
          throw error
        }
        // From API 29 the answered path is the content URI string, not a file path.
        arrayOf(uri.toString(), source.name, "", "")
      } else {
        @Suppress("DEPRECATION")
        val target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), source.name)
        // overwrite = true replaces an earlier picture with the same name in the public Pictures
        // folder.
        source.copyTo(target, overwrite = true)
        // Asks the media scanner to index the new file, so gallery apps can list it.
        MediaScannerConnection.scanFile(context, arrayOf(target.path), null, null)
        done(target)
      }
    }
  }

  private fun run(callback: Answer, code: String, message: String, work: () -> Array<String>) {
    worker.execute {
      val answer = try {
        work()
      } catch (error: Exception) {
        // The exception itself is dropped; the caller only sees the code and message given to run.
        arrayOf("", "", code, message)
      }
      // Posting hands every callback to the main Looper, which runs them in the order they were
      // posted.
      main.post { callback(answer[0], answer[1], answer[2], answer[3]) }
    }
  }

  private fun done(file: File) = arrayOf(file.path, file.name, "", "")

  private fun displayName(context: Context, uri: Uri): String {
    if (uri.scheme == "content") {
      context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        // The return inside let leaves displayName at once with the provider's name. A null name
        // or an empty cursor falls through to the path segment.
        if (it.moveToFirst()) it.getString(0)?.let { name -> return name }
      }
    }
    return uri.lastPathSegment ?: "file"
  }

  /** Copies the document to target; a copy that fails half way is deleted. */
  private fun copy(context: Context, uri: Uri, target: File): File {
    (context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { input ->
      target.parentFile?.mkdirs()
      try {
        // The outer use closes input even when this copy throws.
        target.outputStream().use { input.copyTo(it) }
      } catch (error: IOException) {
        // Deleting the partial file leaves no truncated copy under the target name.
        target.delete()
        throw error
      }
    }
    return target
  }
}
