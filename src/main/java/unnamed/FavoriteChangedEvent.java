package unnamed;

/**
 * Posted when a ringtone is added to or removed from the favourites.
 */
public class FavoriteChangedEvent {
}
