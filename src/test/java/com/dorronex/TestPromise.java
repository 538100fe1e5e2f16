/*
 * Every resolve or reject overload appends exactly one string to settled, so tests can count
 * settlements as well as read them. Rejects keep only the code, or the throwable's text or the
 * bare message when no code is given, and drop the rest.
 */
package com.dorronex;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/** A Promise as the React host hands it to a module; records each settlement: the value, or the reject code. */
public final class TestPromise implements Promise {
    public final List<String> settled = new ArrayList<>();

    /**
     * Fails when nothing has settled as well as when something settled twice, and prints the whole
     * list either way.
     */
    public String only() {
        if (settled.size() != 1) throw new AssertionError("settled " + settled);
        return settled.get(0);
    }

    /**
     * String.valueOf turns a null resolve into "null", so it still counts as a settlement.
     */
    @Override public void resolve(Object value) { settled.add(String.valueOf(value)); }
    @Override public void reject(String code, String message) { settled.add(code); }
    @Override public void reject(String code, Throwable throwable) { settled.add(code); }
    @Override public void reject(String code, String message, Throwable throwable) { settled.add(code); }
    @Override public void reject(Throwable throwable) { settled.add(String.valueOf(throwable)); }
    @Override public void reject(Throwable throwable, WritableMap userInfo) { settled.add(String.valueOf(throwable)); }
    @Override public void reject(String code, WritableMap userInfo) { settled.add(code); }
    @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { settled.add(code); }
    @Override public void reject(String code, String message, WritableMap userInfo) { settled.add(code); }
    @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { settled.add(code); }
    @Override public void reject(String message) { settled.add(message); }
}
