/*
 * Backs a RecyclerView of system rows. Each item is a VersionInfo whose fields fill one
 * item_system row, and every clickable view in a row uses this adapter as its click listener.
 * onBindViewHolder stores the row position, name and extra on those views as tags, and onClick
 * reads the tags back to decide what to do. Clicking the name or the note text opens a text input
 * dialog whose result goes to a ColorValue or a NoteEditListener. Clicking the button makes that
 * row the selected system through the host fragment's database and connection manager, then moves
 * the status subscription to the new system.
 */
package app.chart.history;

import app.ui.ColorValue;
import app.ui.SystemListFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import views.ViewFinder;

import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.ReclaimDbHelper;

import app.modbus.ByteCodec;
import app.modbus.VersionInfo;

import app.ui.dialog.ResultListener;
import app.ui.dialog.TextInputDialogFragment;

import util.SqlFormatter;

import bindings.ViewBindingHolder;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import util.ViewUtils;

import edit.NoteEditListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance is the click listener for all clickable views in all rows, and onClick tells
 * them apart by view id.
 */
public final class ItemListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Stored as passed, not copied, so the caller's later changes to the list are what the adapter
     * reads.
     */
    public final List items;
    public final Context context;
    /**
     * Side length of the square icon in pixels, 32% of the screen width: a 1080 px screen gives
     * 34560 / 100 = 345 with integer division.
     */
    public final int itemWidth;
    /**
     * Set from outside. The button branch of onClick does nothing while this is null.
     */
    public SystemListFragment host;
    /**
     * Resource ids reused as tag keys, so three values can sit on one view without overwriting
     * each other; onClick reads them back with the same keys.
     */
    public final int indexTagKey = R.string.position;
    public final int macTagKey = R.string.mac;
    public final int nameTagKey = R.string.name;

    /**
     * The context must not be null: it is read here for display metrics and later for strings,
     * colors and the dialog's fragment manager.
     */
    public ItemListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.itemWidth = context.getResources().getDisplayMetrics().widthPixels * 32 / 100;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        ItemViewHolder itemHolder = (ItemViewHolder) viewholder;
        int j = getItemCount();
        // Positions outside 0 to count-1 bind nothing.
        if (i >= 0 && i < j) {
            ViewBindingHolder binding = itemHolder.binding;
            // Without a binding or a context the row keeps whatever it showed before.
            if (binding != null && context != null) {
                // The cast expects every item to be a VersionInfo; any other type throws
                // ClassCastException.
                VersionInfo device = (VersionInfo) items.get(i);
                int code = device.code;
                boolean selected = device.checked;
                AppCompatTextView numberView = binding.subName;
                // Rows are numbered from 1, so position 0 shows number 1. With one row or none the
                // number is hidden, and INVISIBLE keeps its layout space.
                numberView.setText(context.getString(R.string.system_number_fmt, Integer.valueOf(i + 1)));
                numberView.setVisibility(j <= 1 ? View.INVISIBLE : View.VISIBLE);
                AppCompatImageView iconView = binding.icon;
                // The chained assignment sets the width and reuses the same value for the height,
                // making the icon square.
                int iconSize = iconView.getLayoutParams().width = itemWidth;
                iconView.getLayoutParams().height = iconSize;
                iconView.setImageResource(selected ? R.drawable.ic_system_selected : R.drawable.ic_system);
                binding.refreshIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                AppCompatTextView nameView = binding.versionValue;
                // These tags let onClick recover position, name and extra from the clicked view
                // without keeping a reference to the item.
                nameView.setTag(indexTagKey, i);
                nameView.setTag(macTagKey, device.name);
                nameView.setTag(nameTagKey, device.extra);
                nameView.setText(device.extra);
                nameView.setSelected(selected);
                // A disabled view does not report clicks, so the rename dialog opens only from the
                // selected row.
                nameView.setEnabled(selected);
                nameView.setBackgroundTintList(ContextCompat.getColorStateList(context, selected ? R.color.chart_primary : android.R.color.transparent));
                binding.titleDate.setText(R.string.general_na);
                binding.voltageValue.setText(ByteCodec.format(context, device.level));
                // parts needs at least two entries, or this line or the next throws.
                binding.numberValue.setText(device.parts[0]);
                binding.msgSendValue.setText(device.parts[1]);
                AppCompatTextView noteView = binding.titleVersion;
                noteView.setTag(indexTagKey, i);
                noteView.setTag(macTagKey, device.name);
                noteView.setTag(nameTagKey, device.extra);
                noteView.setText(device.note);
                noteView.setSelected(true);
                // The product field shows the name, the same value stored under macTagKey,
                // formatted by Helpers.formatMac.
                binding.productValue.setText(android.support.v4.media.session.Helpers.formatMac(device.name));
                AppCompatButton button = binding.button;
                button.setTag(indexTagKey, i);
                button.setTag(macTagKey, device.name);
                button.setTag(nameTagKey, device.extra);
                // flag is true for unselected rows. Their button is enabled and drawn with the
                // enabled tints, while the selected row's button is disabled with the disabled
                // tints, so a system that is already selected cannot be selected again.
                boolean flag = !selected;
                int colorButton;
                int colorText;
                if (flag) {
                    colorButton = ContextCompat.getColor(context, R.color.select_button_tint_enabled);
                    colorText = R.color.colorAccent;
                } else {
                    colorButton = ContextCompat.getColor(context, R.color.select_button_tint_disabled);
                    colorText = R.color.select_button_bg_disabled;
                }

                // colorText holds a color resource id and is resolved only here, whereas
                // colorButton already holds a resolved color value.
                ViewUtils.setTintedBackground(button, R.drawable.rounded_button, ContextCompat.getColor(context, colorText));
                button.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.tintedDrawable(context, R.drawable.ic_select_system, colorButton), null, null, null);
                button.setEnabled(flag);
                // The icon gets this listener too, but it carries none of the three tags.
                iconView.setOnClickListener(this);
                nameView.setOnClickListener(this);
                noteView.setOnClickListener(this);
                button.setOnClickListener(this);
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching; RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_system, viewGroup, false);
        // id always names the child currently being looked up, so the exception at the end names
        // the first missing view.
        int id = R.id.button;
        AppCompatButton button = (AppCompatButton) ViewFinder.findChildViewById(view, R.id.button);
        if (button != null) {
            id = R.id.ic_refresh;
            AppCompatImageView refreshIcon = (AppCompatImageView) ViewFinder.findChildViewById(view, R.id.ic_refresh);
            if (refreshIcon != null) {
                id = R.id.icon;
                AppCompatImageView icon = (AppCompatImageView) ViewFinder.findChildViewById(view, R.id.icon);
                if (icon != null) {
                    id = R.id.layout_action;
                    // These four layouts are only checked for presence and are not kept in the
                    // binding.
                    if ((LinearLayoutCompat) ViewFinder.findChildViewById(view, R.id.layout_action) != null) {
                        id = R.id.layout_content;
                        if ((LinearLayoutCompat) ViewFinder.findChildViewById(view, R.id.layout_content) != null) {
                            id = R.id.layout_refresh_btn;
                            if ((LinearLayoutCompat) ViewFinder.findChildViewById(view, R.id.layout_refresh_btn) != null) {
                                id = R.id.layout_title;
                                if ((LinearLayoutCompat) ViewFinder.findChildViewById(view, R.id.layout_title) != null) {
                                    id = R.id.sub_name;
                                    AppCompatTextView subName = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.sub_name);
                                    if (subName != null) {
                                        id = R.id.title_date;
                                        AppCompatTextView titleDate = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.title_date);
                                        if (titleDate != null) {
                                            id = R.id.title_version;
                                            AppCompatTextView titleVersion = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.title_version);
                                            if (titleVersion != null) {
                                                id = R.id.value_msg_send;
                                                AppCompatTextView msgSendValue = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.value_msg_send);
                                                if (msgSendValue != null) {
                                                    id = R.id.value_number;
                                                    AppCompatTextView numberValue = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.value_number);
                                                    if (numberValue != null) {
                                                        id = R.id.value_product;
                                                        AppCompatTextView productValue = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.value_product);
                                                        if (productValue != null) {
                                                            id = R.id.value_version;
                                                            AppCompatTextView versionValue = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.value_version);
                                                            if (versionValue != null) {
                                                                id = R.id.value_voltage;
                                                                AppCompatTextView voltageValue = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.value_voltage);
                                                                if (voltageValue != null) {
                                                                    // The inflated root must be a LinearLayoutCompat, or
                                                                    // this cast throws ClassCastException.
                                                                    LinearLayoutCompat root = (LinearLayoutCompat) view;
                                                                    ViewBindingHolder binding = new ViewBindingHolder();
                                                                    binding.root = root;
                                                                    binding.button = button;
                                                                    binding.refreshIcon = refreshIcon;
                                                                    binding.icon = icon;
                                                                    binding.subName = subName;
                                                                    binding.titleDate = titleDate;
                                                                    binding.titleVersion = titleVersion;
                                                                    binding.msgSendValue = msgSendValue;
                                                                    binding.numberValue = numberValue;
                                                                    binding.productValue = productValue;
                                                                    binding.versionValue = versionValue;
                                                                    binding.voltageValue = voltageValue;
                                                                    return new ItemViewHolder(binding);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. getResourceName turns the id into its resource
        // name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onClick(View view) {
        // Dialogs are shown through the activity's fragment manager, so clicks do nothing unless
        // the context is a MainActivity. The show call below casts it to AppCompatActivity.
        if (context instanceof MainActivity) {
            Object indexTag = view.getTag(indexTagKey);
            Object macTag = view.getTag(macTagKey);
            Object nameTag = view.getTag(nameTagKey);
            // Views that lack any of the three tags, or hold one of the wrong type, are ignored.
            // This includes the icon, which is never tagged.
            if (indexTag instanceof Integer && macTag instanceof String && nameTag instanceof String) {
                int index = (int) indexTag;
                String mac = (String) macTag;
                String systemName = (String) nameTag;
                int viewId = view.getId();
                TextInputDialogFragment dialog;
                ResultListener listener;
                if (viewId == R.id.value_version) {
                    String title = context.getString(R.string.name);
                    String message = context.getString(R.string.rename_system_msg);
                    // The rename dialog starts with the row's current extra. Its result goes to a
                    // ColorValue built from this adapter, the position and the name tag.
                    dialog = TextInputDialogFragment.newInstance(title, R.drawable.ic_edit, message, 0, title, 524289, -1, systemName, true);
                    listener = new ColorValue(this, index, mac);
                } else if (viewId == R.id.title_version) {
                    // The title field opens a dialog prefilled with its shown text. The message
                    // includes extra, and the result goes to NoteEditListener.
                    String title = context.getString(R.string.description);
                    String message = context.getString(R.string.edit_description_msg_fmt, new Object[] { systemName });
                    dialog = TextInputDialogFragment.newInstance(title, R.drawable.ic_edit, message, 0, title, 524289, -1, ((AppCompatTextView) view).getText().toString(), true);
                    listener = new NoteEditListener(this, mac, systemName, index);
                } else {
                    // The button switches the selected system. It needs host, its database and
                    // connection manager, a MainActivity host, and a name accepted by Helpers.isMac.
                    if (viewId == R.id.button) {
                        SystemListFragment fragment = host;
                        if (fragment != null && fragment.database != null && android.support.v4.media.session.Helpers.isMac(mac)
                                && fragment.host instanceof MainActivity) {
                            ReclaimDbHelper database = fragment.database;
                            if (database != null && fragment.connectionManager != null) {
                                // Records the new selection in the fragment, stores it under the
                                // device-id preference key and sets the registers-read flag to
                                // "false", then refreshes the list. All of this happens before the
                                // connection is switched.
                                fragment.selectedMac = mac;
                                database.saveConfig(fragment.getString(R.string.pref_key_device_id), mac);
                                android.support.v4.media.session.Helpers.saveRegistersRead(fragment.host, "false");
                                fragment.refreshSystems();
                                DeviceConnectionManager connectionManager = fragment.connectionManager;

                                // Drops the old status subscription. The prefix is cleared only
                                // when unsubscribe returns true.
                                if (connectionManager.unsubscribe(connectionManager.getStatusTopic())) {
                                    connectionManager.topicPrefix = "";
                                }

                                String topicPrefix = "meltavex";

                                // Gives the connection the prefix of the new system before
                                // subscribing. reload runs only when subscribeToStatus returns
                                // true.
                                fragment.connectionManager.topicPrefix = SqlFormatter.concat(topicPrefix, mac);
                                if (fragment.connectionManager.subscribeToStatus()) {
                                    fragment.reload();
                                }
                            }
                        }
                    }
                    // The button and any other tagged view open no dialog, so they return here.
                    return;
                }

                // The listener is set before the dialog is shown.
                dialog.listener = listener;
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
            }
        }
    }
}
