/*
 * Turns the stored catalogue JSON into CategoryInfo lists for the ringtone screens. The parser
 * reads the data file with Gson, rejects the whole catalogue when any category lacks an id or a
 * track list, and gives every bundled track a file path in the app's files dir. findById then
 * picks one category out of a parsed list by id.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the catalogue file (a copy of the asset rtData): a JSON array of CategoryInfo, each with
 * its trackInfoList, field names as in the beans.
 */
public final class CategoryDataParser {

    private CategoryDataParser() {
    }

    /**
     * Returns null when the file is missing or not a valid catalogue. Bundled tracks are copied
     * out of the assets once, so that each has an existing localFilePath as downloaded ones do.
     */
    public static List<CategoryInfo> readCategories() {
        File file = RingtoneRepository.dataFile();
        List<CategoryInfo> categories;
        // A missing file surfaces as an IOException here, so the method returns null.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            categories = new Gson().fromJson(reader, new TypeToken<List<CategoryInfo>>() {}.getType());
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        // Gson returns null rather than throwing when the file is empty.
        if (categories == null) {
            return null;
        }
        Context context = AppContextWrapper.getAppContext();
        File localDir = new File(context.getFilesDir(), "bundled");
        for (CategoryInfo category : categories) {
            // One bad category rejects the whole catalogue, even after earlier tracks were already
            // copied out.
            if (category.id == null || category.trackInfoList == null) {
                return null;
            }
            for (TrackInfo track : category.trackInfoList) {
                if (track.isLocal) {
                    File local = new File(localDir, track.fileName);
                    // An existing copy is reused and never refreshed. If the copy fails,
                    // localFilePath keeps whatever the JSON gave.
                    if (local.exists() || AssetUtils.copyAssetToFile(context.getAssets(), local, track.fileName)) {
                        track.localFilePath = local.getPath();
                    }
                }
            }
        }
        return categories;
    }

    /** The category with this id, or null. */
    public static CategoryInfo findById(List categories, String id) {
        // A linear scan where the first match wins if ids repeat. Lists from readCategories never
        // hold a null id, so the equals call has a receiver.
        for (Object item : categories) {
            CategoryInfo category = (CategoryInfo) item;
            if (category.id.equals(id)) {
                return category;
            }
        }
        return null;
    }
}
