/*
 * Holds the app-wide list of ringtone categories and their tracks in one shared instance. A read
 * of an empty list starts a single background load. That load copies the data file from assets if
 * it is absent, loads favorites, and parses the categories. It then fills in unlock flags from
 * preferences, swaps the list in on the main thread and posts a DataLoadedEvent. Favorites are
 * kept both as names in a FavoriteStore and as per-track "FAVORITE_" preferences that hold the
 * category id. Download callbacks write the downloaded flag and the local path onto the track
 * objects.
 */
package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RingtoneRepository
  implements TrackDownloadListener
{
  private static final String[] DEFAULT_CATEGORIES = { "Pop", "Alarm", "Country", "R&B", "Jazz" };
  private static final String[] DEFAULT_NOTIFICATION_CATEGORIES = { "Notifications", "Battery Low", "Fully Charged", "Wi-Fi Connection", "Bell", "Fun", "Game", "Animal", "Baby Language" };
  private static final String[] HOME_NOTIFICATION_CATEGORIES = { "Notifications", "Battery Low", "Fully Charged", "Wi-Fi Connection", "Bell" };
  /**
   * Created when the class initializes. The constructor registers it with DownloadManager, so
   * download callbacks are wired from first use.
   */
  private static final RingtoneRepository INSTANCE = new RingtoneRepository();
  private static final List NON_NOTIFICATION_CATEGORIES = Arrays.asList(new String[] { "Notifications", "Battery Low", "Fully Charged", "Wi-Fi Connection" });
  static final String[] MOST_POPULAR_TRACK_NAMES = { "Bakelite Phone Ring Single Mono", "Coffee Stain", "Darktown", "Eine Kleine Nachtmusik by Mozart", "Hit My Soul", "How it Began", "If I Had a Chicken", "Lucid Dreamer", "Nortel Phone Ring", "Spring In My Step", "Sugar Zone", "Sunspots" };
  private static final String[] SEARCH_HOT_CATEGORIES = { "TikTok Trend", "iRingtones for Android", "Electronic", "Hip-Hop", "Animal" };
  /**
   * Empty until the first load finishes, then replaced as a whole on the main thread.
   * getCategories hands out this same list, so callers see track flags that later methods change.
   */
  private List categories = new ArrayList();
  private final FavoriteStore favoriteStore = new FavoriteStore();
  /**
   * True while a load is queued or running.
   */
  private final AtomicBoolean loading = new AtomicBoolean();
  
  private RingtoneRepository()
  {
    DownloadManager.getInstance().addListener(this);
  }
  
  /**
   * Runs on the main thread. The list is swapped in before the event is posted, so subscribers
   * that call getCategories see the new data; the flag is cleared last.
   */
  private void applyCategories(List newCategories)
  {
    this.categories = newCategories;
    EventBus.getDefault().post(new DataLoadedEvent());
    this.loading.set(false);
  }
  
  /**
   * Each category reads its own UNLOCK_ preference, and each track takes its category's id and
   * unlock flag. Tracks unlocked this way are collected for the cross-category pass below.
   */
  private void applyUnlockState(List categoryList)
  {
    ArrayList unlockedTracks = new ArrayList();
    Iterator categoryIterator = categoryList.iterator();
    while (categoryIterator.hasNext())
    {
      CategoryInfo category = (CategoryInfo)categoryIterator.next();
      category.isUnlocked = isCategoryUnlocked(category.id);
      Iterator trackIterator = category.trackInfoList.iterator();
      while (trackIterator.hasNext())
      {
        TrackInfo track = (TrackInfo)trackIterator.next();
        track.categoryId = category.id;
        if (track.isUnlocked = category.isUnlocked) {
          unlockedTracks.add(track);
        }
        // This runs after the collection step. Listed tracks in Most Popular are unlocked even
        // when the category is locked, but they do not unlock same-named tracks elsewhere.
        if ((category.id.equals("Most Popular")) && (Arrays.asList(MOST_POPULAR_TRACK_NAMES).contains(track.name))) {
          track.isUnlocked = true;
        }
      }
    }
    // A track unlocked through its own category is unlocked in every other category as well
    if (unlockedTracks.size() > 0)
    {
      Iterator unlockedIterator = unlockedTracks.iterator();
      while (unlockedIterator.hasNext())
      {
        TrackInfo unlockedTrack = (TrackInfo)unlockedIterator.next();
        Iterator otherCategoryIterator = categoryList.iterator();
        while (otherCategoryIterator.hasNext())
        {
          CategoryInfo otherCategory = (CategoryInfo)otherCategoryIterator.next();
          // Tracks are matched by name only. Example: if Jazz is unlocked and holds a track named
          // A, an A entry in a locked Pop category becomes unlocked too.
          if (!unlockedTrack.categoryId.equals(otherCategory.id))
          {
            Iterator otherTrackIterator = otherCategory.trackInfoList.iterator();
            while (otherTrackIterator.hasNext())
            {
              TrackInfo otherTrack = (TrackInfo)otherTrackIterator.next();
              if (otherTrack.name.equals(unlockedTrack.name)) {
                otherTrack.isUnlocked = true;
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Copies the "rtData" asset only when the data file is absent, so an existing file is never
   * overwritten here.
   */
  private void copyRawDataIfMissing()
  {
    File file = dataFile();
    if (!file.exists()) {
      AssetUtils.copyAssetToFile(AppContextWrapper.getAppContext().getAssets(), file, "rtData");
    }
  }
  
  static File dataFile()
  {
    return new File(AppContextWrapper.getAppContext().getFilesDir(), "dataV2");
  }
  
  public static RingtoneRepository getInstance()
  {
    return INSTANCE;
  }
  
  /**
   * A category with no stored preference counts as locked.
   */
  private boolean isCategoryUnlocked(String categoryId)
  {
    return Preferences.getBoolean("UNLOCK_" + categoryId, false);
  }
  
  /**
   * Runs on the background executor through loadData, or on the calling thread through reload.
   * Unlock state is applied before the list is handed to the main thread, so the published list is
   * already annotated.
   */
  private void loadCategories()
  {
    List loadedCategories = CategoryDataParser.readCategories();
    // A null result leaves the current list as it is and clears the load flag, so a later request
    // loads again.
    if (loadedCategories == null) {
      this.loading.set(false);
      return;
    }
    applyUnlockState(loadedCategories);
    AppContextWrapper.getInstance().runOnMain(() -> applyCategories(loadedCategories));
  }
  
  /**
   * Runs on the background thread in this order: ensure the data file exists, load the favorite
   * names, then parse and publish the categories.
   */
  private void loadData()
  {
    copyRawDataIfMissing();
    this.favoriteStore.load();
    loadCategories();
  }
  
  private void requestLoad()
  {
    // Allows one background load at a time. The flag is cleared in applyCategories once the result
    // reaches the main thread, or in loadCategories when there is no result.
    if (this.loading.get()) {
      return;
    }
    this.loading.set(true);
    AppExecutors.backgroundExecutor.execute(() -> loadData());
  }
  
  /**
   * Reparses on the calling thread. It does not copy the asset, load favorites or set the load
   * flag.
   */
  static void reload()
  {
    getInstance().loadCategories();
  }
  
  /**
   * The key is built from the track name alone, so the same name favorited from two categories
   * keeps only the last category id.
   */
  private void saveFavorite(String trackName, String categoryId, boolean favorite)
  {
    if (favorite)
    {
      Preferences.putString("FAVORITE_" + trackName, categoryId);
      return;
    }
    Preferences.remove("FAVORITE_" + trackName);
  }
  
  @Override
  public void onProgress(TrackInfo track, int progress) {}
  
  /**
   * Only DOWNLOADED changes the track; no state resets isDownloaded to false.
   */
  @Override
  public void onStateChanged(TrackInfo track, DownloadState state)
  {
    if (state == DownloadState.DOWNLOADED) {
      track.isDownloaded = true;
    }
  }
  
  /**
   * On success the path is stored and true is returned; on failure the track is left unchanged and
   * false is returned.
   */
  @Override
  public boolean onDownloadComplete(TrackInfo track, String localFilePath, boolean success)
  {
    if (success)
    {
      track.localFilePath = localFilePath;
      return true;
    }
    return false;
  }
  
  public void clearFavorites()
  {
    this.favoriteStore.clear();
  }
  
  /**
   * Returns the current list at once. When that list is empty, this also starts a background load
   * and returns the empty list; the data arrives after DataLoadedEvent.
   */
  public List getCategories()
  {
    if (this.categories.isEmpty()) {
      requestLoad();
    }
    return this.categories;
  }
  
  /**
   * Returns a new list and may start a load; a null key gives an empty list. "cttpNonNotif" names
   * categories to exclude, and the result keeps the loaded order. Any other key names categories
   * to include, and the result follows the order of those names.
   */
  public List getCategoriesFor(String key)
  {
    List allCategories = getCategories();
    List result = new ArrayList();
    if (key != null)
    {
      if (key.equals("cttpNonNotif"))
      {
        String configValue = RemoteConfigHelper.getString(key);
        List excludedIds = NON_NOTIFICATION_CATEGORIES;
        if (!TextUtils.isEmpty(configValue)) {
          // Values are split on commas without trimming, so "Jazz, Pop" yields "Jazz" and " Pop",
          // with the leading space kept.
          excludedIds = Arrays.asList(configValue.split(","));
        }
        Iterator categoryIterator = allCategories.iterator();
        while (categoryIterator.hasNext())
        {
          CategoryInfo category = (CategoryInfo)categoryIterator.next();
          if (!excludedIds.contains(category.id)) {
            result.add(category);
          }
        }
      }
      else
      {
        String configValue = RemoteConfigHelper.getString(key);
        String[] ids = null;
        if (!TextUtils.isEmpty(configValue)) {
          ids = configValue.split(",");
        }
        // A value made only of commas, such as ",", splits to an empty array and falls back to the
        // defaults, just as an empty value does.
        if ((ids == null) || (ids.length == 0))
        {
          if (key.equals("cttpSearchHot")) {
            ids = SEARCH_HOT_CATEGORIES;
          } else if (key.equals("cttpHomeNotifications")) {
            ids = HOME_NOTIFICATION_CATEGORIES;
          } else if (key.equals("cttpNotifications")) {
            ids = DEFAULT_NOTIFICATION_CATEGORIES;
          } else {
            ids = DEFAULT_CATEGORIES;
          }
        }
        // Names with no loaded category are skipped, and a name listed twice adds its category
        // twice. Example: "Jazz,Pop" gives Jazz, then Pop.
        for (String id : ids)
        {
          Iterator categoryIterator = allCategories.iterator();
          while (categoryIterator.hasNext())
          {
            CategoryInfo category = (CategoryInfo)categoryIterator.next();
            if (id.equals(category.id)) {
              result.add(category);
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Searches the list as it stands and never starts a load.
   */
  public CategoryInfo findCategory(String categoryId)
  {
    return CategoryDataParser.findById(this.categories, categoryId);
  }
  
  /**
   * Each stored name is looked up only in the category saved under its FAVORITE_ preference, and
   * the matching track is flagged as a favorite. add(0) puts the result in reverse store order.
   * Names whose track is not loaded are left out.
   */
  public List getFavoriteTracks()
  {
    ArrayList favorites = new ArrayList(this.favoriteStore.size());
    if (this.favoriteStore.size() > 0)
    {
      Iterator nameIterator = this.favoriteStore.iterator();
      while (nameIterator.hasNext())
      {
        String trackName = (String)nameIterator.next();
        String categoryId = getFavoriteCategory(trackName);
        Iterator categoryIterator = this.categories.iterator();
        while (categoryIterator.hasNext())
        {
          CategoryInfo category = (CategoryInfo)categoryIterator.next();
          if ((category.trackInfoList != null) && (categoryId.equals(category.id)))
          {
            Iterator trackIterator = category.trackInfoList.iterator();
            while (trackIterator.hasNext())
            {
              TrackInfo track = (TrackInfo)trackIterator.next();
              if (trackName.equals(track.name))
              {
                track.isFavorite = true;
                favorites.add(0, track);
                break;
              }
            }
          }
        }
      }
    }
    return favorites;
  }
  
  public String getFavoriteCategory(String trackName)
  {
    return Preferences.getString("FAVORITE_" + trackName, "");
  }
  
  /**
   * Goes through getCategories, so it may start a load and return an empty map. A repeated id
   * keeps the last display name.
   */
  public Map getCategoryDisplayNames()
  {
    List categoryList = getCategories();
    HashMap displayNames = new HashMap(categoryList.size());
    Iterator categoryIterator = categoryList.iterator();
    while (categoryIterator.hasNext())
    {
      CategoryInfo category = (CategoryInfo)categoryIterator.next();
      displayNames.put(category.id, category.displayName);
    }
    return displayNames;
  }
  
  /**
   * Checks the category-level isDownloaded flag, not each track; an empty list gives false.
   */
  public boolean hasUndownloadedTracks()
  {
    Iterator categoryIterator = this.categories.iterator();
    while (categoryIterator.hasNext()) {
      if (!((CategoryInfo)categoryIterator.next()).isDownloaded) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Matches exactly against the fixed DEFAULT_NOTIFICATION_CATEGORIES only; a null id gives false.
   */
  public boolean isNotificationCategory(String categoryId)
  {
    for (String name : DEFAULT_NOTIFICATION_CATEGORIES) {
      if (name.equals(categoryId)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Unlike getCategories, this starts a load even when categories are present, unless one is
   * already running.
   */
  public void loadIfNeeded()
  {
    requestLoad();
    RingtoneDataSync.sync();
  }
  
  /**
   * Unlocks the given tracks and every same-named track in the loaded categories, in memory only.
   * Nothing is written, so the next load recomputes the flags from the UNLOCK_ keys. A null list
   * is ignored.
   */
  public void markTracksUnlocked(List tracks)
  {
    if (tracks == null) {
      return;
    }
    Iterator trackIterator = tracks.iterator();
    while (trackIterator.hasNext())
    {
      TrackInfo track = (TrackInfo)trackIterator.next();
      track.isUnlocked = true;
      Iterator categoryIterator = this.categories.iterator();
      while (categoryIterator.hasNext()) {
        for (TrackInfo categoryTrack : ((CategoryInfo)categoryIterator.next()).trackInfoList) {
          if (categoryTrack.name.equals(track.name)) {
            categoryTrack.isUnlocked = true;
          }
        }
      }
    }
  }
  
  public void removeFavorite(String trackName)
  {
    this.favoriteStore.remove(trackName);
    Preferences.remove("FAVORITE_" + trackName);
  }
  
  /**
   * Writes the favorite names once after removeFavorite calls.
   */
  public void saveFavorites()
  {
    this.favoriteStore.save();
  }
  
  /**
   * Overwrites each track's flag with favoriteStore.isFavorite for its name; a null list is
   * ignored.
   */
  public void restoreFavorites(List tracks)
  {
    if (tracks == null) {
      return;
    }
    Iterator trackIterator = tracks.iterator();
    while (trackIterator.hasNext())
    {
      TrackInfo track = (TrackInfo)trackIterator.next();
      track.isFavorite = this.favoriteStore.isFavorite(track.name);
    }
  }
  
  /**
   * Only writes the preference that applyUnlockState reads on the next load; loaded objects are
   * unchanged.
   */
  public void setCategoryUnlocked(String categoryId, boolean unlocked)
  {
    Preferences.putBoolean("UNLOCK_" + categoryId, unlocked);
  }
  
  /**
   * Keeps three places in step: the track flag, the name store, and the FAVORITE_ preference
   * holding track.categoryId.
   */
  public void setTrackFavorite(TrackInfo track, boolean favorite)
  {
    track.isFavorite = favorite;
    this.favoriteStore.setFavorite(track.name, favorite);
    saveFavorite(track.name, track.categoryId, favorite);
  }
  
  /**
   * The tracks' isUnlocked flags stay as they are until the next load runs applyUnlockState.
   */
  public void unlockCategory(CategoryInfo category)
  {
    category.isUnlocked = true;
    setCategoryUnlocked(category.id, true);
  }
  
  /**
   * Posted on the default EventBus after a load swaps in new categories; it carries no data.
   */
  public static class DataLoadedEvent {}
}
