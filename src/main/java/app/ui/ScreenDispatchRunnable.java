/*
 * Runs small deferred jobs posted to handlers or views, choosing one branch by the kind number
 * given at construction. Most branches reach into library objects (action bar menu, drag helpers,
 * list auto-scroller, bottom sheet, camera preview, search field) through LibraryAccess, reading
 * and writing their fields and calling their methods by name to finish a step such as rebuilding a
 * menu, settling a sheet or scrolling one frame. Other branches finish app work: hiding the
 * progress bar and reloading a fragment, closing the smart-config screen, releasing a latch, or
 * clearing a chart highlight once 5 s have passed. Only kind 5 and the default branch post this
 * same instance again, through postOnAnimation or postDelayed, so one object can run over many
 * frames or delays. The others run once, and the runnable keeps no state besides its two final
 * fields.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.graphics.drawable.DrawableContainerCompat;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.AutoScrollHelper;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.devicecontrol.DeviceHistoryQuery;
import app.devicecontrol.EsptouchAsyncTask;
import app.devicecontrol.LogTags;
import app.devicecontrol.ValueListener;

import app.chart.history.LineChartViewHolder;
import app.esptouch.result.EsptouchResult;

import com.meltavex.au.EsptouchActivity;
import com.meltavex.au.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import me.dm7.barcodescanner.core.CameraPreview;

import sync.CloudLogger;
import util.LibraryAccess;

/**
 * One Runnable serving many posted tasks: kind picks the branch and the type target is cast to. A
 * target of the wrong type for its kind throws ClassCastException.
 */
public final class ScreenDispatchRunnable implements Runnable {

    /**
     * The object the chosen branch works on. Its required type depends on kind: ActionBar for 11,
     * CountDownLatch for 20, and LineChartViewHolder for any kind without its own case.
     */
    public final Object target;
    /**
     * Selects the branch in run(). Every number from 0 to 22 has a case, so only a value outside
     * that range reaches the default chart-highlight branch.
     */
    public final int kind;

