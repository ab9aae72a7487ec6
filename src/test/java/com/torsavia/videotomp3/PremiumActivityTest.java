/*
 * Opens PremiumActivity the way callers do, through launch from a plain activity with an entry
 * number. It then checks the text the screen shows and what buying, restoring, the policy link and
 * back do while no purchase succeeds. Prices are read from the screen's visible texts with texts.
 * The discount case sets the price and end-time preferences before opening, and back then goes
 * through the exit offer once before the page finishes.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Preferences;

/** The premium page behind the billing stand-in, which answers unpaid. */
public class PremiumActivityTest extends AppTestCase {

    /**
     * launch only starts an intent; the activity is built from it so the entry extra reaches
     * onCreate.
     */
    private static PremiumActivity open(int entry) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        PremiumActivity.launch(caller, entry);
        return Robolectric.buildActivity(PremiumActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void plansShowTheirPricesBuyingStaysUnpaidRestoreFindsNothingAndTheLinkOpensDetails() {
        PremiumActivity premium = open(1);
        // each plan's tile shows that plan's price, as the terms and the details page do
        List<String> shown = texts(premium.findViewById(R.id.fc));
        // Each tile, the policy text and the details page must agree on $2.99 a month and $19.99 a
        // year.
        assertTrue(shown.toString(), shown.containsAll(List.of("Monthly - $2.99", "Yearly - $19.99", "$19.99 a year instead of $39.99")));
        TextView policy = premium.findViewById(R.id.a17);
        assertTrue(policy.getText().toString().contains("$19.99 a year or $2.99 a month"));
        TextView details = Robolectric.setupActivity(IAPDetailActivity.class).findViewById(R.id.iap_detail_text);
        assertTrue(details.getText().toString().contains("Yearly plan: $19.99 a year. Monthly plan: $2.99 a month."));

        // Clicking o0 then nd attempts a purchase; because it fails, a retry dialog shows and the
        // page stays open.
        premium.findViewById(R.id.o0).performClick();
        premium.findViewById(R.id.nd).performClick();
        idle(0);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue("the retry dialog shows", retry.isShowing());
        assertFalse(premium.isFinishing());
        retry.dismiss();

        // The restore finds no purchase, so the page stays open and kmgJSgyY stays false.
        premium.findViewById(R.id.a1_).performClick();
        idle(0);
        assertFalse("a restore finds nothing", premium.isFinishing());
        assertFalse(Preferences.getBoolean("kmgJSgyY", false));

        // The policy text is a Spanned whose first clickable span opens IAPDetailActivity.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(policy);
        assertEquals(IAPDetailActivity.class.getName(), MainActivityTest.nextStarted(premium));
    }

    @Test
    public void backShowsTheExitOfferOnlyWhileTheDiscountRuns() {
        PremiumActivity plain = open(3);
        // With no discount running, back finishes at once.
        plain.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(plain.isFinishing());

        Preferences.putString("ggceVxLE", "$9.99");
        Preferences.putLong("hw9gZ4KI", System.currentTimeMillis() + 3_600_000L);
        PremiumActivity premium = open(8);
        // With a discount, the yearly tile shows the discounted price before the regular one.
        assertTrue(texts(premium.findViewById(R.id.fc)).contains("Yearly - $9.99  $19.99"));
        // Kept to tell the offer apart from any dialog shown while the page opened.
        Dialog before = ShadowDialog.getLatestDialog();
        premium.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, offer);
        assertTrue(offer.isShowing());
        assertFalse(premium.isFinishing());
        // Accepting the offer tries the discounted purchase, which fails into the retry dialog.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotSame("the discounted purchase fails into the retry dialog", offer, ShadowDialog.getLatestDialog());
        assertFalse(premium.isFinishing());
        // A second back finishes the page because the offer is shown only once.
        premium.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("the offer shows once", premium.isFinishing());
    }
}
