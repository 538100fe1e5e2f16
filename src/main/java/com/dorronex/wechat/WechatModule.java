/*
 * Connects a React Native module to the WeChat OpenSDK for login, payment and sharing. Bridge
 * methods post work onto a main-looper Handler, and the public static entry points forward to
 * private implementations. Those implementations check status(), build a request and call
 * api.sendReq. Replies reach onResp, which posts handleResponse to settle whichever operation is
 * outstanding: pendingAuth for login, payAttempt.current for payment, or pending for a share
 * session. doAuth, doPay and doSend each reject with DEVICE_BUSY while any of those three is set,
 * so only one of these operations is outstanding at a time. The constructor also prunes day-old
 * shared image files from the cache directory.
 */
package com.dorronex.wechat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import bridge.CancelAction;
import bridge.ModuleAction;
import bridge.ModuleCompanion;
import bridge.ModuleRequest;
import bridge.ModuleTask;
import bridge.PayRequest;
import bridge.PendingRequest;
import bridge.PayAttempt;
import bridge.PreparedRequest;
import bridge.RequestFactory;
import bridge.ResumeAction;
import bridge.SendCallback;

import logging.WechatLog;

import session.SendSession;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Implements IWXAPIEventHandler so SDK replies arrive in onResp, and LifecycleEventListener so
 * host pause, resume and destroy can steer the payment timer.
 */
@ReactModule(name = WechatModule.NAME)
public final class WechatModule extends NativeWechatSpec implements IWXAPIEventHandler, LifecycleEventListener {

    public static final String NAME = "NativeWechat";

    public static final ModuleCompanion Companion = new ModuleCompanion();

    /**
     * Each new instance overwrites this in its constructor. doInvalidate clears it only while it
     * still refers to the module being invalidated. Being weak, it does not keep a discarded
     * module reachable.
     */
    public static WeakReference<WechatModule> current;
    private final ReactApplicationContext context;
    private final Handler handler;
    private final PayAttempt payAttempt;
    /**
     * Created lazily by status() with either the app id or null, then kept for the module's life.
     * doInvalidate detaches it and sets it back to null.
     */
    public IWXAPI api;
    /**
     * Non-null from the moment doSend registers a non-launch share until doFinishSend clears it
     * for the same promise.
     */
    private PendingRequest pending;
    /**
     * pendingAuth and authState are always set together in doAuth and cleared together wherever
     * they are reset.
     */
    private Promise pendingAuth;
    private String authState;

    @Override
    public String getName() {
        return NAME;
    }

