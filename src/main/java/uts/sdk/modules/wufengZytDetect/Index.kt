/*
 * Tests three independent signals against fixed lists: the process cgroup text, the installing
 * package and the Build identity fields. checkZhuoyitong gathers the tags of the signals that hit
 * into a ZytEnvCheckResult. The other functions only delegate to it, and nothing is cached, so
 * each call reads all three again.
 */
package uts.sdk.modules.wufengZytDetect

import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.indexOf
import io.dcloud.uts.toLowerCase
import io.dcloud.uts._uA
import java.io.BufferedReader
import java.io.FileReader

// 常量定义
val CGROUP_KEYWORDS: UTSArray<String> = _uA("isulad", "lxc", "zhuoyi", "zhuoyitong")
val BUILD_KEYWORDS: UTSArray<String>  = _uA("zhuoyitong", "zhuoyi", "easyabroad", "exyroid")
val ZHUOYI_STORES: UTSArray<String>   = _uA("com.zhuoyi.appstore.lite", "com.zhuoyi.appstore")

/**
 * Any read failure returns "", which matches no cgroup keyword.
 */
fun readCgroup(): String {
  return try {
    val reader = BufferedReader(FileReader("/proc/self/cgroup"))
    var line = reader.readLine()
    var result = ""
    while (line != null) {
      result += line + "\n"
      line = reader.readLine()
    }
    reader.close()
    result
  } catch (e: Throwable) {
    ""
  }
}

fun getInstaller(): String {
  return try {
    val context = UTSAndroid.getAppContext() ?: return ""
    val pm = context.getPackageManager()
    val pkg = context.getPackageName()
    // API 30+ uses getInstallSourceInfo; older levels use getInstallerPackageName. A null
    // installer becomes "".
    val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      pm.getInstallSourceInfo(pkg).installingPackageName
    } else {
      pm.getInstallerPackageName(pkg)
    }
    installer ?: ""
  } catch (e: Throwable) {
    ""
  }
}

fun checkZhuoyitong(): ZytEnvCheckResult {
  val matchedBy: UTSArray<String> = UTSArray()
  var detail = ""

  // 检测1：/proc/self/cgroup（同步）
  val cgroup = readCgroup().toLowerCase()
  // The break means "cgroup" is pushed once even when both "zhuoyi" and "zhuoyitong" occur.
  for (keyword in CGROUP_KEYWORDS) {
    if (cgroup.indexOf(keyword) >= 0) {
      matchedBy.push("cgroup")
      detail += "cgroup命中[$keyword];"
      break
    }
  }

  // 检测2：安装来源
  val installer = getInstaller()
  for (store in ZHUOYI_STORES) {
    // The match is exact, unlike the substring checks, so "com.zhuoyi.appstore.beta" would not
    // match.
    if (installer == store) {
      matchedBy.push("installer")
      detail += "安装来源[$installer];"
      break
    }
  }

  // 检测3：Build 字段（MANUFACTURER / BRAND / MODEL / DISPLAY / FINGERPRINT）
  val buildFields = _uA(
    Build.MANUFACTURER,
    Build.BRAND,
    Build.MODEL,
    Build.DISPLAY,
    Build.FINGERPRINT
  )
  var buildHit = false
  for (field in buildFields) {
    val fieldLower = field.toLowerCase()
    for (keyword in BUILD_KEYWORDS) {
      if (fieldLower.indexOf(keyword) >= 0) {
        matchedBy.push("build")
        detail += "Build字段命中[$field];"
        buildHit = true
        break
      }
    }
    // This stops at the first field that hits. For example, a BRAND "ZhuoyiTong" is recorded and
    // MODEL is never checked.
    if (buildHit) break
  }

  // Each tag appears at most once, in cgroup, installer, build order.
  return ZytEnvCheckResult(
    isZhuoyitong = matchedBy.length > 0,
    matchedBy = matchedBy,
    detail = if (detail == "") "未命中任何卓易通特征，判定为非卓易通环境" else detail
  )
}

fun isZhuoyitong(): Boolean {
  return checkZhuoyitong().isZhuoyitong
}

fun checkZhuoyitongByJs(): ZytEnvCheckResult {
  return checkZhuoyitong()
}

fun isZhuoyitongByJs(): Boolean {
  return isZhuoyitong()
}
