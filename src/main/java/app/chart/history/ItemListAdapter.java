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

import edit.NameEditListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists devices as cards. Each handled view carries index, name and extra as tags, so the shared
 * onClick can act without looking the item up again.
 */
public final class ItemListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public final List items;
    public final Context context;
    /**
     * The icon side is 32% of the screen width. For example, 1080 px wide gives 34560 / 100 = 345
     * px, because integer division drops the .6.
     */
    public final int itemWidth;
    /**
     * Until the owner sets host, button clicks do nothing.
     */
    public SystemListFragment host;
    /**
     * onBindViewHolder and onClick must use these same three tag keys.
     */
    public final int indexTagKey = 2131952039;
    public final int valueTagKey = 2131951891;
    public final int nameTagKey = 2131951999;

    public ItemListAdapter(Context context, ArrayList arraylist) {
        this.context = context;
        this.items = arraylist;
        this.itemWidth = context.getResources().getDisplayMetrics().widthPixels * 32 / 100;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        ItemViewHolder settingsadapter_itemviewholder = (ItemViewHolder) viewholder;
        // j is reused below to hide the numbered subtitle when there is only one item.
        int j = getItemCount();
        if (i >= 0 && i < j) {
            ViewBindingHolder layoutsettingsbinding = settingsadapter_itemviewholder.binding;
            // The row is left unbound when either the binding or the context is missing.
            if (layoutsettingsbinding != null && context != null) {
                VersionInfo device = (VersionInfo) items.get(i);
                int sn = device.code;
                boolean connection = device.checked;
                AppCompatTextView textView = (AppCompatTextView) layoutsettingsbinding.subName;
                // The label is 1-based: position 0 shows 1.
                textView.setText(context.getString(2131951806, Integer.valueOf(i + 1)));
                // INVISIBLE rather than GONE keeps the row height the same when there is a single
                // item.
                textView.setVisibility(j <= 1 ? View.INVISIBLE : View.VISIBLE);
                AppCompatImageView iconView = (AppCompatImageView) layoutsettingsbinding.icon;
                // Square icon: width and height both take itemWidth.
                int iconSize = iconView.getLayoutParams().width = itemWidth;
                iconView.getLayoutParams().height = iconSize;
                // The checked flag drives the icon, the refresh icon and the version field's
                // selected, enabled and tint state together.
                iconView.setImageResource(connection ? 2131231054 : 2131231053);
                ((AppCompatImageView) layoutsettingsbinding.refreshIcon).setVisibility(connection ? View.VISIBLE : View.INVISIBLE);
                AppCompatTextView rootLayout = (AppCompatTextView) layoutsettingsbinding.versionValue;
                // onClick ignores any view that lacks one of the three tags or holds the wrong
                // types.
                rootLayout.setTag(indexTagKey, i);
                rootLayout.setTag(valueTagKey, device.name);
                rootLayout.setTag(nameTagKey, device.extra);
                rootLayout.setText(device.extra);
                rootLayout.setSelected(connection);
                rootLayout.setEnabled(connection);
                rootLayout.setBackgroundTintList(ContextCompat.getColorStateList(context, connection ? 2131099732 : android.R.color.transparent));
                ((AppCompatTextView) layoutsettingsbinding.titleDate).setText(2131952058);
                ((AppCompatTextView) layoutsettingsbinding.voltageValue).setText(ByteCodec.format(context, device.level));
                ((AppCompatTextView) layoutsettingsbinding.numberValue).setText(device.parts[0]);
                ((AppCompatTextView) layoutsettingsbinding.msgSendValue).setText(device.parts[1]);
                AppCompatTextView textView1 = (AppCompatTextView) layoutsettingsbinding.titleVersion;
                textView1.setTag(indexTagKey, i);
                textView1.setTag(valueTagKey, device.name);
                textView1.setTag(nameTagKey, device.extra);
                textView1.setText(device.note);
                textView1.setSelected(true);
                ((AppCompatTextView) layoutsettingsbinding.productValue).setText(android.support.v4.media.session.Helpers.formatMac(device.name));
                AppCompatButton button = (AppCompatButton) layoutsettingsbinding.button;
                button.setTag(indexTagKey, i);
                button.setTag(valueTagKey, device.name);
                button.setTag(nameTagKey, device.extra);
                // The button is enabled only for unchecked items, and its colors follow the same
                // flag.
                boolean flag = !connection;
                int colorButton;
                int colorText;
                if (flag) {
                    // colorButton is resolved here, but colorText stays a resource id until it
                    // tints the background.
                    colorButton = ContextCompat.getColor(context, 2131099710);
                    colorText = 2131099700;
                } else {
                    colorButton = ContextCompat.getColor(context, 2131099711);
                    colorText = 2131099701;
                }

                ViewUtils.setTintedBackground(button, 2131230846, ContextCompat.getColor(context, colorText));
                button.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.tintedDrawable(context, 2131230941, colorButton), null, null, null);
                button.setEnabled(flag);
                // Every listener is this adapter; onClick tells the views apart by id.
                iconView.setOnClickListener(this);
                rootLayout.setOnClickListener(this);
                textView1.setOnClickListener(this);
                button.setOnClickListener(this);
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching; the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131558544, viewGroup, false);
        // id always holds the child being checked, so the exception below names the first one
        // missing.
        int id = R.id.button;
        AppCompatButton button = (AppCompatButton) ViewFinder.findChildView(view, R.id.button);
        if (button != null) {
            id = R.id.ic_refresh;
            AppCompatImageView icrefresh = (AppCompatImageView) ViewFinder.findChildView(view, R.id.ic_refresh);
            if (icrefresh != null) {
                id = R.id.icon;
                AppCompatImageView icon = (AppCompatImageView) ViewFinder.findChildView(view, R.id.icon);
                if (icon != null) {
                    id = R.id.layout_action;
                    // These containers must exist but are not kept in the binding.
                    if ((LinearLayoutCompat) ViewFinder.findChildView(view, R.id.layout_action) != null) {
                        id = R.id.layout_content;
                        if ((LinearLayoutCompat) ViewFinder.findChildView(view, R.id.layout_content) != null) {
                            id = R.id.layout_refresh_btn;
                            if ((LinearLayoutCompat) ViewFinder.findChildView(view, R.id.layout_refresh_btn) != null) {
                                id = R.id.layout_title;
                                if ((LinearLayoutCompat) ViewFinder.findChildView(view, R.id.layout_title) != null) {
                                    id = R.id.sub_name;
                                    AppCompatTextView subname = (AppCompatTextView) ViewFinder.findChildView(view, R.id.sub_name);
                                    if (subname != null) {
                                        id = R.id.title_date;
                                        AppCompatTextView titledate = (AppCompatTextView) ViewFinder.findChildView(view, R.id.title_date);
                                        if (titledate != null) {
                                            id = R.id.title_version;
                                            AppCompatTextView titleversion = (AppCompatTextView) ViewFinder.findChildView(view, R.id.title_version);
                                            if (titleversion != null) {
                                                id = R.id.value_msg_send;
                                                AppCompatTextView valuemsgsend = (AppCompatTextView) ViewFinder.findChildView(view, R.id.value_msg_send);
                                                if (valuemsgsend != null) {
                                                    id = R.id.value_number;
                                                    AppCompatTextView valuenumber = (AppCompatTextView) ViewFinder.findChildView(view, R.id.value_number);
                                                    if (valuenumber != null) {
                                                        id = R.id.value_product;
                                                        AppCompatTextView valueproduct = (AppCompatTextView) ViewFinder.findChildView(view, R.id.value_product);
                                                        if (valueproduct != null) {
                                                            id = R.id.value_version;
                                                            AppCompatTextView valueversion = (AppCompatTextView) ViewFinder.findChildView(view, R.id.value_version);
                                                            if (valueversion != null) {
                                                                id = R.id.value_voltage;
                                                                AppCompatTextView valuevoltage = (AppCompatTextView) ViewFinder.findChildView(view, R.id.value_voltage);
                                                                if (valuevoltage != null) {
                                                                    LinearLayoutCompat compat = (LinearLayoutCompat) view;
                                                                    ViewBindingHolder binding = new ViewBindingHolder();
                                                                    binding.root = compat;
                                                                    binding.button = button;
                                                                    binding.refreshIcon = icrefresh;
                                                                    binding.icon = icon;
                                                                    binding.subName = subname;
                                                                    binding.titleDate = titledate;
                                                                    binding.titleVersion = titleversion;
                                                                    binding.msgSendValue = valuemsgsend;
                                                                    binding.numberValue = valuenumber;
                                                                    binding.productValue = valueproduct;
                                                                    binding.versionValue = valueversion;
                                                                    binding.voltageValue = valuevoltage;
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

        // Reached only when a required child is missing. The message carries that child's resource
        // name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Acts only when context is a MainActivity and the view carries an Integer index plus String
     * name and extra tags.
     */
    @Override
    public final void onClick(View view) {
        if (context instanceof MainActivity) {
            Object visionTag = view.getTag(indexTagKey);
            Object name = view.getTag(valueTagKey);
            Object device = view.getTag(nameTagKey);
            if (visionTag instanceof Integer && name instanceof String && device instanceof String) {
                int index = (int) visionTag;
                String mac = (String) name;
                String version = (String) device;
                int viewId = view.getId();
                TextInputDialogFragment textinputdialogfragment;
                ResultListener resultlistener;
                // The version field opens a dialog prefilled with extra. The result goes to a
                // ColorValue built with this index and name.
                if (viewId == R.id.value_version) {
                    String title = context.getString(2131951999);
                    String message = context.getString(2131952085);
                    textinputdialogfragment = TextInputDialogFragment.newInstance(title, 2131230903, message, 0, title, 524289, -1, version, true);
                    resultlistener = new ColorValue(this, index, mac);
                } else if (viewId == R.id.title_version) {
                    // The title field opens a dialog prefilled with its shown text. The message
                    // includes extra, and the result goes to NameEditListener.
                    String title = context.getString(2131951745);
                    String message = context.getString(2131952086, new Object[] { version });
                    textinputdialogfragment = TextInputDialogFragment.newInstance(title, 2131230903, message, 0, title, 524289, -1, ((AppCompatTextView) view).getText().toString(), true);
                    resultlistener = new NameEditListener(this, mac, version, index);
                } else {
                    // The button switches the selected system. It needs host, its database and
                    // connection manager, a MainActivity host, and a name accepted by Helpers.isMac.
                    if (viewId == R.id.button) {
                        SystemListFragment meventhandler = host;
                        if (meventhandler != null && meventhandler.database != null && android.support.v4.media.session.Helpers.isMac(mac)
                                && meventhandler.host instanceof MainActivity) {
                            ReclaimDbHelper datamanager = meventhandler.database;
                            if (datamanager != null && meventhandler.connectionManager != null) {
                                // The selection is recorded, saved and the list refreshed before
                                // the status subscription moves.
                                meventhandler.selectedMac = mac;
                                datamanager.saveConfig(meventhandler.getString(2131951696), mac);
                                android.support.v4.media.session.Helpers.saveRegistersRead(meventhandler.host, "false");
                                meventhandler.refreshSystems();
                                DeviceConnectionManager pahoclient1 = meventhandler.connectionManager;

                                // The prefix is cleared only when unsubscribing the old status
                                // topic succeeds. It is overwritten below in either case.
                                if (pahoclient1.unsubscribe(pahoclient1.getStatusTopic())) {
                                    pahoclient1.topicPrefix = "";
                                }

                                String topicPrefix = "meltavex";

                                // The new prefix joins the fixed prefix with the selected name.
                                // reload runs only if subscribing to status succeeds.
                                meventhandler.connectionManager.topicPrefix = SqlFormatter.concat(topicPrefix, mac);
                                if (meventhandler.connectionManager.subscribeToStatus()) {
                                    meventhandler.reload();
                                }
                            }
                        }
                    }
                    // The button and unrecognised views return here without showing a dialog.
                    return;
                }

                // The listener is attached before the dialog is shown.
                textinputdialogfragment.listener = resultlistener;
                textinputdialogfragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
            }
        }
    }
}
