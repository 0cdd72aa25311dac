/*
 * Hosts every screen as a fragment in one container and mirrors a DeviceConnectionManager's state
 * in the toolbar menu, progress bar and status text. onCreate wires the views, four result
 * launchers and the manager, which then reports states back through updateConnectionUi. That
 * method subscribes to the device status topic once a device id is stored, and it schedules
 * delayed refreshes. Screen changes go through selectScreen or showFragment, which push titles
 * onto screenHistory. popScreenTitle reads that stack to choose between refreshing the current
 * screen and replacing it. onStop posts idleTask, onResume cancels it and restores the last
 * screen, and onDestroy tears down the manager and the store.
 */
package com.meltavex.au;

import app.ui.DeviceSettingsFragment;
import app.ui.ImageFragment;
import app.ui.SystemListFragment;
import app.ui.ExifEditFragment;
import app.ui.StoreHolder;
import app.ui.UsageFragment;
import app.ui.Reloadable;
import app.ui.AboutFragment;
import app.ui.TaskRunnable;
import app.ui.SamplesFragment;
import app.ui.PinEntryFragment;
import app.ui.SignalFragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;

import callbacks.ExitCallback;
import java.util.ArrayList;
import java.util.List;

import tasks.DelayedUiTask;

import app.devicecontrol.ReclaimDbHelper;
import app.devicecontrol.ConfirmClickListener;
import app.devicecontrol.LogTags;
import app.devicecontrol.MenuUpdateAction;
import app.devicecontrol.ConnectionState;
import app.devicecontrol.ActivityHost;
import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.MainActivityAction;
import app.devicecontrol.ActivityResultHandler;

import util.ViewUtils;

