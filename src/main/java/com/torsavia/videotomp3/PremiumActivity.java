/*
 * Shows a subscription paywall with two plan rows. It starts purchases through the shared
 * BillingManager singleton and logs analytics for views, clicks and results. onCreate binds
 * billing state, fills the rows with prices, selects the second row and applies the countdown
 * promotion when the entry point and stored end time allow it. After the first layout pass it
 * shrinks spacing and text so everything fits. A purchase click turns the selected row, promotion
 * flag and trial flag into a product and offer id, kept in fields for onPurchaseResult, the retry
 * dialog and analytics. Closing shows a one-time exit offer or finishes, and finishing after a
 * purchase reopens MainActivity when it launched this page.
 */
package com.torsavia.videotomp3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;

import java.util.Locale;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.Analytics;
import unnamed.BillingManager;
import unnamed.ExitOfferDialog;
import unnamed.Preferences;
import unnamed.PurchaseRetryHelper;
import unnamed.GradientStrokeDrawable;
import unnamed.ScreenUtils;
import unnamed.Subscriptions;
import unnamed.ToastUtils;

public class PremiumActivity extends AppActivity implements View.OnClickListener, BillingManager.BillingListener {

    /**
     * Intent extra keys: launch writes both, while onCreate reads the entry point and
     * finishWithResult reads the reopen flag.
     */
    private static final String EXTRA_ENTRY_POINT = "x2ggh1vz";
    private static final String EXTRA_REOPEN_CLICK = "x2ggZsw0";

    /**
     * Values held in selectedTab. Because selectedTab starts at the Java default 0, a first
     * selectTab(PRODUCT_MONTHLY) would return early without drawing either row.
     */
    private static final int PRODUCT_MONTHLY = 0;
    private static final int PRODUCT_YEARLY = 1;

    /**
     * The ORDER constants are offer ids for the yearly SKU that choose trial, full price or
     * discount; the monthly purchase passes its SKU as the offer id too.
     */
    private static final String SKU_PRO_YEAR = "freeringtones.year";

    private static final String SKU_PRO_MONTHLY = "freeringtonesforandroid.bestringtoneapp.ringtone.month";
    private static final String ORDER_PRO_YEAR_TRIAL = "freetrial";
    private static final String ORDER_PRO_YEAR_NO_TRIAL = "p1year";
    private static final String ORDER_PRO_YEAR_DISCOUNT = "discount50";

    /**
     * Limits the exit offer to one showing per activity instance; any later close finishes
     * directly.
     */
    private boolean exitDialogShown = false;

    private ExitOfferDialog exitDialog;
    private AnimatorSet pulseAnimator;

    /**
     * Written by onPurchaseClick or by accepting the exit offer, then reused by onPurchaseResult
     * for the retry dialog and the analytics label.
     */
    private String offerId;
    /**
     * True when the stored price label is non-empty; without a promotion, it decides between the
     * trial and no-trial yearly offers.
     */
    private boolean isFreeTrial = false;
    /**
     * Replaced on every onBillingStateChanged and checked before each purchase launch, so an
     * already purchased user is not sent into the purchase flow.
     */
    private BillingManager.BillingState billingState;
    private String productSku;
    private int entryPoint = 0;

    /**
     * A single instance that selectTab moves between the rows, so only the selected row shows the
     * gradient outline.
     */
    private GradientStrokeDrawable gradientBackground;

    private int selectedTab;
    private View firstTab;
    private View secondTab;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;

