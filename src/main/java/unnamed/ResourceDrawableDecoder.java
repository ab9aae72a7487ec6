/*
 * A Glide decoder that turns a Bitmap decoder into one that yields Drawables. handles defers
 * entirely to the wrapped decoder. decode first gets a Bitmap resource from that decoder. It then
 * wraps the result with the given Resources in a LazyBitmapDrawableResource, which builds the
 * BitmapDrawable only when it is read.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;

public class ResourceDrawableDecoder implements ResourceDecoder<Object, Drawable> {

    private final Resources resources;

    private final ResourceDecoder<Object, Bitmap> decoder;

    public ResourceDrawableDecoder(Resources resources, ResourceDecoder<Object, Bitmap> decoder) {
        // Both arguments are checked here, so a null fails at construction rather than at decode
        // time.
        this.resources = Preconditions.checkNotNull(resources);
        this.decoder = Preconditions.checkNotNull(decoder);
    }

    @Override
    public boolean handles(Object source, Options decodeOptions)
            throws IOException {
        return decoder.handles(source, decodeOptions);
    }

    @Override
    public Resource<Drawable> decode(Object source, int width, int height,
                                     Options decodeOptions) throws IOException {
        Resource<Bitmap> bitmapResource = decoder.decode(source, width, height, decodeOptions);
        // The raw cast widens the BitmapDrawable resource to Resource of Drawable; a null from the
        // wrapped decoder yields null.
        return (Resource) LazyBitmapDrawableResource.obtain(resources, bitmapResource);
    }
}
