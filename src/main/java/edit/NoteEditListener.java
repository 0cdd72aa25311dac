package edit;

import android.content.ContentValues;

import app.chart.history.ItemListAdapter;
import app.devicecontrol.ReclaimDbHelper;
import app.modbus.VersionInfo;
import app.ui.dialog.ResultListener;

/**
 * Stores the note typed for a system card in systems.sysdesc and redraws that card.
 */
public final class NoteEditListener implements ResultListener {
    public final ItemListAdapter adapter;
    public final String mac;
    public final int index;

    public NoteEditListener(ItemListAdapter adapter, String mac, String name, int index) {
        this.adapter = adapter;
        this.mac = mac;
        this.index = index;
    }

    @Override
    public void onResult(String result) {
        // A cancelled dialog gives null and leaves the note as it was.
        if (result == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("sysdesc", result);
        ReclaimDbHelper.getInstance(adapter.context).getWritableDatabase().update("systems", values, "sysmac = ?", new String[]{mac});
        if (index >= 0 && index < adapter.items.size()) {
            ((VersionInfo) adapter.items.get(index)).note = result;
            adapter.notifyItemChanged(index);
        }
    }
}
