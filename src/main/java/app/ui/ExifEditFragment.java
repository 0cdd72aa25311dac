/*
 * Builds the schedule screen, draws it from cached register values and turns edits into Modbus
 * requests. onAttach keeps the host, and onCreateView binds the views and registers this fragment
 * as their listener. Under a MainActivity only, onViewCreated sets up the wheel, bars and day
 * buttons, takes the shared manager and database, draws cached values and calls reload. Range and
 * mode edits ask through a yes/no dialog, the one-time hour through a number picker, and day
 * buttons write at once. Requests sent here go through addPendingItem into pendingRequests, and
 * onUpdate removes answered ones and acts once none remain.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import views.ViewFinder;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.aigestudio.wheelpicker.WheelPicker;
import com.meltavex.au.MainActivity;
import com.meltavex.au.R;
import com.meltavex.au.rangebarlib.RangeBar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.support.v4.media.session.Helpers;
import app.devicecontrol.ClientListener;
import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.LogTags;
import app.devicecontrol.ReclaimDbHelper;
import app.modbus.ModbusRequest;
import app.modbus.VersionInfo;
import app.ui.dialog.NumberPickerDialogFragment;
import bindings.ExifEditBinding;
import util.ViewUtils;

/**
 * Screen that shows and edits the register block 40960..41013. It reads cached values through
 * database and sends changes as ModbusRequest items through connectionManager.
 */
