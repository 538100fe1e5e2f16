/*
 * Runs a one-tap phone-number login through PhoneNumberAuthHelper for JavaScript. A bundled JSON
 * asset is checked once, lazily, against this app's package name and signing certificate, and the
 * SDK auth info it yields gates both getStatus and login. login, cancel and the SDK's UI clicks
 * all run their work on the main thread, and share pending (the open promise) and generation (a
 * counter bumped whenever an attempt ends). Callbacks carry the generation they were made for, so
 * one from an ended attempt is ignored. closeAuthPage hides the SDK's page and detaches its
 * listeners.
 */
package com.dorronex.phone;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.dorronex.wechat.NativePhoneAuthSpec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import login.LoginTokenListener;

import org.json.JSONException;
import org.json.JSONObject;

import phoneauth.PhoneAuthModuleCompanion;

@ReactModule(name = PhoneAuthModule.NAME)
public final class PhoneAuthModule extends NativePhoneAuthSpec {
    public static final String NAME = "NativePhoneAuth";
    public static final PhoneAuthModuleCompanion Companion = new PhoneAuthModuleCompanion();
    private final ReactApplicationContext context;
    public final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Kotlin's lazy runs readClientAuthInfo at most once and caches the result, including the ""
     * of a failed check, for the life of the module.
     */
    private final Lazy clientAuthInfoDelegate = LazyKt.lazy(() -> readClientAuthInfo(this));
    private PhoneNumberAuthHelper helper;
    public Promise pending;
    /**
     * Example: an attempt starts at 3; cancel moves it to 4, so a later click tagged 3 fails the
     * check in onAuthResultTask.
     */
    public long generation;

    public PhoneAuthModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override public String getName() { return NAME; }

    @Override public void getStatus(Promise promise) throws JSONException {
        // All three flags derive from the same check, so they are always equal; environmentChecked
        // is always false.
        boolean configured = !getClientAuthInfo().isEmpty();
        promise.resolve(new JSONObject().put("configured", configured).put("enabled", configured).put("available", configured).put("environmentChecked", false).toString());
    }

    @Override public void login(Promise promise) { main.post(() -> loginTask(this, promise)); }
    @Override public void cancel() { main.post(() -> cancelTask(this)); }

    @Override
    public void invalidate() {
        // cancel only posts cancelTask, so the rejection and page close happen after
        // super.invalidate returns.
        cancel();
        super.invalidate();
    }

    /**
     * For a byte, %02x prints the unsigned value in two digits: (byte) -1 gives "ff", 10 gives
     * "0a"; a 32-byte SHA-256 therefore yields 64 characters.
     */
    private static CharSequence toHexByte(byte item) {
        return String.format("%02x", item);
    }

    private String getClientAuthInfo() {
        Object value = clientAuthInfoDelegate.getValue();
        return (String) value;
    }

