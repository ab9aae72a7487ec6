package unnamed;

/**
 * Posted on the event bus when a track was set as a system sound (ringtone, alarm, notification,
 * contact ringtone or event sound).
 */
public class SoundSetEvent {
}
