package unnamed;

/**
 * Stand-in for the billing client's subscription check: it reads the billing stand-in's state,
 * which is unpaid unless a test set it.
 */
public class Subscriptions {
    public static boolean isSubscribed() {
        return BillingManager.getInstance().currentState().isPurchased();
    }
}
