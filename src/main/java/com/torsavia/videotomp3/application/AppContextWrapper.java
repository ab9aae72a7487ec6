/*
 * Starts the process-wide setup. init stores the Application, builds the single wrapper and runs
 * setup, which creates the main-thread Handler, calls AppInitializer.setupApplication, measures
 * the screen and posts library setup to run 300 ms later. The screen size getters return cached
 * values and query ScreenUtils again when a cached value is not positive. Locale lookups, locale
 * application and attachToApp defer to MyApp.current, and without it they do nothing or return
 * null. runOnMain, postDelayedOnMain and removeCallbacks use the Handler, so calling them before
 * setup throws a NullPointerException.
 */
package com.torsavia.videotomp3.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

import unnamed.AppExecutors;
import unnamed.PromptState;
import unnamed.Preferences;
import unnamed.ScreenUtils;
import unnamed.ShortcutUtil;
import unnamed.Sdk;
import unnamed.Tracker;

/**
 * Process-wide singleton created once by init. It caches screen sizes and the first-launch flag,
 * and owns a main-thread Handler that exists only after setup.
 */
public class AppContextWrapper extends ContextWrapper {
    private static AppContextWrapper instance;
    
    private int screenWidth;
    private int screenHeight;
    private int realScreenWidth;
    private int realScreenHeight;
    /**
     * -1 means not yet read, 1 means first launch and 0 means not first launch.
     */
    private int firstLaunchState;
    
    private Handler mainHandler;
    private static Application appContext;
    private boolean initFlag;
    

    public void removeCallbacks(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /**
     * Returns null when MyApp.current is null, and isRtlLayout then falls back to the system
     * locale.
     */
    public Locale getLocale() {
        if (MyApp.current != null) {
            return MyApp.current.getLocale();
        }
        return null;
    }

    public int getRealScreenHeight() {
        // Lazy: a zero or negative cached value triggers a fresh ScreenUtils query, and a positive
        // result is kept for later calls.
        if (realScreenHeight <= 0) {
            realScreenHeight = ScreenUtils.getRealScreenSize(this).y;
        }
        return realScreenHeight;
    }

    public int getRealScreenWidth() {
        if (realScreenWidth <= 0) {
            realScreenWidth = ScreenUtils.getRealScreenSize(this).x;
        }
        return realScreenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight <= 0) {
            screenHeight = ScreenUtils.getScreenHeight(this);
        }
        return screenHeight;
    }

    public int getScreenWidth() {
        if (screenWidth <= 0) {
            screenWidth = ScreenUtils.getScreenWidth(this);
        }
        return screenWidth;
    }

    public boolean isInitFlag() {
        return initFlag;
    }

    /**
     * The first call loads the preference, which defaults to true. Later calls use the cached
     * state, and setFirstLaunch changes only that cache.
     */
    public boolean isFirstLaunch() {
        if (firstLaunchState == -1) {
            setFirstLaunch(Preferences.getBoolean("qaU9l5Yt", true));
        }

        if (firstLaunchState == 1) {
            return true;
        }
        return false;
    }

    public boolean isRtlLayout() {
        Locale lc = getLocale();
        if (lc == null) {
            // Uses the first system locale. For example, an Arabic locale gives RTL and the method
            // returns true.
            lc = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return TextUtils.getLayoutDirectionFromLocale(lc) == View.LAYOUT_DIRECTION_RTL;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppContextWrapper getInstance() {
        return instance;
    }

    /**
     * Fills all four cached sizes in one pass, reusing one Point, so the getters normally skip
     * ScreenUtils.
     */
    private void measureScreen(Context context) {
        // getSize gives the usable area, and getRealSize gives the whole display including the
        // system bars.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        display.getRealSize(size);
        realScreenWidth = size.x;
        realScreenHeight = size.y;
    }

    private void scheduleInit() {
        // The 300 ms delay runs library setup on the main thread after setup has returned, not
        // inside it.
        postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                initLibraries();
            }
        }, 300L);
    }

    private void initLibraries() {

        Tracker.getInstance().init(appContext);

        // initFlag stays false until this delayed task runs, so isInitFlag reads false during the
        // first 300 ms.
        initFlag = Sdk.isEnabled(appContext);
        Sdk.getInstance().setup(appContext);

        PromptState.init();

        // Shortcut setup runs on the IO executor, off the main thread, after the other libraries
        // have been set up here.
        AppExecutors.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ShortcutUtil.setupShortcutsForLocale(AppContextWrapper.appContext);
            }
        });
    }

    public static void applyLocale(Resources res, Locale lc) {
        if (MyApp.current != null) {
            MyApp.applyLocale(res, lc);
        }
    }

    /**
     * Only the first call has any effect; later calls, even with another Application, keep the
     * existing instance.
     */
    static void init(Application app) {
        if (instance == null) {
            appContext = app;
            instance = new AppContextWrapper(app);
            instance.setup();
        }
    }

    private AppContextWrapper(Context base) {
        super(base);
        this.firstLaunchState = -1;
        this.initFlag = false;
    }

    /**
     * Order matters here: the Handler must exist before scheduleInit posts to it, and appContext,
     * set by init, is what AppInitializer receives.
     */
    public void setup() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        instance = this;
        AppInitializer.setupApplication(appContext);
        measureScreen(this);
        scheduleInit();
    }

    public void attachToApp(Context base) {
        if (MyApp.current != null) {
            MyApp.current.attachToApp(base);
        }
    }

    /**
     * Runs r at once when already on the main thread and otherwise queues it, so a caller off the
     * main thread returns before r runs.
     */
    public void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            this.mainHandler.post(r);
        }
    }

    public void postDelayedOnMain(Runnable r, long delayMillis) {
        this.mainHandler.postDelayed(r, delayMillis);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        this.firstLaunchState = isFirstLaunch ? 1 : 0;
    }
}