    public WechatModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.context = reactApplicationContext;
        this.handler = new Handler(Looper.getMainLooper());
        // The scheduler handed to PayAttempt takes a delay and an action and returns a cancel
        // function. Here it is backed by handler.postDelayed, so payment timeouts run on the main
        // looper.
        this.payAttempt = new PayAttempt((delay, action) -> schedulePayTimeout(this, delay, action));
        // Captured once so every cached file is aged against the same instant.
        final long now = System.currentTimeMillis();
        current = new WeakReference<>(this);
        // Registration is undone in doInvalidate.
        this.context.addLifecycleEventListener(this);
        // Shared image files older than a day are removed from the cache.
        File[] files = new File(this.context.getCacheDir(), "dorronex-wechat").listFiles();
        // listFiles returns null when the directory does not exist or cannot be read, and the
        // cleanup is then skipped.
        if (files != null) {
            ArrayList<File> expired = new ArrayList<>();
            // Only names made of exactly 32 lowercase hex characters plus one of four image
            // extensions qualify, so other files in the directory are left alone. For example, a
            // matching .png last modified 90,000,000 ms ago exceeds DAY_IN_MILLIS (86,400,000) and
            // is removed.
            Pattern pattern = Pattern.compile("^[a-f0-9]{32}\\.(png|jpg|webp|gif)$");
            for (File file : files) {
                if (file.isFile()) {
                    if (pattern.matcher(file.getName()).matches() && now - file.lastModified() > DateUtils.DAY_IN_MILLIS) {
                        expired.add(file);
                    }
                }
            }
            // Expired files are collected first and deleted in a second pass.
            for (File file : expired) {
                try {
                    // Any exception from building the provider URI or revoking is swallowed, and
                    // the finally block still deletes the file.
                    this.context.revokeUriPermission(FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".wechat.files", file), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                } finally {
                    file.delete();
                }
            }
        }

    }

    /**
     * Takes the stored promise and expected state and clears both before deciding. A second
     * response for the same login therefore finds no promise and returns. The promise resolves
     * only when errCode is ERR_OK, code is non-empty and state equals the value doAuth generated.
     * For example, ERR_OK with a different state falls through to AUTH_FAILED.
     */
    private void settleAuth(SendAuth.Resp resp) {
        try {
            Promise promise = this.pendingAuth;
            if (promise == null) {
                return;
            }
            this.pendingAuth = null;
            String expectedState = this.authState;
            this.authState = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (resp.code != null && resp.code.length() > 0) {
                    if (Objects.equals(resp.state, expectedState)) {
                        // Resolves with a JSON string rather than a map, carrying the code and the
                        // echoed state.
                        promise.resolve(new JSONObject().put("code", resp.code).put("state", resp.state).toString());
                        return;
                    }
                }
            }
            // Only a user cancel counts as cancellation; every other outcome is AUTH_FAILED.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                promise.reject("AUTH_CANCELLED", "已取消");
                return;
            }
            promise.reject("AUTH_FAILED", "微信登录未完成");
        } catch (JSONException e) {
            // JSONException is checked; rethrow lets it escape this method unwrapped.
            throw rethrow(e);
        }
    }

    // Only the expected package, signed by exactly one certificate with the expected SHA-256 fingerprint, is bound to the app id.
    private boolean bound() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        Pattern pattern = Pattern.compile("^wx[A-Za-z0-9]{16}$");
        // The app id literal must have the wx-plus-16-alphanumerics shape, and the running package
        // must equal the expected name, before any signature is read.
        if (pattern.matcher("wxAPPID00000000000").matches() && "com.example.app".equals(this.context.getPackageName())) {
            // The expected fingerprint literal must be 64 hex characters, the length of a SHA-256
            // digest in hex.
            Pattern certPattern = Pattern.compile("^[A-Fa-f0-9]{64}$");
            if (certPattern.matcher("C2D8506F091E8DC508606BC60CDF4679E76C9C3411493FF5EBC8645A42EF0AAE").matches()) {
                Signature[] signers;
                // API 28 and later expose signers through SigningInfo; older releases use the
                // signatures array.
                if (Build.VERSION.SDK_INT >= 28) {
                    // 134217728 is GET_SIGNING_CERTIFICATES
                    SigningInfo signingInfo = this.context.getPackageManager()
                            .getPackageInfo(this.context.getPackageName(), 134217728).signingInfo;
                    // A missing SigningInfo leaves signers null, which makes the method return
                    // false.
                    if (signingInfo != null) {
                        signers = signingInfo.getApkContentsSigners();
                    } else {
                        signers = null;
                    }
                } else {
                    // 64 is GET_SIGNATURES
                    signers = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64).signatures;
                }
                // A null, empty or multi-signer array all return false. The loop therefore runs
                // over exactly one signature.
                if (signers != null && signers.length == 1) {
                    for (Signature signature : signers) {
                        // Hashes the signature's encoded bytes and builds the lowercase hex digest
                        // two characters per byte.
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                        StringBuilder hex = new StringBuilder();
                        for (byte b : digest) hex.append(hexByte(b));
                        // Compared case-insensitively because hexByte yields lowercase while the
                        // literal is uppercase.
                        if (hex.toString().equalsIgnoreCase(
                                "C2D8506F091E8DC508606BC60CDF4679E76C9C3411493FF5EBC8645A42EF0AAE")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * For a Byte argument, %02x prints the value as unsigned and zero-padded. For example, (byte)
     * 0x0A gives "0a" and (byte) -1 gives "ff".
     */
    private static final CharSequence formatHexByte(byte b) {
        return String.format("%02x", b);
    }

    public static CharSequence hexByte(byte b) {
        return formatHexByte(b);
    }

    /**
     * Calls bound() first, so its exceptions reach the caller before the api is touched. The api
     * is built only on the first call, with the app id when bound and null otherwise. registerApp
     * runs on every call where the app is bound and installed. "enabled" is that registration
     * result, and "authSupported" simply mirrors it. miniSupported additionally needs the
     * installed app's support level to reach MINIPROGRAM_SUPPORTED_SDK_INT.
     */
    private JSONObject status() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, JSONException {
        boolean bound = bound();
        if (this.api == null) {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this.context, bound ? "wxAPPID00000000000" : null, true);
            iwxapi.setLogImpl(new WechatLog());
            this.api = iwxapi;
        }
        boolean installed = this.api.isWXAppInstalled();
        boolean enabled;
        if (bound && installed) {
            enabled = this.api.registerApp("wxAPPID00000000000");
        } else {
            enabled = false;
        }
        boolean miniSupported = false;
        if (enabled) {
            miniSupported = this.api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MINIPROGRAM_SUPPORTED_SDK_INT;
        }
        return new JSONObject().put("configured", bound).put("installed", installed).put("enabled", enabled).put("authSupported", enabled).put("miniSupported", miniSupported);
    }

    // Messages made only of capital letters and underscores are error codes; anything else maps to a generic failure.
    private final String code(Exception exc) {
        // For example, "DEVICE_BUSY" passes through unchanged. A JSONException message such as "No
        // value for sign" contains lowercase letters and spaces, so it becomes
        // CHANNEL_SEND_FAILED. A null message also becomes CHANNEL_SEND_FAILED.
        String message = exc.getMessage();
        if (message != null) {
            Pattern pattern = Pattern.compile("^[A-Z_]+$");
            if (!pattern.matcher(message).matches()) {
                message = null;
            }
            if (message != null) {
                return message;
            }
        }
        return "CHANNEL_SEND_FAILED";
    }

    /**
     * Ends the active share session with an error code and cancelled=false. It does not clear
     * this.pending itself.
     */
    private final void finish(String code) {
        PendingRequest pending = this.pending;
        if (pending != null) {
            pending.session.finish(code, false);
        }
    }

    /**
     * The public static run and start methods below forward one-to-one to the private
     * implementations of the same operation.
     */
    public static void dispatchResponse(BaseResp resp, WechatModule module) {
        handleResponse(resp, module);
    }

    @Override
    public void auth(Promise promise) {
        // Every bridge entry point posts to the main-looper handler instead of running on the
        // calling thread.
        this.handler.post(new ModuleTask(this, promise, 1));
    }

    public static void startAuth(Promise promise, WechatModule module) {
        doAuth(module, promise);
    }

    @Override
    public void cancel() {
        this.handler.post(new ModuleAction(this, 4));
    }

    public static void runCancel(WechatModule module) {
        doCancel(module);
    }

    @Override
    public void getConfiguration(Promise promise) {
        this.handler.post(new ModuleTask(this, promise, 0));
    }
    public static void resolveConfiguration(Promise promise,      final WechatModule module){
        doGetConfiguration(module, promise);
    }

    /**
     * Checks only the signature binding; it does not create the api or query the installed app.
     * appId is an empty string when not bound. On any exception it still resolves, but with just
     * configured and shareAdapter, both false.
     */
    private static final void doGetConfiguration(WechatModule module, Promise promise) {
        try {
            boolean bound = module.bound();
            promise.resolve(new JSONObject().put("configured", bound).put("shareAdapter", bound)
                    .put("payAdapter", bound).put("appId", bound ? "wxAPPID00000000000" : "").toString());
        } catch (Exception e) {
            promise.resolve("{\"configured\":false,\"shareAdapter\":false}");
        }
    }

    public static void resolveStatus(Promise promise, WechatModule module) {
        fetchStatus(promise, module);
    }

    @Override
    public void getStatus(Promise promise) {
        this.handler.post(new ModuleTask(promise, this));
    }
    @Override
    public void invalidate() {
        // The cleanup is only queued here, so super.invalidate() returns before doInvalidate runs
        // on the main looper.
        this.handler.post(new ModuleAction(0, this));
        super.invalidate();
    }
    public static void runInvalidate(WechatModule module) {
        doInvalidate(module);
    }
    @Override
    public void onHostDestroy() {
        // Destroying the host settles any outstanding payment as "unknown" (see
        // releasePayAttempt).
        this.handler.post(new ModuleAction(this, 2));
    }
    public static void runHostDestroy(WechatModule module) {
        releasePayAttempt(module);
    }
    @Override
    public void onHostPause() {
        this.handler.post(new ModuleAction(this, 1));
    }
    public static void runHostPause(WechatModule module) {
        doHostPause(module);
    }
    @Override
    public void onHostResume() {
        this.handler.post(new ModuleAction(this, 3));
    }
    public static void runHostResume(WechatModule module) {
        doHostResume(module);
    }
    @Override
    public void onReq(BaseReq baseReq) {
    }
    @Override
    public void onResp(BaseResp baseResp) {
        // Posted so that reply handling shares the main looper with the calls that started the
        // operation.
        this.handler.post(() -> dispatchResponse(baseResp, this));
    }
    @Override
    public void pay(final String payUrl, Promise promise) {
        this.handler.post(new ModuleRequest(this, payUrl, promise, 1));
    }

    public static void startPay(final WechatModule module, final String payUrl, final Promise promise) {

        doPay(module, payUrl, promise);
    }

    @Override
    public void send(String shareJson, Promise promise) {
        this.handler.post(new ModuleRequest(this, shareJson, promise, 0));
    }
    public static void startSend(WechatModule module, String shareJson, Promise promise) {
        doSend(module, shareJson, promise);
    }

    /**
     * The checks run in a fixed order: busy, configured, installed, enabled. Each failure throws a
     * distinct code that the catch block turns into a rejection.
     */
    private static final void doAuth(WechatModule module, Promise promise) {
        try {
            if (module.pendingAuth != null || (module.payAttempt.current != null) || module.pending != null) {
                throw new IllegalStateException("DEVICE_BUSY");
            }
            JSONObject statusJson = module.status();
            if (!statusJson.getBoolean("configured")) {
                throw new IllegalStateException("CHANNEL_UNAVAILABLE");
            }
            if (!statusJson.getBoolean("installed")) {
                throw new IllegalStateException("WECHAT_NOT_INSTALLED");
            }
            if (!statusJson.getBoolean("enabled")) {
                throw new IllegalStateException("CHANNEL_UNSUPPORTED");
            }
            // The state is a random UUID with its dashes removed, giving 32 hex characters.
            // settleAuth later compares the echoed value against it.
            String state = UUID.randomUUID().toString().replace("-", "");
            module.authState = state;
            // Stored before sendReq so that settleAuth can find the promise once the reply is
            // posted.
            module.pendingAuth = promise;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = state;
            // A refused send rejects directly and clears the stored values, so the busy check does
            // not block later calls.
            if (!module.api.sendReq(req)) {
                module.pendingAuth = null;
                module.authState = null;
                promise.reject("CHANNEL_SEND_FAILED", "操作未完成");
            }
        } catch (Exception exception) {
            // State is cleared only when it belongs to this promise. This way a DEVICE_BUSY
            // rejection leaves another login's stored promise intact.
            if (module.pendingAuth == promise) {
                module.pendingAuth = null;
                module.authState = null;
            }
            promise.reject(module.code(exception), "操作未完成");
        }
    }

    /**
     * Ends any share session as PAGE_CLOSED and rejects any login as cancelled. An outstanding
     * payment is not touched.
     */
    private static final  void doCancel(WechatModule module) {
        module.finish("PAGE_CLOSED");
        Promise promise;
        if ((promise = module.pendingAuth) != null) {
            promise.reject("AUTH_CANCELLED", "已取消");
        }
        module.pendingAuth = null;
        module.authState = null;
    }

    /**
     * Settles all three kinds of operation: share as PAGE_CLOSED, payment as "unknown", login as
     * cancelled. It then unregisters the lifecycle listener and detaches the api.
     */
    private static final void doInvalidate(WechatModule module) {
        module.finish("PAGE_CLOSED");
        module.payAttempt.finish("unknown");
        module.context.removeLifecycleEventListener(module);
        Promise promise;
        if ((promise = module.pendingAuth) != null) {
            promise.reject("AUTH_CANCELLED", "已取消");
        }
        module.pendingAuth = null;
        module.authState = null;
        IWXAPI iwxapi;
        if ((iwxapi = module.api) != null) {
            iwxapi.detach();
        }
        module.api = null;
        WeakReference<WechatModule> wechatModule = current;
        // Clears the static reference only if it still points here, so a newer instance's
        // reference survives an older module's teardown.
        if ((wechatModule != null ? wechatModule.get() : null) == module) {
            current = null;
        }
    }

    /**
     * While a payment is outstanding, it marks the attempt paused and cancels any timer that
     * scheduler.invoke returned. This stops a pending timeout from firing while the app is in the
     * background.
     */
    private static final void doHostPause(WechatModule module) {
        PayAttempt attempt = module.payAttempt;
        if (attempt.current != null) {
            attempt.paused = true;
            Function0<Unit> cancelAction;
            if ((cancelAction = attempt.cancelAction) != null) {
                cancelAction.invoke();
            }
            attempt.cancelAction = null;
        }
    }

    /**
     * Acts only when a payment is outstanding and a pause was recorded. Any existing timer is
     * cancelled before a new 1500 ms ResumeAction is scheduled for that request. Its cancel
     * function is stored so a later pause or resume can remove it.
     */
    private static final void doHostResume(WechatModule module) {
        PayAttempt attempt = module.payAttempt;
        PayRequest request;
        if ((((request = attempt.current) == null) || !attempt.paused)) {
            return;
        }
        Function0<Unit> cancelAction;
        if ((cancelAction = attempt.cancelAction) != null) {
            cancelAction.invoke();
        }
        attempt.cancelAction = attempt.scheduler.invoke(1500L, new ResumeAction(attempt, request, 0));
    }

    // Type 5 is a pay response, COMMAND_SENDAUTH an auth response; anything else settles the
    // pending send.
    private static final void handleResponse(BaseResp resp, WechatModule module) {
        if (resp.getType() == 5) {
            if(resp instanceof PayResp) {
                PayAttempt attempt = module.payAttempt;
                final String prepayId = ((PayResp) resp).prepayId;
                final String extData = ((PayResp) resp).extData;
                final int errCode = resp.errCode;
                PayRequest payReq = attempt.current;
                if (payReq != null) {
                    final String currentPrepayId = payReq.prepayId;
                    final boolean hasExtData = extData != null && extData.length() != 0;

                    // When extData is present, it must equal the attempt's extData (the UUID doPay
                    // generated), and prepayId must be absent or equal to the current one. Without
                    // extData, prepayId must equal the current one and not appear in completedIds.
                    // Replies that do not match are dropped.
                    if (hasExtData ? extData.equals(payReq.extData) && (prepayId == null || prepayId.length() == 0 || prepayId.equals(currentPrepayId)) : Objects.equals(prepayId, currentPrepayId) && !attempt.completedIds.contains(currentPrepayId)) {
                        String str;
                        // errCode -2 maps to "cancelled" and 0 to "paid"; any other value, for
                        // example -1, maps to "failed".
                        str = errCode != -2 ? errCode != 0 ? "failed" : "paid" : "cancelled";
                        attempt.finish(str);
                    }
                }
            }
        } else {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp instanceof SendAuth.Resp) {
                module.settleAuth((SendAuth.Resp) resp);
                return;
            }
            // Any other reply type is matched against the pending share session.
            PendingRequest request = module.pending;
            if (request != null) {
                SendSession session = request.session;
                BaseReq req = ((PreparedRequest) session.request).req;
                // The reply counts only if the session is still active and both transaction and
                // type equal those of the request that was sent.
                if (session.active && Objects.equals(resp.transaction, req.transaction) && resp.getType() == req.getType()) {
                    int errCode = resp.errCode;
                    if (errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                        session.finish("CHANNEL_UNSUPPORTED", false);
                    } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                        session.finish("CHANNEL_AUTH_DENIED", false);
                    } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        // A user cancel finishes without an error code but with cancelled=true, so
                        // the promise resolves instead of rejecting.
                        session.finish(null, true);
                    } else if (errCode == BaseResp.ErrCode.ERR_OK) {
                        session.finish(null, false);
                    } else {
                        session.finish("CHANNEL_SEND_FAILED", false);
                    }
                }
            }
        }

    }

    /**
     * Any exception from status(), including a failed signature lookup, becomes a
     * CHANNEL_UNAVAILABLE rejection.
     */
    private static final void fetchStatus(Promise promise, WechatModule module) {
        try {
            JSONObject statusJson = module.status();
            promise.resolve(statusJson.toString());
        } catch (Exception e) {
            promise.reject("CHANNEL_UNAVAILABLE", "操作未完成");
        }
    }

    /**
     * The payment argument is checked cheaply before anything else. The busy state and the size
     * are checked first, then the status flags, then the JSON keys and the field values. Failures
     * up to attempt.start reject the promise through code().
     */
    private static final void doPay(WechatModule module, String param, Promise promise) {
        try {
            if ((module.payAttempt.current != null) || module.pendingAuth != null || module.pending != null) {
                throw new IllegalStateException("DEVICE_BUSY");
            }
            byte[] utf8Bytes = param.getBytes(StandardCharsets.UTF_8);
            // Size is measured in UTF-8 bytes, not characters. For example, 3,000 three-byte
            // characters make 9,000 bytes, which exceeds 8192 and is rejected.
            if (utf8Bytes.length > 8192) {
                throw new IllegalStateException("INPUT_INVALID");
            }
            JSONObject statusJson = module.status();
            boolean configValue = statusJson.getBoolean("configured");

            if (!configValue) {
                throw new IllegalStateException("CHANNEL_UNAVAILABLE");
            }
            configValue = statusJson.getBoolean("installed");
            if (!configValue) {
                throw new IllegalStateException("WECHAT_NOT_INSTALLED");
            }
            configValue = statusJson.getBoolean("enabled");
            if (!configValue) {
                throw new IllegalStateException("CHANNEL_UNSUPPORTED");
            }
            // Malformed JSON throws a JSONException, whose message maps to CHANNEL_SEND_FAILED.
            JSONObject payJson = new JSONObject(param);
            Set set = new HashSet<>(Arrays.asList("partnerId", "prepayId", "package", "nonceStr", "timeStamp", "sign"));
            Iterator<String> keys = payJson.keys();
            Iterator iterator = keys;
            while (iterator.hasNext()) {
                // Any key outside the six allowed names rejects the whole request. A missing key
                // is caught later by payField.
                if (!set.contains(iterator.next())) {
                    throw new IllegalArgumentException("INPUT_INVALID");
                }
            }
            // One UUID, dashes included, serves as both extData and transaction. handleResponse
            // uses the extData value to match the reply to this attempt.
            String candidate = UUID.randomUUID().toString();
            PayReq payReq = new PayReq();
            payReq.extData = candidate;
            payReq.transaction = candidate;
            payReq.appId = "wxAPPID00000000000";
            payReq.partnerId = payField(payJson, "partnerId", 64);
            payReq.prepayId = payField(payJson, "prepayId", 200);
            payReq.packageValue = payField(payJson, "package", 200);
            payReq.nonceStr = payField(payJson, "nonceStr", 128);
            payReq.timeStamp = payField(payJson, "timeStamp", 20);
            payReq.sign = payField(payJson, "sign", 1024);
            PayAttempt attempt = module.payAttempt;
            String prepayId = payReq.prepayId;
            // From this point on, failures are reported through payAttempt.finish rather than
            // through the outer catch. The promise is settled by the callback passed to start.
            attempt.start(prepayId, candidate, result -> resolvePay(promise, result));

            try {
                IWXAPI iwxapi = module.api;

                if (!iwxapi.sendReq(payReq)) {
                    module.payAttempt.finish("failed");
                }
            } catch (Exception exception) {
                module.payAttempt.finish("unknown");
            }
        } catch (Exception exception2) {
            String code = module.code(exception2);
            promise.reject(code, "操作未完成");
        }
    }

    // Each pay field must be a non-empty single line no longer than the given limit.
    private static final String payField(JSONObject jSONObject, String str, int i) throws JSONException {
        // getString throws a JSONException when the key is absent. Length bounds are in chars. For
        // example, a 65-character partnerId fails the 64 limit.
        String string = jSONObject.getString(str);
        if (string.length() <= 0 || string.length() > i || string.contains("\n") || string.contains("\r")) {
            throw new IllegalArgumentException("INPUT_INVALID");
        }
        return string;
    }

    /**
     * The promise resolves with a JSON string such as {"status":"paid"}.
     */
    private static final Unit doResolvePay(Promise promise, String result) {
        try {
            promise.resolve(new JSONObject().put("status", result).toString());
            return Unit.INSTANCE;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public static Unit resolvePay(Promise promise, String result) {
        return doResolvePay(promise, result);
    }

    /**
     * The action is wrapped in a runnable and posted on the main handler after the delay. The same
     * runnable instance goes into the returned CancelAction, because removeCallbacks only matches
     * the exact instance that was posted.
     */
    private static final Function0<Unit> scheduleDelayed(WechatModule module, long delay, Function0<Unit> action){
        Runnable runnable = () -> invokeAction(action);
        module.handler.postDelayed(runnable, delay);
        return new CancelAction(module, 0, runnable);
    }

    private static final void runScheduledAction(Function0<Unit> action) {
        action.invoke();
    }
    public static void invokeAction(Function0<Unit> action) {
        runScheduledAction(action);

    }

    /**
     * Removes the runnable only if it has not yet run; otherwise this has no effect.
     */
    private static final Unit cancelScheduled(WechatModule module, Runnable runnable) {
        module.handler.removeCallbacks(runnable);
        return Unit.INSTANCE;
    }

    public static Unit unschedule(WechatModule module, Runnable runnable) {
        return cancelScheduled(module, runnable);
    }

    /**
     * This is the scheduler passed to PayAttempt in the constructor.
     */
    public static Function0<Unit> schedulePayTimeout(WechatModule module, long delay, Function0<Unit> action) {
        return scheduleDelayed(module, delay, action);
    }

    private static final void releasePayAttempt(WechatModule module) {
        module.payAttempt.finish("unknown");
    }

    /**
     * The order here differs from doPay: the status flags are checked before the 65536-byte size
     * limit, and the JSON is parsed afterwards. The "launch" and "mini" kinds also require
     * miniSupported. Any failure while preparing the request ends in the first catch, before any
     * permission is granted.
     */
    private static final void doSend(final WechatModule module, final String shareJson, final Promise promise) {
        PreparedRequest request;
        JSONObject requestJson;
        try {
            if ((module.pending != null || (module.payAttempt.current != null) || module.pendingAuth != null)) {
                throw new IllegalStateException("DEVICE_BUSY");
            }

            JSONObject statusJson = module.status();
            if (!statusJson.getBoolean("configured")) {
                throw new IllegalStateException("CHANNEL_UNAVAILABLE");
            }
            if (!statusJson.getBoolean("installed")) {
                throw new IllegalStateException("WECHAT_NOT_INSTALLED");
            }
            if (!statusJson.getBoolean("enabled")) {
                throw new IllegalStateException("CHANNEL_UNSUPPORTED");
            }
            if (shareJson.getBytes(StandardCharsets.UTF_8).length > 65536) {
                throw new IllegalArgumentException("INPUT_INVALID");
            }
            requestJson = new JSONObject(shareJson);
            if (Arrays.asList("launch", "mini").contains(requestJson.getString("kind"))) {
                boolean miniSupported = statusJson.getBoolean("miniSupported");
                if (!miniSupported) {
                    throw new IllegalStateException("CHANNEL_UNSUPPORTED");
                }
            }
            // The id passed to RequestFactory is a UUID with its dashes removed, 32 hex characters
            // long.
            String id = UUID.randomUUID().toString().replace("-", "");
            request = RequestFactory.create(module.context, requestJson, id);
        } catch (Exception exception) {
            // If a session is already registered under this promise, it is finished through the
            // session. Otherwise the promise is rejected directly.
            PendingRequest pending = module.pending;
            if ((pending != null ? pending.promise : null) == promise) {
                module.finish(module.code(exception));
            } else {
                promise.reject(module.code(exception), "操作未完成");
            }
            return;
        }
        try {
            BaseReq baseReq = request.req;
            Uri uri = request.uri;
            if (uri != null) {
                // Grants read access on the shared file to the WeChat package. The constructor
                // revokes it when the file expires.
                module.context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // A "launch" request expects no tracked reply. It releases the request right after a
            // successful send and resolves with a JSON empty string.
            if (Objects.equals(requestJson.getString("kind"), "launch")) {
                if (!module.api.sendReq(baseReq)) {
                    throw new IllegalStateException("CHANNEL_SEND_FAILED");
                }
                request.release(module.context);
                promise.resolve("\"\"");
            } else {
                // Other kinds register a session and the pending entry before sendReq, so a reply
                // can be matched to them. A refused send then finishes through that session.
                SendSession session = new SendSession(module.context, request, new SendCallback(promise, module));
                module.pending = new PendingRequest(session, promise);
                if (!module.api.sendReq(baseReq)) {
                    module.finish("CHANNEL_SEND_FAILED");
                }
            }
        } catch (Exception exception) {
            // Once the session is registered, errors finish it. Before that point, the request's
            // resources are released here and the promise is rejected.
            PendingRequest pending = module.pending;
            if ((pending != null ? pending.promise : null) == promise) {
                module.finish(module.code(exception));
            } else {
                if (request != null) {
                    request.release(module.context);
                }
                promise.reject(module.code(exception), "操作未完成");
            }
        }
    }

    /**
     * Clears pending only when it still belongs to this promise, so a late callback cannot drop a
     * newer session. It rejects with the error, or else resolves with {"cancelled":true} or a JSON
     * empty string.
     */
    private final Unit doFinishSend(Promise promise, String error, boolean cancelled) {
        PendingRequest pending = this.pending;

        if ((pending != null ? pending.promise : null) == promise) {
            this.pending = null;
        }
        if (error != null) {
            promise.reject(error, "操作未完成");
        } else {
            promise.resolve(cancelled ? "{\"cancelled\":true}" : "\"\"");
        }
        return Unit.INSTANCE;
    }

    public static Unit finishSend(WechatModule module, Promise promise, String error, boolean cancelled) {
        return module.doFinishSend(promise, error, cancelled);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
