/*
 * Writes a blue 600 by 400 JPEG into the app cache, starts ClipImageActivity with its path in
 * "pass_path", taps clip_ok and expects the activity to finish with RESULT_OK and a "result_path"
 * file whose decoded image is square.
 */
package com.jalnerix.saleapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class ClipImageActivityTest {

    /** The avatar flow passes a photo in; the screen hands back a square cut of it. */
    @Test
    public void returnsSquareCropOfThePassedPicture() throws Exception {
        // A source wider than tall, so a square result shows the screen cuts the picture rather
        // than passing it through.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class)
                .putExtra("pass_path", file.getAbsolutePath());
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();

        activity.findViewById(R.id.clip_ok).performClick();

        // The result code and intent are read from the shadow, which keeps what the activity
        // passed to setResult before finishing.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("result_path");
        Bitmap avatar = BitmapFactory.decodeFile(path);
        // Only the aspect is checked, not the size or the pixels, so any square cut passes.
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }
}
