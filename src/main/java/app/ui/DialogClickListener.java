/*
 * Handles the positive click of two unrelated dialogs, chosen by mode; owner, arg and arg2 are
 * untyped and each branch casts them to what it needs. Mode 0 deletes a saved system by MAC
 * address and then refreshes the list, or shows a warning when the delete did not hit exactly one
 * row. Any other mode ends an Esptouch result dialog and shows a progress dialog that can no
 * longer be cancelled. It then posts a follow-up runnable carrying this listener after a delay of
 * 1 or 5 seconds.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.devicecontrol.EsptouchAsyncTask;
import app.devicecontrol.ReclaimDbHelper;

import androidx.appcompat.app.AlertDialog;

import app.esptouch.result.EsptouchResult;
import com.meltavex.au.EsptouchActivity;
import com.meltavex.au.R;
import util.ViewUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; the same listener class serves both dialogs.
     */
    public final int mode;
    public final Object owner;
    public final Object arg;
    public final Object arg2;

    public DialogClickListener(Object owner, Object arg, Object arg2, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.arg = arg;
        this.arg2 = arg2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object arg2 = this.arg2;
        Object arg = this.arg;
        Object owner = this.owner;
        switch (this.mode) {
            case 0:
                SystemListFragment fragment = (SystemListFragment) owner;
                String mac = (String) arg;
                // Only a count of exactly 1 counts as success. Both 0 rows and 2 or more rows go
                // to the warning, and in the second case those rows are already deleted while
                // their cfgdata entry stays.
                if (fragment.database.getWritableDatabase().delete("systems", "sysmac = ?", new String[]{mac}) == 1) {
                    // The config row's key is the devconfhead string formatted with the same MAC,
                    // so it is removed together with the system row.
                    fragment.database.getWritableDatabase().delete("cfgdata", "cfgkey = ?", new String[]{fragment.getString(R.string.devconfhead, mac)});
                    fragment.refreshSystems();
                    fragment.loadSystems();
                    return;
                }
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(fragment.host, R.style.confirmDialog);
                alertBuilder.setTitle(R.string.warning_title);
                // The warning names the system by arg2 and its MAC; arg2 must be a String in this
                // mode.
                String message = fragment.getString(R.string.cnt_delsys, (String) arg2, mac);
                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.setIcon(fragment.inactiveIcon);
                Dialog warning = alertBuilder.create();
                ViewUtils.styleDialog(warning);
                warning.show();
                return;
            default:
                // In this mode owner is the running EsptouchAsyncTask, arg is the EsptouchActivity
                // and arg2 is the EsptouchResult.
                EsptouchAsyncTask asyncTask = (EsptouchAsyncTask) owner;
                Dialog dialog = asyncTask.resultDialog;
                if (dialog != null && dialog.isShowing()) {
                    asyncTask.resultDialog.dismiss();
                }
                EsptouchActivity esptouchActivity = (EsptouchActivity) arg;
                ReclaimDbHelper reclaimDbHelper = ReclaimDbHelper.getInstance(esptouchActivity);
                // The default wait is 1000 ms; it stays at that value when no ReclaimDbHelper
                // instance is available.
                long delay = 1000;
                if (reclaimDbHelper != null) {
                    String configValue = reclaimDbHelper.getConfigValue(esptouchActivity.getString(R.string.esptouch_phrase));
                    // The comparison ignores case. A stored value of "AA:BB:CC:00:11:22" matches a
                    // bssid of "aa:bb:cc:00:11:22", and that match raises the delay to 5000 ms.
                    if (configValue != null && configValue.equalsIgnoreCase(((EsptouchResult) arg2).bssid)) {
                        delay = 5000;
                    }
                }
                asyncTask.progressDialog.setMessage(esptouchActivity.getString(R.string.esptouch_wait));
                // The negative button is hidden and the cancel listener dropped.
                asyncTask.progressDialog.setOnCancelListener(null);
                asyncTask.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                asyncTask.progressDialog.show();
                // This listener goes into the posted runnable, so the follow-up step can reach
                // owner, arg and arg2 after the delay.
                new Handler(Looper.getMainLooper()).postDelayed(new ScreenDispatchRunnable(22, this), delay);
                return;
        }
    }
}
