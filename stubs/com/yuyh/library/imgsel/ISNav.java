// Stand-in for the imgsel image selector library (com.yuyh.library.imgsel), which no registry here
// serves; not the real library. Written from PictureChooseActivity's calls.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

/** Opens the system's image picker; its result comes back to the activity's onActivityResult. */
public class ISNav {
    private static final ISNav INSTANCE = new ISNav();

    public static ISNav getInstance() {
        return INSTANCE;
    }

    /** The system picker draws its own thumbnails, so the loader is not needed here. */
    public void init(ImageLoader loader) {
    }

    public void toListActivity(Activity activity, ISListConfig config, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // maxNum only chooses between single and multiple choice here: the system picker puts no
        // cap on the count. Its result comes back as content URIs in the intent's data or clip
        // data, not as the library's list of file paths.
        if (config.multiSelect && config.maxNum != 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(Intent.createChooser(pick, config.title), requestCode);
    }
}
