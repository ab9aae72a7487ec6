package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Accepts every drawable and returns it wrapped unchanged. Width, height and options are ignored,
 * so no resizing happens.
 */
public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

    @Override
    public boolean handles(Drawable source, DecodeOptions decodeOptions) {
        return canHandle(source, decodeOptions);
    }

    public boolean canHandle(Drawable source, DecodeOptions decodeOptions) {
        return true;
    }

    @Override
    public Resource<Drawable> decode(Drawable source, int width, int height,
                                     DecodeOptions decodeOptions) {
        return decodeDrawable(source, width, height, decodeOptions);
    }

    public Resource<Drawable> decodeDrawable(Drawable source, int width, int height,
                                             DecodeOptions decodeOptions) {
        return SimpleResource.wrap(source);
    }
}
