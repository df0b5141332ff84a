/*
 * Outcome of producing a Bitmap: sucess with the bitmap, or fail with a message.
 */
package com.sdk.line;

import android.graphics.Bitmap;

public interface BitmapResult {
    void sucess(Bitmap bitmap);

    void fail(String message);
}
