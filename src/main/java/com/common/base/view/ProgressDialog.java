/*
 * A Dialog whose whole content is a ProgressBar built in onCreate. It has no message or cancel
 * handling of its own, so callers show and dismiss it.
 */
package com.common.base.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

/**
 * A spinner shown while a share is prepared.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
