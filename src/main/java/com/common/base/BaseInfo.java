/*
 * Filled only through its two setters. It has no getters, so its content leaves it only through
 * field-level reading such as serialization.
 */
package com.common.base;

/**
 * What the web page gets for MKLogBaseInfo: the base info of every event and where the user came
 * from.
 */
public class BaseInfo {

    private MakaLogBase base;
    private RefBean ref;

    public void setBase(MakaLogBase base) {
        this.base = base;
    }

    public void setRef(RefBean ref) {
        this.ref = ref;
    }
}
