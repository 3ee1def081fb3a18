/*
 * Loads the picture named by the pass_path extra and shows it; on OK it crops and scales it into a
 * JPEG in the cache directory and returns that path, while cancel finishes with no result set. A
 * missing path or unreadable picture ends the screen at once with a toast. clip relies on picture
 * having been set in initData, which finishes the screen when it is not.
 */
package com.jalnerix.saleapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.base.BaseActivity;
import com.jalnerix.saleapp.image.ImageScaler;
import com.jalnerix.saleapp.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar crop: cuts the centred square out of the picture at pass_path, scales it to avatar size, saves it and
 * returns its path as result_path.
 */
public class ClipImageActivity extends BaseActivity {

    /**
     * Edge in pixels of the saved square avatar.
     */
    private static final int AVATAR_SIZE = 300;

    private ImageView clipImage;
    private Button okButton;
    private Button cancelButton;
    private Bitmap picture;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    public void initView() {
        clipImage = (ImageView) findViewById(R.id.clip_image);
        okButton = (Button) findViewById(R.id.clip_ok);
        cancelButton = (Button) findViewById(R.id.clip_cancel);
    }

    @Override
    public void initData() {
        String path = getIntent().getStringExtra("pass_path");
        // A null extra skips decoding and lands in the failure branch below.
        picture = path == null ? null : ImageScaler.decodeScaled(this, Uri.fromFile(new File(path)));
        if (picture == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        clipImage.setImageBitmap(picture);
    }

    @Override
    public void initListener() {
        okButton.setOnClickListener(v -> clip());
        cancelButton.setOnClickListener(v -> finish());
    }

    private void clip() {
        // The square's side is the shorter edge, centred on the longer one: an 800x600 picture
        // gives side 600 at x (800-600)/2 = 100, y 0.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        // Scales up or down to 300x300 with filtering; a 600 square shrinks to half.
        Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        // Fixed name, so each successful clip overwrites the previous file.
        File file = new File(getCacheDir(), "avatar_clip.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.log("ClipImageActivity", "cannot save " + file + ": " + e);
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only reached after the JPEG is fully written and the stream closed by
        // try-with-resources.
        setResult(RESULT_OK, new Intent().putExtra("result_path", file.getAbsolutePath()));
        finish();
    }
}
