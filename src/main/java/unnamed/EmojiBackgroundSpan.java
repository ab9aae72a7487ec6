/*
 * An emoji span that draws its glyph at the baseline. When EmojiCompat's span indicator is
 * enabled, it first fills a rectangle behind the glyph with the indicator colour.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.g;

public final class EmojiBackgroundSpan extends EmojiSpan {

    /**
     * One paint shared by all instances, created on the first indicator draw; the colour is read
     * only at that moment.
     */
    private static Paint backgroundPaint;

    public EmojiBackgroundSpan(g glyph) {
        super(glyph);
    }

    private static Paint getBackgroundPaint() {
        if (backgroundPaint == null) {
            backgroundPaint = new TextPaint();
            backgroundPaint.setColor(EmojiCompat.get().getEmojiSpanIndicatorColor());
            backgroundPaint.setStyle(Paint.Style.FILL);
        }
        return backgroundPaint;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        if (EmojiCompat.get().isEmojiSpanIndicatorEnabled()) {
            // The fill runs from x to x plus the span width and covers the full line height from
            // top to bottom.
            canvas.drawRect(x, top, x + getWidth(), bottom, getBackgroundPaint());
        }
        getGlyph().a(canvas, x, y, paint);
    }
}
