/*
 * Renders text as a QR code bitmap: ZXing's writer produces a bit matrix, and each set module
 * becomes a black pixel and each unset one a white pixel.
 */
package com.pridanor.together.utils.scan;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrCodeEncoder {

    /**
     * A square QR code of size x size pixels, black on white.
     */
    public static Bitmap encode(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // Dimensions come from the matrix, not from size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major: pixel (x, y) sits at y * width + x, so (3, 2) in a 200-wide matrix is
                // index 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
