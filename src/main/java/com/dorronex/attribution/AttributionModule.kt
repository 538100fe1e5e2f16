/*
 * Connects a React Native app to two ad-attribution SDKs, and every step depends on a stored
 * consent choice whose version must equal POLICY. setConsent writes that choice. start sets up the
 * ocean (BDConvert) and tencent (GDTAction) SDKs on the main thread, and getStatus,
 * requestTracking and readContext report back as JSON strings. Both status strings live in the
 * companion object, so all module instances share them, and both the main thread and the single
 * worker thread write them. Withdrawing consent after either SDK has left its idle states ends the
 * process after a delay.
 */
package com.dorronex.attribution

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.qq.gdt.action.GDTAction
import com.dorronex.wechat.NativeAttributionSpec
import org.json.JSONObject
import java.util.concurrent.Executors

@ReactModule(name = AttributionModule.NAME)
class AttributionModule(private val context: ReactApplicationContext) : NativeAttributionSpec(context) {
  companion object {
    const val NAME = "NativeAttribution"
    const val POLICY = "2026-10-27.1"
    /**
     * ocean moves through not-started, disabled, initializing, started, error and wrong-package,
     * and tencent also uses not-configured.
     */
    @Volatile private var ocean = "not-started"
    @Volatile private var tencent = "not-started"
    private val worker = Executors.newSingleThreadExecutor()
  }

  private val main = Handler(Looper.getMainLooper())
  private fun preferences() = context.getSharedPreferences("dorronex.ad-consent", Context.MODE_PRIVATE)
  /**
   * Missing keys read as an empty string and false, so a fresh install counts as not allowed until
   * setConsent stores the current version with acceptance.
   */
  private fun allowed(preferences: SharedPreferences = preferences()): Boolean =
    preferences.getString("version", "") == POLICY && preferences.getBoolean("accepted", false)

  private fun status(): JSONObject = JSONObject()
    .put("consentVersion", preferences().getString("version", ""))
    .put("consent", if (preferences().contains("accepted")) preferences().getBoolean("accepted", false) else JSONObject.NULL)
    .put("tracking", "not-required")
    .put("ocean", ocean)
    .put("tencent", tencent)

  override fun getName() = NAME
  override fun getStatus(promise: Promise) = promise.resolve(status().toString())

  override fun readContext(promise: Promise) {
    // An empty object comes back unless consent holds and at least one SDK has reached started.
    if (!allowed() || (ocean != "started" && tencent != "started")) return promise.resolve("{}")
    val identifier = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    promise.resolve(JSONObject().put("platform", "android").put("packageName", context.packageName).put("android_id", identifier).toString())
  }

  override fun requestTracking(promise: Promise) = promise.resolve(status().toString())
  override fun setConsent(consent: Boolean, version: String, promise: Promise) {
    if (version != POLICY) return promise.reject("POLICY_VERSION", "请重新阅读当前隐私说明")
    // commit writes synchronously and returns whether it succeeded, so a storage failure rejects
    // the promise. The version is stored even when consent is false.
    if (!preferences().edit().putBoolean("accepted", consent).putString("version", version).commit()) return promise.reject("CONSENT_STORE", "隐私选择保存失败")
    promise.resolve(status().toString())
    // The promise resolves first, so JS gets the new status before the process may be killed. The
    // kill is considered only when an SDK is in initializing, started or error.
    if (!consent && (ocean in setOf("initializing", "started", "error") || tencent in setOf("initializing", "started", "error"))) {
      // Kill the process if consent is still withdrawn after the delay.
      main.postDelayed({
        if (!allowed()) android.os.Process.killProcess(android.os.Process.myPid())
      }, 1000L)
    }
  }

  override fun start(configuration: String, promise: Promise) {
    // Any failed check or JSON parse error lands in the outer catch and rejects the promise.
    main.post {
      try {
        check(configuration.length <= 16 * 1024)
        val input = JSONObject(configuration)
        check(allowed() && input.optString("policyVersion") == POLICY)
        // On a mismatch, only SDKs still at not-started become wrong-package, and SDKs that are
        // already running keep their status.
        if (input.optString("packageName") != context.packageName || context.packageName != "im.maka.dorronex") {
          if (ocean == "not-started") ocean = "wrong-package"
          if (tencent == "not-started") tencent = "wrong-package"
          promise.resolve(status().toString())
          return@post
        }
        val oceanInput = input.optJSONObject("ocean")
        if (oceanInput?.optBoolean("enabled", false) == true) {
          // Setup happens only from not-started or disabled, so repeated start calls do not
          // initialise twice, and error stays final.
          if (ocean in setOf("not-started", "disabled")) {
            ocean = "initializing"
            try {
              context.packageManager.setComponentEnabledSetting(ComponentName(context, "com.bytedance.ads.convert.BDBridgeActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
              BDConvert.INSTANCE.init(context.applicationContext as Application, BDConvertConfig().apply {
                setAutoSendLaunchEvent(false)
                setPlaySessionEnable(false)
                setEnableOAID(false)
                setEnableIPFetch(false)
                setEnableLog(false)
              })
              // Consent is checked again on the worker because it may be withdrawn before the task
              // runs. In that case ocean goes back to not-started.
              worker.execute {
                if (allowed()) {
                  try {
                    BDConvert.INSTANCE.sendLaunchEvent(context)
                    ocean = "started"
                  } catch (_: Exception) { ocean = "error" }
                } else ocean = "not-started"
              }
            } catch (_: Exception) { ocean = "error" }
          }
        } else if (ocean == "not-started") ocean = "disabled"

        val tencentInput = input.optJSONObject("tencent")
        if (tencentInput?.optBoolean("enabled", false) == true) {
          if (tencent in setOf("not-started", "disabled", "not-configured")) {
            val sourceId = tencentInput.optString("sourceId")
            val sdkKey = tencentInput.optString("sdkKey")
            // Setup needs sourceId equal to a fixed literal and an sdkKey that is not blank and at
            // most 4096 chars. Otherwise the state is not-configured, which a later start may
            // retry.
            tencent = if (sourceId == "YOUR_TENCENT_SOURCE_ID" && sdkKey.isNotBlank() && sdkKey.length <= 4096) {
              "initializing"
            } else "not-configured"
            if (tencent == "initializing") {
              try {
                // init and start run synchronously on the main thread, so started is set right
                // after them.
                GDTAction.init(context, sourceId, sdkKey)
                GDTAction.start()
                tencent = "started"
              } catch (_: Exception) { tencent = "error" }
            }
          }
        } else if (tencent == "not-started") tencent = "disabled"
        promise.resolve(status().toString())
      } catch (_: Exception) {
        promise.reject("ATTRIBUTION_UNAVAILABLE", "广告测量暂不可用")
      }
    }
  }
}
