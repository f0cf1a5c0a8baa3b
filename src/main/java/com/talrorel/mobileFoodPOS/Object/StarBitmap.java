package com.talrorel.mobileFoodPOS.Object;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.starmicronics.stario.StarIOPortException;

import java.io.ByteArrayOutputStream;

/**
 * A picture turned into printer dots. A pixel prints black when it is opaque and darker than mid
 * grey; every other pixel stays white. The picture is turned a quarter turn clockwise when asked,
 * and a picture wider than maxWidth dots is scaled down to that width.
 */
public class StarBitmap {

    private int bytesPerLine;
    private int height;
    /**
     * One bit per dot, eight dots a byte with the leftmost dot in the high bit, row after row.
     */
    private byte[] dots;

    public StarBitmap(Bitmap bitmap, boolean rotate, int maxWidth) {
        if (rotate) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (bitmap.getWidth() > maxWidth) {
            int scaledHeight = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, scaledHeight, true);
        }
        int width = bitmap.getWidth();
        height = bitmap.getHeight();
        bytesPerLine = (width + 7) / 8;
        dots = new byte[bytesPerLine * height];
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    dots[y * bytesPerLine + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
    }

    /**
     * Star raster lines, one "b n1 n2 data" per dot row (n1 + n2 * 256 data bytes), to send
     * between a RasterDocument's begin and end commands. With compress, a row leaves out its
     * trailing white bytes (keeping at least one) and the printer prints the rest of it white.
     */
    public byte[] getImageRasterDataForPrinting(boolean compress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            int start = y * bytesPerLine;
            int length = bytesPerLine;
            while (compress && length > 1 && dots[start + length - 1] == 0) {
                length--;
            }
            out.write('b');
            out.write(length % 256);
            out.write(length / 256);
            out.write(dots, start, length);
        }
        return out.toByteArray();
    }

    /**
     * The picture as one ESC/POS raster bit image (GS v 0 0 xL xH yL yH data), for a printer in
     * ESC/POS mode. The image is always sent whole, so compress changes nothing. This class makes
     * no page-mode image, so asking for one throws.
     */
    public byte[] getImageEscPosDataForPrinting(boolean compress, boolean pageMode) throws StarIOPortException {
        if (pageMode) {
            throw new StarIOPortException("No page mode image data");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1d, 0x76, 0x30, 0x00, (byte) (bytesPerLine % 256), (byte) (bytesPerLine / 256),
                (byte) (height % 256), (byte) (height / 256)}, 0, 8);
        out.write(dots, 0, dots.length);
        return out.toByteArray();
    }
}
