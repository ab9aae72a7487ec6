/*
 * Drives RequestRingtoneActivity's send button twice. With the text field empty it must show the
 * request_empty toast and start nothing. With text typed it must hand off a mailto SENDTO intent
 * that carries the trimmed text, and then close itself.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RequestRingtoneActivityTest extends AppTestCase {

    @Test
    public void theTypedRequestIsSentByMailAndAnEmptyOneIsRefused() {
        RequestRingtoneActivity request = Robolectric.buildActivity(RequestRingtoneActivity.class).setup().get();
        request.findViewById(R.id.request_send).performClick();
        assertEquals(request.getString(R.string.request_empty), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes from the queue of started intents, so null here proves the
        // empty click started no activity at all.
        assertNull(shadowOf(request).getNextStartedActivity());

        ((EditText) request.findViewById(R.id.request_text)).setText(" Take On Me ringtone ");
        request.findViewById(R.id.request_send).performClick();
        Intent mail = shadowOf(request).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The typed text has a space at each end, and the mail body must hold it without them, so
        // the activity trims before sending.
        assertEquals("Take On Me ringtone", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(request.isFinishing());
    }
}
