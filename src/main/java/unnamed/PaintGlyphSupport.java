/*
 * Reports whether the Paint's font can render the given string, using Paint.hasGlyph, an API 23
 * call, through the nested Api23Impl.
 */
package unnamed;

import android.graphics.Paint;

public abstract class PaintGlyphSupport {

    private static final ThreadLocal sGlyphCache = new ThreadLocal();

    public static boolean hasGlyph(Paint paint, String sequence) {
        return Api23Impl.hasGlyph(paint, sequence);
    }

    abstract static class Api23Impl {
        static boolean hasGlyph(Paint paint, String glyph) {
            return paint.hasGlyph(glyph);
        }
    }
}
