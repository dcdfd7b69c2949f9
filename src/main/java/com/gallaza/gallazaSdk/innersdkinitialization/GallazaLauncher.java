/*
 * Starts GallazaMainActivity for a result, so the outcome returns to the calling activity's
 * onActivityResult under the given requestCode.
 */
package com.gallaza.gallazaSdk.innersdkinitialization;

import android.app.Activity;
import android.content.Intent;

import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity;

public class GallazaLauncher {
    public static void startGallaza(Activity activity, int requestCode) {
        Intent gallaza = new Intent(activity, GallazaMainActivity.class);

        activity.startActivityForResult(gallaza, requestCode);
    }
}
