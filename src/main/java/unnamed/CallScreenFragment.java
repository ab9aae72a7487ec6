/*
 * Builds a two-column grid around CallScreenAdapter, a permission banner driven by
 * PermissionChecks, and a CallScreenPresenter that requests the call-screen role and reports
 * permission changes through onPermissionStateChanged. The list comes from CallScreenManager, and
 * EventBus events from the manager and the adapter trigger reloads. Preview playback follows
 * BaseFragment.userVisible and whether the current item is on screen. Everything is created in
 * onViewCreated and dropped in onDestroyView, and a null adapter means no view exists, so later
 * events and calls return early.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.network.bean.CallScreenBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * MainActivity's call-screen tab: the same list and permission banner as CallScreenListActivity.
 * The hosting activity hands in permission and activity results.
 */
public class CallScreenFragment extends BaseFragment implements View.OnClickListener,
        CallScreenPresenter.Callback {
    /**
     * Owned here and handed to the adapter by reference; loadCallScreens refills it in place.
     */
    private final ArrayList<CallScreenBean> callScreenBeans = new ArrayList<>();
    private View permissionBanner;
    private View grantedView;
    private TextView bannerText;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CallScreenAdapter adapter;
    private View emptyView;
    private CallScreenPresenter presenter;
    /**
     * True when only the notification permission is missing; it decides what a banner tap does.
     */
    private boolean needsPermission;

    public static CallScreenFragment newInstance() {
        return new CallScreenFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_screen_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        permissionBanner = view.findViewById(R.id.nv);
        permissionBanner.setOnClickListener(this);
        grantedView = view.findViewById(R.id.vh);
        bannerText = view.findViewById(R.id.a0m);
        recyclerView = view.findViewById(R.id.t1);
        adapter = new CallScreenAdapter(requireActivity());
        layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // On idle, the preview stops if the current item has scrolled out of view and
                // resumes once it is back, as long as the tab is shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                    int current = adapter.getCurrentPosition();
                    if (current < layoutManager.findFirstVisibleItemPosition()
                            || current > layoutManager.findLastVisibleItemPosition()) {
                        adapter.stopPlayback();
                    } else if (userVisible) {
                        adapter.startPlayback();
                    }
                }
            }
        });
        presenter = new CallScreenPresenter(requireActivity());
        presenter.attach(this);
        // EventBus throws on a second register of the same subscriber, so the check covers a
        // repeated call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // May only start the manager's request; the list then arrives through updateList.
        loadCallScreens();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered together with the view, since every handler touches views.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (adapter != null) {
            adapter.stopPlayback();
            // Nulling the adapter makes reload, loadCallScreens and the event handlers do nothing
            // until a new view exists.
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        // super.onResume updates userVisible first, so the check below sees this resume.
        super.onResume();
        updateBanner();
        if (adapter != null && userVisible) {
            adapter.startPlayback();
        }
    }

    @Override
    public void onPause() {
        // super clears userVisible, so the scroll listener will not restart playback while paused.
        super.onPause();
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter == null) {
            return;
        }
        // super has already updated userVisible; being shown always restarts the preview.
        if (hidden) {
            adapter.stopPlayback();
        } else {
            updateBanner();
            adapter.startPlayback();
        }
    }

    /**
     * The tab shows no ad of its own; the activity's banner is hidden by the activity.
     */
    public void hideAds() {
    }

    /**
     * Reads the list from the server again.
     */
    public void reload() {
        if (adapter == null) {
            return;
        }
        // Clearing the cache makes the next call start a request. The list is empty at that
        // moment, so the empty view shows until UpdateListEvent brings the new list.
        CallScreenManager.getInstance().reset();
        loadCallScreens();
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignored once the fragment is detached or its presenter has been released.
        if (isAlive() && presenter != null) {
            presenter.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // There is no view yet, so there is no banner to update.
        if (grantedView == null) {
            return;
        }
        if (requestCode == 1025) {
            updateBanner();
        } else if ((requestCode == CallScreenPresenter.REQUEST_OVERLAY || requestCode == CallScreenPresenter.REQUEST_ROLE) && presenter != null) {
            presenter.handleActivityResult(requestCode, false);
        }
    }

    @Override
    public void onPermissionStateChanged(int state) {
        if (isAlive()) {
            updateBanner();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nv) {
            // With phone, contacts or overlay missing, the tap goes to the presenter's role
            // request instead.
            if (needsPermission) {
                PermissionChecks.openNotificationSettings(requireActivity());
            } else if (presenter != null) {
                presenter.requestCallScreenRole(20);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAfterSet(AfterSetEvent event) {
        // Posted by CallScreenAdapter after applying; the reload moves the applied mark and the
        // current item.
        loadCallScreens();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(ListRefreshEvent event) {
        if (adapter != null) {
            // Only rebinds; the data is not read again.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(UpdateListEvent event) {
        // Posted by CallScreenManager once the list has been parsed.
        loadCallScreens();
    }

    /**
     * The banner shows while the phone, contacts, overlay or notification permission is missing;
     * with only notifications missing a tap opens the notification settings.
     */
    private void updateBanner() {
        if (permissionBanner == null) {
            return;
        }
        Activity activity = requireActivity();
        boolean othersGranted = PermissionChecks.hasPhonePermission(activity)
                && PermissionChecks.hasContactsPermission(activity)
                && PermissionChecks.canDrawOverlays(activity);
        boolean notificationPermission = PermissionChecks.hasNotificationPermission(activity);
        // E.g. overlay missing with notifications granted: the banner shows, needsPermission is
        // false and the text is ac. With all granted, the banner is hidden and grantedView shown.
        boolean showBanner = !(othersGranted && notificationPermission);
        permissionBanner.setVisibility(showBanner ? View.VISIBLE : View.GONE);
        grantedView.setVisibility(showBanner ? View.GONE : View.VISIBLE);
        needsPermission = othersGranted && !notificationPermission;
        bannerText.setText(needsPermission ? R.string.ab : R.string.ac);
    }

    private void loadCallScreens() {
        if (adapter == null) {
            return;
        }
        List<CallScreenBean> beans = CallScreenManager.getInstance().getCallScreens();
        // An empty result can also mean a load is in flight; updateList calls this again if that
        // load succeeds.
        if (beans == null || beans.isEmpty()) {
            showEmptyView();
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        callScreenBeans.clear();
        callScreenBeans.addAll(beans);
        // The span lookup is rebuilt with the new count each time.
        layoutManager.setSpanSizeLookup(new ItemSpanLookup(callScreenBeans.size()));
        // setItems picks the current item before the rebind.
        adapter.setItems(callScreenBeans);
        adapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so the inflated view is kept and only shown again
        // later.
        if (emptyView == null) {
            View root = ((ViewStub) requireView().findViewById(R.id.w8)).inflate();
            emptyView = root.findViewById(R.id.go);
            emptyView.findViewById(R.id.bz).setVisibility(View.GONE);
            ((ImageView) emptyView.findViewById(R.id.cf)).setImageResource(R.drawable.dc);
            ((TextView) emptyView.findViewById(R.id.gn)).setText(R.string.ls);
            emptyView.findViewById(R.id.h3).setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
    }
}
