/*
 * Clickable text span that turns a tap into an accessibility action. onClick puts spanId in a
 * Bundle under the ACCESSIBILITY_CLICKABLE_SPAN_ID key and asks the stored
 * AccessibilityNodeInfoCompat to perform actionId with it. The clicked view is not used.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int spanId;

    private final AccessibilityNodeInfoCompat handler;

    private final int actionId;

    public AccessibilityClickableSpan(
            int spanId, AccessibilityNodeInfoCompat handler, int actionId) {
        this.spanId = spanId;
        this.handler = handler;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        handler.performAction(actionId, args);
    }
}
