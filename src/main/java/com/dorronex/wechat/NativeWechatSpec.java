/*
 * Declares the six NativeWechat methods. auth, getConfiguration, getStatus, pay and send answer
 * through a promise, while cancel returns nothing to JavaScript. A concrete module extends this
 * class and supplies each method.
 */
package com.dorronex.wechat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * Spec of the NativeWechat module. The bridge reads the @ReactMethod annotations here, on the
 * TurboModule's superclass, not on the module's overrides.
 */
public abstract class NativeWechatSpec extends ReactContextBaseJavaModule implements TurboModule {

    /**
     * The name that JavaScript uses to look up the module.
     */
    public static final String NAME = "NativeWechat";

    public NativeWechatSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public abstract void auth(Promise promise);

    /**
     * cancel takes no promise, so JavaScript cannot wait on it.
     */
    @ReactMethod
    public abstract void cancel();

    @ReactMethod
    public abstract void getConfiguration(Promise promise);

    @ReactMethod
    public abstract void getStatus(Promise promise);

    /**
     * pay and send each take their input as one string, so structured input travels as text.
     */
    @ReactMethod
    public abstract void pay(String input, Promise promise);

    @ReactMethod
    public abstract void send(String input, Promise promise);
}
