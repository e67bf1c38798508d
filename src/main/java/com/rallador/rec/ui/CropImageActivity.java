/*
 * Turns a content Uri into a small square Bitmap. onCreate reads the Uri from the launching
 * intent, and cropSquare decodes, centre-crops and scales it. The result is held in cropped for
 * the preview and for onRightClick. onRightClick hands that same Bitmap to the caller through
 * setResult and to bus subscribers through a CropImageEvent, tagged with the cropType read in
 * onCreate.
 */
package com.rallador.rec.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.CropImageEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picked picture (a Bundle with its "uri" under "obj") to its centre square and, on
 * Done, returns it with the crop type ("flag") under both "obj" and "bitmap" and posts it on the
 * bus. Back returns nothing.
 */
public class CropImageActivity extends BaseActivity {
    /**
     * Edge length in pixels of every bitmap cropSquare returns, whatever the source size.
     */
    private static final int SIZE = 240;

    private Bitmap cropped;
    private int cropType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.label_crop_image);
        setRightText(R.string.label_done);

        // Defaults to 0 when absent; the value is only passed on to the result and the event.
        cropType = getIntent().getIntExtra("flag", 0);
        Bundle bundle = getIntent().getBundleExtra("obj");
        Uri uri = bundle == null ? null : (Uri) bundle.getParcelable("uri");
        cropped = uri == null ? null : cropSquare(uri);
        // A missing bundle, a missing Uri or a failed decode all land here; return is needed
        // because finish() does not stop onCreate.
        if (cropped == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_crop_image);
    }

    @Override
    public void onRightClick() {
        Intent data = new Intent();
        data.putExtra("flag", cropType);
        data.putExtra("obj", cropped);
        data.putExtra("bitmap", cropped);
        setResult(RESULT_OK, data);

        CropImageEvent event = new CropImageEvent();
        event.setCropType(cropType);
        event.setBitmap(cropped);
        BusProvider.getInstance().post(event);
        finish();
    }

    /**
     * Returns null if the stream cannot be opened or read, or if the data does not decode.
     * Example: a 640×480 source gives side 480 and offsets (80, 0), and the 480×480 square is then
     * scaled to 240×240.
     */
    private Bitmap cropSquare(Uri uri) {
        Bitmap source;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
    }
}
