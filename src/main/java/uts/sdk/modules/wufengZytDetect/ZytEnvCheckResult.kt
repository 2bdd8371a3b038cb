/*
 * Holds one detection result: the overall flag, the signal tags that hit, and a summary.
 */
package uts.sdk.modules.wufengZytDetect

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ZytEnvCheckResult (
  @JsonNotNull
  open var isZhuoyitong: Boolean = false,
  @JsonNotNull
  open var matchedBy: UTSArray<String>,
  @JsonNotNull
  open var detail: String
) : UTSObject()
