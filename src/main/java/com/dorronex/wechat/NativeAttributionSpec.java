/*
 * Declares the NativeAttribution methods that JavaScript may call. A concrete module extends this
 * class and implements each method, answering through the promise it gets.
 */
package com.dorronex.wechat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/** Spec of the NativeAttribution module, in the shape React Native's codegen gives a Java spec. */
public abstract class NativeAttributionSpec extends ReactContextBaseJavaModule implements TurboModule {
    /**
     * The name that JavaScript uses to look up the module.
     */
    public static final String NAME = "NativeAttribution";

    /**
     * The context goes to ReactContextBaseJavaModule, which gives it back through
     * getReactApplicationContext.
     */
    public NativeAttributionSpec(ReactApplicationContext reactContext) { super(reactContext); }

    @ReactMethod public abstract void getStatus(Promise promise);

    @ReactMethod public abstract void readContext(Promise promise);

    @ReactMethod public abstract void requestTracking(Promise promise);

    @ReactMethod public abstract void setConsent(boolean consent, String version, Promise promise);

    @ReactMethod public abstract void start(String configuration, Promise promise);
}
