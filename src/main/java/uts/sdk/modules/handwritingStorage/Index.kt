/*
 * Opens Android's system document picker to import images or a font into app storage, and saves an
 * image to the album, reporting every outcome through a callback whose code is empty on success.
 * Each picker registers an activity-result listener and an activity-destroy listener before it
 * launches its intent. A local finish function then removes both listeners, clears a module-wide
 * busy flag and calls the callback once, guarded by a finished flag. Picked images are imported
 * one after another, and the images already imported are deleted if any later step fails. The ByJs
 * functions cache a Kotlin lambda on the UTSCallback and forward to the matching function.
 */
package uts.sdk.modules.handwritingStorage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import io.dcloud.uni_modules.handwritingStorage.StorageFiles
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import java.io.File

/**
 * The shared result listeners match these request codes, so results for other requests are
 * ignored.
 */
val FONT_REQUEST = 48271
val IMAGE_REQUEST = 48272
/**
 * These flags are module-wide, so only one picker of each kind can be open at a time. Only finish
 * clears them.
 */
var fontPickerBusy = false
var imagePickerBusy = false

/**
 * True on Android 12L (API 32) and below.
 */
fun needsDocumentImagePicker(): Boolean {
  return Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
}

fun chooseImageDocuments(
  count: Number,
  callback: (ImagePickerResult) -> Unit,
) {
  val activity = UTSAndroid.getUniActivity()
  if (activity == null || imagePickerBusy) {
    callback(
      ImagePickerResult(
        UTSArray<PickedImage>(),
        "PICKER_BUSY",
        "图片选择器暂不可用"
      )
    )
    return
  }
  imagePickerBusy = true
  // The count is floored and clamped to the range 1 to 9. For example, 0 gives 1, 3.5 gives 3 and
  // 12.7 gives 9.
  val limit = Math.max(1, Math.min(9, Math.floor(count))).toInt()
  val importedFiles = UTSArray<PickedImage>()
  var finished = false
  // Declaring these lateinit lets finish and onResult refer to each other before either is
  // assigned.
  lateinit var onResult: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit
  lateinit var onCancel: () -> Unit

  fun finish(code: String, message: String) {
    if (finished) {
      return
    }
    finished = true
    UTSAndroid.offAppActivityResult(onResult)
    UTSAndroid.offAppActivityDestroy(onCancel)
    imagePickerBusy = false
    // A non-empty code means failure, so partial imports are deleted and an empty list is reported
    // instead.
    if (code != "") {
      importedFiles.forEach { file -> File(file.path).delete() }
      callback(ImagePickerResult(UTSArray<PickedImage>(), code, message))
      return
    }
    callback(ImagePickerResult(importedFiles, "", ""))
  }

  onResult = handler@{ requestCode, resultCode, data ->
    if (requestCode != IMAGE_REQUEST || finished) {
      return@handler
    }
    // The listener is removed at once so a second delivery cannot start another import. Finish
    // removes it again without harm.
    UTSAndroid.offAppActivityResult(onResult)
    if (resultCode != Activity.RESULT_OK) {
      finish("CANCELLED", "已取消选择")
      return@handler
    }
    if (data == null) {
      finish("IMPORT_FAILED", "未取得图片地址")
      return@handler
    }
    try {
      val uris = UTSArray<Uri>()
      val clipData = data.clipData
      // A multi-select result arrives in clipData. Duplicate URIs are skipped.
      if (clipData != null) {
        for (index in 0 until clipData.itemCount) {
          clipData.getItemAt(index).uri?.let { uri ->
            if (!uris.includes(uri)) {
              uris.push(uri)
            }
          }
        }
      }
      // A single selection arrives only in data.data, so it is used when clipData yielded nothing.
      if (numberEquals(uris.length, 0)) {
        data.data?.let { uriValue ->
          uris.push(uriValue)
        }
      }
      if (numberEquals(uris.length, 0)) {
        finish("IMPORT_FAILED", "未取得图片地址")
        return@handler
      }
      // The limit is checked before anything is imported. With a limit of 3 and 4 URIs,
      // PICKER_LIMIT is reported and no file is written.
      if (uris.length > limit) {
        finish("PICKER_LIMIT", "选择的图片数量超过限制")
        return@handler
      }

      // Imports the picked images one after another
      fun importAt(index: Number) {
        // The next import starts only from the previous import's callback. An error or an earlier
        // finish therefore stops the chain.
        if (finished) {
          return
        }
        if (index >= uris.length) {
          finish("", "")
          return
        }
        StorageFiles.importImage(activity.applicationContext, uris.get(index.toInt())) { filePath, _, importError, importMessage ->
          if (finished) {
            if (filePath != "") {
              File(filePath).delete()
            }
            return@importImage
          }
          if (importError != "") {
            finish(importError, importMessage)
            return@importImage
          }
          // The size is the imported file's length in bytes.
          importedFiles.push(PickedImage(filePath, File(filePath).length().toDouble()))
          importAt(index + 1)
        }
      }

      importAt(0)
    } catch (error: Throwable) {
      // Once finish has run, the callback has already been delivered, so the error is rethrown
      // rather than reported a second time.
      if (finished) {
        throw error
      }
      finish("IMPORT_FAILED", "无法读取系统选择结果")
    }
  }
  onCancel = { finish("CANCELLED", "页面已关闭") }
  // The listeners are registered before launch so that an immediate result or destroy is not
  // missed.
  UTSAndroid.onAppActivityResult(onResult)
  UTSAndroid.onAppActivityDestroy(onCancel)
  try {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
      addCategory(Intent.CATEGORY_OPENABLE)
      type = "image/*"
      // Multiple selection is enabled only when more than one image is allowed.
      putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1)
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    activity.startActivityForResult(intent, IMAGE_REQUEST)
  } catch (_: Throwable) {
    // A launch failure goes through finish, which also removes the listeners and clears the busy
    // flag.
    finish("IMPORT_FAILED", "无法打开系统图片选择器")
  }
}

