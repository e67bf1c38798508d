/*
 * Pairs a Bitmap with an int crop type so receivers can tell crops apart by cropType; until set,
 * they read 0 and null.
 */
package com.rallador.rec.bus;

import android.graphics.Bitmap;

public class CropImageEvent {
    private int cropType;
    private Bitmap bitmap;

    public int getCropType() {
        return cropType;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
