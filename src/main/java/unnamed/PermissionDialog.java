/*
 * Builds and drives a bottom-sheet dialog that asks for permissions, with texts and actions chosen
 * by request type. The constructor picks a layout, binds every view it can find and routes clicks
 * to this listener. The sheet appears only when bindTexts runs: it sets the texts for the request
 * type, applies visibility from the allowed, limited and compact flags, then shows the sheet, or
 * dismisses it when all three flags are true. Clicks then request runtime permissions or open
 * settings screens. The state flags come from the setters or from restoreState and are read later
 * by onClick.
 */
package unnamed;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionDialog implements View.OnClickListener {

    // ==== inputs ====
    private final Activity activity;
    /**
     * Created in the constructor and shown only through applyVisibilityAndShow.
     */
    private final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    /**
     * Selects the texts in bindTexts and the actions in onClick; values other than 1, 2, 3, 4, 5,
     * 7 and 8 leave the layout's own texts in place.
     */
    private final int requestType;
    /**
     * When true, hides the primary button, message and header, and makes a primary click do
     * nothing.
     */
    private final boolean allowed;
    /**
     * When true, hides the secondary button, detail and container, and for request type 2 blocks
     * the secondary action.
     */
    private final boolean limited;
    /**
     * Picks the layout, hides the footer area and extra view, and keeps the cancel click from
     * requesting the call-screen role.
     */
    private final boolean compact;

    // ==== states ====
    private boolean canOpenAppSettings;
    /**
     * When true, a primary click opens app settings before any permission request is tried.
     */
    private boolean canOpenSettings;
    /**
     * In the shown code this flag is only carried through getState and restoreState.
     */
    private boolean hasExtraGrant;
    /**
     * Set by bindTexts (true for types 3, 7 and 8) and passed to storagePermissions; before
     * bindTexts runs it is false.
     */
    private boolean alternateMode;

    // ==== views ====
    private View headerView;

    private TextView titleView;
    private TextView messageView;

    private TextView primaryButton;
    private ImageView primaryIcon;

    /**
     * Hidden or shown by applyVisibilityAndShow according to the limited flag.
     */
    private View secondaryContainer;

    // Optional detail lines/labels
    private TextView detailView;
    private TextView noteView;         // optional extra note
    private TextView secondaryDetail;

    private TextView secondaryButton;
    private ImageView secondaryIcon;

    /**
     * Forced visible for request type 5 in bindTexts, then set again by applyVisibilityAndShow
     * from the compact flag.
     */
    private View extraView;
    private TextView footerView;
    private TextView cancelButton;
    private ImageView footerIcon;

    public PermissionDialog(final Activity activity,
                            final int requestType,
                            final boolean allowed,
                            final boolean limited,
                            final boolean compact) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.requestType = requestType;
        this.allowed = allowed;
        this.limited = limited;
        this.compact = compact;

        // MenuBottomSheet is assigned to a BottomSheetDialog field, so only the dialog API is used
        // here.
        this.dialog = new MenuBottomSheet(activity);

        // For example, compact true with allowed true and limited false gives ay; compact true
        // with both false (or both true) gives az; compact false always gives b0.
        final int layoutRes = !compact
                ? R.layout.b0
                : (allowed != limited) ? R.layout.ay : R.layout.az;

        // Inflated without a parent; setContentView attaches it to the sheet.
        final View content = LayoutInflater.from(activity).inflate(layoutRes, null, false);
        dialog.setContentView(content);

        // Bind views (guard null for optional ones)
        headerView = content.findViewById(R.id.mk);

        // An id absent from the chosen layout leaves its field null, which is why every later
        // access checks for null.
        titleView = content.findViewById(R.id.a1y);
        messageView = content.findViewById(R.id.a1x);

        primaryButton = content.findViewById(R.id.a1w);
        primaryIcon = content.findViewById(R.id.m3);

        secondaryContainer = content.findViewById(R.id.mi);

        detailView = content.findViewById(R.id.zf);
        secondaryDetail = content.findViewById(R.id.ze);

        secondaryButton = content.findViewById(R.id.zd);
        secondaryIcon = content.findViewById(R.id.kf);

        extraView = content.findViewById(R.id.mh);
        noteView = content.findViewById(R.id.a24);

        footerView = content.findViewById(R.id.zj);
        cancelButton = content.findViewById(R.id.yx);
        footerIcon = content.findViewById(R.id.kr);

        // Prepare icons (hidden by default)
        if (primaryIcon != null) primaryIcon.setVisibility(GONE);
        if (secondaryIcon != null) secondaryIcon.setVisibility(GONE);
        if (footerIcon != null) footerIcon.setVisibility(GONE);

        // Common buttons
        if (primaryButton != null) primaryButton.setOnClickListener(this);
        if (secondaryButton != null) secondaryButton.setOnClickListener(this);
        if (cancelButton != null) cancelButton.setOnClickListener(this);

        // Clicking ey dismisses the dialog
        final View closeView = content.findViewById(R.id.ey);
        // The close view routes through onClick, which dismisses the sheet.
        if (closeView != null) closeView.setOnClickListener(this);

        // Default visibility (safe null checks)
        if (primaryButton != null) primaryButton.setVisibility(VISIBLE);
        if (secondaryButton != null) secondaryButton.setVisibility(VISIBLE);
        if (cancelButton != null) cancelButton.setVisibility(VISIBLE);
    }

    /* ==================== Lifecycle helpers ==================== */

    public void reset() {
    }

    public void dismiss() {
        // Safe to call when not showing; the updateVisibility and close paths both end here.
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /* ==================== State save/restore ==================== */

    public Triple<Boolean, Boolean, Boolean> getState() {
        // Element order must stay in step with restoreState: settings, app settings, extra grant.
        return new Triple<>(canOpenSettings, canOpenAppSettings, hasExtraGrant);
    }

    /**
     * A null state leaves the current flags untouched; each element is unboxed in the same order
     * getState builds it.
     */
    public void restoreState(final Triple state) {
        if (state == null) return;
        canOpenSettings = (Boolean) state.getFirst();      // first
        canOpenAppSettings = (Boolean) state.getSecond();  // second
        hasExtraGrant = (Boolean) state.getThird();        // third
    }

    /* ==================== Mutators ==================== */

    public void setCanOpenSettings(final boolean value) {
        this.canOpenSettings = value;
    }

    public void setCanOpenAppSettings(final boolean value) {
        this.canOpenAppSettings = value;
    }

    /**
     * Updates visibility of the action areas, using {@link #compact} for the footer.
     */
    public void updateViews(final boolean flagPrimary, final boolean flagSecondary) {
        // Passes compact as the footer flag, so with compact true and both flags true the sheet is
        // dismissed.
        updateVisibility(flagPrimary, flagSecondary, compact);
    }

    /**
     * Call to update visibility of action areas.
     * @param flagPrimary   true = hide primary button and message, show primary icon
     * @param flagSecondary true = hide secondary button and detail, show secondary icon
     * @param flagFooter    true = hide cancel button and footer text, show footer icon
     */
    public void updateVisibility(final boolean flagPrimary,
                                 final boolean flagSecondary,
                                 final boolean flagFooter) {

        // Each area pairs a button and a text that hide together, while the icon beside them shows
        // only in the opposite state.
        if (primaryButton != null) primaryButton.setVisibility(flagPrimary ? GONE : VISIBLE);
        if (messageView != null) messageView.setVisibility(flagPrimary ? GONE : VISIBLE);
        if (primaryIcon != null) primaryIcon.setVisibility(flagPrimary ? VISIBLE : GONE);

        if (secondaryButton != null) secondaryButton.setVisibility(flagSecondary ? GONE : VISIBLE);
        if (secondaryDetail != null) secondaryDetail.setVisibility(flagSecondary ? GONE : VISIBLE);
        if (secondaryIcon != null) secondaryIcon.setVisibility(flagSecondary ? VISIBLE : GONE);

        // "Cancel/Skip" option presence
        if (cancelButton != null) cancelButton.setVisibility(flagFooter ? GONE : VISIBLE);
        if (footerView != null) footerView.setVisibility(flagFooter ? GONE : VISIBLE);
        if (footerIcon != null) footerIcon.setVisibility(flagFooter ? VISIBLE : GONE);

        // All three set => close
        if (flagPrimary && flagSecondary && flagFooter) {
            // Only when all three areas are done; any other combination leaves the sheet open.
            dismiss();
        }
    }

    /**
     * Unlike updateVisibility, this toggles the surrounding containers: header, secondary
     * container and extra view.
     */
    private void applyVisibilityAndShow(final boolean hideHeader,
                                        final boolean hideSecondary,
                                        final boolean hideFooter) {

        // Returns without touching views or showing the sheet when the activity is finishing.
        if (activity.isFinishing()) return;

        if (headerView != null) headerView.setVisibility(hideHeader ? GONE : VISIBLE);
        if (secondaryContainer != null) secondaryContainer.setVisibility(hideSecondary ? GONE : VISIBLE);
        if (extraView != null) extraView.setVisibility(hideFooter ? GONE : VISIBLE);

        dialog.show();
    }


    /* ==================== Text/Bindings ==================== */

    public void bindTexts() {
        // Returns before any text or visibility change, so the sheet is never shown on a finishing
        // activity.
        if (activity.isFinishing()) return;

        // Types 1 and 2 set only the two detail lines, types 3, 4, 7 and 8 set title and message,
        // and type 5 sets all four plus the extra view.
        switch (requestType) {
            case 1: {
                alternateMode = false;
                if (detailView != null) detailView.setText(R.string.kd);
                if (secondaryDetail != null)
                    secondaryDetail.setText(activity.getResources().getString(R.string.j1));
                break;
            }
            case 2: {
                alternateMode = false;
                if (detailView != null)
                    detailView.setText(activity.getResources().getString(R.string.c1));
                if (secondaryDetail != null)
                    secondaryDetail.setText(activity.getResources().getString(R.string.iw));
                break;
            }
            case 4: {
                alternateMode = false;
                if (titleView != null)
                    titleView.setText(activity.getResources().getString(R.string.fq));
                if (messageView != null)
                    messageView.setText(activity.getResources().getString(R.string.iy));
                break;
            }
            case 3: {
                // True here and in types 7 and 8; the primary click passes it to
                // storagePermissions to choose the permission set.
                alternateMode = true;
                if (titleView != null)
                    titleView.setText(activity.getResources().getString(R.string.kp));
                if (messageView != null)
                    messageView.setText(activity.getResources().getString(R.string.ix));
                break;
            }
            case 5: {
                alternateMode = false;
                if (titleView != null)
                    titleView.setText(activity.getResources().getString(R.string.j7));
                if (messageView != null)
                    messageView.setText(activity.getResources().getString(R.string.j8));
                if (detailView != null)
                    detailView.setText(activity.getResources().getString(R.string.ih));
                if (secondaryDetail != null)
                    secondaryDetail.setText(activity.getResources().getString(R.string.ii));
                // With compact true, applyVisibilityAndShow hides this again right afterwards.
                if (extraView != null) extraView.setVisibility(VISIBLE);
                break;
            }
            case 7: {
                alternateMode = true;
                if (titleView != null)
                    titleView.setText(activity.getResources().getString(R.string.l6));
                if (messageView != null)
                    messageView.setText(activity.getResources().getString(R.string.j4));
                break;
            }
            case 8: {
                alternateMode = true;
                if (titleView != null)
                    titleView.setText(activity.getResources().getString(R.string.l0));
                if (messageView != null)
                    messageView.setText(activity.getResources().getString(R.string.iv));
                break;
            }
            default: {
                // no-op
                break;
            }
        }

        // Visibility is applied before show, so the sheet appears with its final layout. With all
        // three areas done updateVisibility closes the sheet, so it is not shown.
        updateVisibility(allowed, limited, compact);
        // Example: allowed true, limited false, compact true hides the primary and footer areas,
        // keeps the secondary one, and shows the sheet.
        if (!(allowed && limited && compact)) {
            applyVisibilityAndShow(allowed, limited, compact);
        }

        // Analytics
        if (2 == requestType || 1 == requestType) {
            // Logged on each bindTexts call for types 1 and 2, whether the sheet was shown or
            // dismissed.
            Analytics.logEvent(AnalyticsSession.current(), "PermissionPV");
        }
    }

    /* ==================== OnClick ==================== */

    @Override
    public void onClick(final View v) {
        Intrinsics.checkNotNullParameter(v, "v");

        switch (v.getId()) {
            case R.id.a1w: { // Primary
                // The return keeps a primary click from requesting or opening anything once
                // allowed is true.
                if (allowed) return; // only actionable when not allowed
                // Checked before the request type, so a settings redirect wins even for type 5.
                if (canOpenSettings) {
                    AppSettings.open(activity);
                } else if (requestType == 5) {
                    // Request code 3; the outcome arrives in the activity's
                    // onRequestPermissionsResult, not here.
                    ActivityCompat.requestPermissions(activity, PermissionChecks.CALL_SCREEN_PERMISSIONS, 3);
                } else {
                    // Request code 1, with the permission set depending on alternateMode from
                    // bindTexts.
                    ActivityCompat.requestPermissions(activity,
                            PermissionChecks.storagePermissions(alternateMode),
                            1);
                }
                return;
            }

            case R.id.zd: { // Secondary
                switch (requestType) {
                    case 1: {
                        // Opens the system write-settings screen for this app's package; the
                        // result returns to the activity with request code 3.
                        final Intent write = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        write.setData(Uri.parse("package:freeringtonesforandroid.bestringtoneapp.ringtone"));
                        try {
                            activity.startActivityForResult(write, 3);
                        } catch (ActivityNotFoundException e) {
                            // A missing settings screen is only logged; the sheet stays open.
                            e.printStackTrace();
                        }
                        return;
                    }
                    case 5: {
                        // The true argument is passed through unchanged to PermissionChecks.
                        PermissionChecks.openOverlaySettings(activity, true);
                        return;
                    }
                    case 2: {
                        // With limited true the click does nothing for type 2.
                        if (!limited) {
                            if (canOpenAppSettings) {
                                AppSettings.open(activity);
                            } else {
                                // Request code 2, handled by the activity's permission callback.
                                ActivityCompat.requestPermissions(activity,
                                        PermissionChecks.CONTACTS_PERMISSIONS,
                                        2);
                            }
                        }
                        return;
                    }
                    default:
                        // Not used in this mode
                        return;
                }
            }

            case R.id.yx: { // Cancel/Skip
                // Special-case only for request type 5 on non-compact layout
                if (requestType == 5 && !compact) {
                    // The sheet is not dismissed here; for every other case the click has no
                    // effect.
                    PermissionChecks.requestCallScreenRole(activity);
                }
                return;
            }

            case R.id.ey: { // Close target
                // The only click path that closes the sheet directly.
                dismiss();
                return;
            }

            default:
                return;
        }
    }
}
