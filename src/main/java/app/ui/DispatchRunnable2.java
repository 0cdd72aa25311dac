package app.ui;

import M.V_2;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView$SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.u_2;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.devicecontrol.DeviceHistoryQuery;
import app.devicecontrol.EvvidexTask;
import app.devicecontrol.LogTags;
import app.devicecontrol.ValueListener;

import app.chart.history.LineChartViewHolder;

import com.meltavex.au.EvvidexActivity;
import com.meltavex.au.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import l.r0_2;

import sync.CloudLogger;

/**
 * One Runnable serving many posted tasks: kind picks the branch and the type target is cast to. A
 * target of the wrong type for its kind throws ClassCastException.
 */
public final class DispatchRunnable2 implements Runnable {

    public final Object target;
    public final int kind;

    public DispatchRunnable2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object receiver = this.target;
        switch (kind) {
            case 11:
            {
                e.J_2 actionBar = (e.J_2) receiver;
                k.m_2 menuBuilder = null;
                Window.Callback callback = actionBar.d;
                Menu menu = actionBar.B0();
                if (menu instanceof k.m_2) {
                    menuBuilder = (k.m_2) menu;
                }
                if (menuBuilder != null) {
                    // w and v bracket the menu rebuild; the finally keeps them paired even if a
                    // callback throws.
                    menuBuilder.w();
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
                        menuBuilder.v();
                    }
                }
                return;
            }
            case 19:
            {
                CloudLogger logger = ((DeviceHistoryQuery) receiver).state;
                ((ValueListener) logger.interpolator).onTimeReceived(logger.lastTimestamp);
                return;
            }
            case 6:
            {
                ((V.e_2) receiver).n(0);
                return;
            }
            case 16:
            {
                r0_2 listView = (r0_2) receiver;
                listView.q = null;
                listView.drawableStateChanged();
                return;
            }
            case 13:
            {
                ((StaggeredGridLayoutManager) receiver).F0();
                return;
            }
            case 4:
            {
                View view2 = ((TextInputLayout) receiver).h.l_3;
                // jumpDrawablesToCurrentState shows the post-click state without running drawable
                // transitions.
                view2.performClick();
                view2.jumpDrawablesToCurrentState();
                return;
            }
            case 5:
            {
                S.g_2 scroller = (S.g_2) receiver;
                if (scroller.t) {
                    S.a_2 scrollerCompat = scroller.f;
                    // On the first frame after r is set, timing restarts: f and e become now, g
                    // becomes -1 and h becomes 0.5.
                    if (scroller.r) {
                        scroller.r = false;
                        long currentTimeMillis = (scrollerCompat.e = AnimationUtils.currentAnimationTimeMillis());
                        scrollerCompat.g = -1L;
                        scrollerCompat.f = currentTimeMillis;
                        scrollerCompat.h = 0.5f;
                    }
                    // Scrolling stops, and t is cleared, once g is positive and i ms have passed
                    // beyond it, or when e() returns false.
                    if (scrollerCompat.g > 0
                            && AnimationUtils.currentAnimationTimeMillis() > scrollerCompat.g + scrollerCompat.i
                            || !scroller.e()) {
                        scroller.t = false;
                        return;
                    }
                    if (scroller.s) {
                        scroller.s = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Action 3 is ACTION_CANCEL. It is sent once so the target view drops any
                        // touch it was tracking.
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        scroller.h.onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    if (scrollerCompat.f == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float value = scrollerCompat.a(currentAnimationTimeMillis);
                    long elapsed = currentAnimationTimeMillis - scrollerCompat.f;
                    scrollerCompat.f = currentAnimationTimeMillis;
                    // The factor 4v(1-v) is 0 at v=0 or v=1 and peaks at 1 at v=0.5. Example:
                    // elapsed 16 ms, v 0.5, d 2 scrolls 16*1*2 = 32.
                    scroller.v.scrollListBy((int) (elapsed * (value * 4.0f + (-4.0f) * value * value) * scrollerCompat.d));
                    View targetView = scroller.h;
                    WeakHashMap viewMap = V_2.a;
                    // Re-posts itself every animation frame for as long as t stays true.
                    targetView.postOnAnimation(this);
                }
                return;
            }
            case 9:
            {
                u_2 fragment = (u_2) receiver;
                if (fragment.N != null) {
                    fragment.l();
                }
                return;
            }
            case 15:
            {
                i1.c tracker = (i1.c) receiver;
                tracker.c = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) tracker.e;
                V.e_2 dragHelper = bottomSheetBehavior.M_3;
                // If there is no drag helper, or f() is false, D(b) runs only when L is 2.
                // Otherwise a(b) is called again.
                if (dragHelper == null || !dragHelper.f()) {
                    if (bottomSheetBehavior.L == 2) {
                        bottomSheetBehavior.D(tracker.b);
                        return;
                    }
                    return;
                }
                tracker.a(tracker.b);
                return;
            }
            case 3:
            {
                A2.e_2 scanner = (A2.e_2) receiver;
                // a() runs only when f is set and h, i and j are all true.
                if (scanner.f != null && scanner.h && scanner.i && scanner.j) {
                    scanner.a();
                    return;
                }
                return;
            }
            case 10:
            {
                androidx.fragment.app.M_2 manager = (androidx.fragment.app.M_2) receiver;
                manager.z(true);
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
                if (((EvvidexTask) dialogInterfaceOnClickListener.owner).progressDialog != null && ((EvvidexTask) dialogInterfaceOnClickListener.owner).progressDialog.isShowing()) {
                    ((EvvidexTask) dialogInterfaceOnClickListener.owner).progressDialog.dismiss();
                }
                ((EvvidexActivity) dialogInterfaceOnClickListener.arg).finish();
                return;
            }
            case 2:
            {
                ExifEditFragment pingTask2 = (ExifEditFragment) receiver;
                // The progress bar is hidden only for a MainActivity host; the values are reloaded
                // regardless.
                if (pingTask2.host instanceof MainActivity) {
                    ((MainActivity) pingTask2.host).hideProgressBar();
                }
                pingTask2.loadExifValues();
                return;
            }
            case 18:
            {
                ((Toolbar) receiver).v();
                return;
            }
            case 14:
            {
                g.g_2 drawable = (g.g_2) receiver;
                drawable.a(true);
                drawable.invalidateSelf();
                return;
            }
            case 0:
            {
                SamplesFragment pingTask = (SamplesFragment) receiver;
                if (pingTask.activity instanceof MainActivity) {
                    ((MainActivity) pingTask.activity).hideProgressBar();
                }
                pingTask.refreshStatus();
                return;
            }
            case 17:
            {
                SearchView$SearchAutoComplete searchAutoComplete = (SearchView$SearchAutoComplete) receiver;
                // The keyboard request is made once per setting of k, because k is cleared after
                // the call.
                if (searchAutoComplete.k) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.k = false;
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
                androidx.fragment.app.q_2 dialogFragment = (androidx.fragment.app.q_2) receiver;
                dialogFragment.c0.onDismiss(dialogFragment.k0);
                return;
            }
            case 21:
            {
                int activityLevel = EvvidexActivity.logLevel;
                Locale.getDefault();
                F0.a_2 connectionRunnable = (F0.a_2) receiver;
                String mac = connectionRunnable.b;
                String hostAddress = connectionRunnable.c.getHostAddress();

                new StringBuilder("Controller connected, MAC:").append(mac).append(", IP:").append(hostAddress);
                int logLevel = LogTags.level;
                return;
            }
            case 7:
            {
                try {
                    androidx.activity.l_2.d((androidx.activity.l_2) receiver);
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
                f0.m_2 animation = (f0.m_2) receiver;
                int i = animation.A;
                ValueAnimator animator = animation.z;
                // A running animator (A==1) is cancelled first. A==2 goes straight on, and any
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
                animation.A = 3;
                animator.setFloatValues(new float[]{((Float) animator.getAnimatedValue()).floatValue(), 0.0f});
                animator.setDuration(500);
                animator.start();
                return;
            }
            default:
            {
                long currentTimeMillis2 = System.currentTimeMillis();
                LineChartViewHolder sensorItem = (LineChartViewHolder) receiver;
                // The highlight is cleared only once 5000 ms have passed since highlightTime;
                // otherwise the check runs again 5000 ms later. Example: highlighted at 1000,
                // checked at 4000, so the highlight is cleared at about 9000.
                if (currentTimeMillis2 - sensorItem.highlightTime >= 5000) {
                    ChartHolder chartHolder = sensorItem.chartHolder;
                    if (chartHolder != null) {
                        LineChart lineChart = (LineChart) chartHolder.chart;
                        lineChart.E = null;
                        lineChart.setLastHighlighted(null);
                        lineChart.invalidate();
                        return;
                    }
                    return;
                }
                sensorItem.handler.postDelayed(this, 5000);
                return;
            }
        }
    }
}
