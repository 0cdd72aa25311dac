/*
 * Runs one device job: on a background thread it sends a request through the host fragment and
 * polls a status register once a second, while on the UI thread it shows, updates and finally
 * dismisses the fragment's progress dialog. The task and SamplesFragment share the fragment's
 * progressDialog and its prefs store. doInBackground returns {status, diagnostic}, and
 * onPostExecute then either posts a delayed retry for 6881 or shows a result dialog for done or
 * failure.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.devicecontrol.LogTags;
import app.devicecontrol.ReclaimDbHelper;
import app.modbus.ModbusRequest;
import androidx.appcompat.app.AlertDialog;

import com.meltavex.au.R;
import util.ViewUtils;

public final class PingTask extends AsyncTask
    {
    public final SamplesFragment host;
    /**
     * onPreExecute runs before doInBackground reads params[0], so the progress dialog first shows
     * this default and only later the job title.
     */
    public String title = "Update";
    public int jobId = -1;
    public int retryDelaySeconds = 5;

    public PingTask(SamplesFragment fragment)
        {
        super();
        this.host = fragment;
        }

    @Override
    public final Object doInBackground(Object... params)
        {
        SamplesFragment fragment = this.host;
        boolean keepPolling = true;
        int i = 0;
        int finalStatus = 6882;
        try
        {
        Object titleParam = params[0];
        this.title = titleParam.toString();
        this.jobId = (Integer) params[1];
        ((Integer) params[2]).intValue();
        String requestString = params[3].toString();
        int attempts = (Integer) params[4];
        this.retryDelaySeconds = (Integer) params[5];
        // If addSamples returns false, nothing was sent, no polling happens and the result is the
        // failure status -1.
        keepPolling = fragment.addSamples(new ModbusRequest(this.jobId, new int[] {6880}, requestString));
        // Integer.MAX_VALUE can never pass the range check below, so the first read always differs
        // from lastSeen and resets the countdown.
        i = Integer.MAX_VALUE;
        int lastSeen = i;
        i = attempts;
        finalStatus = keepPolling ? 6882 : -1;
        // Polls the register until it reports done (6882), retry (6881) or the attempts run out.
        while (keepPolling)
            {
            Thread.sleep(1000L);
            ReclaimDbHelper prefs = fragment.prefs;
            if (prefs != null)
                {
                int pollStatus = prefs.getRegisterValue(this.jobId);
                if (pollStatus == 6882)
                    {
                    keepPolling = false;
                    }
                else if (pollStatus == 6881)
                    {
                    keepPolling = false;
                    finalStatus = 6881;
                    }
                else
                    {
                    // Any value outside 6880..6980 throws. The catch ends polling and returns the
                    // failure status -1.
                    if (pollStatus < 6880 || pollStatus > 6980)
                        {
                        throw new Exception("Invalid value " + pollStatus);
                        }
                    // 6880 gives 0, 6930 gives 50 and 6980 gives 100; 6881 and 6882 are caught
                    // above and never published.
                    publishProgress(new Integer[] {pollStatus - 6880});
                    }
                // The countdown therefore measures polls since the register last changed, not
                // since polling began.
                if (pollStatus != lastSeen)
                    {
                    i = attempts;
                    lastSeen = pollStatus;
                    }
                }
            if (keepPolling)
                {
                // With attempts 3 and a stuck register, the first read resets i to 3 and drops it
                // to 2, and the next two take it to 1 and 0, so the job fails on the third poll.
                // Without prefs no read resets i, so the job fails after attempts polls.
                i--;
                if (i <= 0)
                    {
                    keepPolling = false;
                    finalStatus = -1;
                    }
                }
            }
        }
        catch (Exception exception)
        {
        String msg = fragment.TAG;
        int logLevel = LogTags.level;
        finalStatus = -1;
        }
        // The diagnostic slot is always 0 from this method.
        return new int[] {finalStatus, 0};
        }

    @Override
    public final void onPostExecute(Object resultObj)
        {
        SamplesFragment fragment = this.host;
        super.onPostExecute(resultObj);
        try
        {
        // If progressDialog is null here, the exception skips everything after it in this method:
        // the register write, the retry and the result dialog.
        fragment.progressDialog.dismiss();
        fragment.progressDialog = null;
        ReclaimDbHelper prefs = fragment.prefs;
        if (prefs != null)
            {
            prefs.saveRegister(System.currentTimeMillis(), this.jobId, 0);
            }
        // A null or short result counts as done with diagnostic 0.
        int status = 6882;
        int diagCode = 0;
        if (resultObj != null)
            {
            int[] resultCodes = (int[]) resultObj;
            if (resultCodes.length >= 2)
                {
                status = resultCodes[0];
                diagCode = resultCodes[1];
                }
            }
        if (status == 6881)
            {
            Handler handler = new Handler(Looper.getMainLooper());
            ScreenDispatchRunnable retryRunnable = new ScreenDispatchRunnable(1, this);
            // The long factor keeps the multiplication in long, so 5 seconds becomes 5000 ms and
            // large values don't overflow int.
            handler.postDelayed(retryRunnable, this.retryDelaySeconds * 1000L);
            }
        else
            {
            String message = "";
            if (status == 6882)
                {
                Context context = fragment.activity;
                if (context != null)
                    {
                    // Codes 1 to 8 pick their own text; any other code leaves the message empty,
                    // which selects the plain job_done_fmt text below.
                    message = diagCode == 1
                        ? context.getString(R.string.job_diag_1)
                        : diagCode == 2
                            ? context.getString(R.string.job_diag_2)
                            : diagCode == 3
                                ? context.getString(R.string.job_diag_3)
                                : diagCode == 4
                                    ? context.getString(R.string.job_diag_4)
                                    : diagCode == 5
                                        ? context.getString(R.string.job_diag_5)
                                        : diagCode == 6
                                            ? context.getString(R.string.job_diag_6)
                                            : diagCode == 7
                                                ? context.getString(R.string.job_diag_7)
                                                : diagCode == 8
                                                    ? context.getString(R.string.job_diag_8)
                                                    : "";
                    }
                else
                    {
                    message = "";
                    }
                if (message != null && !message.isEmpty())
                    {
                    message = fragment.getString(R.string.job_done_detail_fmt, this.title, message);
                    }
                else
                    {
                    message = fragment.getString(R.string.job_done_fmt, this.title);
                    }
                }
            else
                {
                // Every status except 6881 and 6882, -1 included, reports failure.
                message = fragment.getString(R.string.job_failed_fmt, this.title);
                }
            String dialogTitle = fragment.getString(R.string.job_title_fmt, this.title);
            Drawable icon = ViewUtils.loadDrawable(fragment.activity, R.drawable.ic_update, R.color.icon_tint);
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity, R.style.Theme_Reclaim_Light_Dialog_Alert);
            builder.setTitle(dialogTitle);
            builder.setMessage(message);
            builder.setIcon(icon);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(false);
            Dialog alert = builder.create();
            ViewUtils.styleDialog(alert);
            alert.show();
            }
        }
        catch (Exception exception)
        {
        String dbgMsg = fragment.TAG;
        int logLevel = LogTags.level;
        }
        }

    @Override
    public final void onPreExecute()
        {
        SamplesFragment fragment = this.host;
        super.onPreExecute();
        try
        {
        fragment.progressDialog = new ProgressDialog(fragment.activity);
        fragment.progressDialog.setTitle(this.title);
        fragment.progressDialog.setIcon(R.drawable.ic_update);
        fragment.progressDialog.setMessage(fragment.getString(R.string.job_waiting));
        fragment.progressDialog.setIndeterminate(false);
        fragment.progressDialog.setCancelable(false);
        ViewUtils.styleDialog(fragment.progressDialog);
        fragment.progressDialog.show();
        }
        catch (Exception exception)
        {
        String dbgMsg = fragment.TAG;
        int logLevel = LogTags.level;
        }
        }

    @Override
    public final void onProgressUpdate(Object[] progressValue)
        {
        Object[] progress = progressValue;
        SamplesFragment fragment = this.host;
        // The cast holds because doInBackground publishes an Integer[]; it sits outside the try,
        // so another array type would throw to the caller.
        super.onProgressUpdate((Integer[]) progress);
        try
        {
        Object title = fragment.getString(R.string.job_title_fmt, this.title);
        fragment.progressDialog.setTitle((CharSequence) title);
        Integer step = (Integer) progress[0];
        int stepValue = step;
        // 0 and 100 get their own texts, 1 to 99 show the number, and any other value keeps the
        // previous message.
        if (stepValue == 0)
            {
            String startMessage = fragment.getString(R.string.job_started_fmt, this.title);
            fragment.progressDialog.setMessage(startMessage);
            }
        else if (stepValue == 100)
            {
            String doneMessage = fragment.getString(R.string.job_complete_fmt, this.title);
            fragment.progressDialog.setMessage(doneMessage);
            }
        else if (stepValue > 0 && stepValue < 100)
            {
            String progressMessage = fragment.getString(R.string.job_progress_fmt, this.title, step);
            fragment.progressDialog.setMessage(progressMessage);
            }
        }
        catch (Exception exception)
        {
        String dbgMsg = fragment.TAG;
        int logLevel = LogTags.level;
        }
        }
    }
