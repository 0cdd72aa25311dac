/*
 * Shows the connected device's stored settings in a form, sends read and write requests to the
 * device, and refreshes the form when replies arrive. onCreateView looks up every view and builds
 * the ControlPanel binding. onViewCreated then prepares mode and status names, icons, the
 * connection manager and preferences, binds stored values through refreshIfEnabled and
 * bindSettings, and asks for a full read through reload. Every request goes through addEvents,
 * which records it in pendingRequests before sending it; onUpdate removes each answered request
 * and, once the list is empty, marks registers as read and posts a SettingsRefreshTask. User edits
 * from switches, pickers and the set-time button write registers and then call scheduleRefresh,
 * which re-posts refreshTask after 1.5 seconds.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.meltavex.au.EsptouchActivity;
import com.meltavex.au.MainActivity;
import com.meltavex.au.R;
import com.meltavex.au.WifiManagerActivity;

import app.chart.history.SegmentedButtonAdapter;
import androidx.appcompat.app.AlertDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.zxing.common.BitMatrix;
import androidx.core.content.ContextCompat;
import databinding.ControlPanel;
import app.devicecontrol.ClientListener;
import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.DeviceConstants;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.LogTags;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.dialog.ImageDialogFragment;
import app.ui.dialog.NumberPickerDialogFragment;
import app.ui.dialog.TextInputDialogFragment;
import app.modbus.ByteCodec;
import app.modbus.ModbusRequest;
import app.modbus.VersionInfo;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import util.ViewUtils;
import views.ViewFinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screen showing the current settings of the connected device
 */
public class DeviceSettingsFragment extends Fragment implements Reloadable, View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, ClientListener {

    /**
     * Requests sent to the device are tracked in pendingRequests until onUpdate reports them. bindSettings
     * fills the form from the stored register values.
     */
    public final String TAG = DeviceSettingsFragment.class.getCanonicalName();

    /**
     * Values read from registers 65487 and 65289 in bindSettings. The default 65535 matches the
     * fallback bindSettings uses when a register is absent, and it selects position 0 on the
     * matching segmented toggle.
     */
    public int emptyValue = 65535, invalidValue = 65535;
    /**
     * modeIndex indexes modeNames and timeoutSeconds holds the delay shown in delayText. Both stay
     * -1 until bindSettings has bound stored values, and timeoutSeconds also seeds the delay input
     * dialog.
     */
    public int modeIndex = -1, timeoutSeconds = -1;
    /**
     * Cached QR image. Setting it to null forces generateQrCode to rebuild it on its next call;
     * onResume does this after a scan, and generateQrCode does it itself when the key changes.
     */
    public Bitmap qrBitmap = null;
    public Drawable iconDrawable = null;
    /**
     * Posts to the main looper; refreshTask is scheduled on it by scheduleRefresh and removed from
     * it by scheduleRefresh and onDestroyView.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null before onCreateView and again after onDestroyView. Methods that touch views check it
     * first, so callbacks arriving without a view skip their view updates.
     */
    public ControlPanel binding = null;
    /**
     * Set in onAttach and cleared in onDetach. Casts to MainActivity are guarded by instanceof,
     * which is also false for null.
     */
    public AppCompatActivity activity = null;
    /**
     * Fetched in onViewCreated. Because this fragment registers as its readingListener, replies
     * come back through onUpdate.
     */
    public DeviceConnectionManager connectionManager = null;
    /**
     * Source of config values and stored register values. It is null until onViewCreated runs with
     * a MainActivity host and a binding.
     */
    public ReclaimDbHelper preferences = null;
    /**
     * SettingsListener instances are told apart only by their second argument: 4 for the mode
     * picker, 1 and 2 for the two segmented toggles, and 3 for the status picker.
     */
    public final SettingsListener modePickerListener = new SettingsListener(this, 4);
    /**
     * Posted by scheduleRefresh with argument 0; onUpdate creates its own SettingsRefreshTask with
     * argument 1 instead of reusing this one.
     */
    public final SettingsRefreshTask refreshTask = new SettingsRefreshTask(this, 0);

    /**
     * touched is set by onTouch and reset by onCheckedChanged, so only switch changes the user
     * started are written to the device. The setChecked calls in bindSettings normally run with
     * touched false and are ignored. awaitingResult is set by the scan button and consumed in
     * onResume.
     */
    public boolean touched = false, awaitingResult = false;
    /**
     * A copy-on-write list, so onUpdate's indexed loop and the adds and removes in addEvents
     * cannot throw ConcurrentModificationException if they overlap.
     */
    public List<ModbusRequest> pendingRequests = new CopyOnWriteArrayList<>();

    public final SettingsListener emptyValueListener = new SettingsListener(this, 1);
    public final SettingsListener invalidValueListener = new SettingsListener(this, 2);
    /**
     * Date and time that the set-time button writes. It is created in onViewCreated if missing,
     * copied from the device clock in bindSettings, or replaced with the current time when the
     * device clock is not valid.
     */
    public Calendar calendar = null;
    public final SettingsListener statusPickerListener = new SettingsListener(this, 3);

    /**
     * deviceKey is read from config under inverter_key. qrText is the QR payload after
     * generateQrCode has split it into spaced groups for display.
     */
    public String deviceKey = null, qrText = null;
    /**
     * Built in onViewCreated with 9 and 14 entries; entry i names DeviceConstants.modeCodes[i] or
     * statusCodes[i].
     */
    public String[] modeNames = null, statusNames = null;
    /**
     * Updated by onUpdate only for replies whose register is 1.
     */
    public long lastEventTime = 0l;
    /**
     * qrSize is the square side of the QR image in pixels and qrColor the colour of its dark
     * modules; both are set in onViewCreated. refreshCountdown is reset to 5 each time
     * scheduleRefresh runs.
     */
    public int qrSize = -1, qrColor = -1, refreshCountdown = 0;