// Single activity that hosts the app's screens and reflects the IoT connection state.
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, NavigationBarView.OnItemSelectedListener, ActivityHost {

    /**
     * Comes from DeviceConnectionManager.getInstance in onCreate and is set to null again in
     * onDestroy, so every method here that uses it checks for null first.
     */
    public DeviceConnectionManager iotManager = null;
    /**
     * Holds config values such as the device id, read with getConfigValue; closed and nulled in
     * onDestroy.
     */
    public ReclaimDbHelper settingsStore = null;
    /**
     * Last state handled by updateConnectionUi, which compares it with the new state so the state
     * name is passed on only when it changes.
     */
    public ConnectionState connectionState = ConnectionState.None;
    /**
     * Raw list of screen titles used as a stack. showFragment appends each non-launch title it
     * commits. popScreenTitle peeks at the top or removes it, and only onResume removes.
     */
    public final ArrayList screenHistory = new ArrayList();
    /**
     * Wall-clock milliseconds written by resetModelTimeout; it stays 0 until that method first
     * runs.
     */
    public long lastActionTime = 0;
    /**
     * These three visibility fields mirror the app bar, logo and bottom navigation. revealMainUi
     * compares them with VISIBLE so it changes each view at most once.
     */
    public int appBarVisibility = View.GONE;
    public int logoVisibility   = View.GONE;
    public int navVisibility    = View.INVISIBLE;
    /**
     * Replaced in onCreate with the primary_dark_3 colour, but the window receives it only when
     * revealMainUi runs.
     */
    public int statusBarColor   = Color.WHITE;
    /**
     * revealMainUi runs its body only while this is true, then clears it.
     */
    public boolean firstLayout  = true;
    /**
     * Set in onPause and cleared at the end of onResume. In onResume it chooses between showing
     * the launch screen and restoring the top of screenHistory.
     */
    public boolean wasPaused    = false;
    /**
     * Passed to both default-preference calls in onStart and cleared after them, so it is true
     * only for the first onStart of this instance.
     */
    public boolean firstStart   = true;

    public boolean hasPendingAction = false;

    /**
     * idleTask must be posted and removed through this same handler, because removeCallbacks only
     * removes runnables queued on the handler it is called on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SwipeRefreshLayout swipeRefresh = null;
    public ImageView logoImage  = null;
    public AppBarLayout appBar  = null;
    public BottomNavigationView bottomNav = null;
    /**
     * Null until onCreateOptionsMenu has run.
     */
    public Menu optionsMenu     = null;
    public ProgressBar progressBar     = null;
    public AppCompatTextView statusText = null;
    /**
     * Built lazily by showConfirmDialog and reused on later calls; dismissed in onDestroy.
     */
    public AlertDialog confirmDialog   = null;
    /**
     * Set by registerForActivityResult in onCreate. These handlers use indexes 0, 2 and 3, and a
     * fourth registration uses index 1. onDestroy sets all three fields to null.
     */
    public ActivityResultLauncher qrScanLauncher = null;
    public ActivityResultLauncher pickerLauncher = null;
    public ActivityResultLauncher resultLauncher = null;

    /** Posted 60 s after onStop and cancelled again in onResume. */
    public final MainActivityAction idleTask = new MainActivityAction(this, 1);

    /**
     * Sends the toolbar up arrow through the back dispatcher, so the BackCallback added in
     * onCreate handles it the same way as the system back action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, and the exit callback is attached
        // only after the content view is set.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        int logLevel = LogTags.level;
        setContentView(R.layout.activity_main);
        splashScreen.setOnExitAnimationListener(new ExitCallback(11, this));
        OnBackPressedDispatcher backDispatcher = getOnBackPressedDispatcher();
        BackCallback backHandler = new BackCallback(this);
        backDispatcher.addCallback(backHandler);

        // The Activity Result API requires these registrations before the activity is started,
        // which is why they sit in onCreate. Each ActivityResultHandler gets its own index, from 0
        // to 3.
        qrScanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 2));
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 3));

        // Only the navigation bar colour is applied now; statusBarColor waits for revealMainUi.
        statusBarColor = ContextCompat.getColor(this, R.color.primary_dark_3);
        int navColor = ContextCompat.getColor(this, R.color.navigation_bar);
        ViewUtils.applyWindowColor(getWindow(), navColor, true);

        Toolbar toolbarObj = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarObj);
        appBar = findViewById(R.id.app_bar);
        logoImage = findViewById(R.id.logo);
        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnItemSelectedListener(this);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);

        settingsStore = ReclaimDbHelper.getInstance(this);

        // stateListener is set before initializeConfiguration, so states reported from then on
        // reach updateConnectionUi on this activity.
        iotManager = DeviceConnectionManager.getInstance(this);
        iotManager.stateListener = this;
        iotManager.initializeConfiguration();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        this.optionsMenu = menu;
        // Creates the shared StoreHolder on first use, with this activity as its context.
        if (StoreHolder.instance == null)
            StoreHolder.instance = new StoreHolder(this);
        StoreHolder holder = StoreHolder.instance;
        ReclaimDbHelper store = (ReclaimDbHelper) holder.settingsStore;
        if (store != null)
            store.getConfigValue(((Context) holder.context).getString(R.string.pref_key_device_id));
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        Fragment newFragment = null;
        String title = null;

        // Only the about item sets a title. The connection, new-system and log items act directly,
        // so the screen-switch block below is skipped for them.
        switch (menuItem.getItemId()) {

            case R.id.connection_state:
                toggleConnection();
                break;
            case R.id.new_system:
                refreshSystems();
                break;
            case R.id.action_log:
                {
                    int logLevel = LogTags.level;
                }
                break;
            case R.id.about:
                newFragment = new AboutFragment();
                title = getString(R.string.title_about);
                break;
        }

        // Selecting the screen that is already shown refreshes it instead.
        if (title != null) {
            // Peeks without removing. If the about screen is already on top, the menu item
            // refreshes instead of stacking a second about entry.
            String priorTitle = popScreenTitle(false);
            if (priorTitle != null && !priorTitle.isEmpty() && priorTitle.equals(title)) {
                refreshSystems();
            }
            else {
                showFragment(newFragment, title);
            }
        }

        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        int logLevel = LogTags.level;
        // Tells the next onResume to restore the previous screen instead of showing the launch
        // screen.
        wasPaused = true;
        ViewUtils.paused = true;
        ViewUtils.stopPending();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        int logLevel = LogTags.level;
        // Reinitialize if disconnected, otherwise refresh the connection UI from the manager state.
        if (iotManager != null) {
            // A disconnected manager is set up again. A connected one only needs its current state
            // pushed to the toolbar.
            if (!iotManager.isConnected()) {
                iotManager.initializeConfiguration();
            } else {
                ConnectionState state;
                // connectionState is read under stateLock, the same lock used for reconnectPending
                // in updateConnectionUi.
                synchronized (iotManager.stateLock) {
                    state = iotManager.connectionState;
                }
                updateConnectionUi(state);
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        int logLevel = LogTags.level;
        // Handler.hasCallbacks exists only from API 29 (Q). On older versions the check is skipped
        // and removeCallbacks runs anyway, which does nothing when idleTask is not queued.
        boolean cancelledIdle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? mainHandler.hasCallbacks(idleTask) : true;
        if (cancelledIdle) {
            mainHandler.removeCallbacks(idleTask);
        }

        // After a pause, return to the last screen in the history; otherwise show the launch screen.
        if (!wasPaused) {
            // The launch title is never pushed onto screenHistory by showFragment, so this screen
            // leaves the history unchanged.
            showFragment(new ImageFragment(), getString(R.string.title_launch));
        }
        else {
            // Removing the top entry keeps it from appearing twice, because the screen shown next
            // pushes its title again. For example, [home, signal] pops signal,
            // selectScreen(settings) peeks home, which differs, so showFragment pushes signal back
            // to give [home, signal].
            String currTitle = popScreenTitle(true);
            // The info screen has no menu id of its own.
            if (getString(R.string.title_info).equals(currTitle))
                showAboutScreen();
            else if (currTitle != null && !currTitle.isEmpty())
                selectScreen(menuIdForTitle(currTitle));
            else
                showFragment(new SamplesFragment(), getString(R.string.title_home));
        }

        // Cleared only after the screen choice above, which reads it.
        wasPaused = false;
        ViewUtils.paused = false;
    }

    @Override public void onStop() {
        super.onStop();
        int logLevel = LogTags.level;
        // 60000 ms is 60 s. onStart does not cancel this; onResume and onDestroy do.
        mainHandler.postDelayed(idleTask, 60000);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        int logLevel = LogTags.level;
        ViewUtils.paused = true;
        ViewUtils.stopPending();
        // The idle check and the dialog go with this activity.
        mainHandler.removeCallbacks(idleTask);
        if (confirmDialog != null)
            confirmDialog.dismiss();
        if (iotManager != null) {
            // topicPrefix is cleared only if the unsubscribe succeeds. The manager is then fully
            // unsubscribed and disconnected before its listeners are nulled, so it keeps no
            // reference to this activity.
            if (iotManager.unsubscribe(iotManager.getStatusTopic()))
                iotManager.topicPrefix = "";
            iotManager.unsubscribeAll();
            iotManager.disconnect();
            iotManager.stateListener = null;
            iotManager.readingListener = null;
            iotManager.iotClient = null;
            iotManager.iotManager = null;
            DeviceConnectionManager.instance = null;
            iotManager = null;
        }
        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }
        qrScanLauncher = null;
        pickerLauncher = null;
        resultLauncher = null;
    }

    /**
     * Maps the connection state to the toolbar icon, colour and label. When connected
     * or online, it also switches the device topic subscription to the stored device id.
     *
     * @param status The current connection state.
     */
    @Override
    public void updateConnectionUi(ConnectionState status) {
        // titleIcon 0 means no separate title icon; tintColor later falls back to primaryIcon in
        // that case.
        int titleIcon;
        int primaryIcon;
        int primaryColor;
        boolean primaryVisible;
        int snackbarText;
        // Only HasInternet and the default case set a titleIcon. Connecting and Reconnecting hide
        // the primary item, and only Connected and Online offer the disconnect label.
        switch (status) {
            case HasInternet:
                titleIcon = R.drawable.ic_cloud_back_online;
                primaryIcon = R.drawable.ic_cloud_off;
                primaryColor = R.color.state_disconnected;
                primaryVisible = true;
                snackbarText = R.string.action_connect;
                break;
            case Disconnected:
                titleIcon = 0;
                primaryIcon = R.drawable.ic_cloud_off;
                primaryColor = R.color.state_disconnected;
                primaryVisible = true;
                snackbarText = R.string.action_connect;
                break;
            case Connecting:
                titleIcon = 0;
                primaryIcon = R.drawable.ic_cloud_connecting;
                primaryColor = R.color.state_connecting;
                primaryVisible = false;
                snackbarText = R.string.action_connect;
                break;
            case Connected:
                titleIcon = 0;
                primaryIcon = R.drawable.ic_cloud_connected;
                primaryColor = R.color.state_connected;
                primaryVisible = true;
                snackbarText = R.string.action_disconnect;
                break;
            case Reconnecting:
                titleIcon = 0;
                primaryIcon = R.drawable.ic_cloud_sync;
                primaryColor = R.color.state_reconnecting;
                primaryVisible = false;
                snackbarText = R.string.action_connect;
                break;
            case Online:
                titleIcon = 0;
                primaryIcon = R.drawable.ic_cloud_done;
                primaryColor = R.color.state_online;
                primaryVisible = true;
                snackbarText = R.string.action_disconnect;
                break;
            default:
                titleIcon = R.drawable.ic_cloud_unknown;
                primaryIcon = R.drawable.ic_cloud_off;
                primaryColor = R.color.state_disconnected;
                primaryVisible = true;
                snackbarText = R.string.action_connect;
                break;
        }

        if (status == ConnectionState.Connected || status == ConnectionState.Online) {
            String deviceId = settingsStore.getConfigValue(getString(R.string.pref_key_device_id));

            // Set when a delayed refresh should be scheduled.
            boolean postRefresh = false;

            if (deviceId != null && !deviceId.isEmpty()) {
                // For example, a stored id of "123" gives the topic "meltavex123".
                String topicName = "meltavex" + deviceId;
                {
                    // Drop the old topic if the device id changed.
                    if (iotManager.topicPrefix != null && !iotManager.topicPrefix.isEmpty() && !iotManager.topicPrefix.equals(topicName))
                    {
                        // If this unsubscribe fails, topicPrefix keeps the old name and the
                        // subscribe block below is skipped for this call.
                        if (iotManager.unsubscribe(iotManager.getStatusTopic()))
                            iotManager.topicPrefix = "";

                        android.support.v4.media.session.Helpers.saveRegistersRead(
                            this,
                            "false");
                    }
                    if (iotManager.topicPrefix == null || iotManager.topicPrefix.isEmpty()) {
                        // topicPrefix is set before the subscribe attempt, which reads it, and is
                        // cleared again when subscribeToStatus returns false, so that a later call
                        // tries again.
                        iotManager.topicPrefix = topicName;
                        // topicPrefix already holds the new name here, so the subscribe call uses
                        // it.
                        if (iotManager.subscribeToStatus()) {
                            // Subscribe to the device shadow topic once.
                            String thingName = getString(R.string.aws_thing_name);
                            if (iotManager.iotManager != null && iotManager.isConnected()) {
                                try {
                                    // For example, a thing name of "pump" gives
                                    // "$aws/things/PUMP_VERSION/shadow/get". The MQTT "/+"
                                    // wildcard subscribes to every single level below it, while
                                    // pendingTopics records the base name so the contains check
                                    // blocks a second subscription.
                                    String shadowTopic = "$aws/things/" + thingName.toUpperCase() + "_VERSION/shadow/get";
                                    if (!iotManager.pendingTopics.contains(shadowTopic)) {
                                        iotManager.iotManager.subscribeToTopic(shadowTopic.concat("/+"), AWSIotMqttQos.QOS0, iotManager.resubscribeCallback);
                                        iotManager.pendingTopics.add(shadowTopic);
                                    }
                                } catch (Exception e) {
                                    int logLevel = LogTags.level;
                                    // Cleared so that the next Connected or Online report runs
                                    // this block again.
                                    iotManager.topicPrefix = "";
                                }
                            }
                            // A refresh is scheduled after any successful status subscription,
                            // even when the shadow subscription was skipped or failed.
                            postRefresh = true;
                        }
                        else
                            iotManager.topicPrefix = "";
                    }
                }

                // Only run reconnection recovery if a reconnect was pending.
                boolean needsRecovery;
                // reconnectPending is read under stateLock, but it is cleared through
                // setReconnectPending rather than by writing the field here.
                synchronized (iotManager.stateLock) {
                    needsRecovery = iotManager.reconnectPending;
                }
                if (needsRecovery) {
                    int logLevel = LogTags.level;
                    iotManager.setReconnectPending(false);
                    postRefresh = true;
                }
                if (postRefresh) {
                    // Both recovery and a new subscription lead to one run of action 2 after 2000
                    // ms, that is 2 s.
                    Runnable primaryRunnable = new MainActivityAction(this, 2);
                    android.support.v4.media.session.Helpers.runOnMainThreadDelayed(primaryRunnable, 2000);
                }
            } else {
                // With no stored device id nothing is subscribed; action 3 runs after 2 s instead.
                Runnable primaryRunnable = new MainActivityAction(this, 3);
                android.support.v4.media.session.Helpers.runOnMainThreadDelayed(primaryRunnable, 2000);
            }
        }
        else {
            // Every state other than Connected or Online hides the progress bar and clears its
            // tag, the same as hideProgressBar.
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setTag(null);
        }

        // Pass the state name only when it changed.
        String changedStateName = null;
        // For example, two Connected reports in a row pass the state's toString the first time and
        // null the second time.
        if (connectionState != status) {
            connectionState = status;
            changedStateName = status.toString();
        }

        // tintColor carries a drawable id, not a colour: titleIcon when set, otherwise
        // primaryIcon.
        int tintColor = titleIcon == 0 ? primaryIcon : titleIcon;
        boolean useIndeterminate = swipeRefresh.isRefreshing();
        // runOnUiThread runs the update at once on the main thread and posts it from any other
        // thread, so callers may report states from a background thread.
        runOnUiThread(new MenuUpdateAction(
                this,
                changedStateName,
                tintColor,
                primaryIcon,
                primaryColor,
                primaryVisible,
                snackbarText,
                useIndeterminate));
    }

    /**
     * Returning true lets the navigation view show the item as selected.
     */
    @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
        selectScreen(menuItem.getItemId());
        return true;
    }

    /**
     * Maps a navigation or menu id to a new fragment and its title. The title then serves as the
     * fragment tag, the history entry and the input for menuIdForTitle.
     */
    public void selectScreen(int itemId) {
        Fragment newFragment = null;
        String title = null;

        switch (itemId) {

            case R.id.data:
                newFragment = new SamplesFragment();
                title = getString(R.string.title_home);
                break;
            case R.id.settings:
                newFragment = new SignalFragment();
                title = getString(R.string.title_signal);
                break;
            case R.id.exif:
                newFragment = new ExifEditFragment();
                title = getString(R.string.title_exif);
                break;
            case R.id.camera:
                newFragment = new DeviceSettingsFragment();
                title = getString(R.string.title_device_settings);
                break;
            case R.id.map:
                newFragment = new UsageFragment();
                title = getString(R.string.title_usage);
                break;
            case R.id.system_list:
                newFragment = new SystemListFragment();
                title = getString(R.string.title_system_list);
                break;
            case R.id.about:
                newFragment = new AboutFragment();
                title = getString(R.string.title_about);
                break;
            case R.id.sign_in:
                newFragment = new PinEntryFragment();
                title = getString(R.string.title_sign_in);
                break;
        }

        // Unknown ids fall back to the launch screen.
        if (title == null) {
            int logLevel = LogTags.level;
            newFragment = new ImageFragment();
            title = getString(R.string.title_launch);
        }

        // Peeks only. Picking the screen already on top refreshes it rather than adding a
        // duplicate history entry.
        String priorTitle = popScreenTitle(false);
        if (priorTitle != null && !priorTitle.isEmpty() && priorTitle.equals(title)) {
            refreshSystems();
        }
        else {
            showFragment(newFragment, title);
        }
    }

    @Override public void onRefresh() {
        refreshSystems();
    }

    public void showFragment(Fragment fragment, String screenTitle) {
        // Skips null or empty input, and skips when the lifecycle is below STARTED, where a commit
        // after the state is saved would throw.
        if (fragment == null || screenTitle == null || screenTitle.isEmpty() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // Fades in and out on replace; pop animations are 0, so they are none.
        t.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, 0, 0);
        // The title doubles as the fragment tag, which refreshSystems reads back with getTag to
        // tell which screen is shown.
        t.replace(R.id.container, fragment, screenTitle);
        t.commit();

        // Screens outside the bottom navigation leave its items uncheckable.
        if (screenTitle.equals(getString(R.string.title_about)) || screenTitle.equals(getString(R.string.title_system_list)) || screenTitle.equals(getString(R.string.title_usage)) || screenTitle.equals(getString(R.string.title_unknown)) || screenTitle.equals(getString(R.string.title_sign_in)) || screenTitle.equals(getString(R.string.title_info))) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The flag passed to DelayedUiTask matches the checkable setting below, and the task
            // runs 500 ms later.
            Runnable r = new DelayedUiTask(this, true, 1);
            handler.postDelayed(r, 500);

            Menu menu = bottomNav.getMenu();
            // Group 0 becomes non-checkable, so no bottom item appears selected for screens that
            // have no item there.
            menu.setGroupCheckable(0, false, true);
        }
        else {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new DelayedUiTask(this, false, 1);
            handler.postDelayed(r, 500);

            Menu menu = bottomNav.getMenu();
            menu.setGroupCheckable(0, true, true);
        }

        if (screenTitle.equals(getString(R.string.title_about)) || screenTitle.equals(getString(R.string.title_info)) || screenTitle.equals(getString(R.string.title_signal))) {
            // About, info and signal screens disable pull-to-refresh; action 4 is posted to run
            // after 1000 ms.
            swipeRefresh.setEnabled(false);
            swipeRefresh.postDelayed(new MainActivityAction(this, 4), 1000);
        }
        else
            swipeRefresh.setEnabled(true);

        // The launch screen is neither recorded nor a reason to reveal the toolbar and navigation,
        // so those stay hidden until the first real screen is shown.
        if (!screenTitle.equals(getString(R.string.title_launch))) {
            screenHistory.add(screenTitle);
            revealMainUi();
        }
    }

    public void revealMainUi() {
        // Runs once per activity instance. Each view is revealed only if it exists and is not
        // already visible.
        if (this.firstLayout) {
            if (this.logoVisibility != View.VISIBLE && this.logoImage != null) {
                // The status bar switches to statusBarColor here, when the logo first appears.
                ViewUtils.applyWindowColor(this.getWindow(), this.statusBarColor, false);
                if (StoreHolder.instance == null)
                    StoreHolder.instance = new StoreHolder(this);
                StoreHolder holder = StoreHolder.instance;
                ReclaimDbHelper store = (ReclaimDbHelper) holder.settingsStore;
                if (store != null)
                    store.getConfigValue(((Context) holder.context).getString(R.string.pref_key_device_id));
                this.logoImage.setImageResource(R.drawable.logo_toolbar);
                this.logoImage.setVisibility(View.VISIBLE);
                this.logoVisibility = View.VISIBLE;
            }

            if (this.appBarVisibility != View.VISIBLE && this.appBar != null) {
                this.appBar.setVisibility(View.VISIBLE);
                this.appBarVisibility = View.VISIBLE;
            }

            if (this.navVisibility != View.VISIBLE && this.bottomNav != null) {
                this.bottomNav.setVisibility(View.VISIBLE);
                this.navVisibility = View.VISIBLE;
            }

            this.firstLayout = false;
        }
    }

    /**
     * Returns the newest title, or null when the history is empty, and removes it only when
     * shouldRemove is true. For example, with [home, exif], false returns exif and keeps both,
     * while true returns exif and leaves [home].
     */
    public String popScreenTitle(boolean shouldRemove) {
        final String result;

        int historyCount = screenHistory.size();
        if (historyCount > 0) {
            int lastIndex = historyCount - 1;

            if (shouldRemove)
                result = (String) screenHistory.remove(lastIndex);
            else
                result = (String) screenHistory.get(lastIndex);
        }
        else
            result = null;

        return result;
    }

    /**
     * Reverses the mapping in selectScreen. Titles with no menu item, such as info, launch or
     * unknown, return 0, which selectScreen turns into the launch screen.
     */
    public int menuIdForTitle(String title) {
        if (title.equals(getString(R.string.title_home)))
            return R.id.data;
        else if (title.equals(getString(R.string.title_signal)))
            return R.id.settings;
        else if (title.equals(getString(R.string.title_exif)))
            return R.id.exif;
        else if (title.equals(getString(R.string.title_device_settings)))
            return R.id.camera;
        else if (title.equals(getString(R.string.title_usage)))
            return R.id.map;
        else if (title.equals(getString(R.string.title_system_list)))
            return R.id.system_list;
        else if (title.equals(getString(R.string.title_about)))
            return R.id.about;
        else if (title.equals(getString(R.string.title_sign_in)))
            return R.id.sign_in;
        else {
            if (!title.equals(getString(R.string.title_unknown))) {
                int logLevel = LogTags.level;
            }

            return 0;
        }
    }

    /**
     * Progress is reset only in determinate mode. The label is stored as the bar's tag, and a
     * TaskRunnable carrying the same label is posted to run 30000 ms (30 s) later.
     */
    public void startProgress(String label, int max) {
        if (!progressBar.isIndeterminate()) {
            progressBar.setProgress(0);
            progressBar.setMax(max);
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setTag(label);
        progressBar.postDelayed(new TaskRunnable(this, 15, label), 30000);
    }

    public void incrementProgress() {
        // Indeterminate bars have no progress value, so increments are skipped for them.
        if (!progressBar.isIndeterminate())
            progressBar.incrementProgressBy(1);
    }

    public void hideProgressBar() {
        // Clearing the tag removes the label set by startProgress.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setTag(null);
    }

    public void showOfflineStatus() {
        statusText.setText(R.string.status_offline);
        Drawable warning = ViewUtils.getTintedDrawable(this, R.drawable.ic_warning, R.color.icon_tint);
        statusText.setCompoundDrawablesWithIntrinsicBounds(warning, null, null, null);
        statusText.setVisibility(View.VISIBLE);
    }

    public void setStatusText(String text) {
        statusText.setText(text);
        // Removes the warning icon that showOfflineStatus may have set.
        statusText.setCompoundDrawables(null, null, null, null);
        statusText.setVisibility(View.VISIBLE);
    }

    /** Checks the bottom navigation item of the shown screen, when it has one. */
    public void updateNavigation() {
        String title = popScreenTitle(false);
        MenuItem item = title == null ? null : bottomNav.getMenu().findItem(menuIdForTitle(title));
        if (item != null) item.setChecked(true);
    }

    /** Restarts the time since the device last reported a state that needs the user. */
    public void resetModelTimeout() {
        lastActionTime = System.currentTimeMillis();
    }

    public void hideStatusText() {
        statusText.setVisibility(View.GONE);
    }

    public void showConfirmDialog() {
        // The toolbar and navigation are revealed first, so the dialog never appears over the bare
        // launch screen.
        revealMainUi();

        if (confirmDialog == null) {
            Drawable icon = ViewUtils.getTintedDrawable(this, R.drawable.ic_add_device, R.color.icon_tint);
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this, R.style.Theme_Reclaim_Light_Dialog_Alert);

            dialogBuilder.setTitle(R.string.dialog_add_device_title);
            dialogBuilder.setIcon(icon);
            dialogBuilder.setMessage(R.string.dialog_add_device_message);
            // Yes goes to ConfirmClickListener with index 1, and no only closes the dialog.
            dialogBuilder.setPositiveButton(android.R.string.yes, new ConfirmClickListener(1, this));
            dialogBuilder.setNegativeButton(android.R.string.no, null);
            confirmDialog = dialogBuilder.create();
            ViewUtils.styleDialog(confirmDialog);
        }

        // A dialog already on screen is not shown again, and none is shown while the activity is
        // finishing.
        if (confirmDialog.isShowing() || isFinishing()) {
            int logLevel = LogTags.level;
        }
        else
            confirmDialog.show();
    }

    public void showAboutScreen() {
        showFragment(new SamplesFragment(), getString(R.string.title_info));
    }

    public void refreshSystems() {
        // Both are needed below; after onDestroy settingsStore is null and the call does nothing.
        if (settingsStore == null || swipeRefresh == null)
            return;

        String id = settingsStore.getConfigValue(getString(R.string.pref_key_device_id));
        // Without a device id there is nothing to refresh, so the spinner stops and the add-device
        // dialog is offered instead.
        if (id == null || id.isEmpty()) {
            swipeRefresh.setRefreshing(false);
            showConfirmDialog();
            return;
        }

        if (iotManager == null)
            return;
        // A disconnected manager is connected instead of refreshing; the refresh happens later
        // through the states updateConnectionUi handles.
        if (!iotManager.isConnected()) {
            toggleConnection();
            return;
        }
        String screen = null;

        List fragments = getSupportFragmentManager().getFragments();
        Fragment currFragment = null;

        // Find the fragment that is currently shown on screen.
        int i = 0;
        // Picks the first fragment that is added, not hidden, attached to a window and visible. If
        // none matches, screen stays null and the home screen is shown.
        for (; i < fragments.size(); i++) {
            currFragment = (Fragment) fragments.get(i);
            if (currFragment != null && currFragment.isAdded() && !currFragment.isHidden()) {
                View v = currFragment.getView();
                if (v != null && v.getWindowToken() != null && currFragment.getView().getVisibility() == View.VISIBLE) {
                    screen = currFragment.getTag();
                    break;
                }
            }
        }
        if (currFragment != null && screen != null) {
            boolean refreshResult;

            // A Reloadable screen reports whether it started a reload. The launch screen moves on
            // to home, and any other screen stops the spinner.
            if (currFragment instanceof Reloadable)
                refreshResult = ((Reloadable) currFragment).reload();
            else if (screen.equals(getString(R.string.title_launch))) {
                showFragment(new SamplesFragment(), getString(R.string.title_home));
                refreshResult = true;
            }
            else
                refreshResult = false;

            if (refreshResult) {
                if (!swipeRefresh.isRefreshing()) /* If a refresh is already occurring, don't restart it. */
                    swipeRefresh.post(new MainActivityAction(this, 0));
            }
            else
                swipeRefresh.setRefreshing(false);
        }
        else
            showFragment(new SamplesFragment(), getString(R.string.title_home));
    }

    /**
     * Connects the MQTT manager when disconnected, otherwise disconnects it.
     */
    public void toggleConnection() {
        if (iotManager == null) return;

        if (!iotManager.isConnected()) {
            AWSIotMqttManager mgr = iotManager.iotManager;
            if (mgr != null) {
                try {
                    // The manager itself is the connect callback. A thrown exception sets the
                    // state to Disconnected, so the toolbar does not stay in a connecting state.
                    mgr.connect(iotManager.keyStore, iotManager);
                } catch (Exception e) {
                    int logLevel = LogTags.level;
                    iotManager.setConnectionState(ConnectionState.Disconnected);
                }
            }
        } else {
            iotManager.disconnect();
        }
    }

    public void launchQrScanner() {
        // The launcher is null after onDestroy, so a late call does nothing.
        if (qrScanLauncher != null)
            qrScanLauncher.launch(new Intent(this, ScanQRCodeActivity.class));
    }

    public void requestCameraPermission() {
        // Request code 201 is matched in onRequestPermissionsResult. When permission is already
        // granted, the scanner opens directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 201);
        else
            launchQrScanner();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 201:
                // An empty result means the request was cancelled and is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    launchQrScanner();
                else
                    ViewUtils.showMessage(this, R.string.camera_permission_denied, R.drawable.ic_error);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        int logLevel = LogTags.level;
        // Both calls receive firstStart, which is true only on this instance's first onStart.
        android.support.v4.media.session.Helpers.saveDefaultPreference(this, getString(R.string.url_forum_default), getString(R.string.prefs_forum_app_key), firstStart);
        android.support.v4.media.session.Helpers.saveDefaultPreference(this, getString(R.string.url_support_default), getString(R.string.prefs_support_app_key), firstStart);
        firstStart = false;
    }

}
