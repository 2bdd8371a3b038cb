/*
 * Result of an image pick: the imported files plus a status code and a message.
 */
package uts.sdk.modules.handwritingStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ImagePickerResult (
  @JsonNotNull
  var files: UTSArray<PickedImage>,
  @JsonNotNull
  var code: String,
  @JsonNotNull
  var message: String,
) : UTSObject()
