package unnamed;

/**
 * Posted once a call screen has been applied; the call-screen lists reload and mark it.
 */
public class AfterSetEvent {
}
