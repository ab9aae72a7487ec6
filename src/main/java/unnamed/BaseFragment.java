/*
 * Tracks in userVisible whether the fragment is really on screen (resumed and not hidden), and
 * fires onReady the first time that holds while a view exists. Subclasses read userVisible after
 * calling super in their own lifecycle overrides.
 */
package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: isAlive while attached to a live activity, and onReady once, the
 * first time the fragment is shown with its view (lazy loading of its content).
 */
public abstract class BaseFragment extends Fragment {
    protected boolean userVisible;
    private boolean ready;

    public boolean isAlive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public boolean isReady() {
        return ready;
    }

    /** Called once, when the view exists and the fragment is first shown. */
    public void onReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        userVisible = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    private void updateVisibility() {
        // Re-evaluated on every resume and every hide or show. ready is set before onReady is
        // called, so onReady can never fire twice.
        userVisible = isResumed() && !isHidden();
        if (userVisible && !ready && getView() != null) {
            ready = true;
            onReady();
        }
    }
}
