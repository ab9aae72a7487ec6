/*
 * The single instance keeps one BillingState and a list of listeners. queryPurchases,
 * launchPurchase and restorePurchases post their callbacks to the main looper, so listeners hear
 * them only once it runs, while setPurchasedForTest notifies at once on the caller's thread.
 * Listeners are notified over a copy of the list, so one may remove itself during its callback; a
 * listener is added only once and null is ignored. Prices use Locale.US, so 2.99 prints as $2.99
 * whatever the device locale.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app-store billing client. It answers unpaid: no purchase completes through
 * launchPurchase (listeners hear a failed result for the request code), a restore finds nothing,
 * and prices are plain strings. Only a test's own call to setPurchasedForTest changes the state;
 * each change is written to the ads-removed preference "kmgJSgyY" that the screens read.
 */
public class BillingManager {

    public interface BillingListener {
        /** The result of launchPurchase for requestCode; code is the store's response code. */
        void onPurchaseResult(int requestCode, boolean purchased, int code);

        void onBillingStateChanged(BillingState state);
    }

    /** Told whether a restore found a purchase. */
    public interface RestoreCallback {
        void onRestoreResult(boolean purchased);
    }

    /** The purchase state at one moment. */
    public static class BillingState {
        private final boolean purchased;

        BillingState(boolean purchased) {
            this.purchased = purchased;
        }

        public boolean isPurchased() {
            return purchased;
        }
    }

    /** The store's "billing unavailable" response code. */
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private static final BillingManager INSTANCE = new BillingManager();

    /*
     * The callers show getYearlyPrice() on the tile that buys the monthly plan and getMonthlyPrice()
     * on the yearly plan's tile (struck through there as its regular price beside the discount), so
     * each getter gives the price of the plan that its callers show it with.
     */
    private static final double YEARLY_PLAN_PRICE = 19.99;
    private static final double MONTHLY_PLAN_PRICE = 2.99;
    private static final double ORIGINAL_PRICE = 39.99;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BillingListener> listeners = new ArrayList<>();
    private BillingState state = new BillingState(false);

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /** Connects to the store and asks for the purchases. */
    public void initialize() {
        queryPurchases();
    }

    /** Asks the store for the purchases; the listeners then hear the current state. */
    public void queryPurchases() {
        main.post(() -> notifyState(state));
    }

    /** The same as queryPurchases(). */
    public void refresh() {
        queryPurchases();
    }

    /** Adds a listener and returns the current state. */
    public BillingState addListener(BillingListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return state;
    }

    public void removeListener(BillingListener listener) {
        listeners.remove(listener);
    }

    /** The same as addListener(listener). */
    public BillingState bindState(BillingListener listener) {
        return addListener(listener);
    }

    /** The same as removeListener(listener). */
    public void unbind(BillingListener listener) {
        removeListener(listener);
    }

    BillingState currentState() {
        return state;
    }

    public String getYearlyPrice() {
        return formatPrice(MONTHLY_PLAN_PRICE);
    }

    public String getMonthlyPrice() {
        return formatPrice(YEARLY_PLAN_PRICE);
    }

    public String getOriginalPrice() {
        return formatPrice(ORIGINAL_PRICE);
    }

    /** The yearly plan's price divided by factor (2.0 gives the 50% offer). */
    public String getDiscountPrice(double factor) {
        return formatPrice(YEARLY_PLAN_PRICE / factor);
    }

    /** The purchase flow never completes here: the listeners hear a failed result. */
    public void launchPurchase(Activity activity, int requestCode, String productSku, String offerId) {
        main.post(() -> {
            for (BillingListener listener : new ArrayList<>(listeners)) {
                listener.onPurchaseResult(requestCode, false, RESPONSE_BILLING_UNAVAILABLE);
            }
        });
    }

    /** Looks for earlier purchases of productSku (null: any); the store has none. */
    public void restorePurchases(RestoreCallback callback, String productSku) {
        main.post(() -> {
            if (callback != null) {
                callback.onRestoreResult(state.isPurchased());
            }
        });
    }

    /**
     * For tests only: sets the purchase state as the store would report it, writes the
     * ads-removed preference and tells the listeners. Nothing in the app calls it.
     */
    public void setPurchasedForTest(boolean purchased) {
        state = new BillingState(purchased);
        Preferences.putBoolean("kmgJSgyY", purchased);
        notifyState(state);
    }

    private void notifyState(BillingState current) {
        for (BillingListener listener : new ArrayList<>(listeners)) {
            listener.onBillingStateChanged(current);
        }
    }

    private static String formatPrice(double price) {
        return String.format(Locale.US, "$%.2f", price);
    }
}
