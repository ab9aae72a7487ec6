package unnamed;

/**
 * Posted on the event bus when the app language changed, so screens built in the old language
 * close.
 */
public class LanguageChangedEvent {
}
