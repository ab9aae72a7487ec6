/*
 * A Glide decoder that passes a Drawable through unchanged. handles accepts every source and every
 * set of options. decode wraps the same Drawable in a SimpleResource and ignores the width, height
 * and options. Both overrides delegate to the public canHandle and decodeDrawable, so a subclass
 * can replace either step.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

    @Override
    public boolean handles(Drawable source, Options decodeOptions) {
        return canHandle(source, decodeOptions);
    }

    public boolean canHandle(Drawable source, Options decodeOptions) {
        return true;
    }

    @Override
    public Resource<Drawable> decode(Drawable source, int width, int height,
                                     Options decodeOptions) {
        return decodeDrawable(source, width, height, decodeOptions);
    }

    public Resource<Drawable> decodeDrawable(Drawable source, int width, int height,
                                             Options decodeOptions) {
        return new SimpleResource<>(source);
    }
}
