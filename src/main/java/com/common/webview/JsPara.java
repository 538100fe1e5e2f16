/*
 * Only getters exist, so the object is read-only once built. A key the page omits leaves its field
 * null, so check type, jsCbFnName and params before use.
 */
package com.common.webview;

import com.google.gson.JsonObject;

/**
 * A command from the web page: {"type":..,"jsCbFnName":..,"params":{..}}. The answer goes to
 * window[jsCbFnName].
 */
public class JsPara {

    private String type;
    private String jsCbFnName;
    private JsonObject params;

    public String getType() {
        return type;
    }

    public String getJsCbFnName() {
        return jsCbFnName;
    }

    public JsonObject getParams() {
        return params;
    }
}
