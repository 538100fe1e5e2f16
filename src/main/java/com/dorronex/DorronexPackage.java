/*
 * React Native calls createNativeModules with the app's ReactApplicationContext and registers each
 * module it returns. Every module is created anew for that context.
 */
package com.dorronex;

import com.dorronex.attribution.AttributionModule;
import com.dorronex.files.FilesModule;
import com.dorronex.phone.PhoneAuthModule;
import com.dorronex.wechat.WechatModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The modules' start: React Native's host takes the native modules from this package. */
public class DorronexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh, mutable list is built on each call, with one instance of each module.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new WechatModule(reactContext));
        modules.add(new FilesModule(reactContext));
        modules.add(new PhoneAuthModule(reactContext));
        modules.add(new AttributionModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exported, so the list is empty and immutable.
        return Collections.emptyList();
    }
}
