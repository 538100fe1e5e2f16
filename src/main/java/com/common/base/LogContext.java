/*
 * One shared map of strings, reached through the static holder; LogReporter writes it and
 * RefPageTracker reads it.
 */
package com.common.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The log context that the app's events share: LogReporter keeps in it the "object_type",
 * "object_id", "page_type" and "page_id" of the last event reported, so a later event can name
 * where the user came from.
 */
public class LogContext {

    public static final Holder holder = new Holder();

    /**
     * A ConcurrentHashMap, so readers and writers on any thread need no lock. It takes no null
     * values, so put skips them and the key keeps its earlier value.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    /**
     * The value under key, or "" when none is kept.
     */
    public String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void put(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * Holder owns the single instance, so every caller of holder.getInstance() gets the same
     * LogContext.
     */
    public static class Holder {
        private final LogContext instance = new LogContext();

        public LogContext getInstance() {
            return instance;
        }
    }
}
