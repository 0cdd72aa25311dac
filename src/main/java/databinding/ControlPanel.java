/*
 * Holds the device settings screen's views as final fields: a scroll view root, seven buttons,
 * thirteen linear layouts, a RecyclerView, two segmented button groups, two switches and fifteen
 * text views. The constructor only stores them; the class keeps no listeners or state of its own.
 */
package databinding;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

/**
 * Views of the device settings screen (layout settings) that DeviceSettingsFragment uses.
 */
public final class ControlPanel {
    public final NestedScrollView root;
    public final AppCompatButton tableButton;
    public final AppCompatButton esptouchButton;
    public final AppCompatButton scanButton;
    public final AppCompatButton qrButton;
    public final AppCompatButton setTimeButton;
    public final AppCompatButton listPageButton;
    public final AppCompatButton wifiButton;
    public final LinearLayoutCompat priorityLayout;
    public final LinearLayoutCompat modeOptionsLayout;
    public final LinearLayoutCompat settingsLayout;
    public final LinearLayoutCompat advancedLayout;
    public final LinearLayoutCompat deviceLayout;
    public final LinearLayoutCompat advancedExtraLayout;
    public final LinearLayoutCompat spareLayout;
    public final LinearLayoutCompat reservedLayout;
    public final LinearLayoutCompat clockLayout;
    public final LinearLayoutCompat basicLayout;
    public final LinearLayoutCompat basicDelayLayout;
    public final LinearLayoutCompat basicModeLayout;
    public final LinearLayoutCompat extraLayout;
    /**
     * A RecyclerView shows no items until its user gives it a layout manager and an adapter; this
     * class sets neither.
     */
    public final RecyclerView priorityList;
    /**
     * SegmentedButtonGroup comes from the segmentedbutton library; only the reference is kept
     * here.
     */
    public final SegmentedButtonGroup primarySegments;
    public final SegmentedButtonGroup secondarySegments;
    /**
     * Both switches are plain references; their checked state lives in the views, not in this
     * class.
     */
    public final SwitchCompat backflowSwitch;
    public final SwitchCompat advancedSwitch;
    public final AppCompatTextView durationLabel;
    public final AppCompatTextView delayLabel;
    public final AppCompatTextView startLabel;
    public final AppCompatTextView dateTimeText;
    public final AppCompatTextView clockLabel;
    public final AppCompatTextView modeText;
    public final AppCompatTextView identifyLabel;
    public final AppCompatTextView delayText;
    public final AppCompatTextView nameLabel;
    public final AppCompatTextView statusLabel;
    public final AppCompatTextView statusText;
    public final AppCompatTextView dateText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView formatLabel;
    public final AppCompatTextView signalLabel;

    /**
     * The 41 parameters are stored one to one in field order with no null or type checks. Many
     * share a type (seven buttons, thirteen layouts, fifteen text views), so a call that swaps two
     * of the same type compiles and binds the wrong view; keep calls in this exact order.
     */
    public ControlPanel(NestedScrollView root, AppCompatButton tableButton, AppCompatButton esptouchButton,
                        AppCompatButton scanButton, AppCompatButton qrButton, AppCompatButton setTimeButton,
                        AppCompatButton listPageButton, AppCompatButton wifiButton, LinearLayoutCompat priorityLayout,
                        LinearLayoutCompat modeOptionsLayout, LinearLayoutCompat settingsLayout,
                        LinearLayoutCompat advancedLayout, LinearLayoutCompat deviceLayout,
                        LinearLayoutCompat advancedExtraLayout, LinearLayoutCompat spareLayout,
                        LinearLayoutCompat reservedLayout, LinearLayoutCompat clockLayout,
                        LinearLayoutCompat basicLayout, LinearLayoutCompat basicDelayLayout,
                        LinearLayoutCompat basicModeLayout, LinearLayoutCompat extraLayout, RecyclerView priorityList,
                        SegmentedButtonGroup primarySegments, SegmentedButtonGroup secondarySegments,
                        SwitchCompat backflowSwitch, SwitchCompat advancedSwitch, AppCompatTextView durationLabel,
                        AppCompatTextView delayLabel, AppCompatTextView startLabel, AppCompatTextView dateTimeText,
                        AppCompatTextView clockLabel, AppCompatTextView modeText, AppCompatTextView identifyLabel,
                        AppCompatTextView delayText, AppCompatTextView nameLabel, AppCompatTextView statusLabel,
                        AppCompatTextView statusText, AppCompatTextView dateText, AppCompatTextView timeText,
                        AppCompatTextView formatLabel, AppCompatTextView signalLabel) {
        this.root = root;
        this.tableButton = tableButton;
        this.esptouchButton = esptouchButton;
        this.scanButton = scanButton;
        this.qrButton = qrButton;
        this.setTimeButton = setTimeButton;
        this.listPageButton = listPageButton;
        this.wifiButton = wifiButton;
        this.priorityLayout = priorityLayout;
        this.modeOptionsLayout = modeOptionsLayout;
        this.settingsLayout = settingsLayout;
        this.advancedLayout = advancedLayout;
        this.deviceLayout = deviceLayout;
        this.advancedExtraLayout = advancedExtraLayout;
        this.spareLayout = spareLayout;
        this.reservedLayout = reservedLayout;
        this.clockLayout = clockLayout;
        this.basicLayout = basicLayout;
        this.basicDelayLayout = basicDelayLayout;
        this.basicModeLayout = basicModeLayout;
        this.extraLayout = extraLayout;
        this.priorityList = priorityList;
        this.primarySegments = primarySegments;
        this.secondarySegments = secondarySegments;
        this.backflowSwitch = backflowSwitch;
        this.advancedSwitch = advancedSwitch;
        this.durationLabel = durationLabel;
        this.delayLabel = delayLabel;
        this.startLabel = startLabel;
        this.dateTimeText = dateTimeText;
        this.clockLabel = clockLabel;
        this.modeText = modeText;
        this.identifyLabel = identifyLabel;
        this.delayText = delayText;
        this.nameLabel = nameLabel;
        this.statusLabel = statusLabel;
        this.statusText = statusText;
        this.dateText = dateText;
        this.timeText = timeText;
        this.formatLabel = formatLabel;
        this.signalLabel = signalLabel;
    }
}