    // Returns the SDK auth info from the bundled config, or "" when the config is missing or does not match this app.
    private static String readClientAuthInfo(PhoneAuthModule phoneAuthModule) {
        try {
            InputStream inputStream = phoneAuthModule.context.getAssets().open("dorronex-phone-auth.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            String content;
            try {
                StringWriter stringWriter = new StringWriter();
                // Reads the whole asset in 8192-char chunks until read returns -1; on an error
                // closeFinally closes the reader and keeps the original exception.
                char[] buffer = new char[8192];
                int read = bufferedReader.read(buffer);
                while (read >= 0) {
                    stringWriter.write(buffer, 0, read);
                    read = bufferedReader.read(buffer);
                }
                content = stringWriter.toString();
            } catch (Throwable th) {
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            bufferedReader.close();
            byte[] bytes = content.getBytes(Charsets.UTF_8);
            // The limit is on the UTF-8 byte length, so 16,384 bytes may be fewer characters when
            // the text holds multi-byte characters.
            if (bytes.length > 16384) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            JSONObject config = new JSONObject(content);
            // Every failed requirement throws, and the outer catch turns it into "", so a missing
            // asset, bad JSON or an absent key all read as not configured.
            if (config.getInt("version") != 1 || !Intrinsics.areEqual(config.getString("provider"), "aliyun_pnvs")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!config.getBoolean("enabled") || 
                    !Intrinsics.areEqual(config.getString("packageName"), phoneAuthModule.context.getPackageName())) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String certificate = config.getString("certificateSha256");
            Pattern pattern = Pattern.compile("^[a-fA-F0-9]{64}$");
            if (!pattern.matcher(certificate).matches()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Signature[] signatures;
            // From API 28 the signer list comes from SigningInfo; older versions fall back to the
            // package's signatures array.
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = phoneAuthModule.context.getPackageManager().getPackageInfo(phoneAuthModule.context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                signatures = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
            } else {
                signatures = phoneAuthModule.context.getPackageManager().getPackageInfo(phoneAuthModule.context.getPackageName(), 64).signatures;
            }
            // The app must have exactly one signer, whose SHA-256 matches the configured fingerprint.
            if (signatures == null || signatures.length != 1) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Because exactly one signer is enforced above, this loop hashes that single
            // certificate and compares it case-insensitively with the configured value.
            int count = signatures.length;
            boolean matched = false;
            int index = 0;
            while (true) {
                if (index < count) {
                    Signature signature = signatures[index];
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    byte[] digest = instance.digest(signature.toByteArray());
                    StringBuilder hex = new StringBuilder();
                    for (byte item : digest) hex.append(toHexByte(item));
                    String fingerprint = hex.toString();
                    if (fingerprint.equalsIgnoreCase(certificate)) {
                        matched = true;
                        break;
                    }
                    index++;
                } else {
                    break;
                }
            }
            if (!matched) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String authInfo = config.getString("sdkAuthInfo");
            int length = authInfo.length();
            // Accepts lengths from 32 to 8192 inclusive.
            if (32 > length || length >= 8193) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            return authInfo;
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void loginTask(PhoneAuthModule phoneAuthModule, Promise promise) {
        // Checks run in order: busy, then missing config, then no activity; only when all pass is
        // state changed.
        if (phoneAuthModule.pending != null) { promise.reject("DEVICE_BUSY", "操作未完成"); return; }
        if (phoneAuthModule.getClientAuthInfo().isEmpty()) { promise.reject("CHANNEL_UNAVAILABLE", "号码认证渠道尚未完成配置核验"); return; }
        Activity currentActivity = phoneAuthModule.context.getCurrentActivity();
        if (currentActivity == null) { promise.reject("ACTIVITY_UNAVAILABLE", "操作未完成"); return; }
        // The new generation tags the listener and the click callback, so their results apply only
        // while this attempt is current.
        long next = phoneAuthModule.generation + 1;
        phoneAuthModule.generation = next;
        phoneAuthModule.pending = promise;
        LoginTokenListener listener = new LoginTokenListener(phoneAuthModule, next, promise);
        try {
            PhoneNumberAuthHelper instance = PhoneNumberAuthHelper.getInstance(currentActivity, listener);
            phoneAuthModule.helper = instance;
            // SDK logging and upload are turned off before the auth info is passed in.
            instance.getReporter().setLoggerEnable(false);
            instance.getReporter().setUploadEnable(false);
            instance.setAuthSDKInfo(phoneAuthModule.getClientAuthInfo());
            // SDK clicks may arrive off the main thread; posting keeps all reads and writes of
            // pending and generation on the main thread.
            instance.setUIClickListener((code, context, jsonString) -> phoneAuthModule.main.post(() -> onAuthResultTask(next, phoneAuthModule, promise, code)));
            instance.userControlAuthPageCancel();
            int color = phoneAuthModule.context.getColor(2131099742);
            instance.setAuthUIConfig(new AuthUIConfig.Builder()
                    .setNavColor(color).setStatusBarColor(color).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_VISIBLE).setNavTextColor(Color.WHITE)
                    .setNavReturnImgPath("dorronex_phone_auth_back_white").setNavReturnImgWidth(24)
                    .setNavReturnImgHeight(24).setWebNavColor(color).setWebNavTextColor(Color.WHITE)
                    .setWebNavReturnImgPath("dorronex_phone_auth_back_white")
                    .setLogBtnBackgroundPath("dorronex_phone_auth_button").setLogBtnTextColor(Color.WHITE)
                    .setSwitchAccTextColor(color)
                    .setAppPrivacyColor(Color.GRAY, color).setPrivacyState(true).setCheckboxHidden(true)
                    .setPrivacyBefore("")
                    .setAppPrivacyOne("示例用户协议", "https://www.app.example/app/legal/terms")
                    .setAppPrivacyTwo("示例隐私政策", "https://www.app.example/app/legal/privacy")
                    .setLogBtnText("一键登录").create());
            // The outcome arrives through the LoginTokenListener, which holds this module, next
            // and the promise.
            instance.getLoginToken(currentActivity, 10000);
        } catch (Exception e) {
            // Rejects only if no other path has already ended this attempt by advancing
            // generation, so the promise is not settled twice.
            if (next == phoneAuthModule.generation) { phoneAuthModule.pending = null; phoneAuthModule.generation++; phoneAuthModule.closeAuthPage(); promise.reject("AUTH_FAILED", "登录未完成"); }
        }
    }

    // Ignores clicks from an outdated login attempt; only "switch account" and cancel codes end the attempt.
    private static void onAuthResultTask(long expected, PhoneAuthModule phoneAuthModule, Promise promise, String code) {
        if (expected != phoneAuthModule.generation || phoneAuthModule.pending != promise) return;
        boolean switchLogin = "700001".equals(code);
        boolean cancelled = Arrays.asList("700000", "700010", "700011").contains(code);
        // Clearing pending and bumping generation before rejecting makes any later callback for
        // this attempt a no-op; other codes leave the page open.
        if (switchLogin || cancelled) { phoneAuthModule.pending = null; phoneAuthModule.generation++; phoneAuthModule.closeAuthPage(); promise.reject(switchLogin ? "AUTH_SWITCH_LOGIN" : "AUTH_CANCELLED", "已取消"); }
    }

    private static void cancelTask(PhoneAuthModule phoneAuthModule) {
        Promise promise = phoneAuthModule.pending;
        phoneAuthModule.pending = null;
        // Bumped even when nothing is pending, so a late callback from any earlier attempt is
        // ignored.
        phoneAuthModule.generation++;
        phoneAuthModule.closeAuthPage();
        if (promise != null) {
            promise.reject("AUTH_CANCELLED", "已取消");
        }
    }

    /**
     * Each step is best effort inside one try, and helper is cleared whatever happens, so a later
     * login builds a fresh instance.
     */
    public void closeAuthPage() { try { if (helper != null) { helper.hideLoginLoading(); helper.quitLoginPage(); helper.setAuthListener(null); helper.setUIClickListener(null); } } catch (Exception ignored) {} helper = null; }
}
