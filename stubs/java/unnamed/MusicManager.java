package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's purchase-state notifier: it follows the billing stand-in and tells its
 * listeners each time the purchase state is reported, marking the reports where it changed (so
 * the screens refresh their ads).
 */
public class MusicManager {

    public interface Listener {
        void onStateChanged(Event event);
    }

    public static class Event {
        private final boolean changed;

        Event(boolean changed) {
            this.changed = changed;
        }

        /** True when the purchase state differs from the one reported before. */
        public boolean isChanged() {
            return changed;
        }
    }

    private static final MusicManager INSTANCE = new MusicManager();

    private final List<Listener> listeners = new ArrayList<>();
    private boolean purchased;

    private final BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onPurchaseResult(int requestCode, boolean success, int code) {
        }

        @Override
        public void onBillingStateChanged(BillingManager.BillingState state) {
            boolean changed = state.isPurchased() != purchased;
            purchased = state.isPurchased();
            Event event = new Event(changed);
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(event);
            }
        }
    };

    private MusicManager() {
        purchased = BillingManager.getInstance().addListener(billingListener).isPurchased();
    }

    public static MusicManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
