/*
 * A FileResolver that resolves nothing: getFile returns null and requestFile never invokes the
 * callback.
 */
package unnamed;

import java.io.File;

public class NullFileResolver implements FileResolver {

    @Override
    public File getFile(RenderOptions renderOptions) {
        return null;
    }

    @Override
    public void requestFile(RenderOptions renderOptions, Callback callback) {
        // NO-OP
    }

    
}