    // Keep a reference to the host activity
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an AppCompatActivity host; any other Context throws ClassCastException
        // here.
        activity = (AppCompatActivity) context;
    }

    // Create the view for this fragment, using the xml layout file
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.settings, container, false);

        // Look up every view of the layout; stop at the first one that is missing
        int missingId;
        // Each step records its ID before the lookup, so a break leaves missingId naming the first
        // view not found, and the exception after the block reports it. For example, if
        // table_button is found but esptouch_button is not, the message names esptouch_button.
        lookup: {
            missingId = R.id.table_button;
            AppCompatButton tableButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.table_button);
            if (tableButton == null) { break lookup; }
            missingId = R.id.esptouch_button;
            AppCompatButton esptouchButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.esptouch_button);
            if (esptouchButton == null) { break lookup; }
            missingId = R.id.scan_button;
            AppCompatButton scanButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.scan_button);
            if (scanButton == null) { break lookup; }
            missingId = R.id.qr_button;
            AppCompatButton qrButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.qr_button);
            if (qrButton == null) { break lookup; }
            missingId = R.id.set_time_button;
            AppCompatButton setTimeButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.set_time_button);
            if (setTimeButton == null) { break lookup; }
            missingId = R.id.list_page_button;
            AppCompatButton listPageButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.list_page_button);
            if (listPageButton == null) { break lookup; }
            missingId = R.id.wifi_button;
            AppCompatButton wifiButton = (AppCompatButton) ViewFinder.findChildViewById(rootView, R.id.wifi_button);
            if (wifiButton == null) { break lookup; }
            missingId = R.id.priority_layout;
            LinearLayoutCompat priorityLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.priority_layout);
            if (priorityLayout == null) { break lookup; }
            missingId = R.id.mode_options_layout;
            LinearLayoutCompat modeOptionsLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.mode_options_layout);
            if (modeOptionsLayout == null) { break lookup; }
            missingId = R.id.settings_layout;
            LinearLayoutCompat settingsLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.settings_layout);
            if (settingsLayout == null) { break lookup; }
            missingId = R.id.advanced_layout;
            LinearLayoutCompat advancedLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.advanced_layout);
            if (advancedLayout == null) { break lookup; }
            missingId = R.id.device_layout;
            LinearLayoutCompat deviceLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.device_layout);
            if (deviceLayout == null) { break lookup; }
            missingId = R.id.advanced_extra_layout;
            LinearLayoutCompat advancedExtraLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.advanced_extra_layout);
            if (advancedExtraLayout == null) { break lookup; }
            missingId = R.id.spare_layout;
            LinearLayoutCompat spareLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.spare_layout);
            if (spareLayout == null) { break lookup; }
            missingId = R.id.reserved_layout;
            LinearLayoutCompat reservedLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.reserved_layout);
            if (reservedLayout == null) { break lookup; }
            missingId = R.id.clock_layout;
            LinearLayoutCompat clockLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.clock_layout);
            if (clockLayout == null) { break lookup; }
            missingId = R.id.basic_layout;
            LinearLayoutCompat basicLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.basic_layout);
            if (basicLayout == null) { break lookup; }
            missingId = R.id.basic_delay_layout;
            LinearLayoutCompat basicDelayLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.basic_delay_layout);
            if (basicDelayLayout == null) { break lookup; }
            missingId = R.id.basic_mode_layout;
            LinearLayoutCompat basicModeLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.basic_mode_layout);
            if (basicModeLayout == null) { break lookup; }
            missingId = R.id.extra_layout;
            LinearLayoutCompat extraLayout = (LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.extra_layout);
            if (extraLayout == null) { break lookup; }
            missingId = R.id.extra_layout_2;
            // extra_layout_2 must exist in the layout, but it is only checked and is not passed to
            // ControlPanel.
            if ((LinearLayoutCompat) ViewFinder.findChildViewById(rootView, R.id.extra_layout_2) == null) { break lookup; }
            missingId = R.id.priority_list;
            RecyclerView priorityList = (RecyclerView) ViewFinder.findChildViewById(rootView, R.id.priority_list);
            if (priorityList == null) { break lookup; }
            missingId = R.id.primary_segments;
            SegmentedButtonGroup primarySegments = (SegmentedButtonGroup) ViewFinder.findChildViewById(rootView, R.id.primary_segments);
            if (primarySegments == null) { break lookup; }
            missingId = R.id.secondary_segments;
            SegmentedButtonGroup secondarySegments = (SegmentedButtonGroup) ViewFinder.findChildViewById(rootView, R.id.secondary_segments);
            if (secondarySegments == null) { break lookup; }
            missingId = R.id.backflow_switch;
            SwitchCompat backflowSwitch = (SwitchCompat) ViewFinder.findChildViewById(rootView, R.id.backflow_switch);
            if (backflowSwitch == null) { break lookup; }
            missingId = R.id.advanced_switch;
            SwitchCompat advancedSwitch = (SwitchCompat) ViewFinder.findChildViewById(rootView, R.id.advanced_switch);
            if (advancedSwitch == null) { break lookup; }
            missingId = R.id.duration_label;
            AppCompatTextView durationLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.duration_label);
            if (durationLabel == null) { break lookup; }
            missingId = R.id.delay_label;
            AppCompatTextView delayLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.delay_label);
            if (delayLabel == null) { break lookup; }
            missingId = R.id.start_label;
            AppCompatTextView startLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.start_label);
            if (startLabel == null) { break lookup; }
            missingId = R.id.date_time_text;
            AppCompatTextView dateTimeText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.date_time_text);
            if (dateTimeText == null) { break lookup; }
            missingId = R.id.clock_label;
            AppCompatTextView clockLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.clock_label);
            if (clockLabel == null) { break lookup; }
            missingId = R.id.mode_text;
            AppCompatTextView modeText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.mode_text);
            if (modeText == null) { break lookup; }
            missingId = R.id.identify_label;
            AppCompatTextView identifyLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.identify_label);
            if (identifyLabel == null) { break lookup; }
            missingId = R.id.delay_text;
            AppCompatTextView delayText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.delay_text);
            if (delayText == null) { break lookup; }
            missingId = R.id.name_label;
            AppCompatTextView nameLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.name_label);
            if (nameLabel == null) { break lookup; }
            missingId = R.id.status_label;
            AppCompatTextView statusLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.status_label);
            if (statusLabel == null) { break lookup; }
            missingId = R.id.status_text;
            AppCompatTextView statusText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.status_text);
            if (statusText == null) { break lookup; }
            missingId = R.id.date_text;
            AppCompatTextView dateText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.date_text);
            if (dateText == null) { break lookup; }
            missingId = R.id.time_text;
            AppCompatTextView timeText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.time_text);
            if (timeText == null) { break lookup; }
            missingId = R.id.format_label;
            AppCompatTextView formatLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.format_label);
            if (formatLabel == null) { break lookup; }
            missingId = R.id.signal_label;
            AppCompatTextView signalLabel = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.signal_label);
            if (signalLabel == null) { break lookup; }

            // The layout's root must be a NestedScrollView, or this cast fails. The argument order
            // must match the ControlPanel constructor exactly.
            binding = new ControlPanel((NestedScrollView) rootView, tableButton, esptouchButton, scanButton, qrButton,
                    setTimeButton, listPageButton, wifiButton, priorityLayout, modeOptionsLayout, settingsLayout,
                    advancedLayout, deviceLayout, advancedExtraLayout, spareLayout, reservedLayout, clockLayout,
                    basicLayout, basicDelayLayout, basicModeLayout, extraLayout, priorityList, primarySegments,
                    secondarySegments, backflowSwitch, advancedSwitch, durationLabel, delayLabel, startLabel,
                    dateTimeText, clockLabel, modeText, identifyLabel, delayText, nameLabel, statusLabel,
                    statusText, dateText, timeText, formatLabel, signalLabel);

            // Event handlers
            advancedExtraLayout.setVisibility(View.GONE);
            // These sections start hidden. bindSettings shows the settings, clock and device
            // sections once stored values exist and sets advancedExtraLayout from the advanced
            // flag; spareLayout is left hidden.
            binding.spareLayout.setVisibility(View.GONE);
            binding.settingsLayout.setVisibility(View.GONE);
            binding.deviceLayout.setVisibility(View.GONE);

            // onClick tells these views apart by comparing the clicked view with the binding
            // fields.
            binding.scanButton.setOnClickListener(this);
            binding.qrButton.setOnClickListener(this);
            binding.wifiButton.setOnClickListener(this);
            binding.esptouchButton.setOnClickListener(this);
            binding.listPageButton.setOnClickListener(this);
            binding.tableButton.setOnClickListener(this);

            // Toggle position changes go to SettingsListener instances rather than to this
            // fragment.
            binding.primarySegments.setOnPositionChangedListener(emptyValueListener);
            binding.secondarySegments.setOnPositionChangedListener(invalidValueListener);

            // Each switch needs both listeners: onTouch marks the change as the user's, and
            // onCheckedChanged writes only when that mark is set.
            binding.advancedSwitch.setOnTouchListener(this);
            binding.advancedSwitch.setOnCheckedChangeListener(this);
            // statusText is not wired here; bindSettings adds or removes its click listener
            // depending on emptyValue.
            binding.dateText.setOnClickListener(this);
            binding.timeText.setOnClickListener(this);
            binding.setTimeButton.setOnClickListener(this);
            binding.modeText.setOnClickListener(this);
            binding.delayText.setOnClickListener(this);

            binding.backflowSwitch.setOnTouchListener(this);
            binding.backflowSwitch.setOnCheckedChangeListener(this);
            return binding.root;
        }
        // Runs only when the labelled block was left by a break, so missingId names a real view
        // ID.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After this, view-touching methods see null and skip their updates.
        binding = null;
        // hasCallbacks exists only from API 29, so older versions remove the task unconditionally;
        // removing a task that is not queued has no effect.
        if ( (Build.VERSION.SDK_INT >= 29) ? mainHandler.hasCallbacks(refreshTask) : true ) { mainHandler.removeCallbacks(refreshTask); int level = LogTags.level; }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // From here on, every instanceof MainActivity check fails, so onClick, bindSettings and
        // onUpdate skip their activity work.
        activity = null;
    }

    @Override
    public final void onResume() {
        // awaitingResult is true only after the scan button was pressed, so the key is re-read
        // only when returning from that flow.
        super.onResume();

        // If we launched an external app to wait for a result to come back to us, which has now happened
        if (awaitingResult) {
            // Flag we're done waiting
            awaitingResult = false;

            // Re-read the device key, which is used to create the QR code
            deviceKey = preferences.getConfigValue(getString(R.string.inverter_key));

            // Force new QR code
            qrBitmap = null;

            // Stored register state is handed to Helpers.clearRegistersRead before the form is
            // rebound from stored values.
            android.support.v4.media.session.Helpers.clearRegistersRead(activity, preferences);

            // Refresh the app settings if the preference is set
            refreshIfEnabled();
        }
    }

    // Interface implementations
    // Basic fragment setup
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a MainActivity host or a binding, nothing is set up, and connectionManager and
        // preferences stay null.
        if ( (activity instanceof MainActivity) && (binding != null) ) {
            ((MainActivity) activity).hideStatusText();

            // All seven buttons share the same background and tint.
            int tintColor = ContextCompat.getColor(activity, R.color.settings_button_tint);
            ViewUtils.tintBackground(binding.scanButton, R.drawable.button, tintColor);
            ViewUtils.tintBackground(binding.qrButton, R.drawable.button, tintColor);
            ViewUtils.tintBackground(binding.wifiButton, R.drawable.button, tintColor);
            ViewUtils.tintBackground(binding.esptouchButton, R.drawable.button, tintColor);
            ViewUtils.tintBackground(binding.tableButton, R.drawable.button, tintColor);
            ViewUtils.tintBackground(binding.listPageButton, R.drawable.button, tintColor);
            ViewUtils.tintBackground(binding.setTimeButton, R.drawable.button, tintColor);

            // The QR side is 90% of the shorter screen side. Multiplying before dividing keeps
            // precision: on a 1080 by 2340 screen, 1080 * 90 / 100 gives 972, whereas dividing
            // first would give 10 * 90 = 900.
            qrColor = ContextCompat.getColor(activity, R.color.settings_text_tint);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            qrSize = Math.min(metrics.heightPixels, metrics.widthPixels);
            qrSize = (qrSize * 90) / 100;

            // Set the drawable icons
            Drawable drawable = ViewUtils.getTintedDrawable(activity, R.drawable.signal, R.color.text_default);
            // Each label gets a tinted icon at its start; the other three positions are null.
            binding.signalLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.label, R.color.text_default);
            binding.nameLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.clock, R.color.text_default);
            binding.clockLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.format, R.color.text_default);
            binding.formatLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.identify, R.color.text_default);
            binding.identifyLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.clock_start, R.color.text_default);
            binding.startLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.status, R.color.text_default);
            binding.statusLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.delay, R.color.text_default);
            binding.delayLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            drawable = ViewUtils.getTintedDrawable(activity, R.drawable.duration, R.color.text_default);
            binding.durationLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // Prepared here as a tinted signalb icon; it is stored only in the field.
            iconDrawable = ViewUtils.getTintedDrawable(activity, R.drawable.signalb, R.color.text_default);

            // Create an array mapping working mode index to names
            modeNames = new String[9];
            // Reads modeCodes[0] through modeCodes[8], so DeviceConstants.modeCodes must have at
            // least 9 entries.
            for (int i = 0; i < modeNames.length; i++) {
                int mode = DeviceConstants.modeCodes[i];
                modeNames[i] = ByteCodec.modeName(activity, mode);
            }

            // Create an array mapping status index to names
            statusNames = new String[14];
            // Likewise, statusCodes must have at least 14 entries.
            for (int i = 0; i < statusNames.length; i++) {
                statusNames[i] = ByteCodec.statusName(activity, DeviceConstants.statusCodes[i]);
            }

            // Put an 8dp gap between the two layouts
            LinearLayout.LayoutParams expanderParams = (LinearLayout.LayoutParams) binding.basicModeLayout.getLayoutParams();
            LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) binding.modeOptionsLayout.getLayoutParams();
            // Converts 8dp to pixels using densityDpi / 160. At 480 dpi this is 3.0 * 8 = 24 px.
            // The chained assignment gives both margins the same value.
            innerParams.topMargin = expanderParams.bottomMargin = (int) (activity.getResources().getDisplayMetrics().densityDpi / 160.0F * 8.0F);
            // The params are set back on each view so the new margins take effect.
            binding.basicModeLayout.setLayoutParams(expanderParams);
            binding.modeOptionsLayout.setLayoutParams(innerParams);

            // Create a persistent component to contact the device
            connectionManager = DeviceConnectionManager.getInstance(activity);
            // The manager holds a single listener, so this replaces any listener set before.
            connectionManager.readingListener = this;

            // preferences must be set before loadQrCode and refreshIfEnabled run below, since both
            // read config through it.
            preferences = ReclaimDbHelper.getInstance(activity);

            // Get the device key; this is done even if the QR code is toggled off to populate the varible
            deviceKey = preferences.getConfigValue(getString(R.string.inverter_key));

            // If we haven't got the Calendar object yet, create it
            if (calendar == null) { calendar = Calendar.getInstance(); }

            // Show the QR button if a key is stored
            loadQrCode();

            // Bind the stored settings values, if enabled in app settings
            refreshIfEnabled();

            // Request a full read of the device data
            reload();
        }
    }

    // Show the QR button when a device key is stored
    public final void loadQrCode () {
        // Does nothing until onViewCreated has set preferences and onCreateView has set binding.
        if ( (preferences != null) && (binding != null) ) {
            String storedKey = preferences.getConfigValue(getString(R.string.inverter_key));
            // A missing or empty key hides the QR button.
            if ( (storedKey != null) && (!storedKey.isEmpty()) ) {
                // Show the QR button
                binding.qrButton.setVisibility(View.VISIBLE);

                // Run asynchronously, to reduce lag on load
                AsyncTask.execute(new TitleUpdater(this, storedKey, 0));
            }
            else { binding.qrButton.setVisibility(View.GONE); }
        }
    }

    // Generate a QR code for the given device key, if it's not already generated
    public final boolean generateQrCode (String key) {
        // Get the device key if not already done/changed
        if ( (key != null) && (!key.equals(deviceKey)) ) { deviceKey = key; qrBitmap = null; }

        // If the QR code hasn't been generated yet
        if (qrBitmap == null) {
            // If we have got a device key and an activity to get resources from
            if ( (deviceKey != null) && (activity != null) ) {
                // Helpers.deviceCode builds the QR payload from the key. A null or empty result
                // leaves qrBitmap null, and the method returns false.
                qrText = android.support.v4.media.session.Helpers.deviceCode(activity, deviceKey);

                // If a proper QR code string was generated
                if ( (qrText != null) && (!qrText.isEmpty()) ) {
                    Bitmap bitmap = null;
                    try {
                        // The QR is encoded as UTF-8 with error correction level Q into a square
                        // of qrSize pixels.
                        HashMap<EncodeHintType, Object> hints = new HashMap<>();
                        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
                        BitMatrix matrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
                        int width = matrix.getWidth();
                        int height = matrix.getHeight();
                        // Pixels are stored row by row at index y * width + x. Dark modules use
                        // qrColor and light ones use -1, which is opaque white (0xFFFFFFFF).
                        int[] pixels = new int[width * height];
                        for (int x = 0; x < width; x++) {
                            for (int y = 0; y < height; y++) {
                                pixels[y * width + x] = matrix.get(x, y) ? qrColor : -1;
                            }
                        }
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    } catch (Exception exception) {
                        int level = LogTags.level;
                    }
                    // qrText is still regrouped below even when encoding failed.
                    qrBitmap = bitmap;

                    // Add spaces to the string at 3 character intervals
                    StringBuilder stringBuilder = new StringBuilder();
                    String spacer = "";
                    int n = 3; // 3 characters between spaces
                    // Splits into groups of three separated by two spaces, with no leading spacer;
                    // for example "ABCDEFGH" becomes "ABC  DEF  GH".
                    for (int i = 0, len = qrText.length(); i < len; i += n) {
                        stringBuilder.append(spacer);
                        stringBuilder.append(qrText.substring(i, Math.min(i + n, len)));
                        spacer = "  ";
                    }
                    qrText = stringBuilder.toString();
                }
            }
        }

        // True both when a cached image was reused and when a new one was built.
        return (qrBitmap != null);
    }

    // Queue a single request; true if it was sent
    public final boolean addEvent (ModbusRequest modbusEvent) {
        // Wraps the request in a list so it goes through the same checks; the result is true only
        // when that one request was sent.
        List<ModbusRequest> requests = new ArrayList<>();
        requests.add(modbusEvent);
        return (addEvents(requests) == 1);
    }

    public final int addEvents (List<ModbusRequest> modbusEvents) {
        int queriesAdded = 0;
        // The list is replaced by Helpers.clean's result before any new request is tracked.
        pendingRequests = android.support.v4.media.session.Helpers.clean(pendingRequests);
        // When not connected, nothing is sent and 0 is returned, and the form is rebound from
        // stored values instead.
        if ( android.support.v4.media.session.Helpers.isConnected(connectionManager) ) {
            // Check if we're trying to do writes, with an old version; if so, ignore and show warning
            if ( ModbusRequest.hasWriteRequest((ArrayList<ModbusRequest>) modbusEvents) && (!VersionInfo.isModelMatch(activity, preferences)) ) {
                if (activity instanceof MainActivity) { ((MainActivity) activity).showAboutScreen(); }
            }
            else {
                for (int i = 0; i < modbusEvents.size(); i++) {
                    ModbusRequest event = modbusEvents.get(i);
                    // A request is tracked in pendingRequests before it is sent, as the device's reply can
                    // arrive before sendCommand returns. A
                    // rejected one is neither counted nor waited for.
                    pendingRequests.add(event);
                    // A failed send, or a missing connectionManager, removes the request again, so
                    // only sent requests remain tracked.
                    if ( (connectionManager != null) && connectionManager.sendCommand(event.toString()) ) {
                        queriesAdded++;
                    }
                    else { pendingRequests.remove(event); }
                }
                // The progress total is the full pending count, which includes earlier requests
                // that are still unanswered.
                if ( (queriesAdded > 0) && (activity instanceof MainActivity) ) { ((MainActivity) activity).startProgress(TAG, pendingRequests.size()); }
            }
        }
        else {
            refreshIfEnabled();
        }

        return queriesAdded;
    }

    // Refresh the settings screen after a short delay, once we changed some values
    public final void scheduleRefresh() {
        // Removing the queued task first keeps only one refresh pending, so a run of edits
        // refreshes 1.5 seconds after the last one.
        if ( (Build.VERSION.SDK_INT >= 29) ? mainHandler.hasCallbacks(refreshTask) : true ) { mainHandler.removeCallbacks(refreshTask); int level = LogTags.level; }
        refreshCountdown = 5;
        mainHandler.postDelayed(refreshTask, 1500l);
    }

    // Fill the settings form from the stored register values
    public final void bindSettings() {
        // Needs a MainActivity host and preferences. The register list below decides which stored
        // values are fetched in a single lookup.
        if ( (activity instanceof MainActivity) && (preferences != null) ) {
            // Registers needed for controlling which elements to show / show values for
            List<Integer> intList = new ArrayList<>();
            // In all, 24 registers are requested: 65289, 65296 to 65300, 65302 to 65306, 65487,
            // 65488 to 65495, 41008, 41009, 41010 and 41013.
            intList.add(65289);

            // Device clock fields
            intList.add(65296);
            intList.add(65297);
            intList.add(65298);
            intList.add(65299);
            intList.add(65300);

            // Settings fields
            intList.add(65302);
            intList.add(65303);
            intList.add(65304);
            intList.add(65305);
            intList.add(65306);
            intList.add(65487);
            // Adds the eight consecutive registers from 65488 to 65495.
            for (int i = 0; i < 8; i++) { intList.add(65488 + i); }
            intList.add(41008);
            intList.add(41009);
            intList.add(41010);
            intList.add(41013);

            int[] pageRegisters = android.support.v4.media.session.Helpers.toIntArray(intList);

            // Get matching data from the app DB
            SparseIntArray pageValues = preferences.getRegisterMap(pageRegisters);
            // An empty result means nothing is stored yet; the form stays hidden, but the QR
            // button is still updated at the end.
            if ( (pageValues != null) && (pageValues.size() > 0) && (binding != null) ) {
                ((MainActivity) activity).hideStatusText();
                binding.settingsLayout.setVisibility(View.VISIBLE);
                binding.clockLayout.setVisibility(View.VISIBLE);
                binding.deviceLayout.setVisibility(View.VISIBLE);

                // Model name
                String modelName = ByteCodec.decodeText(pageValues);
                // An empty decoded name falls back to the "na" string, which TitleUpdater in mode
                // 1 receives 200 ms later on the main thread.
                if (modelName.isEmpty()) { modelName = activity.getString(R.string.na); }
                new Handler(Looper.getMainLooper()).postDelayed(new TitleUpdater(this, modelName, 1), 200l);

                // Device status
                int deviceStatus = pageValues.get(41010, 0);
                boolean knownStatus = false;
                for (int i = 0; i < 14; i++) {
                    if (deviceStatus == DeviceConstants.statusCodes[i]) { knownStatus = true; break; }
                }
                if (!knownStatus) { deviceStatus = 0; }
                if ( (statusNames != null) && (deviceStatus < statusNames.length) ) {
                    binding.statusText.setText(statusNames[deviceStatus]);
                }
                // Lock values, 65535 when no lock is set; each lock toggle shows position 1 while its lock is set
                emptyValue = pageValues.get(65487, 65535);
                invalidValue = pageValues.get(65289, 65535);
                binding.primarySegments.setPosition((emptyValue != 65535) ? 1 : 0, false);
                binding.secondarySegments.setPosition((invalidValue != 65535) ? 1 : 0, false);
                if (emptyValue != 65535) { binding.statusText.setOnClickListener(null); binding.statusText.setEnabled(false); }
                else { binding.statusText.setOnClickListener(this); binding.statusText.setEnabled(true); }

                // Device clock time
                int year = pageValues.get(65296);
                int mon = pageValues.get(65297);
                int day = pageValues.get(65298);
                int hour = pageValues.get(65299);
                int minute = pageValues.get(65300);
                int second = pageValues.get(65305, 0);
                int dotw = pageValues.get(65306, 0);
                String dateTime = "";
                // The device clock is used only if year is 2019 or later, month is 1 to 12, day
                // falls within that month's real length (a 30-day month allows 30), hour is 0 to
                // 23, and minute and second are 0 to 59.
                if ( (year >= 2019) && (mon >= 1) && (mon <= 12) ) {
                    Calendar displayDate = new GregorianCalendar(year, mon-1, 1);
                    int monthEnd = displayDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if ( (day >= 1) && (day <= monthEnd) && (hour >= 0) && (hour <= 23) && (minute >= 0) && (minute <= 59) && (second >= 0) && (second <= 59) ) {
                        displayDate.set(Calendar.DAY_OF_MONTH, day);
                        displayDate.set(Calendar.HOUR_OF_DAY, hour);
                        displayDate.set(Calendar.MINUTE, minute);
                        displayDate.set(Calendar.SECOND, second);
                        SimpleDateFormat calendarFormat;
                        // A weekday register of 1 to 7, matching Calendar.SUNDAY through SATURDAY,
                        // adds the weekday to the text; otherwise it is left out.
                        if ((dotw >= 1) && (dotw <= 7)) {
                            displayDate.set(Calendar.DAY_OF_WEEK, dotw);
                            calendarFormat = new SimpleDateFormat("EEE dd MMM yyyy, h:mm aa", Locale.getDefault());
                        } else {
                            calendarFormat = new SimpleDateFormat("dd MMM yyyy, h:mm aa", Locale.getDefault());
                        }
                        dateTime = calendarFormat.format(displayDate.getTime());
                    }
                }
                // A valid device clock is copied into calendar for the set-time button;
                // calendar.set leaves its seconds field unchanged.
                if (!dateTime.isEmpty()) {
                    calendar.set(year, mon-1, day, hour, minute);
                }
                else {
                    // With no valid device clock, both calendar and the text fall back to the
                    // current time.
                    calendar = Calendar.getInstance();
                    SimpleDateFormat calendarFormat = new SimpleDateFormat("dd MMM yyyy, h:mm aa", Locale.getDefault());
                    dateTime = calendarFormat.format(calendar.getTime());
                }
                binding.dateTimeText.setText(dateTime);
                // Both patterns put one comma between date and time, so parts[0] is the date and
                // parts[1] is the time, as onClick later parses them.
                String[] parts = dateTime.split(",");
                binding.dateText.setText(parts[0].trim()); // Date
                binding.timeText.setText(parts[1].trim()); // Time

                // Advanced settings toggle
                boolean isAdvanced = (pageValues.get(65302) == 1);
                binding.advancedSwitch.setChecked(isAdvanced);

                // Working mode; unknown values fall back to 6
                int modeMagic = pageValues.get(65303);
                modeIndex = modeMagic;
                boolean knownMode = false;
                for (int i = 0; i < 9; i++) {
                    if (modeMagic == DeviceConstants.modeCodes[i]) { knownMode = true; break; }
                }
                if (!knownMode) { modeIndex = 6; }
                if ( (modeNames != null) && (modeIndex < modeNames.length) ) {
                    binding.modeText.setText(modeNames[modeIndex]);
                }

                // Delay, with a per-mode default when the stored value isn't valid
                timeoutSeconds = pageValues.get(41013);
                // An invalid delay is replaced by the default for its mode. For example, index 2
                // gives 800, while 6 and any index not listed give 3000.
                if (!ByteCodec.isValidDelay(modeIndex, timeoutSeconds)) {
                    int level = LogTags.level;
                    switch (modeIndex) {
                        case 0: timeoutSeconds = 2600; break;
                        case 1: timeoutSeconds = 2000; break;
                        case 2: timeoutSeconds = 800; break;
                        case 3: timeoutSeconds = 4000; break;
                        case 4: timeoutSeconds = 5000; break;
                        case 5: timeoutSeconds = 7000; break;
                        case 7: timeoutSeconds = 6000; break;
                        case 8: timeoutSeconds = 600; break;
                        default: timeoutSeconds = 3000; break;
                    }
                }
                // The number is shown through the R.string.seconds format.
                binding.delayText.setText(getString(R.string.seconds, timeoutSeconds));

                // Export backflow mode
                boolean backflow = (pageValues.get(65304) == 1);
                binding.backflowSwitch.setChecked(backflow);

                // Which modes show the extra options in advanced mode
                boolean showModeOptions = false;
                // Mode options appear only in advanced mode and only for the listed indices, so
                // indices 2, 3 and 7 hide them.
                if (isAdvanced) {
                    switch (modeIndex) {
                        case 0: case 1: case 4: case 5: case 6:
                        case 8: case 9: case 10: case 11: case 12: case 13: case 14:
                            showModeOptions = true;
                            break;
                        default:
                            break;
                    }
                }
                // The advanced and basic sections are mutually exclusive, and reservedLayout is
                // always hidden.
                binding.advancedLayout.setVisibility(isAdvanced ? View.VISIBLE : View.GONE);
                binding.modeOptionsLayout.setVisibility(showModeOptions ? View.VISIBLE : View.GONE);
                binding.basicLayout.setVisibility(isAdvanced ? View.GONE : View.VISIBLE);
                binding.basicDelayLayout.setVisibility(isAdvanced ? View.GONE : View.VISIBLE);
                binding.basicModeLayout.setVisibility(isAdvanced ? View.GONE : View.VISIBLE);
                binding.advancedExtraLayout.setVisibility(isAdvanced ? View.VISIBLE : View.GONE);
                binding.reservedLayout.setVisibility(View.GONE);

                // Input source priorities
                ArrayList items = new ArrayList<>();
                if (!items.isEmpty()) {
                    SegmentedButtonAdapter adapter = new SegmentedButtonAdapter(activity, items);
                    binding.priorityList.setAdapter(adapter);
                    binding.priorityLayout.setVisibility(View.VISIBLE);
                }
                else {
                    binding.priorityLayout.setVisibility(View.GONE);
                }

                String deviceSerial = android.support.v4.media.session.Helpers.deviceCode(activity, deviceKey);
                HistorySyncManager historySync = HistorySyncManager.getInstance(activity);
                if (historySync.flagIfDifferent(deviceSerial)) {
                    int level = LogTags.level;
                }
            }

            // Do this after we've got the key and ensured activity isn't null
            loadQrCode();
        }
    }

    // Bind the stored settings if the refresh preference is set
    public final void refreshIfEnabled () {
        // Only the exact string "true" binds the form; null or any other value does nothing.
        // preferences is read directly here, so it must already be set.
        String autoRefresh = preferences.getConfigValue(getString(R.string.inverter_refresh_key));
        if ( (autoRefresh != null) && (autoRefresh.equals("true")) ) {
            // Bind the app settings to the settings fields
            bindSettings();
        }
    }

    // Interface implementations
    @Override
    public final boolean reload() { return addEvent( new ModbusRequest() ); } // Request a full read of the device data

    /**
     * Called by the connection manager for each reply; drives the progress display and the refresh
     * once every tracked request is answered.
     */
    @Override
    public final void onUpdate (ModbusRequest modbusEvent) {
        // If matching an event in the list
        for (int i = 0; i < pendingRequests.size(); i++) {
            // Removes only the first pending request equal to the reply. An unmatched reply leaves
            // the list unchanged, and the break stops the loop right after the removal.
            ModbusRequest pending = pendingRequests.get(i);
            if (pending.equals(modbusEvent)) {
                pendingRequests.remove(i);
                break;
            }
        }

        // Record the time of the last received event
        if (modbusEvent.register == 1) { lastEventTime = System.currentTimeMillis(); }

        // If there are no more events in the queue
        boolean isReading = pendingRequests.isEmpty();

        // pendingRequests is empty here once every tracked request has been answered, or when none was
        // pending.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Progress advances for every reply, matched or not.
            mainActivity.incrementProgress();

            if (isReading) {
                // Runs whenever the list is empty after the reply, including when nothing was
                // pending.
                android.support.v4.media.session.Helpers.saveRegistersRead(activity, "true");

                // Set up another refresh job
                android.support.v4.media.session.Helpers.runOnMainThread( new SettingsRefreshTask(this, 1) );
            }
        }
    }

    // Write a switch change made by the user to the device
    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Ignores changes that did not follow a touch, such as the setChecked calls in
        // bindSettings.
        if (touched) {
            // A local copy guards against binding being cleared partway through.
            ControlPanel binding = this.binding;
            if (binding != null) {
                ModbusRequest setEvent;
                if (checkBox == binding.advancedSwitch) {
                    // Writes 1 or 0 to register 65302; the delayed refresh then re-reads it and
                    // updates the advanced and basic sections.
                    setEvent = new ModbusRequest(new int[] {isChecked ? 1 : 0}, 65302);
                    addEvent(setEvent);
                    scheduleRefresh();
                }
                else if (checkBox == binding.backflowSwitch) {
                    // Writes 1 or 0 to register 65304.
                    setEvent = new ModbusRequest(new int[] {isChecked ? 1 : 0}, 65304);
                    addEvent(setEvent);
                    scheduleRefresh();
                }
            }
            // Reset even when neither switch matched, so the next programmatic change is ignored.
            touched = false;
        }
    }

    // Handle click events on clickable elements
    @Override
    public final void onClick(View view) {
        // Clicks do nothing once the view is gone or the host is not a MainActivity.
        if ( (activity instanceof MainActivity) && (binding != null) ) {
            if (view == binding.dateText) {
                // bindSettings writes the date as "dd MMM yyyy" or "EEE dd MMM yyyy". Splitting on
                // spaces gives 3 or 4 parts, and 4 selects the weekday pattern.
                String dateText = ((TextView) view).getText().toString();

                int year = 0;
                int month = 0;
                int day = 0;

                boolean keepDate = false;
                String dateFormat = "dd MMM yyyy";
                if ( !dateText.isEmpty() ) {
                    String[] dateSplit = dateText.split(" ");
                    if (dateSplit.length == 4) {
                        dateFormat = "EEE dd MMM yyyy";
                    }
                    // A parse failure leaves keepDate false, and the picker opens on today's date
                    // instead.
                    try {
                        DateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                        Date dt = sdf.parse(dateText);
                        if (dt != null) {
                            Calendar displayDate = Calendar.getInstance();
                            displayDate.setTime(dt);
                            year = displayDate.get(Calendar.YEAR);
                            month = displayDate.get(Calendar.MONTH);
                            day = displayDate.get(Calendar.DAY_OF_MONTH);
                            keepDate = true;
                        }
                    } catch (Exception exception) {
                        int level = LogTags.level;
                    }
                }

                if (!keepDate) {
                    // Display the current date
                    Calendar displayDate = Calendar.getInstance();
                    year = displayDate.get(Calendar.YEAR);
                    month = displayDate.get(Calendar.MONTH);
                    day = displayDate.get(Calendar.DAY_OF_MONTH);
                }

                // The pattern is passed on so DateChangeListener can format the chosen date back
                // in the same style.
                DateChangeListener dateListener = new DateChangeListener(this, dateFormat, 0);
                // DatePickerDialog takes a zero-based month, matching Calendar.MONTH.
                DatePickerDialog picker = new DatePickerDialog(view.getContext(), R.style.DefaultTimePickerStyle, dateListener, year, month, day);
                picker.show();
            } else if (view == binding.timeText) {
                String timeText = ((TextView) view).getText().toString();
                boolean saveTime = false;
                int hour = 0;
                int minute = 0;

                if ( !timeText.isEmpty() ) {
                    try {
                        // Parses the "h:mm aa" text written by bindSettings; HOUR_OF_DAY converts
                        // it to 24-hour form, so "3:07 PM" gives hour 15 and minute 7.
                        DateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.getDefault());
                        Date dt = sdf.parse(timeText);
                        if (dt != null) {
                            Calendar displayTime = Calendar.getInstance();
                            displayTime.setTime(dt);
                            hour = displayTime.get(Calendar.HOUR_OF_DAY);
                            minute = displayTime.get(Calendar.MINUTE);
                            saveTime = true;
                        }
                    } catch (Exception exception) {
                        int level = LogTags.level;
                    }
                }

                // An empty or unparsable time opens the picker at the current time.
                if (!saveTime) {
                    // Display the current time
                    Calendar displayTime = Calendar.getInstance();
                    hour = displayTime.get(Calendar.HOUR_OF_DAY);
                    minute = displayTime.get(Calendar.MINUTE);
                }

                TimePickerListener timeListener = new TimePickerListener(this);
                // The last argument, false, selects the 12-hour view, matching the displayed
                // format.
                TimePickerDialog timePicker = new TimePickerDialog(view.getContext(), R.style.DefaultTimePickerStyle, timeListener, hour, minute, false);
                timePicker.show();
            }
            else if (view == binding.modeText) {
                // Get the currently-selected mode name
                String modeName = ((TextView) view).getText().toString();
                // No dialog opens before onViewCreated has built the names.
                if ( (modeNames == null) || (modeNames.length <= 0) ) {
                    return;
                }

                NumberPickerDialogFragment modeDialog = new NumberPickerDialogFragment();
                modeDialog.configure(getString(R.string.working_mode), modeName, modeNames);
                modeDialog.iconId = R.drawable.ic_working_mode;

                modeDialog.listener = modePickerListener;
                // The current mode name is passed both as the preselected value and as the
                // fragment tag.
                modeDialog.show(activity.getSupportFragmentManager(), modeName);
            }
            else if (view == binding.delayText) {
                String labelText = getString(R.string.advanced_delay_title);
                // The current delay is passed as text; it is "-1" if bindSettings never bound a
                // value.
                String valueKey = String.valueOf(timeoutSeconds);

                TextInputDialogFragment delayDialog = TextInputDialogFragment.newInstance(labelText, R.drawable.ic_delay_dialog, null, 0, labelText, 2, 4, valueKey, false);
                delayDialog.listener = new DelayInputListener(this, valueKey);
                if (activity != null) { delayDialog.show(activity.getSupportFragmentManager(), null); }
            }
            else if (view == binding.statusText) {
                // Cast the view generically for getting the text property
                TextView textView = (TextView) view;

                // Get the currently-selected status name
                String statusName = textView.getText().toString();
                // Reached only while bindSettings has enabled statusText, which happens when
                // emptyValue is 65535.
                NumberPickerDialogFragment statusDialog = new NumberPickerDialogFragment();
                statusDialog.configure(getString(R.string.status), statusName, statusNames);
                statusDialog.iconId = R.drawable.status;

                statusDialog.listener = statusPickerListener;
                statusDialog.show(activity.getSupportFragmentManager(), statusName);
            }
            else if (view == binding.setTimeButton) {
                List<ModbusRequest> queries = new ArrayList<>();
                // Writes five values starting at register 65296: year, month + 1 (Calendar months
                // are zero-based, so month 0 is written as 1), day, hour and minute. This matches
                // the registers bindSettings reads.
                int[] segments = new int[] {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
                ModbusRequest modbusQuery = new ModbusRequest(segments, 65296);
                queries.add(modbusQuery);

                // Seconds and weekday go to 65305 and 65306 as a separate request, matching where
                // bindSettings reads them.
                segments = new int[] {calendar.get(Calendar.SECOND), calendar.get(Calendar.DAY_OF_WEEK)};
                modbusQuery = new ModbusRequest(segments, 65305);
                queries.add(modbusQuery);

                // Both requests go in one batch, so the version check in addEvents accepts or
                // drops them together.
                addEvents(queries);
                scheduleRefresh();
            }
            else if (view == binding.wifiButton) {
                MainActivity mainActivity = (MainActivity) activity;
                androidx.activity.result.ActivityResultLauncher launcher = mainActivity.resultLauncher;
                // hasPendingAction is set only when the launcher exists and the activity was
                // actually launched.
                if (launcher != null) {
                    launcher.launch(new Intent(mainActivity, WifiManagerActivity.class));
                    mainActivity.hasPendingAction = true;
                }
            }
            else if (view == binding.esptouchButton) {
                MainActivity mainActivity = (MainActivity) activity;
                androidx.activity.result.ActivityResultLauncher launcher = mainActivity.pickerLauncher;
                if (launcher != null) {
                    launcher.launch(new Intent(mainActivity, EsptouchActivity.class));
                }
            }
            else if (view == binding.scanButton) {
                // Set before the permission request, so the next onResume re-reads the key and
                // rebuilds the QR code.
                awaitingResult = true;
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.requestCameraPermission();
            }
            else if (view == binding.qrButton) {
                // The key is re-read each time, and a key different from the cached one discards
                // the old image.
                if ( generateQrCode(preferences.getConfigValue(getString(R.string.inverter_key))) ) {
                    ImageDialogFragment imageDialog = new ImageDialogFragment();
                    Bundle arguments = new Bundle();
                    // The dialog receives the image, the spaced text, a null title, background
                    // colour 0 and qrColor for the text.
                    arguments.putParcelable("bitmap", qrBitmap);
                    arguments.putString("text", qrText);
                    arguments.putString("title", null);
                    arguments.putInt("colorBackground", 0);
                    arguments.putInt("colorText", qrColor);
                    imageDialog.setArguments(arguments);
                    imageDialog.show(activity.getSupportFragmentManager(), null);
                }
                else {
                    // Shown when there is no key, deviceCode gave no text, or encoding failed.
                    Drawable icon = ViewUtils.getTintedDrawable(activity, R.drawable.qr, R.color.text_default);
                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                    errorDialog.setTitle(R.string.qr_code_title);
                    errorDialog.setMessage(R.string.qr_code_error);
                    errorDialog.setPositiveButton(android.R.string.ok, null);
                    errorDialog.setIcon(icon);
                    Dialog dialog = errorDialog.create();
                    ViewUtils.styleDialog(dialog);
                    dialog.show();
                }
            }
            else if (view == binding.tableButton) {
                MainActivity mainActivity = (MainActivity) activity;
                // Both navigation buttons create a new fragment instance each time.
                mainActivity.showFragment(new SystemListFragment(), mainActivity.getString(R.string.title_system_list));
            }
            else if (view == binding.listPageButton) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.showFragment(new UsageFragment(), mainActivity.getString(R.string.title_usage));
            }
        }
    }

    // Flag touches on the switches, so that programmatic check changes can be told apart from the user's
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the switch still toggles and
        // onCheckedChanged then sees touched set.
        touched = true;

        // Don't consume
        return false;
    }
}
