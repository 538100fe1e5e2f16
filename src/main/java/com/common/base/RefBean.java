/*
 * Carries seven optional reference strings between pages as a Parcelable. writeToParcel writes
 * them in one fixed order, and the Parcel constructor reads them back in that same order. The
 * setters fill a new bean, and there are no getters.
 */
package com.common.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the user came from (page, object, event), handed on to the next page.
 */
public class RefBean implements Parcelable {

    private String ref_page_type;
    private String ref_page_id;
    private String ref_page_inst_id;
    private String ref_object_type;
    private String ref_object_id;
    private String ref_object_inst_id;
    private String ref_event_id;

    public RefBean() {
    }

    /**
     * Reads must follow writeToParcel's order field for field. Swapping two lines would put, for
     * example, the page id into the page type.
     */
    protected RefBean(Parcel in) {
        ref_page_type = in.readString();
        ref_page_id = in.readString();
        ref_page_inst_id = in.readString();
        ref_object_type = in.readString();
        ref_object_id = in.readString();
        ref_object_inst_id = in.readString();
        ref_event_id = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild beans, and arrays of them, from a parcel.
     */
    public static final Creator<RefBean> CREATOR = new Creator<RefBean>() {
        @Override
        public RefBean createFromParcel(Parcel in) {
            return new RefBean(in);
        }

        @Override
        public RefBean[] newArray(int size) {
            return new RefBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString takes null, so an unset field is written as null and reads back as null.
        dest.writeString(ref_page_type);
        dest.writeString(ref_page_id);
        dest.writeString(ref_page_inst_id);
        dest.writeString(ref_object_type);
        dest.writeString(ref_object_id);
        dest.writeString(ref_object_inst_id);
        dest.writeString(ref_event_id);
    }

    @Override
    public int describeContents() {
        // 0, as the bean holds no file descriptors.
        return 0;
    }

    public void setRef_page_type(String ref_page_type) {
        this.ref_page_type = ref_page_type;
    }

    public void setRef_page_id(String ref_page_id) {
        this.ref_page_id = ref_page_id;
    }

    public void setRef_page_inst_id(String ref_page_inst_id) {
        this.ref_page_inst_id = ref_page_inst_id;
    }

    public void setRef_object_type(String ref_object_type) {
        this.ref_object_type = ref_object_type;
    }

    public void setRef_object_id(String ref_object_id) {
        this.ref_object_id = ref_object_id;
    }

    public void setRef_object_inst_id(String ref_object_inst_id) {
        this.ref_object_inst_id = ref_object_inst_id;
    }

    public void setRef_event_id(String ref_event_id) {
        this.ref_event_id = ref_event_id;
    }
}
