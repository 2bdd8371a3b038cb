/*
 * One imported image: its stored file path and its size.
 */
package uts.sdk.modules.handwritingStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PickedImage (
  @JsonNotNull
  var path: String,
  @JsonNotNull
  var size: Number,
) : UTSObject()
