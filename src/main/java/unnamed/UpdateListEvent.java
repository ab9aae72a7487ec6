package unnamed;

/**
 * Posted when CallScreenManager's list has changed (it arrived from the server); the call-screen
 * lists read it again.
 */
public class UpdateListEvent {
}
