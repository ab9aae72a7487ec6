/*
 * Shows a two-column grid of call-screen items read from the CallScreenManager singleton, or a
 * placeholder when it holds none, above a banner asking for phone, contacts, overlay and
 * notification permissions. onCreate registers with EventBus and builds the views before the
 * presenter, because the presenter setup loads the list into the adapter and layout manager that
 * initViews creates. onResume works out the banner state and needsPermission, and a banner tap
 * uses that flag to choose between notification settings and a role request through the presenter.
 * Three EventBus events reload or redraw the list. Adapter playback stops on pause, and on scroll
 * when the current item leaves view.
 */
package com.torsavia.videotomp3.telephone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.network.bean.CallScreenBean;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Preferences;
import unnamed.StatsLogger;
import unnamed.CallScreenPresenter;
import unnamed.CallScreenManager;
import unnamed.CallScreenAdapter;
import unnamed.ItemSpanLookup;
import unnamed.PermissionChecks;
import unnamed.AfterSetEvent;
import unnamed.ListRefreshEvent;
import unnamed.UpdateListEvent;

public class CallScreenListActivity extends AppActivity implements View.OnClickListener,
        CallScreenPresenter.Callback {

    /**
     * Cleared and refilled in place on each load rather than replaced, then handed to the adapter
     * again.
     */
    private ArrayList<CallScreenBean> callScreenBeans = new ArrayList<>();

    private Context activityContext;
    private View permissionBanner;
    private View grantedView;
    private TextView bannerText;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CallScreenAdapter adapter;
    private View emptyView;
    private ViewGroup rootGroup;
    private Toolbar toolbar;
    /**
     * True only when phone, contacts and overlay are granted but notification access is not;
     * written in onResume and onPermissionStateChanged, read by the banner tap.
     */
    private boolean needsPermission;
    private CallScreenPresenter presenter;
    /**
     * Holds 1025 from a banner tap that opens notification settings until focus returns, when
     * onWindowFocusChanged resets it to 0.
     */
    private int pendingRequestCode;
    private View liveWallpapersView;

    /**
     * emptyView stays null until showEmptyView first inflates it, hence the check.
     */
    private void showListView() {
        liveWallpapersView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs permissionBanner from initViews, so it must run after it; the manager is reset before
     * the first load reads its list.
     */
    private void initPresenter() {
        permissionBanner.setOnClickListener(this);
        presenter = new CallScreenPresenter(this);
        presenter.attach(this);

        CallScreenManager.getInstance().reset();

        loadCallScreens();
    }

    private void initViews() {
        toolbar = findViewById(R.id.y9);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.f);
        toolbar.getMenu().findItem(R.id.lf).getActionView().findViewById(R.id.lg)
                .setOnClickListener(this);
        // The red dot stays hidden once the settings button has been tapped, because that click
        // stores callScreenRedDot as true.
        if (Preferences.getBoolean("callScreenRedDot", false)) {
            toolbar.getMenu().findItem(R.id.lf).getActionView().findViewById(R.id.k7)
                    .setVisibility(View.GONE);
        }

        permissionBanner = findViewById(R.id.nv);
        grantedView = findViewById(R.id.vh);
        bannerText = findViewById(R.id.a0m);
        recyclerView = findViewById(R.id.t1);
        adapter = new CallScreenAdapter(activityContext);
        // Two spans per row; the per-item span sizes are set on each load, because ItemSpanLookup
        // is built from the item count.
        layoutManager = new GridLayoutManager(activityContext, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        rootGroup = findViewById(R.id.hz);
        findViewById(R.id.la).setOnClickListener(this);
        liveWallpapersView = findViewById(R.id.o6);
        liveWallpapersView.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when scrolling settles; e.g. with items 4 to 9 visible, a current
                // position of 2 stops playback and a position of 6 starts it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null && adapter != null) {
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    int currentPosition = adapter.getCurrentPosition();
                    if (currentPosition < start || currentPosition > last) {
                        adapter.stopPlayback();
                    } else {
                        adapter.startPlayback();
                    }
                }
            }
        });
    }

    /**
     * With a null or empty list the grid is only hidden, and callScreenBeans and the adapter keep
     * their previous items.
     */
    private void loadCallScreens() {
        List<CallScreenBean> beans = CallScreenManager.getInstance().getCallScreens();
        if (beans == null || beans.size() <= 0) {
            showEmptyView();
            return;
        }

        showListView();
        callScreenBeans.clear();
        callScreenBeans.addAll(beans);
        // A new lookup is built each time because the item count it is given may have changed.
        layoutManager.setSpanSizeLookup(new ItemSpanLookup(callScreenBeans.size()));
        adapter.setItems(callScreenBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * Jumps the grid to its first item and fades rootGroup out of view.
     */
    private void scrollToTop() {
        // Does nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        recyclerView.scrollToPosition(0);
        if (rootGroup != null) {
            // The delayed transition must begin before the visibility change so that the Fade
            // animates it.
            beginFadeTransition(rootGroup);
            rootGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the inflated
     * view is kept in emptyView and the stub is looked up only on the first call.
     */
    private void showEmptyView() {
        liveWallpapersView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (emptyView == null) {
            emptyView = ((ViewStub) findViewById(R.id.w8)).inflate().findViewById(R.id.go);

            emptyView.setBackgroundColor(getResources().getColor(R.color.dx));
            emptyView.findViewById(R.id.bz).setVisibility(View.GONE);
            ((ImageView) emptyView.findViewById(R.id.cf)).setImageResource(R.drawable.dc);
            ((TextView) emptyView.findViewById(R.id.gn)).setText(activityContext.getString(R.string.ls));
            TextView importBtn = emptyView.findViewById(R.id.h3);
            importBtn.setText(activityContext.getString(R.string.jf));
            importBtn.setOnClickListener(this);
        }
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void beginFadeTransition(ViewGroup viewGroup) {
        TransitionManager.beginDelayedTransition(viewGroup, new Fade());
    }

    /**
     * Only the granted state is acted on. If notification access is also present the banner is
     * hidden; otherwise it stays, shows the notification text and sets needsPermission, so the
     * next tap opens notification settings.
     */
    @Override
    public void onPermissionStateChanged(int state) {
        if (isFinishing()) {
            return;
        }

        if (state == CallScreenPresenter.STATE_GRANTED) {
            if (PermissionChecks.hasNotificationPermission(this)) {
                needsPermission = false;
                grantedView.setVisibility(View.VISIBLE);
                permissionBanner.setVisibility(View.GONE);
            } else {
                needsPermission = true;
                bannerText.setText(getString(R.string.ab));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025 is the code the banner tap stores before opening notification settings; codes 4 and
        // 5 go to the presenter, and any other result reaches only super.
        if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
            grantedView.setVisibility(View.VISIBLE);
            permissionBanner.setVisibility(View.GONE);
            StatsLogger.logEvent("PermissionBanner", "ShowCaller");
        } else if (requestCode == 4 || requestCode == 5) {
            if (presenter != null) {
                presenter.handleActivityResult(requestCode, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lg:
                Preferences.putBoolean("callScreenRedDot", true);
                toolbar.getMenu().findItem(R.id.lf).getActionView().findViewById(R.id.k7)
                        .setVisibility(View.GONE);
                startActivity(new Intent(this, CallScreenSettingActivity.class));
                StatsLogger.logEvent("CallScreenHome", "Settings");
                break;
            // Example: after onResume with phone, contacts and overlay granted but no notification
            // access, needsPermission is true and settings open; if phone is missing, the
            // presenter is asked for the role with code 20.
            case R.id.nv:
                if (needsPermission) {
                    // checked again in onWindowFocusChanged once the user returns
                    pendingRequestCode = 1025;
                    PermissionChecks.openNotificationSettings(this);
                } else {
                    if (presenter != null) {
                        presenter.requestCallScreenRole(20);
                    }
                }
                break;
            case R.id.la:
                scrollToTop();
                break;
            case R.id.o6:
                StatsLogger.logEvent("CallScreenHome", "LiveWallpapers");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBars(false);
        setContentView(R.layout.a4);

        activityContext = this;

        // The guard matters because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews();
        initPresenter();

        // The source extra is logged only when present and non-empty.
        String from = getIntent().getStringExtra("fB9i04pP6");
        if (!TextUtils.isEmpty(from)) {
            StatsLogger.logPageView("EnterCallScreenPageFrom", from);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);

        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback resumes in onResume.
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // While finishing, neither super nor the presenter sees the result.
        if (isFinishing()) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (presenter != null) {
            presenter.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean phonePermission = PermissionChecks.hasPhonePermission(this);
        boolean contactPermission = PermissionChecks.hasContactsPermission(this);
        boolean overlayPermission = PermissionChecks.canDrawOverlays(this);
        boolean notificationPermission = PermissionChecks.hasNotificationPermission(this);

        // Example: phone, contacts and overlay granted without notification access makes
        // callPermissionsGranted true and allPermissionsGranted false, so the banner shows text ab
        // and needsPermission becomes true; with phone missing the text is ac and needsPermission
        // is false.
        boolean callPermissionsGranted = phonePermission && contactPermission && overlayPermission;
        boolean allPermissionsGranted = phonePermission && contactPermission && overlayPermission && notificationPermission;
        // The preference defaults to true when unset; when false, the banner stays hidden even
        // with permissions missing, and with every permission granted it is hidden whatever the
        // preference.
        boolean showBanner = !allPermissionsGranted
                && Preferences.getBoolean("b8a60HU4", true);
        grantedView.setVisibility(showBanner ? View.GONE : View.VISIBLE);
        permissionBanner.setVisibility(showBanner ? View.VISIBLE : View.GONE);

        bannerText.setText(getString(callPermissionsGranted && !notificationPermission ? R.string.ab : R.string.ac));
        needsPermission = callPermissionsGranted && !notificationPermission;
        if (adapter != null) {
            adapter.startPlayback();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsLogger.logPageView("CallScreen", "CallScreenPagePV");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // After a banner tap has set 1025, focus changes take this branch until the user is back
        // (focus gained); then the code is cleared and later changes reach the presenter again.
        if (pendingRequestCode == 1025) {
            if (hasFocus) {
                pendingRequestCode = 0;
            }
            // Only notification permission decides here whether the banner is hidden.
            boolean notificationPermission = PermissionChecks.hasNotificationPermission(this);
            if (notificationPermission) {
                grantedView.setVisibility(View.VISIBLE);
                permissionBanner.setVisibility(View.GONE);
            }
            if (notificationPermission) {
                StatsLogger.logEvent("PermissionBanner", "ShowCaller");
            }
        } else {
            if (presenter != null) {
                // With no settings return pending, every focus change is passed on to the
                // presenter.
                presenter.onWindowFocus(hasFocus, false);
            }
        }
    }

    /**
     * Delivered on the main thread, so the handler can touch views; it rereads the list from the
     * manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAfterSet(AfterSetEvent event) {
        if (isFinishing()) {
            return;
        }
        loadCallScreens();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(ListRefreshEvent event) {
        if (isFinishing()) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(UpdateListEvent event) {
        if (isFinishing()) {
            return;
        }
        loadCallScreens();
    }
}
