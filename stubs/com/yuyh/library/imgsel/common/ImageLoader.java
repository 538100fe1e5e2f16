// Stand-in for the imgsel image selector library (com.yuyh.library.imgsel), which no registry here
// serves; not the real library. Written from PictureChooseActivity's calls.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

/** Loads the image at {@code path} into {@code imageView}; the app supplies it (Glide). */
public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
