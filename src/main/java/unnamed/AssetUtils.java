/*
 * Copies one asset by streaming it into a sibling temporary file and then renaming that file into
 * place.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled assets into files.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * Copies the asset to target through a temporary file, so a failed copy leaves no partial
     * target. Returns false when the asset can't be read or the file can't be written.
     */
    public static boolean copyAssetToFile(AssetManager assets, File target, String assetName) {
        File parent = target.getParentFile();
        // Missing parent directories are created first; if this fails, it surfaces as an
        // IOException when the temporary file is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(target.getPath() + ".tmp");
        // Try-with-resources closes both streams before the rename, so the renamed file is
        // complete.
        try (InputStream in = assets.open(assetName); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
        // The rename's own result is returned, so a failed rename also reports false.
        return temp.renameTo(target);
    }
}
