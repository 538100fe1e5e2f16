/*
 * Each subscription starts its own request through the app's PermissionManager rather than the
 * library's headless fragment, and the stream completes after one Boolean.
 */
package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.FragmentActivity;

import com.maka.core.utils.permission.PermissionCallback;
import com.maka.core.utils.permission.PermissionManager;

import io.reactivex.Observable;

/**
 * A stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry
 * serves here; not the real library. request(..) asks the user for the permissions through the
 * app's PermissionManager, as a real request, and emits whether all of them were granted.
 */
public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> PermissionManager.Companion.getInstance().requestPermissions(activity, permissions,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onDenied(String permission) {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }));
    }
}
