/*
 * A path, a name, a status code and a message from saving or font import.
 */
package uts.sdk.modules.handwritingStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class StorageResult (
  @JsonNotNull
  var path: String,
  @JsonNotNull
  var name: String,
  @JsonNotNull
  var code: String,
  @JsonNotNull
  var message: String,
) : UTSObject()