public class ExifEditFragment extends Fragment
        implements Reloadable, View.OnTouchListener, View.OnClickListener, RangeBar.RangeChangeListener,
        SegmentedButtonGroup.OnPositionChangedListener, WheelPicker.OnItemSelectedListener, ClientListener, ItemOwner {

    /**
     * Passed to startProgress as this screen's name when requests go out.
     */
    public final String className = ExifEditFragment.class.getCanonicalName();

    /**
     * Set in onCreateView and set back to null in onDestroyView; while it is null, loadExifValues
     * and onClick skip their view work.
     */
    public ExifEditBinding binding = null;
    /**
     * Set in onAttach and cleared in onDetach; most work here runs only when it is a MainActivity.
     */
    public AppCompatActivity host = null;
    /**
     * Stays null until onViewCreated runs under a MainActivity, and addPendingItem checks it
     * before sending.
     */
    public DeviceConnectionManager connectionManager = null;
    /**
     * Shared helper taken in onViewCreated; cached register and config values are read from it.
     */
    public ReclaimDbHelper database = null;
    /**
     * Requests that went out and await a reply. Iterating a copy-on-write list never throws while
     * another call adds or removes, though each change copies the array.
     */
    public List<ModbusRequest> pendingRequests = new CopyOnWriteArrayList<>();
    /**
     * Set by onTouch on either range bar and cleared at the end of onRangeChanged, so a bar change
     * acts only after a touch.
     */
    public boolean touching = false;
    /**
     * Holds -1 until loadExifValues reads register 40964, and 2..9 after that; while it is -1,
     * every wheel selection differs from it and opens the mode dialog.
     */
    public int currentMode = -1;
    /**
     * Choices for the one-time hour picker, loaded in onViewCreated.
     */
    public String[] hourNames = null;
    /**
     * The index picks which field of a row was tapped (0 for hour, 1 for duration). The view tag
     * set in onCreateView picks the row.
     */
    public final ChoiceClickListener hourClick = new ChoiceClickListener(this, 0);
    public final ChoiceClickListener durationClick = new ChoiceClickListener(this, 1);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The context has to be an AppCompatActivity, else this cast throws ClassCastException.
        this.host = (AppCompatActivity) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching; the root must be a NestedScrollView, because the binding
        // below casts it.
        View view = inflater.inflate(R.layout.fragment_schedule, viewGroup, false);

        // Each required child is looked up in turn; on the first missing one viewId names it.
        int viewId = R.id.first_row_duration;
        // Leaving this labelled block by break skips the binding and falls through to the
        // exception after it, so a layout that lacks any listed id fails here rather than at a
        // later null view.
        missingView:
        {
            TextInputEditText firstRowDuration = ViewFinder.findChildViewById(view, R.id.first_row_duration);
            if (firstRowDuration == null) {
                break missingView;
            }
            viewId = R.id.first_row_hour;
            TextInputEditText firstRowHour = ViewFinder.findChildViewById(view, R.id.first_row_hour);
            if (firstRowHour == null) {
                break missingView;
            }
            viewId = R.id.second_row_duration;
            TextInputEditText secondRowDuration = ViewFinder.findChildViewById(view, R.id.second_row_duration);
            if (secondRowDuration == null) {
                break missingView;
            }
            viewId = R.id.second_row_hour;
            TextInputEditText secondRowHour = ViewFinder.findChildViewById(view, R.id.second_row_hour);
            if (secondRowHour == null) {
                break missingView;
            }
            viewId = R.id.one_popup;
            LinearLayoutCompat onePopup = ViewFinder.findChildViewById(view, R.id.one_popup);
            if (onePopup == null) {
                break missingView;
            }
            viewId = R.id.one_time;
            LinearLayoutCompat oneTime = ViewFinder.findChildViewById(view, R.id.one_time);
            if (oneTime == null) {
                break missingView;
            }
            viewId = R.id.row_header;
            LinearLayoutCompat rowHeader = ViewFinder.findChildViewById(view, R.id.row_header);
            if (rowHeader == null) {
                break missingView;
            }
            viewId = R.id.row_one;
            LinearLayoutCompat rowOne = ViewFinder.findChildViewById(view, R.id.row_one);
            if (rowOne == null) {
                break missingView;
            }
            viewId = R.id.row_one_range;
            LinearLayoutCompat rowOneRange = ViewFinder.findChildViewById(view, R.id.row_one_range);
            if (rowOneRange == null) {
                break missingView;
            }
            viewId = R.id.row_range_temps;
            LinearLayoutCompat rowRangeTemps = ViewFinder.findChildViewById(view, R.id.row_range_temps);
            if (rowRangeTemps == null) {
                break missingView;
            }
            viewId = R.id.row_two;
            LinearLayoutCompat rowTwo = ViewFinder.findChildViewById(view, R.id.row_two);
            if (rowTwo == null) {
                break missingView;
            }
            viewId = R.id.row_two_extenders;
            LinearLayoutCompat rowTwoExtenders = ViewFinder.findChildViewById(view, R.id.row_two_extenders);
            if (rowTwoExtenders == null) {
                break missingView;
            }
            viewId = R.id.row_two_range;
            LinearLayoutCompat rowTwoRange = ViewFinder.findChildViewById(view, R.id.row_two_range);
            if (rowTwoRange == null) {
                break missingView;
            }
            viewId = R.id.range_bar_one;
            RangeBar rangeBarOne = ViewFinder.findChildViewById(view, R.id.range_bar_one);
            if (rangeBarOne == null) {
                break missingView;
            }
            viewId = R.id.range_bar_two;
            RangeBar rangeBarTwo = ViewFinder.findChildViewById(view, R.id.range_bar_two);
            if (rangeBarTwo == null) {
                break missingView;
            }
            viewId = R.id.segmentedButtonGroup;
            SegmentedButtonGroup buttonGroup = ViewFinder.findChildViewById(view, R.id.segmentedButtonGroup);
            if (buttonGroup == null) {
                break missingView;
            }
            viewId = R.id.selector;
            TextInputLayout selectorLayout = ViewFinder.findChildViewById(view, R.id.selector);
            if (selectorLayout == null) {
                break missingView;
            }
            viewId = R.id.selector_label;
            AppCompatTextView selectorLabel = ViewFinder.findChildViewById(view, R.id.selector_label);
            if (selectorLabel == null) {
                break missingView;
            }
            viewId = R.id.tOff_end_label;
            AppCompatTextView tOffEndLabel = ViewFinder.findChildViewById(view, R.id.tOff_end_label);
            if (tOffEndLabel == null) {
                break missingView;
            }
            viewId = R.id.tOff_start_label;
            AppCompatTextView tOffStartLabel = ViewFinder.findChildViewById(view, R.id.tOff_start_label);
            if (tOffStartLabel == null) {
                break missingView;
            }
            viewId = R.id.tOff_value;
            AppCompatTextView tOffValue = ViewFinder.findChildViewById(view, R.id.tOff_value);
            if (tOffValue == null) {
                break missingView;
            }
            viewId = R.id.tOn_end_label;
            AppCompatTextView tOnEndLabel = ViewFinder.findChildViewById(view, R.id.tOn_end_label);
            if (tOnEndLabel == null) {
                break missingView;
            }
            viewId = R.id.tOn_start_label;
            AppCompatTextView tOnStartLabel = ViewFinder.findChildViewById(view, R.id.tOn_start_label);
            if (tOnStartLabel == null) {
                break missingView;
            }
            viewId = R.id.tOn_value;
            AppCompatTextView tOnValue = ViewFinder.findChildViewById(view, R.id.tOn_value);
            if (tOnValue == null) {
                break missingView;
            }
            viewId = R.id.wheel_picker_exif;
            WheelPicker wheelPicker = ViewFinder.findChildViewById(view, R.id.wheel_picker_exif);
            if (wheelPicker == null) {
                break missingView;
            }
            this.binding = new ExifEditBinding((NestedScrollView) view, firstRowDuration, firstRowHour,
                    secondRowDuration, secondRowHour, oneTime, rowHeader, rowOne, rowRangeTemps, rowTwo,
                    rowTwoExtenders, rowTwoRange, rangeBarOne, rangeBarTwo, buttonGroup, selectorLabel,
                    tOffEndLabel, tOffStartLabel, tOffValue, tOnEndLabel, tOnStartLabel, tOnValue, wheelPicker);
            // The header stays hidden until loadExifValues finds cached values and shows it.
            rowHeader.setVisibility(View.GONE);
            // Turning the wheel reaches onItemSelected.
            this.binding.selector.setOnItemSelectedListener(this);
            // Both fields of a row share that row's tag, 0 or 1, so hourClick and durationClick
            // each serve both rows.
            this.binding.firstRowHour.setTag(0);
            this.binding.firstRowHour.setOnClickListener(this.hourClick);
            this.binding.firstRowDuration.setTag(0);
            this.binding.firstRowDuration.setOnClickListener(this.durationClick);
            this.binding.secondRowHour.setTag(1);
            this.binding.secondRowHour.setOnClickListener(this.hourClick);
            this.binding.secondRowDuration.setTag(1);
            this.binding.secondRowDuration.setOnClickListener(this.durationClick);
            // Each bar gets this fragment as both touch listener and change listener; onTouch
            // marks the touch that onRangeChanged then requires.
            this.binding.rangeBarOne.setOnTouchListener(this);
            this.binding.rangeBarOne.setOnRangeBarChangeListener(this);
            this.binding.rangeBarTwo.setOnTouchListener(this);
            this.binding.rangeBarTwo.setOnRangeBarChangeListener(this);
            // Tapping the one-time hour label opens the hour picker in onClick.
            this.binding.selectorLabel.setOnClickListener(this);
            // Day button changes reach onPositionChanged, which writes them straight away.
            this.binding.segmentedButtonGroup.setOnPositionChangedListener(this);
            return this.binding.root;
        }

        // Only a break reaches here, and the exception message ends with that id's full resource
        // name.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // From here until a new binding is made, loadExifValues and onClick leave the views alone.
        this.binding = null;
        // The shared manager's readings stop coming here with the view.
        if (connectionManager != null && connectionManager.readingListener == this) {
            connectionManager.readingListener = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // With any other host nothing below runs: manager and database stay null, nothing is drawn
        // and reload is not called.
        if (this.host instanceof MainActivity) {
            ((MainActivity) this.host).showOfflineStatus();
            this.hourNames = getResources().getStringArray(R.array.schedule_hour_names);
            Typeface typeFace = ResourcesCompat.getFont(this.host, R.font.app_font);
            this.binding.selector.setTypeface(typeFace);
            // The wheel lists the modes 2..9; loadExifValues selects position mode - 2.
            List<String> modes = new ArrayList<>();
            for (int mode = 2; mode <= 9; mode++) {
                modes.add(String.valueOf(mode));
            }
            this.binding.selector.setData(modes);
            // 36 ticks give indices 0..35, which onRangeChanged turns into values 25..60 by adding
            // 25; the four zone ticks are set the same on both bars.
            this.binding.rangeBarOne.setTickCount(36);
            this.binding.rangeBarTwo.setTickCount(36);
            this.binding.rangeBarOne.zoneStartTick = 0;
            this.binding.rangeBarOne.zoneLowTick = 20;
            this.binding.rangeBarOne.zoneHighTick = 30;
            this.binding.rangeBarOne.zoneEndTick = 35;
            this.binding.rangeBarTwo.zoneStartTick = 0;
            this.binding.rangeBarTwo.zoneLowTick = 20;
            this.binding.rangeBarTwo.zoneHighTick = 30;
            this.binding.rangeBarTwo.zoneEndTick = 35;
            String[] dayNames = getResources().getStringArray(R.array.week_day_names);
            List<SegmentedButton> btns = this.binding.segmentedButtonGroup.getButtons();
            // Buttons beyond the names array keep their text. Each label is the name's first three
            // characters in upper case, so every name in week_day_names needs at least three
            // characters or substring throws.
            for (int i = 0; i < btns.size(); i++) {
                if (i < dayNames.length) {
                    SegmentedButton btn = btns.get(i);
                    String dayLabel = dayNames[i].substring(0, 3).toUpperCase();
                    btn.setText(dayLabel);
                    btn.setTextTypeface(typeFace);
                }
            }
            // Set before reload sends below, so this fragment is registered before its first
            // request goes out; onDestroyView unsets it.
            this.connectionManager = DeviceConnectionManager.getInstance(this.host);
            connectionManager.readingListener = this;
            this.database = ReclaimDbHelper.getInstance(this.host);
            // Cached values are drawn only when the config flag reads exactly "true"; a missing
            // flag (null) skips them.
            String valuesCached = this.database.getConfigValue(getString(R.string.pref_values_cached));
            if (valuesCached != null && valuesCached.equals("true")) {
                this.loadExifValues();
            }
            // Sends an empty request. When offline, addPendingItem draws the cache again instead,
            // so with the flag set the cache is drawn twice.
            this.reload();
        }
    }

    /**
     * Shows a yes/no dialog that can't be dismissed any other way. Each button hands its request
     * to an ActionClickListener, with 1 for yes and 0 for no.
     */
    public final void showConfirmDialog(String title, String message, int iconId, final ModbusRequest positiveAction, final ModbusRequest negativeAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.host, R.style.Theme_Reclaim_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(ViewUtils.getTintedDrawable(this.host, iconId, R.color.icon_tint));
        builder.setPositiveButton(R.string.action_yes, new ActionClickListener(this, positiveAction, 1));
        builder.setNegativeButton(R.string.action_no, new ActionClickListener(this, negativeAction, 0));
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        ViewUtils.styleDialog(dialog);
        dialog.show();
    }

    @Override
    public final void onRangeChanged(RangeBar rangeBar, int startOffset, int endOffset, boolean hasBeenModified) {
        // Without a touch first, nothing is done and touching stays false.
        if (this.touching) {
            // Bar index plus 25 gives the shown value: index 12 gives 37, the inverse of (raw -
            // 50) / 2 in loadExifValues.
            int startTemp = startOffset + 25;
            int endTemp = endOffset + 25;
            int rangeBarId = rangeBar.getId();
            int rangeIndex = -1;
            if (rangeBarId == R.id.range_bar_one) {
                setFormattedText(this.binding.tOnStartLabel, R.string.fmt_range_start, startTemp);
                setFormattedText(this.binding.tOnEndLabel, R.string.fmt_range_end, endTemp);
                rangeIndex = 1;
            } else if (rangeBarId == R.id.range_bar_two) {
                setFormattedText(this.binding.tOffStartLabel, R.string.fmt_range_start, startTemp);
                setFormattedText(this.binding.tOffEndLabel, R.string.fmt_range_end, endTemp);
                rangeIndex = 2;
            }

            // A bar with any other id updates no label and writes nothing; touching is still
            // cleared below.
            if (rangeIndex == -1) {
                int debugLevel = LogTags.level;
            } else {
                if (hasBeenModified) {
                    int debugLevel = LogTags.level;
                    // Registers hold twice the shown value, so 37 is written as 74.
                    int newStart = startTemp * 2;
                    int newEnd = endTemp * 2;
                    String registerName;
                    String message;
                    ModbusRequest positiveAction;
                    ModbusRequest negativeAction;

                    // Only the second bar ever writes. Mode 6 compares its start with 40975, and
                    // mode 7 compares its start with 40978 and, only when the start matches, its
                    // end with 40979. Each change opens at most one dialog, and in all other modes
                    // the bars only move their labels.
                    if (this.currentMode == 6) {
                        if (rangeIndex == 2 && newStart != this.database.getRegisterValue(40975)) {
                            registerName = getString(R.string.label_range_start);
                            message = getString(R.string.confirm_set_value_fmt, registerName, startTemp);
                            positiveAction = new ModbusRequest(new int[]{newStart}, 40975);
                            negativeAction = new ModbusRequest();
                            this.showConfirmDialog(registerName, message, R.drawable.ic_thermostat_24, positiveAction, negativeAction);
                        }
                    } else if (this.currentMode == 7 && rangeIndex == 2) {
                        int currentStart = this.database.getRegisterValue(40978);
                        int currentEnd = this.database.getRegisterValue(40979);
                        if (newStart != currentStart) {
                            registerName = getString(R.string.label_range_start);
                            message = getString(R.string.confirm_set_value_fmt, registerName, startTemp);
                            positiveAction = new ModbusRequest(new int[]{newStart}, 40978);
                            negativeAction = new ModbusRequest();
                            this.showConfirmDialog(registerName, message, R.drawable.ic_thermostat_24, positiveAction, negativeAction);
                        } else if (newEnd != currentEnd) {
                            registerName = getString(R.string.label_range_end);
                            message = getString(R.string.confirm_set_value_fmt, registerName, endTemp);
                            positiveAction = new ModbusRequest(new int[]{newEnd}, 40979);
                            negativeAction = new ModbusRequest();
                            this.showConfirmDialog(registerName, message, R.drawable.ic_thermostat_24, positiveAction, negativeAction);
                        }
                    }
                }
            }
            // Cleared after every handled change, so the next change needs a new touch.
            this.touching = false;
        }
    }

    /**
     * Returns true only when the request went out. When connected, a request for which
     * hasWriteRequest holds and isModelMatch fails opens the about screen instead; any other
     * request is queued and sent. When offline, the cached values are drawn again if flagged, and
     * false is returned.
     */
    public final boolean addPendingItem(ModbusRequest item) {
        boolean success = false;
        // Wrapped in a list because hasWriteRequest and the send loop take lists.
        List<ModbusRequest> items = new ArrayList<>();
        items.add(item);

        // pendingRequests is replaced by what Helpers.clean returns before anything new is added.
        this.pendingRequests = Helpers.clean(this.pendingRequests);
        int sentCount = 0;

        if (Helpers.isConnected(this.connectionManager)) {
            if (ModbusRequest.hasWriteRequest(items) && !VersionInfo.isModelMatch(this.host, this.database)) {
                if (this.host instanceof MainActivity) {
                    ((MainActivity) this.host).showAboutScreen();
                }
            } else {
                for (ModbusRequest req : items) {
                    // A request is counted and queued only when sendCommand reports success.
                    // It is queued before the send, as the device's reply can arrive first.
                    boolean queued = this.pendingRequests.add(req);
                    // A request that did not go out is removed again in the else branch, so only
                    // sent requests stay waiting for a reply.
                    if (this.connectionManager != null && this.connectionManager.sendCommand(req.toString())
                            && queued) {
                        sentCount++;
                    }
                    else this.pendingRequests.remove(req);
                }
                // Progress starts only after a send and is sized by every outstanding request, not
                // just this one: two already waiting plus this one gives 3.
                if (sentCount > 0 && this.host instanceof MainActivity) {
                    ((MainActivity) this.host).startProgress(this.className, this.pendingRequests.size());
                }
            }
        } else {
            String valuesCached = this.database.getConfigValue(this.getString(R.string.pref_values_cached));
            if (valuesCached != null && valuesCached.equals("true")) {
                this.loadExifValues();
            }
        }
        // With one item, sentCount is 0 or 1, so true means exactly this request went out.
        if (sentCount == 1) {
            success = true;
        }
        return success;
    }

    /**
     * Redraws the screen from the 54 cached registers 40960..41013, fetched in one map. It does
     * nothing without a MainActivity host, a database, a binding or at least one cached value.
     */
    public final void loadExifValues() {
        if (this.host instanceof MainActivity) {
            if (this.database != null) {
                List<Integer> regs = new ArrayList<>();
                for (int i = 40960; i <= 41013; i++) {
                    regs.add(i);
                }
                int[] registers = Helpers.toIntArray(regs);
                SparseIntArray regVals = this.database.getRegisterMap(registers);
                // SparseIntArray.get returns 0 for an absent key, so any register missing from the
                // map reads as 0 below.
                if (regVals != null && regVals.size() > 0) {
                    if (this.binding != null) {
                        ((MainActivity) this.host).hideStatusText();
                        this.binding.rowHeader.setVisibility(View.VISIBLE);
                        // A missing mode (0) or any value outside 2..9 is shown as mode 2.
                        this.currentMode = regVals.get(40964);
                        if (this.currentMode < 2 || this.currentMode > 9) {
                            this.currentMode = 2;
                        }
                        // currentMode is set before the wheel moves, so if the wheel reports this
                        // position back, onItemSelected sees no change and opens no dialog.
                        this.binding.selector.setSelectedItemPosition(this.currentMode - 2);
                        // The extenders row belongs to modes 6 and 7 only.
                        if (this.currentMode == 6 || this.currentMode == 7) {
                            this.binding.rowTwoExtenders.setVisibility(View.VISIBLE);
                        } else {
                            this.binding.rowTwoExtenders.setVisibility(View.GONE);
                        }

                        // Mode 9 swaps both schedule rows for the one-time block.
                        if (this.currentMode == 9) {
                            this.binding.rowOne.setVisibility(View.GONE);
                            this.binding.rowTwo.setVisibility(View.GONE);
                            this.binding.oneTime.setVisibility(View.VISIBLE);
                        } else {
                            this.binding.rowOne.setVisibility(View.VISIBLE);
                            this.binding.rowTwo.setVisibility(View.VISIBLE);
                            this.binding.oneTime.setVisibility(View.GONE);
                        }

                        // 40962 and 40963 set the first bar in every mode.
                        int lowVal = regVals.get(40962);
                        int highVal = regVals.get(40963);
                        int currentOnRaw;
                        int currentOffRaw;
                        // The first bar shows disabled unless mode 9 hides it. The second bar
                        // stays hidden unless mode 6 or 7 has a nonzero second-row duration
                        // register.
                        VisibilityState onArc = VisibilityState.VisibleDisabled;
                        VisibilityState offArc = VisibilityState.Hidden;
                        // Values shown on the second range when the mode stores none
                        int secondLow = 74;
                        int secondHigh = 118;

                        // Mode 2 shows a fixed duration: 6144 is 0x1800, whose high byte 24 is the
                        // largest duration bindFirstRow shows. Modes 2 to 5 leave the row fields
                        // disabled, and modes 6, 7 and 8 enable them.
                        if (this.currentMode == 2) {
                            this.bindFirstRow(regVals.get(40961), 6144, false);
                        } else if (this.currentMode == 9) {
                            // Here currentOnRaw holds the register number 41001, not a value, and
                            // currentOffRaw holds the hour read from it.
                            currentOnRaw = 41001;
                            // The hour sits in the high byte, as OneTimeHourListener writes it.
                            // For example, 0x0D00 gives 13, and only values under 24 are shown.
                            currentOffRaw = (regVals.get(currentOnRaw) & 0xff00) >> 8;
                            if (currentOffRaw < 24) {
                                this.binding.selectorLabel.setText(ViewUtils.formatTime(this.host, currentOffRaw, 0));
                            }

                            // 41000 holds the day button as 1..7, the value onPositionChanged
                            // writes; any other value leaves the buttons as they are.
                            int timezone = regVals.get(41000);
                            if (timezone >= 1 && timezone <= 7) {
                                this.binding.segmentedButtonGroup.setPosition(timezone - 1, true);
                            }
                            onArc = VisibilityState.Hidden;
                        } else if (this.currentMode == 3) {
                            this.bindFirstRow(regVals.get(40965), regVals.get(40966), false);
                        } else if (this.currentMode == 4) {
                            this.bindFirstRow(regVals.get(40967), regVals.get(40968), false);
                        } else if (this.currentMode == 5) {
                            this.bindFirstRow(regVals.get(40969), regVals.get(40970), false);
                        } else if (this.currentMode == 6) {
                            this.bindFirstRow(regVals.get(40971), regVals.get(40972), true);
                            // Mode 6 fills the second row from 40973 and 40974 and the second
                            // bar's start from 40975, while its end keeps 118.
                            currentOnRaw = regVals.get(40973);
                            currentOffRaw = regVals.get(40974);
                            this.bindSecondRow(currentOnRaw, currentOffRaw);
                            secondLow = regVals.get(40975);
                            if (currentOffRaw != 0) {
                                offArc = VisibilityState.VisibleTOnEnabled;
                            } else {
                                offArc = VisibilityState.Hidden;
                            }
                        } else if (this.currentMode == 7) {
                            this.bindFirstRow(regVals.get(40976), regVals.get(40977), true);
                            // Mode 7 fills the second row from 40991 and 40992, and both ends of
                            // the second bar from 40978 and 40979.
                            currentOnRaw = regVals.get(40991);
                            currentOffRaw = regVals.get(40992);
                            this.bindSecondRow(currentOnRaw, currentOffRaw);
                            secondLow = regVals.get(40978);
                            secondHigh = regVals.get(40979);
                            if (currentOffRaw != 0) {
                                offArc = VisibilityState.VisibleTOnTOffEnabled;
                            } else {
                                offArc = VisibilityState.Hidden;
                            }
                        } else if (this.currentMode == 8) {
                            this.bindFirstRow(regVals.get(40980), regVals.get(40981), true);
                        } else {
                            this.bindFirstRow(regVals.get(41005), regVals.get(41006), true);
                        }

                        // Raw values count from 50 in steps of 2: raw 74 gives index 12 and label
                        // 37, and raw 118 gives index 34 and label 59. Integer division drops the
                        // half of an odd raw, so 75 also gives 12 and 37.
                        int firstStart = (lowVal - 50) / 2;
                        int firstEnd = (highVal - 50) / 2;
                        this.binding.rangeBarOne.setRangeIndices(firstStart, firstEnd);
                        setFormattedText(this.binding.tOnStartLabel, R.string.fmt_range_start, lowVal / 2);
                        setFormattedText(this.binding.tOnEndLabel, R.string.fmt_range_end, highVal / 2);
                        // A hidden bar takes its value text and range row with it, and no state
                        // change is posted for it.
                        if (onArc == VisibilityState.Hidden) {
                            this.binding.tOnValue.setVisibility(View.GONE);
                            this.binding.rangeBarOne.setVisibility(View.GONE);
                            this.binding.rowRangeTemps.setVisibility(View.GONE);
                        } else {
                            this.binding.tOnValue.setVisibility(View.VISIBLE);
                            this.binding.rangeBarOne.setVisibility(View.VISIBLE);
                            this.binding.rowRangeTemps.setVisibility(View.VISIBLE);
                            // The arc state is applied through TaskRunnable 100 ms later on the
                            // main looper, not at once.
                            RangeBar firstBar = this.binding.rangeBarOne;
                            (new Handler(Looper.getMainLooper())).postDelayed(new TaskRunnable(onArc, firstBar, 4, false), 100L);
                        }

                        // Same mapping for the second bar; with no stored range, the defaults 74
                        // and 118 give indices 12 to 34.
                        int secondStart = (secondLow - 50) / 2;
                        int secondEnd = (secondHigh - 50) / 2;
                        this.binding.rangeBarTwo.setRangeIndices(secondStart, secondEnd);
                        setFormattedText(this.binding.tOffStartLabel, R.string.fmt_range_start, secondLow / 2);
                        setFormattedText(this.binding.tOffEndLabel, R.string.fmt_range_end, secondHigh / 2);
                        if (offArc == VisibilityState.Hidden) {
                            this.binding.tOffValue.setVisibility(View.GONE);
                            this.binding.rangeBarTwo.setVisibility(View.GONE);
                            this.binding.rowTwoRange.setVisibility(View.GONE);
                        } else {
                            this.binding.tOffValue.setVisibility(View.VISIBLE);
                            this.binding.rangeBarTwo.setVisibility(View.VISIBLE);
                            this.binding.rowTwoRange.setVisibility(View.VISIBLE);
                            RangeBar secondBar = this.binding.rangeBarTwo;
                            (new Handler(Looper.getMainLooper())).postDelayed(new TaskRunnable(offArc, secondBar, 4, false), 100L);
                        }

                    }
                }
            }
        }
    }

    public final void setFormattedText(AppCompatTextView label, int resId, int value) {
        String formatted = this.getString(resId, value);
        label.setText(formatted);
    }

    /**
     * Shows the first row from two register values, reading each high byte. The hour appears as a
     * time only below 24, and the duration as none for 0 or as a count of hours up to 24. A value
     * outside those ranges leaves that field's text and enabled state as they were.
     */
    public final void bindFirstRow(int hourField, int durationField, boolean enabled) {
        // The hour sits in the high byte of each register value
        int hour = (hourField & 0xff00) >> 8;
        String result;
        if (hour < 24) {
            result = ViewUtils.formatTime(this.host, hour, 0);
            this.binding.firstRowHour.setText(result);
            this.binding.firstRowHour.setEnabled(enabled);
        }

        hour = (durationField & 0xff00) >> 8;
        if (hour <= 24) {
            if (hour == 0) {
                result = getString(R.string.duration_none);
            } else {
                // An s is appended to the whole formatted text for any count other than 1.
                result = getString(R.string.fmt_count_unit, hour, getString(R.string.unit_hour));
                if (hour != 1) {
                    result = result + "s";
                }
            }
            this.binding.firstRowDuration.setText(result);
            this.binding.firstRowDuration.setEnabled(enabled);
        }
    }

    /**
     * Same decoding as bindFirstRow for the second row, except that the enabled state is never
     * touched.
     */
    public final void bindSecondRow(int hourField, int durationField) {
        int hour = (hourField & 0xff00) >> 8;
        String result;
        if (hour < 24) {
            result = ViewUtils.formatTime(this.host, hour, 0);
            this.binding.secondRowHour.setText(result);
        }

        hour = (durationField & 0xff00) >> 8;
        if (hour <= 24) {
            if (hour == 0) {
                result = getString(R.string.duration_none);
            } else {
                result = this.getString(R.string.fmt_count_unit, hour, getString(R.string.unit_hour));
                if (hour != 1) {
                    result = result + "s";
                }
            }
            this.binding.secondRowDuration.setText(result);
        }
    }

    /**
     * Sends an empty request through addPendingItem and returns its result.
     */
    @Override
    public final boolean reload() {
        return addPendingItem(new ModbusRequest());
    }

    /**
     * Removes the first pending request equal to item. Every call advances progress by one, even
     * when nothing matched. Once the list is empty, which also holds if it already was, the read
     * flag is saved as "true" and ScreenDispatchRunnable with 2 is handed to
     * Helpers.runOnMainThread.
     */
    @Override
    public final void onUpdate(ModbusRequest item) {
        // Only the first equal entry goes, so a request queued twice needs two updates.
        for (int i = 0; i < pendingRequests.size(); i++) {
            if (pendingRequests.get(i).equals(item)) {
                pendingRequests.remove(i);
                break;
            }
        }

        boolean allDone = pendingRequests.isEmpty();
        if (this.host instanceof MainActivity) {
            MainActivity activity = (MainActivity) this.host;
            activity.incrementProgress();
            if (allDone) {
                Helpers.saveRegistersRead(this.host, "true");
                Helpers.runOnMainThread(new ScreenDispatchRunnable(2, this));
            }
        }
    }

    @Override
    public final void onPositionChanged(int position) {
        // Button positions 0..6 become values 1..7 in register 41000, the range loadExifValues
        // reads back. No dialog is shown, and a changed value goes straight to addPendingItem.
        int newVal = position + 1;

        int oldVal = -1;
        if (this.database != null) {
            oldVal = this.database.getRegisterValue(41000);
            // A missing value (-1) counts as 0, so any selection is written. Without database,
            // oldVal stays -1 and the value is always written.
            if (oldVal == -1) {
                oldVal = 0;
            }
        }

        // Picking the stored day again sends nothing.
        if (oldVal != newVal) {
            int[] registers = {newVal};
            addPendingItem(new ModbusRequest(registers, 41000));
        } else {
            int debugLevel = LogTags.level;
        }
    }

    /**
     * A mode turned to on the wheel is written to 40964 (position 0 is mode 2) once confirmed;
     * the negative button only reads the block again, which turns the wheel back.
     */
    @Override
    public final void onItemSelected(WheelPicker picker, Object data, int position) {
        // For example, position 3 gives mode 5.
        int newMode = position + 2;
        if (newMode != this.currentMode) {
            String registerName = getString(R.string.schedule_mode_title);
            String message = getString(R.string.confirm_set_mode_fmt, registerName, newMode);
            ModbusRequest positiveAction = new ModbusRequest(new int[]{newMode}, 40964);
            ModbusRequest negativeAction = new ModbusRequest();
            this.showConfirmDialog(registerName, message, R.drawable.main_option_icon, positiveAction, negativeAction);
        }
    }

    @Override
    public final void onClick(View view) {
        // Only the one-time hour label is handled here; the row fields have their own listeners.
        if (this.binding != null && view == this.binding.selectorLabel) {
            // The label's current text presets the picker, serves as the dialog's fragment tag and
            // is handed to OneTimeHourListener.
            String currentVal = ((AppCompatTextView) view).getText().toString();
            // The picker opens only after onViewCreated has loaded a non-empty list of hour names.
            if (this.hourNames != null && this.hourNames.length > 0) {
                NumberPickerDialogFragment dialog = new NumberPickerDialogFragment();
                dialog.configure(this.getString(R.string.title_one_time_hour), currentVal, hourNames);
                dialog.iconId = R.drawable.ic_schedule_24;
                dialog.listener = new OneTimeHourListener(this, currentVal);
                dialog.show(this.host.getSupportFragmentManager(), currentVal);
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Android calls a touch listener before the view handles the touch itself, so touching is
        // set before the bar can report a change. Returning false leaves the touch to the bar.
        this.touching = true;
        return false;
    }
}
