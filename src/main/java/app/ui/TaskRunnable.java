/*
 * Packs many small deferred actions into one Runnable: the kind chosen at construction selects a
 * branch in run, which casts target and argument to the types that branch needs and acts on them.
 * Most branches are short UI steps, such as setting an activity title, focusing an input and
 * raising the soft keyboard, toggling a range bar thumb or hiding a progress bar. Others pass
 * results to listeners and consumers, hand a camera or scan result to a scanner view, run a
 * blocking ping loop that reports to a connection task, or stop an activity by reflection. A kind
 * that doesn't match the objects passed in fails with ClassCastException.
 */
package app.ui;

import android.app.Application;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.util.Consumer;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meltavex.au.R;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingOptions;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import com.meltavex.au.MainActivity;
import com.meltavex.au.ScanQRCodeActivity;
import com.meltavex.au.rangebarlib.RangeBar;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraHandlerThread;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import util.LibraryAccess;
import util.ViewUtils;
import common.DialogBinding;
import app.devicecontrol.LogTags;
import app.devicecontrol.ActionRunnable;
import app.ui.dialog.PinDialogFragment;
import app.ui.dialog.TextInputDialogFragment;
import widget.PinDialogBinding;
import databinding.AboutBinding;

public final class TaskRunnable implements Runnable
    {
    /**
     * Selects the branch in run; values 0 to 17 have their own case and every other value runs the
     * activity-stop branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Stores its first parameter as argument and its second as target, the reverse of the
     * three-argument constructor; the boolean is not stored.
     */
    public TaskRunnable(Object owner, Object arg, int kind, boolean unused)
        {
        this.kind = kind;
        this.target = arg;
        this.argument = owner;
        }

    public TaskRunnable(Object owner, int kind, Object arg)
        {
        this.kind = kind;
        this.target = owner;
        this.argument = arg;
        }

    @Override
    public void run()
        {
        switch (this.kind)
            {
            // Each title case (0, 1, 3 and 5) does nothing when the fragment's activity or host
            // field is null.
            case 0:
                {
                SamplesFragment samplesFragment = (SamplesFragment) this.target;
                if (samplesFragment.activity != null)
                    {
                    samplesFragment.activity.setTitle((String) this.argument);
                    }
                return;
                }
            case 1:
                {
                ChartFragment chartFragment = (ChartFragment) this.target;
                if (chartFragment.activity != null)
                    {
                    chartFragment.activity.setTitle((String) this.argument);
                    }
                return;
                }
            case 2:
                {
                // The input takes focus before showSoftInput is asked to open the keyboard for it,
                // with flag 0 requesting no extra behavior; cases 8 and 9 follow the same order.
                PinEntryFragment pinEntryFragment = (PinEntryFragment) this.target;
                ((AppCompatEditText) pinEntryFragment.binding.pinInput).requestFocus();
                AppCompatEditText pinInput = (AppCompatEditText) pinEntryFragment.binding.pinInput;
                InputMethodManager inputManager = (InputMethodManager) this.argument;
                inputManager.showSoftInput(pinInput, 0);
                return;
                }
            case 3:
                {
                SystemListFragment systemListFragment = (SystemListFragment) this.target;
                if (systemListFragment.host != null)
                    {
                    systemListFragment.host.setTitle((String) this.argument);
                    }
                return;
                }
            case 4:
                {
                // Only the three listed states change the bar, each followed by update(); any
                // other state returns without touching it.
                RangeBar rangeBar = (RangeBar) this.target;
                VisibilityState thumbMode = (VisibilityState) this.argument;
                if (thumbMode == VisibilityState.VisibleTOnTOffEnabled)
                    {
                    rangeBar.topVisible = true;
                    rangeBar.topEnabled = true;
                    rangeBar.update();
                    return;
                    }
                if (thumbMode == VisibilityState.VisibleTOnEnabled)
                    {
                    rangeBar.topVisible = true;
                    rangeBar.topEnabled = false;
                    rangeBar.update();
                    return;
                    }
                if (thumbMode == VisibilityState.VisibleDisabled)
                    {
                    rangeBar.topVisible = false;
                    rangeBar.topEnabled = false;
                    rangeBar.update();
                    return;
                    }
                return;
                }
            case 5:
                {
                UsageFragment usageFragment = (UsageFragment) this.target;
                if (usageFragment.activity != null)
                    {
                    usageFragment.activity.setTitle((String) this.argument);
                    }
                return;
                }
            case 6:
                {
                // target is the object whose fields "this$0" and "val$cameraId" are read through
                // LibraryAccess; the first yields the CameraHandlerThread whose mScannerView
                // receives the preview.
                Object cameraTask = this.target;
                CameraHandlerThread cameraHolder = (CameraHandlerThread) LibraryAccess.get(cameraTask, "this$0");
                BarcodeScannerView cameraPreview = (BarcodeScannerView) LibraryAccess.get(cameraHolder, "mScannerView");
                int cameraId = (Integer) LibraryAccess.get(cameraTask, "val$cameraId");
                Camera camera = (Camera) this.argument;
                // A null camera is passed on as a null wrapper rather than skipped, so the scanner
                // view is told either way.
                CameraWrapper cameraFrame = camera != null ? CameraWrapper.getWrapper(camera, cameraId) : null;
                cameraPreview.setupCameraPreview(cameraFrame);
                return;
                }
            case 7:
                {
                // The view's context must be both a ResultHandler and the ScanQRCodeActivity; the
                // handler is cleared and the preview stopped before the result is examined,
                // whatever the outcome.
                ZXingScannerView scannerHelper = (ZXingScannerView) this.target;
                ZXingScannerView.ResultHandler scanHolder = (ZXingScannerView.ResultHandler) scannerHelper.getContext();
                scannerHelper.setResultHandler(null);
                scannerHelper.stopCameraPreview();
                if (scanHolder == null)
                    {
                    return;
                    }
                Result scanResult = (Result) this.argument;
                ScanQRCodeActivity scanActivity = (ScanQRCodeActivity) scanHolder;
                // handled decides whether ActionRunnable kind 0 is posted after 2000 ms: true for
                // a non-QR code, for any exception, or when handleScannedText returns true; a
                // false return schedules nothing.
                boolean handled = false;
                try
                {
                if (scanResult.getBarcodeFormat() == BarcodeFormat.QR_CODE)
                    {
                    handled = scanActivity.handleScannedText(scanResult.getText());
                    }
                else
                    {
                    ViewUtils.showMessage(scanActivity, R.string.scan_not_qr, R.drawable.ic_dialog_error);
                    handled = true;
                    }
                }
                catch (Exception e)
                    {
                    int logLevel = LogTags.level;
                    handled = true;
                    }
                if (handled)
                    {
                    new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(scanActivity, 0), 2000);
                    }
                return;
                }
            case 8:
                {
                TextInputDialogFragment textInputDialogFragment = (TextInputDialogFragment) this.target;
                // With no binding there is no input to focus, so the keyboard request is dropped;
                // case 9 does the same for the PIN dialog.
                DialogBinding binding = textInputDialogFragment.binding;
                if (binding == null)
                    {
                    return;
                    }
                ((AppCompatEditText) binding.input).requestFocus();
                AppCompatEditText input = (AppCompatEditText) textInputDialogFragment.binding.input;
                InputMethodManager inputManager = (InputMethodManager) this.argument;
                inputManager.showSoftInput(input, 0);
                return;
                }
            case 9:
                {
                PinDialogFragment pinDialogFragment = (PinDialogFragment) this.target;
                PinDialogBinding binding = pinDialogFragment.binding;
                if (binding == null)
                    {
                    return;
                    }
                ((AppCompatEditText) binding.firstInput).requestFocus();
                AppCompatEditText pinInput = (AppCompatEditText) pinDialogFragment.binding.firstInput;
                InputMethodManager inputManager = (InputMethodManager) this.argument;
                inputManager.showSoftInput(pinInput, 0);
                return;
                }
            case 10:
                {
                // argument is a TaggedWrapper whose target, when set, must be a TextView, and
                // target here is the Typeface; a cleared wrapper skips the call.
                Object targetHolder = ((TaggedWrapper) this.argument).target;
                if (targetHolder != null)
                    {
                    TextView typefaceTarget = (TextView) targetHolder;
                    typefaceTarget.setTypeface((Typeface) this.target);
                    }
                return;
                }
            // target is the value handed to the Consumer held in argument.
            case 11:
                {
                ((Consumer) this.argument).accept(this.target);
                return;
                }
            // The listener is called while holding its own monitor, the same kind of lock
            // showPanelIfReady takes on its target, so calls synchronized on one object don't
            // overlap.
            case 12:
                {
                synchronized (this.target)
                    {
                    OnCompleteListener dataSetListener = (OnCompleteListener) this.target;
                    if (dataSetListener != null)
                        {
                        dataSetListener.onComplete((Task) this.argument);
                        return;
                        }
                    return;
                    }
                }
            case 13:
                {
                showPanelIfReady();
                return;
                }
            case 14:
                {
                // Resolves the host, then pings it until the count runs out or the state is stopped; a count of 0 pings without end.
                ConnectionTask connectionTask = (ConnectionTask) this.argument;
                Ping pingState = (Ping) this.target;
                // An address already set skips the lookup; otherwise the host name is resolved
                // once and stored on the Ping object for the later pings.
                InetAddress targetAddr = pingState.address;
                try
                {
                if (targetAddr == null)
                    {
                    String targetHost = pingState.host;
                    if (targetHost != null)
                        {
                        pingState.address = InetAddress.getByName(targetHost);
                        }
                    }
                }
                catch (UnknownHostException unknownHostException)
                    {
                    ((SignalFragment) connectionTask.target).totalCount++;
                    // A failed lookup counts one failure on the SignalFragment and reports through
                    // UiUpdateTask kind 2 after 500 ms, with no ping sent.
                    UiUpdateTask responseRunnable = new UiUpdateTask(connectionTask, 2);
                    android.support.v4.media.session.Helpers.runOnMainThreadDelayed(responseRunnable, 500);
                    return;
                    }
                if (pingState.address != null)
                    {
                    pingState.stopped = false;
                    // retryCount counts down from the requested count; with count 0 it goes
                    // negative and the second loop condition keeps the loop running.
                    int retryCount = pingState.count;
                    long total = 0;
                    long failed = 0;
                    float sum = 0.0f;
                    // min and max use -1 to mean no timed result yet, so the first timed result
                    // sets both.
                    float min = -1.0f;
                    float max = -1.0f;
                    PingResult result;
                    while (retryCount > 0 || pingState.count == 0)
                        {
                        result = null;
                        InetAddress target = pingState.address;
                        PingOptions pingOptions = pingState.options;
                        try
                        {
                            result = android.support.v4.media.session.Helpers.ping(target, pingOptions);
                        }
                        catch (InterruptedException timeout)
                        {
                            // An interrupted ping becomes an unreachable result with error text,
                            // which counts as failed below.
                            result = new PingResult(target);
                            result.reachable = false;
                            result.error = "Interrupted";
                        }
                        catch (Exception exx)
                        {
                            result = new PingResult(target);
                            if (target == null)
                                {
                                result.reachable = false;
                                }
                            else
                                {
                                try
                                {
                                    // Any other failure falls back to InetAddress.isReachable with
                                    // TTL 128 and a 1000 ms timeout, timed with nanoTime;
                                    // 2,500,000 ns elapsed gives 2.5 ms.
                                    long timeout = System.nanoTime();
                                    pingOptions.getClass();
                                    boolean reachable = target.isReachable(null, 128, 1000);
                                    long elapsed = System.nanoTime() - timeout;
                                    result.timeMs = elapsed / 1_000_000f;
                                    result.reachable = reachable;
                                    if (!reachable)
                                        {
                                        result.error = "Timed Out";
                                        }
                                }
                                catch (IOException ex)
                                {
                                    result.reachable = false;
                                    String msg = ex.getMessage();
                                    result.error = "IOException: " + msg;
                                }
                                }
                        }
                        // Each result is reported at once: a reachable result without error adds
                        // its time to samples, any other adds to totalCount, and UiUpdateTask kind
                        // 0 is posted after 500 ms.
                        if (connectionTask != null)
                            {
                            if (result.reachable && result.error == null)
                                {
                                ((SignalFragment) connectionTask.target).samples.add(result.timeMs);
                                }
                            else
                                {
                                ((SignalFragment) connectionTask.target).totalCount++;
                                }
                            UiUpdateTask callback = new UiUpdateTask(connectionTask, 0);
                            android.support.v4.media.session.Helpers.runOnMainThreadDelayed(callback, 500);
                            }
                        total++;
                        // The summary counts a result as failed only when it carries error text;
                        // every other result adds its time to sum, min and max.
                        if (result.error != null)
                            {
                            failed++;
                            }
                        else
                            {
                            float elapsed = result.timeMs;
                            sum += elapsed;
                            if (max == -1.0f || elapsed > max)
                                {
                                max = elapsed;
                                }
                            if (min == -1.0f || elapsed < min)
                                {
                                min = elapsed;
                                }
                            }
                        retryCount--;
                        // A stop request is seen only after a ping finishes, and it skips the
                        // sleep.
                        if (pingState.stopped)
                            {
                            break;
                            }
                        try
                        {
                            // Sleep follows every ping, the last included: count 3 sends three
                            // pings and sleeps three times, so the summary callback comes one
                            // interval after the third ping, plus its 500 ms delay.
                            Thread.sleep(pingState.intervalMillis);
                        }
                        catch (InterruptedException exx)
                        {
                            // An interrupted sleep is printed and the loop goes on.
                            exx.printStackTrace();
                        }
                        }
                    if (connectionTask != null)
                        {
                        // UiUpdateTask kind 1 is posted after 500 ms once the loop ends, whether
                        // by count or by stop.
                        new PingStats(pingState.address, total, failed, sum, min, max);
                        UiUpdateTask dbCallback = new UiUpdateTask(connectionTask, 1);
                        android.support.v4.media.session.Helpers.runOnMainThreadDelayed(dbCallback, 500);
                        }
                    return;
                    }
                else
                    {
                    ((SignalFragment) connectionTask.target).totalCount++;
                    // Reached when there was no address and no host name to resolve; handled like
                    // a failed lookup.
                    UiUpdateTask offlineCallback = new UiUpdateTask(connectionTask, 2);
                    android.support.v4.media.session.Helpers.runOnMainThreadDelayed(offlineCallback, 500);
                    return;
                    }
                }
            case 15:
                {
                MainActivity mainActivity = (MainActivity) this.target;
                Object progressTag = mainActivity.progressBar.getTag();
                // The bar is hidden only when its tag is a String equal to argument, so a bar
                // retagged with a different String stays visible; INVISIBLE keeps its layout
                // space.
                if (!(progressTag instanceof String))
                    {
                    return;
                    }
                if (progressTag.toString().equals((String) this.argument))
                    {
                    mainActivity.progressBar.setVisibility(View.INVISIBLE);
                    }
                return;
                }
            case 16:
                {
                // Writes target into the argument object's field named currentlyRecreatingToken
                // through LibraryAccess.
                LibraryAccess.set(this.argument, "currentlyRecreatingToken", this.target);
                return;
                }
            // argument is the Application and target the callbacks object to remove.
            case 17:
                {
                ((Application) this.argument).unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) this.target);
                return;
                }
            default:
                {
                // Stops the activity reflectively; only the framework's "Unable to stop" failure is passed on.
                RuntimeException failure;
                try
                {
                // The three-parameter stop method is tried first, with the activity, false and the
                // reason text; when that field is null the two-parameter one is used, and if that
                // too is null the resulting NullPointerException ends in the catch below and is
                // dropped.
                Method method = (Method) LibraryAccess.getStatic(LibraryAccess.type("androidx.core.app.ActivityRecreator"), "performStopActivity3ParamsMethod");
                Object activity = this.target;
                Object stopper = this.argument;
                if (method != null)
                    {
                    Object[] args = new Object[3];
                    args[0] = activity;
                    args[1] = Boolean.FALSE;
                    args[2] = "AppCompat recreation";
                    method.invoke(stopper, args);
                    }
                else
                    {
                    ((Method) LibraryAccess.getStatic(LibraryAccess.type("androidx.core.app.ActivityRecreator"), "performStopActivity2ParamsMethod")).invoke(stopper, activity, Boolean.FALSE);
                    }
                }
                catch (RuntimeException exception)
                {
                failure = exception;
                    // Errors raised inside the invoked method arrive wrapped in
                    // InvocationTargetException, which goes to the logging branch; this test sees
                    // only a RuntimeException thrown directly, and rethrows only the exact class
                    // with that message prefix.
                    if (failure.getClass() == RuntimeException.class && failure.getMessage() != null && failure.getMessage().startsWith("Unable to stop"))
                        {
                        throw failure;
                        }
                return;
                }
                catch (Throwable throwable)
                    {
                    // Any other failure, such as a reflection access error, is logged and run
                    // returns normally.
                    android.util.Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                    }
                return;
                }
            }
        }

    /**
     * Runs for kind 13 with an update-info task as argument: shows the About fragment's spinner
     * only when updateAvailability is 2, which is UpdateAvailability.UPDATE_AVAILABLE in Play
     * Core.
     */
    private void showPanelIfReady()
        {
        synchronized (this.target)
            {
            // The lock on the wrapper is held through the check and the view change.
            Object result = this.target;
            if (result == null)
                {
                return;
                }
            TaggedWrapper panel = (TaggedWrapper) result;
            AppUpdateInfo statusData = ((Task<AppUpdateInfo>) this.argument).getResult();
            panel.getClass();
            if (statusData.updateAvailability() != 2)
                {
                return;
                }
            // The wrapper's target must be the AboutFragment.
            AboutBinding binding = ((AboutFragment) panel.target).binding;
            if (binding != null)
                {
                // Nothing is shown when the fragment's binding is null.
                binding.spinner.setVisibility(View.VISIBLE);
                }
            return;
            }
        }
    }
