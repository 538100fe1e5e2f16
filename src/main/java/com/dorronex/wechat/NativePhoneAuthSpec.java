/*
 * Declares the NativePhoneAuth methods that JavaScript may call. getStatus and login answer
 * through a promise.
 */
package com.dorronex.wechat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import org.json.JSONException;

/** Spec of the NativePhoneAuth module, in the shape React Native's codegen gives a Java spec. */
public abstract class NativePhoneAuthSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "NativePhoneAuth";

    public NativePhoneAuthSpec(ReactApplicationContext reactContext) { super(reactContext); }

    /**
     * getStatus may throw JSONException, so an implementation can build its answer with org.json
     * without catching.
     */
    @ReactMethod public abstract void getStatus(Promise promise) throws JSONException;

    @ReactMethod public abstract void login(Promise promise);

    /**
     * cancel takes no promise, so JavaScript gets no answer from it.
     */
    @ReactMethod public abstract void cancel();
}