    /**
     * Set once in showSubPrice; it affects labels, the offer choice and which text the layout
     * listener measures.
     */
    private boolean promoEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ak);

        // The activity is passed here as the listener for state changes and is removed again by
        // unbind in onDestroy.
        BillingManager.getInstance().initialize();
        billingState = BillingManager.getInstance().bindState(this);

        // Defaults to 0, for which getSourceLabel returns "", so a launch without the extra logs a
        // bare "ProPV".
        entryPoint = getIntent().getIntExtra(EXTRA_ENTRY_POINT, 0);

        gradientBackground = new GradientStrokeDrawable(
                ScreenUtils.dpToPx(this, 8f),
                ScreenUtils.dpToPx(this, 2f),
                new int[]{0xffff4198, 0xffff3390, 0xfffe2657}, Color.WHITE,
                null);

        final ImageView ringtoneBg = findViewById(R.id.cu);

        final View btnPurchase = findViewById(R.id.ou);
        final View featureView = findViewById(R.id.n7);
        final View titleView = findViewById(R.id.nb);
        final View featureList = findViewById(R.id.vg);
        final View privacyRemove = findViewById(R.id.rk);

        findViewById(R.id.k4).setOnClickListener(this);
        findViewById(R.id.a1_).setOnClickListener(this);

        findViewById(R.id.nd).setOnClickListener(this);
        // The pulse on the purchase button starts at once and only stops when onDestroy cancels
        // pulseAnimator.
        pulseView(findViewById(R.id.nd));

        applyWindowInsets();

        firstTab = findViewById(R.id.o0);
        firstTab.setOnClickListener(this);
        firstTabIcon = findViewById(R.id.l3);
        TextView firstTabHint = findViewById(R.id.a0b);
        // First row hint shows a label followed by the yearly price, for example "label - price".
        firstTabHint.setText(String.format("%s - %s", getString(R.string.gb), BillingManager.getInstance().getYearlyPrice()));

        secondTab = findViewById(R.id.oz);
        secondTab.setOnClickListener(this);
        secondTabIcon = findViewById(R.id.m_);

        TextView secondTabSubPrice = findViewById(R.id.a2_);

        TextView secondTabSubTrial = findViewById(R.id.a2a);
        // R.string.n3 is a format string filled with the monthly price first and the original
        // price second.
        secondTabSubTrial.setText(String.format(getString(R.string.n3), BillingManager.getInstance().getMonthlyPrice(), BillingManager.getInstance().getOriginalPrice()));
        // An empty stored label means no trial: the price line is filled with the monthly price;
        // otherwise it keeps its layout text and isFreeTrial is set.
        String priceLabel = Preferences.getString("kru8b8q1l9", "");
        if (TextUtils.isEmpty(priceLabel)) {
            isFreeTrial = false;
            secondTabSubPrice.setText(String.format("%s - %s", getString(R.string.n4), BillingManager.getInstance().getMonthlyPrice()));
        } else {
            isFreeTrial = true;
        }

        TextView policyView = findViewById(R.id.a17);
        setupPriceText(policyView);

        // Selects PRODUCT_YEARLY, which draws the gradient on the second row; this works only
        // because selectedTab is still 0 here.
        selectTab(1);

        // Must run before the layout listener fires, because that listener reads promoEnabled set
        // inside showSubPrice.
        showSubPrice(secondTabSubPrice, secondTabSubTrial);

        // Runs after the first layout pass, when measured sizes and text layouts exist. Removing
        // the listener first keeps the resizes below, which cause another layout, from running it
        // again.
        firstTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                firstTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int dp24 = ScreenUtils.dpToPx(PremiumActivity.this, 24f);

                // Enlarge the header image so it reaches below the title
                if (titleView.getTop() > ringtoneBg.getMeasuredHeight()) {
                    int newHeight = titleView.getTop() + dp24;
                    // Width is scaled by the same ratio to keep the image's aspect. Example: a
                    // 300x200 image, title top 250 and dp24 = 72 give height 322 and width
                    // round(300 * 322 / 200) = 483.
                    int newWidth = Math.round(ringtoneBg.getMeasuredWidth() * ((float) newHeight * 1f / ringtoneBg.getMeasuredHeight()));
                    ViewGroup.LayoutParams layoutParams = ringtoneBg.getLayoutParams();
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    ringtoneBg.setLayoutParams(layoutParams);
                }

                // Compact the layout when the content does not fit
                int bottom = btnPurchase.getBottom();
                int top = featureView.getTop();
                int threshold = dp24;
                // Compacts when the gap from the button bottom to the feature view top is 24dp or
                // less. At density 3, with bottom 500 and top 560, the gap of 60 is at most 72, so
                // it compacts.
                if (top - bottom <= threshold) {
                    int dp8 = ScreenUtils.dpToPx(PremiumActivity.this, 8f);
                    int dp16 = ScreenUtils.dpToPx(PremiumActivity.this, 16f);
                    int dp32 = ScreenUtils.dpToPx(PremiumActivity.this, 32f);
                    int dp56 = ScreenUtils.dpToPx(PremiumActivity.this, 56f);

                    titleView.setPadding(titleView.getPaddingStart(), dp8, titleView.getPaddingEnd(), titleView.getPaddingBottom());
                    featureView.setPadding(featureView.getPaddingStart(), featureView.getPaddingTop(), featureView.getPaddingEnd(), dp32);
                    featureList.setPadding(featureList.getPaddingStart(), dp16, featureList.getPaddingEnd(), featureList.getPaddingBottom());

                    // A start of 0 leaves the start margin as it is, so only the bottom margin
                    // becomes 16dp.
                    setViewMargins(firstTab, 0, dp16);
                    setViewMargins(findViewById(R.id.nd), 0, dp16);

                    setViewHeight(secondTab, dp56);
                    setViewHeight(firstTab, dp56);
                    setViewHeight(findViewById(R.id.nd), dp56);

                    // Applies when the button bottom lies at least 61dp below the feature top. At
                    // density 2, with bottom 900 and top 770, 900 >= 770 + 122 holds and the
                    // privacy area gets a fixed 100dp.
                    if (bottom >= top + ScreenUtils.dpToPx(PremiumActivity.this, 61f)) {
                        int dp100 = ScreenUtils.dpToPx(PremiumActivity.this, 100f);
                        setViewHeight(privacyRemove, dp100);
                    }
                }

                // Keeps the line count of whichever text wrapped. The trial line is checked only
                // without a promotion, since showSubPrice hides it then, and its count wins when
                // both wrap.
                int secondLine = 0;
                if (secondTabSubPrice.getLayout().getLineCount() > 1) {
                    secondLine = secondTabSubPrice.getLayout().getLineCount();
                }
                if (!promoEnabled && secondTabSubTrial.getLayout().getLineCount() > 1) {
                    secondLine = secondTabSubTrial.getLayout().getLineCount();
                }

                if (secondLine > 1) {
                    int dp10 = ScreenUtils.dpToPx(PremiumActivity.this, 10f);
                    // These calls reset the other paddings to 0 and keep only the first row's end
                    // padding.
                    secondTab.setPadding(dp10, 0, 0, 0);
                    firstTab.setPadding(dp10, 0, firstTab.getPaddingEnd(), 0);

                    setViewMargins(secondTabSubPrice, dp10, 0);
                    setViewMargins(firstTabHint, dp10, 0);

                    // setTextSize with a plain number uses sp, so the wrapped texts drop to 14sp
                    // and the trial line to 11sp.
                    secondTabSubPrice.setTextSize(14);
                    firstTabHint.setTextSize(14);
                    if (!promoEnabled) {
                        secondTabSubTrial.setTextSize(11);
                    }
                }
            }
        });

        // Example: entry point 4 logs "ProPVUnlockRingtone".
        Analytics.logEventWithParam("ProPV", "ProPV" + getSourceLabel(entryPoint));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops billing callbacks to a destroyed activity and ends the open dialog and the endless
        // animator that holds the button.
        BillingManager.getInstance().unbind(this);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreen("PremiumPage");
    }

    @Override
    public void onPurchaseResult(int requestCode, boolean isPurchased, int code) {
        // 1153 is the request code used by every launchPurchase call here and by the retry dialog.
        // Other codes and results that arrive while finishing are ignored.
        if (requestCode != 1153 || isFinishing()) {
            return;
        }
        if (isPurchased) {
            ToastUtils.show(R.string.jv);
            Analytics.logEventWithParam("SubscribeSuccess", getAnalyticsLabel());
            Analytics.logEventWithParam("ProSuccess", "ProSuccess" + getSourceLabel(entryPoint));
            finishWithResult();
        } else {
            // The retry dialog receives the same SKU and offer id, so a retry repeats the plan and
            // offer the user chose.
            PurchaseRetryHelper.showRetryDialog(this, 1153, productSku, offerId);
            Analytics.logEventWithParam("SubscribeFailed", getAnalyticsLabel());
        }
    }

    @Override
    public void onBillingStateChanged(BillingManager.BillingState state) {
        billingState = state;
    }

    private void onRestoreResult(boolean isPurchased) {
        // Finishes only when both the restore callback and the latest billing state report a
        // purchase.
        if (isPurchased && !isFinishing() && billingState != null && billingState.isPurchased()) {
            finishWithResult();
        }
    }

    private void onTermsClick(View view) {
        Analytics.logEvent("PremiumPage", "Terms");
        IAPDetailActivity.launch(this);
    }

    // Reopens the main screen when this page was started from it
    private void finishWithResult() {
        // True only when launch was called with a MainActivity context.
        if (getIntent().getBooleanExtra(EXTRA_REOPEN_CLICK, false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void closeActivity() {
        // Routes closing through the exit offer instead of finishing at once.
        showExitOffer();
    }

    @Override
    public void onClick(View view) {
        if (isFinishing()) {
            return;
        }
        // nd buys, a1_ restores, k4 closes, o0 selects PRODUCT_MONTHLY and oz selects
        // PRODUCT_YEARLY.
        switch (view.getId()) {
            case R.id.nd:
                onPurchaseClick();
                break;
            case R.id.a1_:
                Analytics.logEvent("PremiumPage", "Restore");
                BillingManager.getInstance().restorePurchases(this::onRestoreResult, null);
                break;
            case R.id.k4:
                showExitOffer();
                break;
            case R.id.o0:
                selectTab(PRODUCT_MONTHLY);
                break;
            case R.id.oz:
                selectTab(PRODUCT_YEARLY);
                break;
        }
    }

    /**
     * Maps the current offerId to an analytics label; an unmatched id gives "". The monthly check
     * compares against the SKU because that is the monthly offer id.
     */
    private String getAnalyticsLabel() {
        if (offerId.equals(SKU_PRO_MONTHLY)) {
            return promoEnabled ? "Monthly_50Off" : "Monthly";
        } else if (offerId.equals(ORDER_PRO_YEAR_TRIAL)) {
            return "Yearly_Trial";
        } else if (offerId.equals(ORDER_PRO_YEAR_NO_TRIAL)) {
            return "Yearly";
        } else if (offerId.equals(ORDER_PRO_YEAR_DISCOUNT)) {
            return promoEnabled ? "Yearly_50Off" : "50Off";
        }
        return "";
    }

    /**
     * Labels for sources 1 to 12. Sources 9, 10 and 11 add "_50Off" while the promotion runs, and
     * 0 or any unknown value gives "".
     */
    private String getSourceLabel(int entryPoint) {
        switch (entryPoint) {
            case 1:
                return "HomeIcon";
            case 2:
                return "SettingsBanner";
            case 3:
                return "SideBar";
            case 4:
                return "UnlockRingtone";
            case 5:
                return "ResetRingtone";
            case 6:
                return "EditWallpaper";
            case 7:
                return "My";
            case 9:
                return promoEnabled ? "CallScreenBottom_50Off" : "CallScreenBottom";
            case 8:
                return "HomeIcon_Countdown";
            case 10:
                return promoEnabled ? "RingtoneBottom_50Off" : "RingtoneBottom";
            case 11:
                return promoEnabled ? "LiveWallpaperBottom_50Off" : "LiveWallpaperBottom";
            case 12:
                return "RingtoneCardNoAds";
        }
        return "";
    }

    /**
     * EXTRA_REOPEN_CLICK is set only for a MainActivity context, so finishing after a purchase
     * reopens that screen.
     */
    public static void launch(Context context, int entryPoint) {
        Intent intent = new Intent(context, PremiumActivity.class);
        intent.putExtra(EXTRA_ENTRY_POINT, entryPoint);
        if (context instanceof MainActivity) {
            intent.putExtra(EXTRA_REOPEN_CLICK, true);
        }
        context.startActivity(intent);
    }

    private void applyWindowInsets() {
        View btnPurchase = findViewById(R.id.ou);
        setLightNavigationBars(false);
        // Pads the root's bottom by the system bar inset and moves the purchase button down by the
        // top inset. Insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fc), (v, insets) -> {
            Insets statusInset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingStart(), v.getPaddingTop(), v.getPaddingEnd(), statusInset.bottom);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btnPurchase.getLayoutParams();
            lp.topMargin = statusInset.top;
            btnPurchase.setLayoutParams(lp);
            return insets;
        });
    }

    private void selectTab(int tab) {
        // A click on the row that is already selected does nothing.
        if (tab == selectedTab) {
            return;
        }
        selectedTab = tab;
        if (tab == PRODUCT_MONTHLY) {
            firstTab.setBackground(gradientBackground);
            firstTabIcon.setImageResource(R.drawable.h1);
            secondTab.setBackgroundResource(R.drawable.dz);
            secondTabIcon.setImageResource(R.drawable.h2);
        } else if (tab == PRODUCT_YEARLY) {
            firstTab.setBackgroundResource(R.drawable.dz);
            firstTabIcon.setImageResource(R.drawable.h2);
            secondTab.setBackground(gradientBackground);
            secondTabIcon.setImageResource(R.drawable.h1);
        }
    }

    private void onPurchaseClick() {
        // Monthly uses its SKU as both product and offer. Yearly picks the discount during a
        // promotion, otherwise the trial or no-trial offer by isFreeTrial. Any other value clears
        // only productSku.
        if (selectedTab == PRODUCT_MONTHLY) {
            productSku = SKU_PRO_MONTHLY;
            offerId = SKU_PRO_MONTHLY;
        } else if (selectedTab == PRODUCT_YEARLY) {
            productSku = SKU_PRO_YEAR;
            if (promoEnabled) {
                offerId = ORDER_PRO_YEAR_DISCOUNT;
            } else {
                offerId = isFreeTrial ? ORDER_PRO_YEAR_TRIAL : ORDER_PRO_YEAR_NO_TRIAL;
            }
        } else {
            productSku = "";
        }

        // The purchase is launched only when the user has not already bought it, while both
        // analytics events are logged either way.
        if (!billingState.isPurchased()) {
            BillingManager.getInstance().launchPurchase(this, 1153, productSku, offerId);
        }
        Analytics.logEvent("PremiumPage", getAnalyticsLabel());
        Analytics.logEventWithParam("ProClick", "ProClick" + getSourceLabel(entryPoint));
    }

    private void pulseView(final View view) {
        // The button pulses more vertically (1.13) than horizontally (1.05). Both animators repeat
        // forever, so the set runs until onDestroy cancels it.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.05f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.13f, 1f);

        // Each 1200 ms cycle goes 1 to peak and back to 1, so every repeat starts from rest
        // without a jump.
        scaleXAnimator.setDuration(1200);
        scaleYAnimator.setDuration(1200);

        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        scaleAnimatorSet.start();
        // Kept so onDestroy can cancel the endlessly repeating set.
        pulseAnimator = scaleAnimatorSet;
    }

    private void showExitOffer() {
        boolean isSubscribed = Subscriptions.isSubscribed();
        // Default -1 when unset; only an exact 0 skips the dialog below, while showSubPrice needs
        // a value above 0 for the promotion.
        long endTimeStamp = Preferences.getLong("hw9gZ4KI", -1L);

        // Finishes at once when no discount label is stored, the dialog was already shown, the end
        // time is 0 or the user is subscribed. With label set, end time unset (-1), first close
        // and no subscription, the dialog shows.
        if (TextUtils.isEmpty(Preferences.getString("ggceVxLE", "")) || exitDialogShown
                || endTimeStamp == 0 || isSubscribed) {
            finish();
            return;
        }

        exitDialog = new ExitOfferDialog(this, new ExitOfferDialog.Listener() {
            @Override
            public void onOfferAccepted() {
                Analytics.logEvent("PremiumPage", promoEnabled ? "Yearly_50Off" : "50Off");
                Analytics.logEventWithParam("ProClick", "ProClick" + getSourceLabel(entryPoint));

                // Accepting always launches the yearly discount offer, even without an active
                // promotion. It sets the fields so result handling and retry use that offer.
                if (!billingState.isPurchased()) {
                    productSku = SKU_PRO_YEAR;
                    offerId = ORDER_PRO_YEAR_DISCOUNT;
                    BillingManager.getInstance().launchPurchase(PremiumActivity.this, 1153, productSku, offerId);
                }
            }

            @Override
            public void onDismissed() {
                finish();
            }
        });
        exitDialog.show();
        // Set after showing, so the next close goes straight to finish.
        exitDialogShown = true;
    }

    /**
     * Values of 0 or less leave that margin unchanged. The view's layout params must be
     * MarginLayoutParams or the cast throws.
     */
    private void setViewMargins(View view, int start, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (bottom > 0) {
            lp.bottomMargin = bottom;
        }
        if (start > 0) {
            lp.setMarginStart(start);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Sets a fixed height in pixels, replacing any wrap or match setting.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * English picks R.string.jl, other locales R.string.jk; both are given the yearly price and
     * then the monthly price.
     */
    private void setupPriceText(TextView priceText) {
        Locale appLocale = AppContextWrapper.getInstance().getLocale();
        if (appLocale != null && appLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            priceText.setText(getString(R.string.jl, BillingManager.getInstance().getYearlyPrice(), BillingManager.getInstance().getMonthlyPrice()));
        } else {
            priceText.setText(getString(R.string.jk, BillingManager.getInstance().getYearlyPrice(), BillingManager.getInstance().getMonthlyPrice()));
        }
        priceText.append(" ");
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.jn) + ">>");
        // The span covers the whole appended link text, including the ">>" suffix.
        builder.setSpan(new LinkSpan(this::onTermsClick), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.append(builder);
        // LinkMovementMethod makes the span's taps work. The transparent highlight hides the
        // pressed color, and the listener consumes long presses on the text.
        priceText.setMovementMethod(LinkMovementMethod.getInstance());
        priceText.setHighlightColor(Color.TRANSPARENT);
        priceText.setOnLongClickListener(v -> true);
    }

    // Shows the discounted yearly price while the countdown promotion runs
    private void showSubPrice(TextView priceText, TextView trialText) {
        long timePromote = Preferences.getLong("hw9gZ4KI", -1L);
        // A promotion needs a countdown entry point (8 to 11) and a stored end time above 0; the
        // -1 default disables it.
        promoEnabled = isPromoSource(entryPoint) && timePromote > 0;
        if (promoEnabled) {
            trialText.setVisibility(View.GONE);
            String discountLabel = Preferences.getString("ggceVxLE", "");
            // A stored label wins; otherwise the price comes from getDiscountPrice(2.0).
            String discountPrice = TextUtils.isEmpty(discountLabel) ? BillingManager.getInstance().getDiscountPrice(2.0) : discountLabel;
            priceText.setText(String.format("%s - %s", getString(R.string.n4), discountPrice));
            priceText.append("  ");
            // Appends the regular monthly price, struck through, after two spaces.
            priceText.append(buildStrikePrice(BillingManager.getInstance().getMonthlyPrice()));
            ((TextView) findViewById(R.id.a13)).setText(R.string.cc);
        }
    }

    private boolean isPromoSource(int entryPoint) {
        return entryPoint == 8 || entryPoint == 9 || entryPoint == 10 || entryPoint == 11;
    }

    private SpannableStringBuilder buildStrikePrice(String priceLabel) {
        if (AppContextWrapper.getInstance().isRtlLayout()) {
            // In right-to-left layouts the price is wrapped as left-to-right so its digits and
            // currency keep their order. The spans below use the wrapped length because priceLabel
            // is reassigned.
            priceLabel = BidiFormatter.getInstance().unicodeWrap(priceLabel, TextDirectionHeuristics.LTR);
        }
        SpannableStringBuilder trialPriceBuilder = new SpannableStringBuilder(priceLabel);
        trialPriceBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bd)), 0, priceLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The boolean true makes 12 a dip size, not pixels.
        trialPriceBuilder.setSpan(new AbsoluteSizeSpan(12, true), 0, priceLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        trialPriceBuilder.setSpan(new StrikethroughSpan(), 0, priceLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return trialPriceBuilder;
    }

    /**
     * Forwards span taps to the given listener. updateDrawState replaces the default link look
     * with black at 0xDE alpha and an underline.
     */
    private static class LinkSpan extends ClickableSpan {

        private final View.OnClickListener listener;

        private LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xde000000);
            ds.setUnderlineText(true);
        }

    }


}
