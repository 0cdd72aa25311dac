/*
 * Shows the systems stored in the local database as pages of a ViewPager2, one VersionInfo per
 * stored MAC, and marks the configured serial MAC as selected. onViewCreated reads the colors,
 * registers the fragment as the connection manager's reading listener and calls updateView.
 * updateView decodes a summary from cached registers and then calls loadSystems to build or refill
 * the pager. reload sends one request through addItem, which tracks it in pendingRequests.
 * onUpdate removes each answered request, advances the host's progress and, once none are pending,
 * records that the registers were read.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.Helpers;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import views.ViewFinder;
import androidx.viewpager2.widget.ViewPager2;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.chart.history.ItemListAdapter;
import app.devicecontrol.ClientListener;
import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.DeviceConstants;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.LogTags;
import app.devicecontrol.ReclaimDbHelper;
import app.modbus.ByteCodec;
import app.modbus.ModbusRequest;
import app.modbus.VersionInfo;
import databinding.SystemListBinding;
import util.ViewUtils;
import widget.PagerItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lists stored systems in a pager and sends requests through the connection manager. Requests
 * awaiting a reply are kept in pendingRequests.
 */
public class SystemListFragment extends Fragment implements Reloadable, View.OnClickListener, ClientListener {
    /**
     * Passed to MainActivity.startProgress as the tag for this fragment's progress.
     */
    public final String TAG = SystemListFragment.class.getCanonicalName();
    public SystemListBinding binding = null;
    public AppCompatActivity host = null;
    /**
     * The send loop in addItem skips requests while this is null, which holds until onViewCreated
     * assigns it.
     */
    public DeviceConnectionManager connectionManager = null;
    public ReclaimDbHelper database = null;
    /**
     * This starts as a copy-on-write list, and addItem replaces it with the result of Helpers.clean.
     */
    public List pendingRequests = new CopyOnWriteArrayList();
    /**
     * The MAC read from the pref_serial_mac config value. loadSystems matches it
     * case-insensitively to mark the selected page.
     */
    public String selectedMac = null;
    /**
     * The text decoded by updateView. loadSystems stores it as the system name when it inserts the
     * selected MAC into an empty table.
     */
    public String selectedSummary = "";
    public int colorActive = -1;
    public int colorInactive = -1;
    public int tintActive = -1;
    public int tintInactive = -1;
    /**
     * Despite their names, these two fields hold colors read in onViewCreated. They become the
     * inactive and active colors of the pager decoration.
     */
    public int pagerMarginStart = -1;
    public int pagerMarginEnd = -1;
    /**
     * The last known number of systems. onResume refreshes only when the database count exceeds
     * it, and the scan button records it just before scanning.
     */
    public int systemCount = 0;
    public Drawable activeIcon = null;
    public Drawable inactiveIcon = null;
    /**
     * Null means the next loadSystems builds a new adapter and resets the decorations and bottom
     * margin, instead of refilling the existing items.
     */
    public ItemListAdapter pagerAdapter = null;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to anything other than an AppCompatActivity.
        this.host = (AppCompatActivity) context;
    }

    /**
     * Binds the layout's five required views. Each lookup first sets missingId, so the exception
     * names the first view that is absent; if removeButton is missing, the message names
     * R.id.removeButton.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_systems, container, false);
        int missingId = R.id.scanButton;
        AppCompatButton scanButton = (AppCompatButton) ViewFinder.findChildViewById(view, R.id.scanButton);
        if (scanButton != null) {
            missingId = R.id.removeButton;
            AppCompatButton removeButton = (AppCompatButton) ViewFinder.findChildViewById(view, R.id.removeButton);
            if (removeButton != null) {
                missingId = R.id.listContainer;
                LinearLayout listContainer = (LinearLayout) ViewFinder.findChildViewById(view, R.id.listContainer);
                if (listContainer != null) {
                    missingId = R.id.emptyText;
                    AppCompatTextView emptyText = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.emptyText);
                    if (emptyText != null) {
                        missingId = R.id.pager;
                        ViewPager2 pager = (ViewPager2) ViewFinder.findChildViewById(view, R.id.pager);
                        if (pager != null) {
                            this.binding = new SystemListBinding((NestedScrollView) view, scanButton, removeButton, listContainer, emptyText, pager);
                            // The list container stays hidden until updateView shows it.
                            listContainer.setVisibility(View.GONE);
                            this.binding.scanButton.setOnClickListener(this);
                            this.binding.removeButton.setOnClickListener(this);
                            return this.binding.root;
                        }
                    }
                }
            }
        }

        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Once binding is null, the other methods see it and skip their UI work.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
        // The shared manager's readings stop coming here with the view.
        if (this.connectionManager != null && this.connectionManager.readingListener == this) {
            this.connectionManager.readingListener = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.host = null;
    }

    /**
     * Before any request is sent, the list is rebuilt if the stored count has grown since
     * systemCount was last set. For example, a scan that raises the count from 1 to 2 makes
     * refreshSystems drop the adapter and re-read the selected MAC.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.host != null) {
            // Falls back to fetching the helper here in case onViewCreated did not set it.
            if (this.database == null) {
                this.database = ReclaimDbHelper.getInstance(this.host);
            }

            int count = this.database.countSystems();
            if (count > this.systemCount) {
                this.systemCount = count;
                this.refreshSystems();
            }

            this.reload();
        }
    }

    /**
     * Runs only for a MainActivity host with a bound view. The colors must be read before the
     * styleButton calls, because styleButton picks its colors from these fields.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.host instanceof MainActivity && this.binding != null) {
            ((MainActivity) this.host).showOfflineStatus();
            this.colorActive = ContextCompat.getColor(this.host, R.color.systems_button_bg_active);
            this.colorInactive = ContextCompat.getColor(this.host, R.color.systems_button_bg_inactive);
            this.tintActive = ContextCompat.getColor(this.host, R.color.systems_button_tint_active);
            this.tintInactive = ContextCompat.getColor(this.host, R.color.systems_button_tint_inactive);
            this.pagerMarginStart = ContextCompat.getColor(this.host, R.color.panel_bg_inactive);
            this.pagerMarginEnd = ContextCompat.getColor(this.host, R.color.panel_bg_active);
            this.styleButton(this.binding.scanButton, R.drawable.ic_add_circle_outline_black_24dp, true);
            this.styleButton(this.binding.removeButton, R.drawable.ic_remove_circle_outline_black_24dp, true);
            int iconColor = ContextCompat.getColor(this.host, R.color.window_bg_active);
            this.activeIcon = ViewUtils.tintedDrawable(this.host, R.drawable.ic_check_circle_black_24dp, iconColor);
            this.inactiveIcon = ViewUtils.tintedDrawable(this.host, R.drawable.ic_circle_black_24dp, iconColor);
            this.binding.pager.setPageTransformer(Helpers.marginTransformer(3));
            this.binding.pager.registerOnPageChangeCallback(new ForwardingCallback(this));
            this.connectionManager = DeviceConnectionManager.getInstance(this.host);
            // From here on, replies from the device reach onUpdate.
            this.connectionManager.readingListener = this;
            this.database = ReclaimDbHelper.getInstance(this.host);
            this.updateView();
        }
    }

    /**
     * Reads every stored system into the pager and updates the scan and remove buttons. The
     * LinkedHashMap keeps the sysid order of the query. A MAC that appears twice keeps its first
     * position but takes the later name.
     */
    public final void loadSystems() {
        if (this.database != null && this.binding != null && this.host != null) {
            SQLiteDatabase db = this.database.getReadableDatabase();
            VersionInfo selectedInfo = null;
            Cursor cursor = db.rawQuery("SELECT sysmac, sysname FROM systems ORDER BY sysid COLLATE NOCASE ASC", null);
            LinkedHashMap<String, String> systems = new LinkedHashMap<>();
            if (cursor.moveToFirst()) {
                int macIndex = cursor.getColumnIndex("sysmac");
                int nameIndex = cursor.getColumnIndex("sysname");

                while (!cursor.isAfterLast()) {
                    String mac = cursor.getString(macIndex);
                    String name = cursor.getString(nameIndex);
                    systems.put(mac, name);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            this.systemCount = systems.size();
            // With no stored systems, the currently selected one is stored.
            if (this.systemCount == 0 && this.selectedMac != null && !this.selectedMac.isEmpty()) {
                systems.put(this.selectedMac, this.selectedSummary);
                this.database.insertSystem(this.selectedMac, this.selectedSummary);
                this.systemCount = 1;
            }

            // With no systems, the adapter is dropped so a later load builds a fresh one, and the
            // remove button is disabled.
            if (this.systemCount == 0) {
                this.pagerAdapter = null;
                this.binding.emptyText.setVisibility(View.VISIBLE);
                this.binding.pager.setVisibility(View.GONE);
                this.styleButton(this.binding.removeButton, R.drawable.ic_remove_circle_outline_black_24dp, false);
            } else {
                ArrayList<VersionInfo> systemInfos = new ArrayList<>();
                for (Map.Entry<String, String> entry : systems.entrySet()) {
                    String mac = entry.getKey();
                    // Rows with a null or empty MAC get no page. They are still counted in
                    // systemCount, taken from the map size above.
                    if (mac == null || mac.isEmpty()) {
                        int level = LogTags.level;
                        continue;
                    }

                    String name = entry.getValue();
                    if (name == null || name.isEmpty()) {
                        name = this.getString(R.string.general_na);
                    }

                    // The model, version, tank model and description each come from their own
                    // query on the MAC. A missing row gives 0, an empty string, 0 and an empty
                    // string.
                    Cursor modelCursor = this.database.getReadableDatabase().rawQuery("SELECT sysmodel FROM systems WHERE sysmac = ?", new String[]{mac});
                    int model;
                    if (modelCursor.moveToFirst()) {
                        model = modelCursor.getInt(0);
                    } else {
                        model = 0;
                    }

                    modelCursor.close();
                    // Any model other than the first known one is shown as model 9.
                    if (DeviceConstants.knownModels[0] != model) {
                        model = 9;
                    }

                    Cursor versionCursor = this.database.getReadableDatabase().rawQuery("SELECT sysver FROM systems WHERE sysmac = ?", new String[]{mac});
                    String version;
                    if (versionCursor.moveToFirst()) {
                        version = versionCursor.getString(0);
                    } else {
                        version = "";
                    }

                    versionCursor.close();
                    Cursor tankCursor = this.database.getReadableDatabase().rawQuery("SELECT systankmodel FROM systems WHERE sysmac = ?", new String[]{mac});
                    int tankModel;
                    if (tankCursor.moveToFirst()) {
                        tankModel = tankCursor.getInt(0);
                    } else {
                        tankModel = 0;
                    }

                    tankCursor.close();
                    // The tank model is kept only for models listed as tank capable.
                    int[] tankCapableModels = DeviceConstants.tankCapableModels;
                    int index = 0;

                    boolean tankCapable;
                    while (true) {
                        if (index >= 14) {
                            tankCapable = false;
                            break;
                        }

                        if (model == tankCapableModels[index]) {
                            tankCapable = true;
                            break;
                        }

                        ++index;
                    }

                    if (!tankCapable) {
                        tankModel = 0;
                    }

                    VersionInfo systemInfo = new VersionInfo(model, version, mac, name, tankModel);
                    Cursor descriptionCursor = this.database.getReadableDatabase().rawQuery("SELECT sysdesc FROM systems WHERE sysmac = ?", new String[]{mac});
                    String description;
                    if (descriptionCursor.moveToFirst()) {
                        description = descriptionCursor.getString(0);
                    } else {
                        description = "";
                    }

                    descriptionCursor.close();
                    if (description != null && !description.isEmpty()) {
                        systemInfo.note = description;
                    }

                    // Every matching row is marked checked. If several rows match, the last one
                    // decides selectedIndex.
                    if (mac.equalsIgnoreCase(this.selectedMac)) {
                        systemInfo.checked = true;
                        selectedInfo = systemInfo;
                    }

                    systemInfos.add(systemInfo);
                }

                int selectedIndex;
                if (selectedInfo != null) {
                    selectedIndex = systemInfos.indexOf(selectedInfo);
                } else {
                    int level = LogTags.level;
                    selectedIndex = -1;
                }

                if (this.pagerAdapter == null) {
                    ItemListAdapter adapter = new ItemListAdapter(this.host, systemInfos);
                    this.pagerAdapter = adapter;
                    adapter.host = this;
                    this.binding.pager.setAdapter(adapter);
                    int bottomMargin = (int) this.getResources().getDimension(R.dimen.view_margin_size);

                    // Old decorations are removed so a rebuilt adapter never stacks a second
                    // decoration.
                    while (this.binding.pager.getItemDecorationCount() > 0) {
                        this.binding.pager.removeItemDecorationAt(0);
                    }

                    // One system keeps the view_margin_size bottom margin and gets no decoration.
                    // Two or more systems get the decoration and a bottom margin of 0.
                    if (this.systemCount > 1) {
                        PagerItemDecoration decoration = new PagerItemDecoration();
                        decoration.inactiveColor = this.pagerMarginStart;
                        decoration.activeColor = this.pagerMarginEnd;
                        this.binding.pager.addItemDecoration(decoration);
                        bottomMargin = 0;
                    }

                    float marginDp = bottomMargin;
                    // getDimension has already scaled the margin to pixels.
                    int marginPx = (int) marginDp;
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(this.binding.pager.getLayoutParams());
                    layoutParams.setMargins(0, 0, 0, marginPx);
                    this.binding.pager.setLayoutParams(layoutParams);
                    this.binding.emptyText.setVisibility(View.GONE);
                    this.binding.pager.setVisibility(View.VISIBLE);
                } else {
                    // The existing items are replaced only when at least one page was built. If
                    // every row had an empty MAC, the previous pages stay and are only
                    // re-notified.
                    if (!systemInfos.isEmpty()) {
                        List items = this.pagerAdapter.items;
                        items.clear();
                        items.addAll(systemInfos);
                    }

                    this.pagerAdapter.notifyDataSetChanged();
                }

                // When nothing matches selectedMac, the pager stays on its current page.
                if (selectedIndex != -1) {
                    this.binding.pager.setCurrentItem(selectedIndex, false);
                }
            }
        }

        // This recount runs even when the block above was skipped because host was null. With 5
        // stored systems the scan button is disabled; with 4 it is enabled.
        if (this.database != null && this.binding != null) {
            this.systemCount = this.database.countSystems();
            this.styleButton(this.binding.scanButton, R.drawable.ic_add_circle_outline_black_24dp, this.systemCount < 5);
        }
    }

    /**
     * Sends the single request when connected. It returns true only when that request was both
     * added to pendingRequests and sent, so sentCount is never above 1.
     */
    public final boolean addItem(ModbusRequest request) {
        ArrayList requests = new ArrayList();
        requests.add(request);
        this.pendingRequests = Helpers.clean(this.pendingRequests);
        boolean connected = Helpers.isConnected(this.connectionManager);
        int sentCount = 0;
        if (connected) {
            // A write request is not sent when VersionInfo.isModelMatch fails. A MainActivity host
            // shows its about screen instead.
            if (ModbusRequest.hasWriteRequest(requests) && !VersionInfo.isModelMatch(this.host, this.database)) {
                if (this.host instanceof MainActivity) {
                    ((MainActivity) this.host).showAboutScreen();
                }
            } else {
                for (int i = 0; i < requests.size(); ++i) {
                    ModbusRequest pending = (ModbusRequest) requests.get(i);
                    if (this.connectionManager != null) {
                        // Tracked before the send, as the device's reply can arrive first.
                        boolean added = this.pendingRequests.add(pending);
                        boolean sent = this.connectionManager.sendCommand(pending.toString());
                        if (sent) {
                            if (added) {
                                ++sentCount;
                            }
                        }
                        else this.pendingRequests.remove(pending);
                    }
                }

                // Progress starts only when the host is MainActivity and its progress bar is not
                // already visible. The total is the number of pending requests.
                if (sentCount > 0 && (!(this.host instanceof MainActivity) || ((MainActivity) this.host).progressBar.getVisibility() != View.VISIBLE) && this.host instanceof MainActivity) {
                    MainActivity activity = (MainActivity) this.host;
                    int pendingCount = this.pendingRequests.size();
                    activity.startProgress(this.TAG, pendingCount);
                }
            }
        } else {
            // When not connected, nothing is sent and false is returned. The view is refreshed if
            // any systems are stored.
            ReclaimDbHelper db;
            if (this.host != null && (db = this.database) != null) {
                int count = db.countSystems();
                this.systemCount = count;
                if (count > 0) {
                    this.updateView();
                }
            }
        }

        boolean single = false;
        if (sentCount == 1) {
            single = true;
        }

        return single;
    }

    /**
     * Requires database to be set; onResume, its caller, ensures this. Dropping the adapter makes
     * the next loadSystems build a new one with fresh decorations and margins.
     */
    public final void refreshSystems() {
        this.pagerAdapter = null;
        this.selectedMac = this.database.getConfigValue(this.getString(R.string.pref_serial_mac));
        // The value from Helpers.deviceCode, not the raw MAC, is passed to the history sync's
        // flagIfDifferent.
        String mac = Helpers.deviceCode(this.host, this.selectedMac);
        HistorySyncManager historySync = HistorySyncManager.getInstance(this.host);
        if (historySync.flagIfDifferent(mac)) {
            int level = LogTags.level;
        }

        // Clears the registers-read flag, which onUpdate sets to true once every pending request
        // is answered.
        Helpers.clearRegistersRead(this.host, this.database);
    }

    /**
     * Runs only for a MainActivity host with a database and a bound view. Registers 65488 to 65495
     * are read from the database and decoded by ByteCodec.decodeText.
     */
    public final void updateView() {
        if (this.host instanceof MainActivity && this.database != null && this.binding != null) {
            ArrayList registers = new ArrayList();

            // Eight consecutive registers starting at 65488.
            for (int i = 0; i < 8; ++i) {
                registers.add(65488 + i);
            }

            int[] registerArray = Helpers.toIntArray(registers);
            ((MainActivity) this.host).hideStatusText();
            this.binding.listContainer.setVisibility(View.VISIBLE);
            SparseIntArray values = this.database.getRegisterMap(registerArray);
            String summary;
            if (values != null && values.size() > 0 && this.binding != null) {
                summary = ByteCodec.decodeText(values);
                // A register map that decodes to empty text is shown as the general_na string. An
                // absent or empty map leaves the summary as an empty string.
                if (summary.isEmpty()) {
                    summary = this.host.getString(R.string.general_na);
                }

                // The decoded summary is handed to TaskRunnable with kind 3 on the main looper,
                // 200 ms later.
                Handler handler = new Handler(Looper.getMainLooper());
                TaskRunnable task = new TaskRunnable(this, 3, summary);
                handler.postDelayed(task, 200L);
            } else {
                summary = "";
            }

            // selectedMac and selectedSummary must be set before loadSystems, which reads both to
            // mark the selected page and to seed an empty table.
            this.selectedMac = this.database.getConfigValue(this.getString(R.string.pref_serial_mac));
            this.selectedSummary = summary;
            this.loadSystems();
        }
    }

    /**
     * Colors come from fields set in onViewCreated and keep -1 before onViewCreated runs. An iconRes of 0 leaves the
     * current icon untouched.
     */
    public final void styleButton(AppCompatButton button, int iconRes, boolean enabled) {
        // Does nothing while the fragment is detached. The background is always replaced with the
        // tinted rounded_button, and setEnabled runs last.
        if (this.host != null) {
            int tint;
            int color;
            if (enabled) {
                tint = this.tintActive;
                color = this.colorActive;
            } else {
                tint = this.tintInactive;
                color = this.colorInactive;
            }

            ViewUtils.setTintedBackground(button, R.drawable.rounded_button, color);
            if (iconRes != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.tintedDrawable(this.host, iconRes, tint), null, null, null);
            }

            button.setEnabled(enabled);
        }
    }

    /**
     * Sends a default ModbusRequest. onResume calls this on every resume while a host is attached.
     */
    @Override
    public final boolean reload() {
        return this.addItem(new ModbusRequest());
    }

    /**
     * Only the first pending request equal to the reply is removed, so duplicates are answered one
     * at a time. Progress advances on every reply, matched or not.
     */
    @Override
    public final void onUpdate(ModbusRequest request) {
        for (int i = 0; i < this.pendingRequests.size(); ++i) {
            if (((ModbusRequest) this.pendingRequests.get(i)).equals(request)) {
                this.pendingRequests.remove(i);
                break;
            }
        }

        if (request.register == 1) {
            System.currentTimeMillis();
        }

        boolean empty = this.pendingRequests.isEmpty();
        if (this.host instanceof MainActivity) {
            ((MainActivity) this.host).incrementProgress();
            // When the list empties, the registers-read flag is saved as true and DelayedAction
            // with kind 1 runs on the main thread.
            if (empty) {
                Helpers.saveRegistersRead(this.host, "true");
                Helpers.runOnMainThread(new DelayedAction(this, 1));
            }
        }
    }

    /**
     * Clicks are ignored once the view is destroyed.
     */
    @Override
    public final void onClick(View view) {
        if (this.binding != null) {
            if (view == this.binding.scanButton) {
                if (this.host instanceof MainActivity) {
                    // The count is saved before scanning so that onResume can tell a system was
                    // added, by comparing the counts.
                    this.systemCount = this.database.countSystems();
                    this.database.saveConfig(this.getString(R.string.pref_scan_systems), "true");
                    ((MainActivity) this.host).requestCameraPermission();
                }
            } else if (view == this.binding.removeButton) {
                int currentItem;
                String mac;
                if (this.pagerAdapter != null) {
                    currentItem = this.binding.pager.getCurrentItem();
                    VersionInfo systemInfo;
                    // The pager index is checked against the adapter's items, so a stale index
                    // yields no system and no dialog.
                    if (currentItem >= 0 && currentItem < this.pagerAdapter.items.size()) {
                        systemInfo = (VersionInfo) this.pagerAdapter.items.get(currentItem);
                    } else {
                        systemInfo = null;
                    }

                    if (systemInfo != null) {
                        // The value taken from the item's name field is what Helpers.isMac checks
                        // and what the sysmac query below uses.
                        mac = systemInfo.name;
                    } else {
                        mac = null;
                        currentItem = -1;
                    }
                } else {
                    mac = null;
                    currentItem = -1;
                }

                // The dialog appears only when a system is on screen and Helpers.isMac(mac) returns true.
                if (mac != null && currentItem != -1 && Helpers.isMac(mac)) {
                    String name = "";
                    Cursor cursor = this.database.getReadableDatabase().rawQuery("SELECT sysname FROM systems WHERE sysmac = ?", new String[]{mac});
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }

                    cursor.close();
                    String message;
                    if (name != null && !name.isEmpty()) {
                        // The message shows a 1-based position, so the first page appears as
                        // system 1.
                        message = this.getString(R.string.confirm_delete_system, currentItem + 1, name);
                    } else {
                        message = this.getString(R.string.confirm_delete_system_default, currentItem + 1);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this.host, R.style.Theme_Reclaim_Light_Dialog_Alert);
                    builder.setTitle(R.string.remove_system_title);
                    builder.setMessage(message);
                    // OK passes the MAC and stored name to DialogClickListener with kind 0. Cancel
                    // only closes the dialog.
                    builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, mac, name, 0));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.setIcon(this.activeIcon);
                    Dialog dialog = builder.create();
                    ViewUtils.styleDialog(dialog);
                    dialog.show();
                }
            }
        }
    }
}
