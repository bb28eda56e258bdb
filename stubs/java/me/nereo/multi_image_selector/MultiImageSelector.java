// Stand-in for the multi-image-selector library (me.nereo.multi_image_selector), which no
// registry serves: opens MultiImageSelectorActivity, where the user picks up to count images from
// the MediaStore; their paths come back to the fragment under "select_result".
package me.nereo.multi_image_selector;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class MultiImageSelector {
    private final Context context;
    private int count = 9;

    private MultiImageSelector(Context context) {
        this.context = context;
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector(context);
    }

    /** The app always passes false; this picker offers no camera tile. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, count);
        fragment.startActivityForResult(intent, requestCode);
    }
}
