/*
 * Picks a random set of tracks from the repository's categories, remembers the choice in
 * Preferences for a day, and converts indexes within a "Top Songs" category. getRecommendedTracks
 * either rebuilds the saved name set against the current categories or samples unique track names
 * through selectRandomItems, then saves the new names together with the current time.
 * findTrackIndex maps an index in a "Top Songs" category to an offset from the first track
 * matching the item's language.
 */
package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RingtoneRecommender {

    public static final RingtoneRecommender INSTANCE = new RingtoneRecommender();

    private RingtoneRecommender() {
    }

    public final int findTrackIndex(TrackMediaInfo mediaInfo) {
        Intrinsics.checkNotNullParameter(mediaInfo, "mediaInfo");
        // Items from any other category keep their index unchanged.
        if (!Intrinsics.areEqual("Top Songs", mediaInfo.getCategoryId()))
            return mediaInfo.getIndex();
        // If no track matches, the original index is returned.
        int trackIndex = mediaInfo.getIndex();
        List categoryList = RingtoneRepository.getInstance().getCategories();
        for (Object categoryInfo : categoryList) {
            CategoryInfo info = (CategoryInfo) categoryInfo;
            if (!Intrinsics.areEqual("Top Songs", info.id))
                continue;
            int trackSize = info.trackInfoList.size();
            for (int i = 0; i < trackSize; i++) {
                TrackInfo trackInfo = info.trackInfoList.get(i);
                // A non-empty subLanguage is matched on its own; language is tried only when
                // subLanguage is empty.
                if (!TextUtils.isEmpty(mediaInfo.getSubLanguage())) {
                    if (Intrinsics.areEqual(mediaInfo.getSubLanguage(), trackInfo.subLanguage)) {
                        // Offset from the first match: index 7 with the first matching track at
                        // position 5 gives 2. If several "Top Songs" categories exist, a match in
                        // a later one overrides an earlier one.
                        trackIndex = mediaInfo.getIndex() - i;
                        break;
                    }
                } else if (!TextUtils.isEmpty(mediaInfo.getLanguage()) && Intrinsics.areEqual(mediaInfo.getLanguage(), trackInfo.language)) {
                    trackIndex = mediaInfo.getIndex() - i;
                    break;
                }
            }
        }
        return trackIndex;
    }

    public final List getRecommendedTracks(int count) {
        long now = System.currentTimeMillis();
        long lastUpdate = Preferences.getLong("NMp0aSFh", 0L);
        List<CategoryInfo> categoryInfos = RingtoneRepository.getInstance().getCategories();
        Intrinsics.checkNotNullExpressionValue(categoryInfos, "getCategoryList(...)");
        // Within a day, rebuild the saved selection if it has the requested size
        if (now - lastUpdate < 86400000) {
            Set trackIds = new HashSet(Preferences.getStringSet("YYSSdbkr", SetsKt.emptySet()));
            // The saved set holds at most one name per unique track, so when fewer unique names
            // than count exist (for example 30 for count 50), this check fails and every call
            // reshuffles.
            if (trackIds.size() == count) {
                List recommends = new ArrayList();
                for (CategoryInfo info : categoryInfos) {
                    List<TrackInfo> trackInfoList = info.trackInfoList;
                    Intrinsics.checkNotNullExpressionValue(trackInfoList, "trackInfoList");
                    int trackIndex = 0;
                    for (Object item : trackInfoList) {
                        int i = trackIndex + 1;
                        // Guards the position counter against int overflow.
                        if (trackIndex < 0) CollectionsKt.throwIndexOverflow();
                        TrackInfo trackInfo = (TrackInfo) item;
                        // Removing each found name keeps a name listed in several categories from
                        // being added twice. Results follow category order, not saved order, and
                        // names no longer present are simply missing. This path leaves the saved
                        // time unchanged, so the selection expires a day after it was made.
                        if (trackIds.remove(trackInfo.name)) {
                            String categoryId = info.id;
                            Intrinsics.checkNotNullExpressionValue(categoryId, "id");
                            String name = trackInfo.name;
                            Intrinsics.checkNotNullExpressionValue(name, "name");
                            TrackMediaInfo mediaInfo = new TrackMediaInfo(categoryId, trackIndex, name, trackInfo.duration, trackInfo.language, trackInfo.subLanguage);
                            recommends.add(mediaInfo);
                        }
                        trackIndex = i;
                    }
                }
                return recommends;
            }
        }
        Map trackInfoMap = new LinkedHashMap();
        for (CategoryInfo info : categoryInfos) {
            List<TrackInfo> trackInfoList = info.trackInfoList;
            Intrinsics.checkNotNullExpressionValue(trackInfoList, "trackInfoList");
            int trackIndex = 0;
            for (Object item : trackInfoList) {
                int i = trackIndex + 1;
                if (trackIndex < 0) CollectionsKt.throwIndexOverflow();
                TrackInfo trackInfo = (TrackInfo) item;
                // Only the first occurrence of each name is kept, together with its category id
                // and its position in that category.
                if (!trackInfoMap.containsKey(trackInfo.name))
                    trackInfoMap.put(trackInfo.name, new Pair(trackInfo, new Pair(info.id, trackIndex)));
                trackIndex = i;
            }
        }
        List recommendedTrackInfoList = CollectionsKt.toList(trackInfoMap.values());
        // When count covers every unique track, all of them are returned in shuffled order;
        // otherwise count of them are sampled.
        List randomTracks = recommendedTrackInfoList.size() <= count ? CollectionsKt.shuffled(recommendedTrackInfoList) : selectRandomItems(recommendedTrackInfoList, count);
        Collection mediaInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(randomTracks, 10));
        for (Object item : randomTracks) {
            Pair trackInfoPair = (Pair) item;
            TrackInfo trackInfo = (TrackInfo) trackInfoPair.component1();
            Pair trackPair = (Pair) trackInfoPair.component2();
            String categoryId = (String) trackPair.getFirst();
            int trackIndex = ((Number) trackPair.getSecond()).intValue();
            String name = trackInfo.name;
            Intrinsics.checkNotNullExpressionValue(name, "name");
            long duration = trackInfo.duration;
            String language = trackInfo.language;
            mediaInfos.add(new TrackMediaInfo(categoryId, trackIndex, name, duration, language, trackInfo.subLanguage));
        }
        List<TrackMediaInfo> result = (List<TrackMediaInfo>) mediaInfos;
        Collection names = new ArrayList(CollectionsKt.collectionSizeOrDefault(result, 10));
        for (Object item : result) {
            TrackMediaInfo info = (TrackMediaInfo) item;
            names.add(info.getName());
        }
        Set nameSet = CollectionsKt.toSet(names);
        // The time and the names are saved together so that a call within the next day can rebuild
        // this same selection.
        Preferences.putLong("NMp0aSFh", now);
        Preferences.putStringSet("YYSSdbkr", nameSet);
        return result;
    }

    /**
     * Partial Fisher–Yates shuffle: each step swaps position i with a random j in [i, size), so
     * the first n positions form a uniform random sample. With 5 items and count 2, j is drawn
     * from 0..4 and then from 1..4, and take returns those two.
     */
    private final List<Pair> selectRandomItems(List items, int count) {
        List tracks = CollectionsKt.toMutableList(items);
        Random random = new Random();
        // Caps the swaps at the list size when count exceeds it.
        int n = Math.min(count, tracks.size());
        int i = 0;
        // Partial shuffle: only the first n positions get random items
        while (i < n) {
            int j = random.nextInt(tracks.size() - i) + i;
            Pair current = (Pair) tracks.get(i);
            tracks.set(i, tracks.get(j));
            tracks.set(j, current);
            i++;
        }
        return CollectionsKt.take(tracks, count);
    }
}