/**
 * Saves the image at path to the album. Unlike the pickers, it has no busy flag.
 */
fun saveAlbumImage(
  path: String,
  callback: (StorageResult) -> Unit,
) {
  val activity = UTSAndroid.getUniActivity()
  if (activity == null) {
    callback(StorageResult("", "", "SAVE_FAILED", "当前页面不可用"))
    return
  }
  val start = {
    StorageFiles.saveImage(activity.applicationContext, path) { targetPath, name, errorCode, errorMessage ->
      callback(StorageResult(targetPath, name, errorCode, errorMessage))
    }
  }
  val permission = _uA("android.permission.WRITE_EXTERNAL_STORAGE")
  // Before Android 10 (API 29), write permission is checked and requested first. On later versions
  // saving starts directly.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
    !UTSAndroid.checkSystemPermissionGranted(activity, permission)
  ) {
    UTSAndroid.requestSystemPermission(
      activity,
      permission,
      { granted, _ ->
        if (granted) {
          start()
        } else {
          callback(StorageResult("", "", "PERMISSION_DENIED", "保存图片需要写入权限"))
        }
      },
      { _, _ -> callback(StorageResult("", "", "PERMISSION_DENIED", "保存图片需要写入权限")) }
    )
    return
  }
  start()
}

/**
 * Follows the same listener and finish pattern as the image picker, but for a single document.
 */
fun chooseFontDocument(callback: (StorageResult) -> Unit) {
  val activity = UTSAndroid.getUniActivity()
  if (activity == null || fontPickerBusy) {
    callback(StorageResult("", "", "PICKER_BUSY", "文件选择器暂不可用"))
    return
  }
  fontPickerBusy = true
  var finished = false
  lateinit var onResult: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit
  lateinit var onCancel: () -> Unit

  fun finish(path: String, name: String, code: String, message: String) {
    if (finished) {
      return
    }
    finished = true
    UTSAndroid.offAppActivityResult(onResult)
    UTSAndroid.offAppActivityDestroy(onCancel)
    fontPickerBusy = false
    callback(StorageResult(path, name, code, message))
  }

  onResult = handler@{ requestCode, resultCode, data ->
    if (requestCode != FONT_REQUEST || finished) {
      return@handler
    }
    UTSAndroid.offAppActivityResult(onResult)
    try {
      // Without a result of RESULT_OK or without data, the pick counts as cancelled.
      if (resultCode != Activity.RESULT_OK || data == null) {
        finish("", "", "CANCELLED", "已取消选择")
        return@handler
      }
      val uri = data.data
      if (uri == null) {
        finish("", "", "IMPORT_FAILED", "未取得字体地址")
        return@handler
      }
      // The code and message from importFont reach the caller unchanged, on success and on
      // failure.
      StorageFiles.importFont(activity.applicationContext, uri) { path, name, code, message ->
        if (finished) {
          if (path != "") {
            File(path).delete()
          }
          return@importFont
        }
        finish(path, name, code, message)
      }
    } catch (error: Throwable) {
      if (finished) {
        throw error
      }
      finish("", "", "IMPORT_FAILED", "无法读取系统字体选择结果")
    }
  }
  onCancel = { finish("", "", "CANCELLED", "页面已关闭") }
  UTSAndroid.onAppActivityResult(onResult)
  UTSAndroid.onAppActivityDestroy(onCancel)
  try {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
      addCategory(Intent.CATEGORY_OPENABLE)
      // Any MIME type can be picked here.
      type = "*/*"
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    activity.startActivityForResult(intent, FONT_REQUEST)
  } catch (error: Throwable) {
    if (finished) {
      throw error
    }
    finish("", "", "IMPORT_FAILED", "无法打开系统文件选择器")
  }
}

fun needsDocumentImagePickerByJs(): Boolean {
  return needsDocumentImagePicker()
}

fun chooseImageDocumentsByJs(
  count: Number,
  callback: UTSCallback,
) {
  // The lambda is stored on fnJS, so later calls with the same UTSCallback reuse one Kotlin
  // function.
  if (callback.fnJS == null) {
    callback.fnJS = fun(result: ImagePickerResult) { callback.invoke(result) }
  }
  chooseImageDocuments(count, callback.fnJS as (result: ImagePickerResult) -> Unit)
}

fun saveAlbumImageByJs(
  path: String,
  callback: UTSCallback,
) {
  if (callback.fnJS == null) {
    callback.fnJS = fun(result: StorageResult) { callback.invoke(result) }
  }
  saveAlbumImage(path, callback.fnJS as (result: StorageResult) -> Unit)
}

fun chooseFontDocumentByJs(
  callback: UTSCallback,
) {
  if (callback.fnJS == null) {
    callback.fnJS = fun(result: StorageResult) { callback.invoke(result) }
  }
  chooseFontDocument(callback.fnJS as (result: StorageResult) -> Unit)
}
