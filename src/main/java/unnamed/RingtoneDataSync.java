/*
 * Downloads the ringtone catalogue JSON once per process and swaps it into the repository's data
 * file. The swap happens only when the text parses into a non-empty category list and differs from
 * what is stored. The network callback arrives on the main thread, so parsing, comparing and
 * writing move to the background executor. A successful swap ends with
 * RingtoneRepository.reload().
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the catalogue from the server (/website/RingtoneMaker/rtData) once a run. A valid one
 * that differs from the stored file replaces it, and the repository reparses it.
 */
public final class RingtoneDataSync {
    private static final String PATH = "/website/RingtoneMaker/rtData";
    private static final AtomicBoolean started = new AtomicBoolean();

    private RingtoneDataSync() {
    }

    public static void sync() {
        // getAndSet lets only the first caller through, even across threads; the flag is never
        // cleared, so a failed fetch is not retried until the process restarts.
        if (started.getAndSet(true)) {
            return;
        }
        HttpRequests.get().url(UrlHelper.buildUrl(PATH)).build().execute(new HttpResponseCallback<String>() {
            @Override
            public void onError(HttpCall call, Exception exception, String id) {
                LogUtils.debug("RingtoneDataSync", "no catalogue from " + id + ": " + exception);
            }

            @Override
            public void onResponse(String response, String id) {
                AppExecutors.backgroundExecutor.execute(() -> store(response));
            }
        });
    }

    private static void store(String text) {
        try {
            // Parsing only validates; the parsed list is thrown away and the raw text is what gets
            // stored.
            List<CategoryInfo> categories = new Gson().fromJson(text, new TypeToken<List<CategoryInfo>>() {}.getType());
            if (categories == null || categories.isEmpty()) {
                return;
            }
        } catch (RuntimeException e) {
            LogUtils.debug("RingtoneDataSync", "invalid catalogue: " + e);
            return;
        }
        File file = RingtoneRepository.dataFile();
        // Identical text means there is nothing to do, which also skips a reload.
        if (text.equals(FileUtils.readText(file, "UTF-8"))) {
            return;
        }
        // Writing to a sibling ".sync" file and renaming it over the data file means the data file
        // is replaced only by a complete copy; if either step fails, the old file stays and no
        // reload happens.
        File temp = new File(file.getPath() + ".sync");
        if (FileUtils.writeText(text, temp, "UTF-8") && temp.renameTo(file)) {
            RingtoneRepository.reload();
        }
    }
}
