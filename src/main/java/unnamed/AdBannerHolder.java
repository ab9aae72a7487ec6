/*
 * Shows a banner ad in a host ViewGroup and keeps its state in the AdManager singleton: the
 * container in use, the current AdContainer, and any existing ad view or ad data. attachAd
 * registers the container and reattaches an existing ad view. When no ad data exists, it puts up a
 * tagged placeholder layout and starts one load. The listener shared by each load puts the
 * placeholder back when that load fails. detachAd clears the shared container only for the view
 * that registered it.
 */
package unnamed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.adcool.R;

public class AdBannerHolder {

    private AdContainer adContainer;

    private AdListener adListener;

    /**
     * Theme for the placeholder; 0 means inflate with the plain context.
     */
    private static int themeStyle = 0;

    public static AdUnit defaultConfig = AdUnit.EMPTY;


    public void attachAd(Context context, ViewGroup parentView, AdLoadCallback loadCallback) {
        if (parentView == null || context == null) {
            return;
        }
        // The placeholder, the AdContainer and the listener are all built from the application
        // context.
        context = context.getApplicationContext();
        AdManager.getInstance().setContainer(parentView);
        boolean existAdView = AdManager.getInstance().hasAdView();
        if (existAdView) {
            AdManager.getInstance().attachAdView(parentView);
            adContainer = AdManager.getInstance().getCurrentAd();
            if (adContainer != null) {
                adContainer.setListener(getAdListener(context));
            }
        }
        boolean existAdData = AdManager.getInstance().hasAdData();
        if (!existAdData) {
            // The placeholder goes up before the load, so the container shows something while it
            // runs; this also removes any ad view attached just above.
            showAdView(context);
            loadAd(context, defaultConfig);
        }
    }

    /**
     * Built once per holder and then reused, so it keeps the context from the first call.
     */
    private AdListener getAdListener(Context context) {
        if (adListener == null) {
            adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailed(int err) {
                    adContainer.destroy();
                    // Clears the manager's ad only while it is still this one, so a newer ad set
                    // elsewhere stays.
                    if (AdManager.getInstance().getCurrentAd() == adContainer) {
                        AdManager.getInstance().setCurrentAd(null);
                    }

                    ViewGroup banner = AdManager.getInstance().getContainer();
                    // Example: an empty container, or one whose first child lacks the true tag,
                    // gets the placeholder; one already showing it is left as it is.
                    boolean needsPlaceholder = (banner != null)
                            && (banner.getChildCount() == 0
                            || !Boolean.TRUE.equals(banner.getChildAt(0).getTag(R.id.m)));
                    if (needsPlaceholder) {
                        showAdView(context);
                    }

                }
            };
        }
        return adListener;
    }

    public void detachAd(View parent) {
        if (parent == null) {
            return;
        }

        ViewGroup banner = AdManager.getInstance().getContainer();
        // A different view leaves the shared container untouched.
        if (parent == banner) {
            banner.removeAllViews();
            AdManager.getInstance().setContainer(null);
        }
    }

    private void showAdView(Context context) {
        View view = AdViewFactory.inflate(themeStyle != 0 ? new ContextThemeWrapper(context, themeStyle) : context, R.layout.b);
        if (view != null) {
            // onAdFailed uses this tag to recognise the placeholder.
            view.setTag(R.id.m, true);
            ViewGroup banner = AdManager.getInstance().getContainer();
            if (banner != null) {
                banner.removeAllViews();
                banner.addView(view);
            }
        }
    }

    private void loadAd(Context context, AdUnit adUnit) {
        try {
            // A live container means a load has already started, so no second one begins; a
            // destroyed one, as after a failure, is replaced.
            if (adContainer != null && !adContainer.isDestroyed()) {
                return;
            }
            // Any Exception or Error from building or loading is printed and swallowed here.
            adContainer = new AdContainer(context, adUnit, AdManager.getInstance().getAdOptions(context));
            adContainer.setListener(getAdListener(context));
            adContainer.load();
            AdManager.getInstance().setCurrentAd(adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

    }
}
