/*
 * Pure static decoding: decode checks the header and the length, then unpacks one average colour
 * and the remaining cosine coefficients into linear RGB. It sums them per pixel into an opaque
 * ARGB_8888 bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Decodes a BlurHash string (a base-83 text of a few cosine components of an image) into a small
 * blurred bitmap, following the published BlurHash algorithm. An invalid string gives null.
 */
public final class BlurHashDecoder {

    private static final String CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$%*+,-.:;=?@[]^_{|}~";

    private BlurHashDecoder() {
    }

    public static Bitmap decode(String blurHash, int width, int height) {
        if (blurHash == null || blurHash.length() < 6 || width <= 0 || height <= 0) {
            return null;
        }
        // The first character packs the component grid. Value 21 gives numY 3 and numX 4, so the
        // string must be 4 + 2*12 = 28 characters long.
        int sizeFlag = decode83(blurHash, 0, 1);
        int numY = sizeFlag / 9 + 1;
        int numX = sizeFlag % 9 + 1;
        if (sizeFlag < 0 || blurHash.length() != 4 + 2 * numX * numY) {
            return null;
        }
        int quantisedMax = decode83(blurHash, 1, 2);
        int dcValue = decode83(blurHash, 2, 6);
        if (quantisedMax < 0 || dcValue < 0) {
            return null;
        }
        // Character 1 scales every AC coefficient: a value of 0 gives about 0.006, and 82 gives
        // 0.5.
        float maxAc = (quantisedMax + 1) / 166f;
        float[][] colors = new float[numX * numY][];
        // Characters 2 to 5 hold the average colour as 24-bit RGB, turned into linear light before
        // summing.
        colors[0] = new float[]{toLinear(dcValue >> 16), toLinear((dcValue >> 8) & 255), toLinear(dcValue & 255)};
        for (int i = 1; i < colors.length; i++) {
            int value = decode83(blurHash, 4 + i * 2, 6 + i * 2);
            if (value < 0) {
                return null;
            }
            // Each pair of characters is split into three base-19 digits. A digit d maps to
            // (d-9)/9, is squared with its sign kept and is scaled by maxAc, so digit 9 gives 0.
            colors[i] = new float[]{
                    signPow((value / (19 * 19) - 9) / 9f) * maxAc,
                    signPow((value / 19 % 19 - 9) / 9f) * maxAc,
                    signPow((value % 19 - 9) / 9f) * maxAc};
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0;
                for (int j = 0; j < numY; j++) {
                    // colors[0] gets basis 1 everywhere (i = j = 0) and so sets the base tone; the
                    // others add cosine waves across the width and height.
                    double cosY = Math.cos(Math.PI * y * j / height);
                    for (int i = 0; i < numX; i++) {
                        float basis = (float) (Math.cos(Math.PI * x * i / width) * cosY);
                        float[] color = colors[j * numX + i];
                        r += color[0] * basis;
                        g += color[1] * basis;
                        b += color[2] * basis;
                    }
                }
                pixels[y * width + x] = 0xFF000000 | (toSrgb(r) << 16) | (toSrgb(g) << 8) | toSrgb(b);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads text from index from up to, but not including, to as base-83 digits of CHARS. Any
     * character outside CHARS yields -1, which every caller treats as invalid.
     */
    private static int decode83(String text, int from, int to) {
        int value = 0;
        for (int i = from; i < to; i++) {
            int digit = CHARS.indexOf(text.charAt(i));
            if (digit < 0) {
                return -1;
            }
            value = value * 83 + digit;
        }
        return value;
    }

    private static float toLinear(int value) {
        float v = value / 255f;
        return v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4f);
    }

    private static int toSrgb(float value) {
        // Sums can fall outside 0..1, so they are clamped before gamma encoding and then rounded
        // to 0..255.
        float v = Math.max(0f, Math.min(1f, value));
        float s = v <= 0.0031308f ? v * 12.92f : (float) (1.055f * Math.pow(v, 1 / 2.4f) - 0.055f);
        return (int) (s * 255 + 0.5f);
    }

    private static float signPow(float value) {
        return Math.copySign(value * value, value);
    }
}
