/*
 * Base activity that turns on edge-to-edge drawing in onCreate, with a transparent navigation bar
 * and dark bar icons, and routes Back to closeActivity. Each setContentView then installs a
 * listener that pads the root view by the system bar insets. The app locale from AppContextWrapper
 * is applied to resources when the context is attached and again on every getResources call.
 */
package com.torsavia.videotomp3.application;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Runs after each setContentView, because the root view with id hx exists only once the layout
     * is set; if it is missing, no listener is installed.
     */
    private final void setupInsetsListener() {
        View rootView = findViewById(R.id.hx);
        
        if (rootView == null) {
            return;
        }
        
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets sysSize = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            
            // Keep the existing padding when the system bar inset is not positive
            int newTop = sysSize.top <= 0 ? v.getPaddingTop() : sysSize.top;
            int newBottom = sysSize.bottom <= 0 ? v.getPaddingBottom() : sysSize.bottom;
            
            // For example, insets of top 63 and bottom 0 give a top padding of 63 and keep the
            // current bottom padding; start and end padding are never changed.
            applyPadding(v, v.getPaddingStart(), newTop, v.getPaddingEnd(), newBottom);
            return insets;
        });
    }
    
    /**
     * Subclasses can override this to apply the inset padding differently.
     */
    protected void applyPadding(View v, int start, int top, int end, int bottom) {
        v.setPadding(start, top, end, bottom);
    }
    
    private final void registerBackCallback() {
        // Enabled from the start, so every Back press goes to closeActivity instead of the default
        // handling.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeActivity();
            }
        });
    }
    
    @Override
    public void attachBaseContext(Context context) {
        Resources res = context.getResources();
        if (AppContextWrapper.getInstance() != null) {
            AppContextWrapper.applyLocale(res, AppContextWrapper.getInstance().getLocale());
        }
        super.attachBaseContext(context);
    }
    
    protected void closeActivity() {
        finish();
    }
    
    protected void setLightStatusBars(boolean isLight) {
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(isLight);
    }
    
    protected void setLightNavigationBars(boolean isLight) {
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(isLight);
    }
    
    protected final void disableNavBarContrast() {
        // setNavigationBarContrastEnforced exists from API 29, so on older versions this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
    }
    
    
    @Override
    public Resources getResources() {
        // The locale is applied again on each call, not once, as long as the wrapper has been
        // created.
        Resources res = super.getResources();
        if (AppContextWrapper.getInstance() != null) {
            AppContextWrapper.applyLocale(res, AppContextWrapper.getInstance().getLocale());
        }
        return res;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getDecorView makes the window install its decor before edge-to-edge mode and the bar
        // color are set.
        getWindow().getDecorView();
        EdgeToEdge.enable(this);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        
        setLightNavigationBars(true);
        setLightStatusBars(true);
        registerBackCallback();
        AppInitializer.init(this);
    }
    
    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        setupInsetsListener();
    }
    
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupInsetsListener();
    }
}
