/*
 * A BottomSheetDialog that lets an optional interceptor claim a touch before the dialog sees it.
 * Only the start of each gesture is offered, and the interceptor gets screen coordinates.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet whose touches can be taken first by an interceptor (screen coordinates), e.g. to
 * keep it open while a download runs.
 */
public class MenuBottomSheet extends BottomSheetDialog {
    private TouchInterceptor touchInterceptor;

    public interface TouchInterceptor {
        boolean intercept(float x, float y);
    }

    public MenuBottomSheet(Context context) {
        super(context);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is offered to the interceptor. If it returns true, that down event is
        // consumed. Every other action always goes to the dialog as usual.
        if (touchInterceptor != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && touchInterceptor.intercept(ev.getRawX(), ev.getRawY())) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
