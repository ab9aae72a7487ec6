package unnamed;

/**
 * Asks the call-screen lists to redraw their items without reading the list again.
 */
public class ListRefreshEvent {
}