    /**
     * Kind comes first here, unlike the field order. Nothing is checked at construction, so a
     * target of the wrong type only fails when run() casts it.
     */
    public ScreenDispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target is read once, and each branch casts this local to the type it needs.
        Object receiver = this.target;
        switch (kind) {
            // Rebuilds the action bar's panel menu through the window callback that the bar holds
            // in mWindowCallback.
            case 11:
            {
                ActionBar actionBar = (ActionBar) receiver;
                // Stays null when getMenu returns a Menu that is not a MenuBuilder. Item-change
                // dispatch is then not paused, but clearing, creating and preparing still run.
                MenuBuilder menuBuilder = null;
                Window.Callback callback = (Window.Callback) LibraryAccess.get(actionBar, "mWindowCallback");
                Menu menu = (Menu) LibraryAccess.call(actionBar, "getMenu");
                if (menu instanceof MenuBuilder) {
                    menuBuilder = (MenuBuilder) menu;
                }
                if (menuBuilder != null) {
                    // stopDispatchingItemsChanged and startDispatchingItemsChanged bracket the menu
                    // rebuild; the finally keeps them paired even if a callback throws.
                    menuBuilder.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    // If either the create or the prepare callback declines, the menu is cleared
                    // so no partial menu remains.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.startDispatchingItemsChanged();
                    }
                }
                return;
            }
            case 19:
            {
                // Takes the job of the history query and passes its duration to the job's
                // interpolator, which must be a ValueListener.
                CloudLogger logger = ((DeviceHistoryQuery) receiver).job;
                ((ValueListener) logger.interpolator).onTimeReceived(logger.duration);
                return;
            }
            case 6:
            {
                // Drag state 0 is ViewDragHelper's idle state, so this ends any drag or settle in
                // progress.
                LibraryAccess.call((ViewDragHelper) receiver, "setDragState", 0);
                return;
            }
            case 16:
            {
                // Ends a deferred hover update on the list: the stored runnable field is emptied,
                // then the drawable state is refreshed.
                ListView listView = (ListView) receiver;
                LibraryAccess.set(listView, "mResolveHoverRunnable", null);
                LibraryAccess.call(listView, "drawableStateChanged");
                return;
            }
            case 13:
            {
                // Has the staggered grid manager check its spans for gaps.
                LibraryAccess.call((StaggeredGridLayoutManager) receiver, "checkForGaps");
                return;
            }
            case 4:
            {
                // The end icon is reached through the layout's endLayout object. Clicking it runs
                // whatever end-icon action the field has set.
                View view2 = (View) LibraryAccess.get(LibraryAccess.get((TextInputLayout) receiver, "endLayout"), "endIconView");
                // jumpDrawablesToCurrentState shows the post-click state without running drawable
                // transitions.
                view2.performClick();
                view2.jumpDrawablesToCurrentState();
                return;
            }
            case 5:
            {
                // Carries out one frame of auto-scrolling for a ListView target.
                AutoScrollHelper scroller = (AutoScrollHelper) receiver;
                // When mAnimating is false, the branch does nothing and does not post again, so
                // the frame chain ends here.
                if ((Boolean) LibraryAccess.get(scroller, "mAnimating")) {
                    Object scrollerCompat = LibraryAccess.get(scroller, "mScroller");
                    // On the first frame after mNeedsReset is set, timing restarts: mStartTime and
                    // mDeltaTime become now, mStopTime becomes -1 and mStopValue becomes 0.5.
                    if ((Boolean) LibraryAccess.get(scroller, "mNeedsReset")) {
                        LibraryAccess.set(scroller, "mNeedsReset", false);
                        long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        LibraryAccess.set(scrollerCompat, "mStartTime", currentTimeMillis);
                        LibraryAccess.set(scrollerCompat, "mStopTime", -1L);
                        LibraryAccess.set(scrollerCompat, "mDeltaTime", currentTimeMillis);
                        LibraryAccess.set(scrollerCompat, "mStopValue", 0.5f);
                    }
                    // Scrolling stops, and mAnimating is cleared, once mStopTime is positive and
                    // mEffectiveRampDown ms have passed beyond it, or shouldAnimate() returns false.
                    if ((Long) LibraryAccess.get(scrollerCompat, "mStopTime") > 0
                            && AnimationUtils.currentAnimationTimeMillis() > (Long) LibraryAccess.get(scrollerCompat, "mStopTime") + (Integer) LibraryAccess.get(scrollerCompat, "mEffectiveRampDown")
                            || !(Boolean) LibraryAccess.call(scroller, "shouldAnimate")) {
                        LibraryAccess.set(scroller, "mAnimating", false);
                        return;
                    }
                    if ((Boolean) LibraryAccess.get(scroller, "mNeedsCancel")) {
                        LibraryAccess.set(scroller, "mNeedsCancel", false);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // ACTION_CANCEL is sent once so the target view drops any touch it was tracking.
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        ((View) LibraryAccess.get(scroller, "mTarget")).onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    // mDeltaTime still 0 means no start time was recorded, and the scroll step
                    // cannot be measured.
                    if ((Long) LibraryAccess.get(scrollerCompat, "mDeltaTime") == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    // v is the scroller's ramp value at this moment, and it shapes the scroll
                    // amount below.
                    float value = (Float) LibraryAccess.call(scrollerCompat, "getValueAt", currentAnimationTimeMillis);
                    // Elapsed time since the previous frame. Storing now back into mDeltaTime
                    // makes the next frame measure from this one.
                    long elapsed = currentAnimationTimeMillis - (Long) LibraryAccess.get(scrollerCompat, "mDeltaTime");
                    LibraryAccess.set(scrollerCompat, "mDeltaTime", currentAnimationTimeMillis);
                    // The factor 4v(1-v) is 0 at v=0 or v=1 and peaks at 1 at v=0.5. Example:
                    // elapsed 16 ms, v 0.5, d 2 scrolls 16*1*2 = 32.
                    ((ListView) LibraryAccess.get(scroller, "mTarget")).scrollListBy((int) (elapsed * (value * 4.0f + (-4.0f) * value * value) * (Float) LibraryAccess.get(scrollerCompat, "mTargetVelocityY")));
                    View targetView = (View) LibraryAccess.get(scroller, "mTarget");
                    WeakHashMap viewMap = (WeakHashMap) LibraryAccess.getStatic(ViewCompat.class, "sTransitionNameMap");
                    // Re-posts itself every animation frame for as long as t stays true.
                    targetView.postOnAnimation(this);
                }
                return;
            }
            case 9:
            {
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) receiver;
                // postponed enter transitions are started only for a fragment that has animation
                // info.
                if (LibraryAccess.get(fragment, "mAnimationInfo") != null) {
                    fragment.startPostponedEnterTransition();
                }
                return;
            }
            case 15:
            {
                // The target is the bottom sheet's settling job; its this$0 field holds the owning
                // BottomSheetBehavior.
                Object tracker = receiver;
                // The posted flag is cleared first, so the job counts as no longer queued
                // whichever path follows.
                LibraryAccess.set(tracker, "isContinueSettlingRunnablePosted", false);
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) LibraryAccess.get(tracker, "this$0");
                ViewDragHelper dragHelper = (ViewDragHelper) LibraryAccess.get(bottomSheetBehavior, "viewDragHelper");
                // If there is no drag helper, or continueSettling is false, setStateInternal runs
                // only when state is 2. Otherwise continueSettlingToState is called again.
                if (dragHelper == null || !dragHelper.continueSettling(true)) {
                    if ((Integer) LibraryAccess.get(bottomSheetBehavior, "state") == 2) {
                        // Applies targetState, the state the sheet was settling toward, as its
                        // final state.
                        LibraryAccess.call(bottomSheetBehavior, "setStateInternal", LibraryAccess.get(tracker, "targetState"));
                        return;
                    }
                    return;
                }
                // Settling is still moving, so another step is requested toward the same
                // targetState.
                LibraryAccess.call(tracker, "continueSettlingToState", LibraryAccess.get(tracker, "targetState"));
                return;
            }
            case 3:
            {
                // Runs a deferred autofocus on the barcode scanner's camera preview.
                CameraPreview scanner = (CameraPreview) receiver;
                // safeAutoFocus runs only when mCameraWrapper is set and mPreviewing, mAutoFocus and
                // mSurfaceCreated are all true.
                if (LibraryAccess.get(scanner, "mCameraWrapper") != null && (Boolean) LibraryAccess.get(scanner, "mPreviewing") && (Boolean) LibraryAccess.get(scanner, "mAutoFocus") && (Boolean) LibraryAccess.get(scanner, "mSurfaceCreated")) {
                    scanner.safeAutoFocus();
                    return;
                }
                return;
            }
            case 10:
            {
                androidx.fragment.app.FragmentManager manager = (androidx.fragment.app.FragmentManager) receiver;
                // Runs every queued transaction of this manager right now. FragmentManager
                // requires this call on the main thread.
                manager.executePendingTransactions();
                return;
            }
            case 20:
            {
                ((CountDownLatch) receiver).countDown();
                return;
            }
            case 22:
            {
                DialogClickListener dialogInterfaceOnClickListener = (DialogClickListener) receiver;
                // The progress dialog is dismissed only if it is showing; the activity finishes
                // either way.
                if (((EsptouchAsyncTask) dialogInterfaceOnClickListener.owner).progressDialog != null && ((EsptouchAsyncTask) dialogInterfaceOnClickListener.owner).progressDialog.isShowing()) {
                    ((EsptouchAsyncTask) dialogInterfaceOnClickListener.owner).progressDialog.dismiss();
                }
                ((EsptouchActivity) dialogInterfaceOnClickListener.arg).finish();
                return;
            }
            case 2:
            {
                // Finishes a load in the settings editor after its requests were answered.
                ExifEditFragment exifFragment = (ExifEditFragment) receiver;
                // The progress bar is hidden only for a MainActivity host; the values are reloaded
                // regardless.
                if (exifFragment.host instanceof MainActivity) {
                    ((MainActivity) exifFragment.host).hideProgressBar();
                }
                exifFragment.loadExifValues();
                return;
            }
            case 18:
            {
                ((Toolbar) receiver).showOverflowMenu();
                return;
            }
            case 14:
            {
                DrawableContainerCompat drawable = (DrawableContainerCompat) receiver;
                // animate(true) moves the drawable container along its transition, and
                // invalidateSelf asks for a redraw so the new frame is drawn.
                LibraryAccess.call(drawable, "animate", true);
                drawable.invalidateSelf();
                return;
            }
            case 0:
            {
                // Follows the same pattern as kind 2 for the samples screen: hide the bar when the
                // host is a MainActivity, then refresh its status.
                SamplesFragment samplesFragment = (SamplesFragment) receiver;
                if (samplesFragment.activity instanceof MainActivity) {
                    ((MainActivity) samplesFragment.activity).hideProgressBar();
                }
                samplesFragment.refreshStatus();
                return;
            }
            case 17:
            {
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) receiver;
                // The keyboard request is made once per setting of k, because k is cleared after
                // the call.
                if ((Boolean) LibraryAccess.get(searchAutoComplete, "mHasPendingShowSoftInputRequest")) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    LibraryAccess.set(searchAutoComplete, "mHasPendingShowSoftInputRequest", false);
                    return;
                }
                return;
            }
            case 1:
            {
                ((PingTask) receiver).host.onTaskDone();
                return;
            }
            case 8:
            {
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) receiver;
                // Passes the fragment's current dialog to onDismiss. getDialog returns null when
                // no dialog was created.
                dialogFragment.onDismiss(dialogFragment.getDialog());
                return;
            }
            case 21:
            {
                int activityLevel = LogTags.level;
                Locale.getDefault();
                EsptouchResult result = (EsptouchResult) receiver;
                String mac = result.bssid;
                String hostAddress = result.ipAddress.getHostAddress();

                new StringBuilder("Controller connected, MAC:").append(mac).append(", IP:").append(hostAddress);
                int logLevel = LogTags.level;
                return;
            }
            case 7:
            {
                try {
                    LibraryAccess.call(ComponentActivity.class, "access$001", (ComponentActivity) receiver);
                    return;
                } catch (IllegalStateException stateException) {
                    // Only these two exact messages are swallowed; any other text, even one close
                    // to it, is rethrown.
                    if (TextUtils.equals(stateException.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    } else {
                        throw stateException;
                    }
                } catch (NullPointerException nullException) {
                    if (TextUtils.equals(nullException.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        return;
                    } else {
                        throw nullException;
                    }
                }
            }
            case 12:
            {
                // The target holds a show/hide state in mAnimationState and the animator in
                // mShowHideAnimator.
                Object animation = receiver;
                int i = (Integer) LibraryAccess.get(animation, "mAnimationState");
                ValueAnimator animator = (ValueAnimator) LibraryAccess.get(animation, "mShowHideAnimator");
                // A running animator (state 1) is cancelled first. State 2 goes straight on, and any
                // other state does nothing.
                if (i == 1) {
                    animator.cancel();
                } else {
                    if (i != 2) {
                        return;
                    }
                }
                // Marks the state as 3, then animates from the current value down to 0 over 500
                // ms.
                LibraryAccess.set(animation, "mAnimationState", 3);
                animator.setFloatValues(new float[]{((Float) animator.getAnimatedValue()).floatValue(), 0.0f});
                animator.setDuration(500);
                animator.start();
                return;
            }
            default:
            {
                // The time is read once, and both the 5 s check and the re-post follow from it.
                long currentTimeMillis2 = System.currentTimeMillis();
                LineChartViewHolder sensorItem = (LineChartViewHolder) receiver;
                // The highlight is cleared only once 5000 ms have passed since lastRefreshTime;
                // otherwise the check runs again 5000 ms later. Example: highlighted at 1000,
                // checked at 4000, so the highlight is cleared at about 9000.
                if (currentTimeMillis2 - sensorItem.lastRefreshTime >= 5000) {
                    ChartBinding chartHolder = sensorItem.binding;
                    // Without a binding there is no chart to clear, and the check ends without
                    // posting again.
                    if (chartHolder != null) {
                        LineChart lineChart = (LineChart) chartHolder.chart;
                        // Both the drawn highlights and the chart's last-highlighted record are
                        // reset, then invalidate redraws the chart without them.
                        lineChart.highlightValues(null);
                        lineChart.setLastHighlighted(null);
                        lineChart.invalidate();
                        return;
                    }
                    return;
                }
                // Posts this same instance again on the holder's main handler, so the check
                // repeats until 5 s have passed since the last refresh.
                sensorItem.mainHandler.postDelayed(this, 5000);
                return;
            }
        }
    }
}
