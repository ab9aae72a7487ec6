/*
 * Takes the text typed in the request field and hands it to a mail app through an ACTION_SENDTO
 * mailto: intent with a fixed subject. The screen closes only after a mail app has accepted the
 * intent.
 */
package com.torsavia.videotomp3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.BaseActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.ToastUtils;

/**
 * The user types the ringtone wanted and sends it by e-mail, as the feedback row does.
 */
public class RequestRingtoneActivity extends BaseActivity {
    private EditText requestText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_ringtone);
        Toolbar toolbar = findViewById(R.id.request_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        requestText = findViewById(R.id.request_text);
        findViewById(R.id.request_send).setOnClickListener(v -> send());
    }

    private void send() {
        // Trimmed first, so input of only spaces counts as empty and shows a toast instead of
        // opening mail.
        String text = requestText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(R.string.request_empty);
            return;
        }
        // SENDTO with mailto: limits the handlers to mail apps; with no address given, the user
        // enters the recipient in that app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(intent);
            // Reached only if startActivity did not throw, so the typed text stays on screen when
            // no mail app is installed.
            finish();
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.feedback_no_app);
        }
    }
}
