package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.V_2;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.internal.InternalCallback;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.devicecontrol.LogTags;

import core.ObjectChecks;
import core.TypefaceLoader;
import drag.DragHelper;
import emoji.EmojiRepo;
import endicon.ClearIconDelegate;
import endicon.DropdownIconDelegate;
import recreate.RecreateHelper;
import recreate.RecreateWatcher;
import sheet.SettleTracker;
import support.FontResult;
import tracing.TraceHelper;
import util.ViewUtils;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.Iterator;

/**
 * One Runnable serves many posted tasks. type picks the action, and payload must be of the type
 * that case casts to, or run() throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object payload;

    public DispatchRunnable(int i, Object currentSnapshot) {
        this.type = i;
        this.payload = currentSnapshot;
    }

    /**
     * The callback is not kept; this task only calls b() on the client.
     */
    public DispatchRunnable(AWSMobileClient client, InternalCallback callback) {
        this.type = 12;
        this.payload = client;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        Object obj = this.payload;
        // Any type not listed, including 16 and above, is treated as a SettleTracker.
        switch (i) {
            case 0:
                int logLevel = LogTags.level;
                return;
            case 1:
                ((ClearIconDelegate) obj).setIconVisible(true);
                return;
            case 2:
                // Keeps the icon's checked state and popupShown in step with the real popup state.
                DropdownIconDelegate dropdownDelegate = (DropdownIconDelegate) obj;
                boolean isPopupShowing = dropdownDelegate.dropdownView.isPopupShowing();
                dropdownDelegate.setIconChecked(isPopupShowing);
                dropdownDelegate.popupShown = isPopupShowing;
                return;
            case 3:
                ((TextInputLayout) obj).i.requestLayout();
                return;
            case 4:
                View view = (View) obj;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            case 5:
                ((androidx.activity.l_2) obj).invalidateOptionsMenu();
                return;
            case 6:
                androidx.activity.k_2 pending = (androidx.activity.k_2) obj;
                Runnable runnable = pending.g;
                if (runnable != null) {
                    runnable.run();
                    pending.g = null;
                    return;
                }
                return;
            case 7:
                androidx.activity.m_2.a((androidx.activity.m_2) obj);
                return;
            case 8:
                androidx.emoji2.text.r_2 loader = (androidx.emoji2.text.r_2) obj;
                // Returns early when the loader's callback h is already null; the check holds the
                // lock object d.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult font = loader.d();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        Object lock = loader.d;
                        synchronized (lock) {
                        }
                    }
                    // Any nonzero result aborts; the outer catch passes it to onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiRepo repo;
                    try {
                        int traceLevel = TraceHelper.level;
                        // Every beginSection is matched by an endSection on both the normal and
                        // the throwing path, so trace sections stay balanced.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        Typeface typeface = TypefaceLoader.impl.createFromFonts(context, new FontResult[]{font}, 0);
                        MappedByteBuffer buffer = android.support.v4.media.session.a_2.S(loader.a, font.uri);
                        // A null buffer or typeface becomes an exception, handled by the failure
                        // path below.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new EmojiRepo(typeface, ViewUtils.readMetadata(buffer));
                        } catch (Throwable th) {
                            int traceLevel2 = TraceHelper.level;
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                    } catch (Throwable th2) {
                        int traceLevel3 = TraceHelper.level;
                        Trace.endSection();
                        throw th2;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock because it may have been cleared
                    // meanwhile. loader.b() runs after both success and failure.
                    synchronized (loader.d) {
                        ViewUtils callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    loader.b();
                } catch (Throwable th3) {
                    synchronized (loader.d) {
                        ViewUtils callback2 = loader.h;
                        if (callback2 != null) {
                            callback2.onFailed(th3);
                        }
                    }
                    loader.b();
                }
                return;
            case 9:
                androidx.fragment.app.u_2 fragment = (androidx.fragment.app.u_2) obj;
                V_2 host = fragment.T;
                Bundle bundle = fragment.i;
                host.j.c(bundle);
                // The bundle is cleared after being passed on, so a later run passes null.
                fragment.i = null;
                return;
            case 10:
                Iterator it = ((androidx.fragment.app.M_2) obj).m.iterator();
                if (it.hasNext()) {
                    ObjectChecks.requireType(it.next());
                    throw null;
                }
                return;
            case 11:
                androidx.lifecycle.D_2 owner = (androidx.lifecycle.D_2) obj;
                int resumedCount = owner.g;
                androidx.lifecycle.u_2 registry = owner.k;
                // When g is 0, h is set and ON_PAUSE is sent. ON_STOP follows only when f is also
                // 0 and h is true, and then i is set.
                if (resumedCount == 0) {
                    owner.h = true;
                    registry.d(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (owner.f == 0 && owner.h) {
                    registry.d(androidx.lifecycle.m_2.ON_STOP);
                    owner.i = true;
                    return;
                }
                return;
            case 12:
                ((AWSMobileClient) obj).b();
                return;
            case 13:
                ((com.google.android.material.timepicker.e_2) obj).m();
                return;
            case 14:
                ((CarouselLayoutManager) obj).j0();
                return;
            case 15:
                Activity activity = (Activity) obj;
                // A finishing activity is left alone.
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // API 28 and up always uses plain recreate().
                if (sdkInt >= 28) {
                    Class<?> cls = RecreateHelper.threadClass;
                    activity.recreate();
                    return;
                }
                Class<?> cls2 = RecreateHelper.threadClass;
                boolean legacyRelaunch = false;
                // API 26 and 27 need the reflective relaunch method, so without it they take the
                // plain path.
                if (sdkInt == 26 || sdkInt == 27) {
                    legacyRelaunch = true;
                }
                Method method = RecreateHelper.relaunchMethod;
                if (legacyRelaunch && method == null) {
                    activity.recreate();
                    return;
                }
                // With neither stop method found, the reflective path cannot run.
                if (RecreateHelper.stopMethod == null && RecreateHelper.stopActivityMethod == null) {
                    activity.recreate();
                    return;
                }
                Object token = null;
                Object thread = null;
                Application application = null;
                RecreateWatcher watcher = null;
                try {
                    // Token and thread are read by reflection. A null from either, or any
                    // exception, leaves watcher null, which falls back below.
                    token = RecreateHelper.tokenField.get(activity);
                    if (token != null) {
                        thread = RecreateHelper.threadField.get(activity);
                        if (thread != null) {
                            application = activity.getApplication();
                            watcher = new RecreateWatcher(activity);
                            // The watcher is registered before recreation starts so it sees this
                            // activity's lifecycle events.
                            application.registerActivityLifecycleCallbacks(watcher);
                        }
                    }
                } catch (Throwable unused) {
                    watcher = null;
                }
                // Without the reflective handles, fall back to a plain recreate
                if (watcher == null) {
                    activity.recreate();
                    return;
                }
                Handler handler = RecreateHelper.mainHandler;
                try {
                    // A type-16 task with the token is posted before relaunching. The type-17
                    // cleanup with application and watcher is posted in finally, so it is queued
                    // even if the relaunch throws.
                    handler.post(new TaskRunnable(watcher, token, 16, false));
                    try {
                        if (sdkInt != 26 && sdkInt != 27) {
                            activity.recreate();
                        } else {
                            // API 26/27: relaunch through the activity thread
                            Boolean bool = Boolean.FALSE;
                            // Arguments follow the relaunch method's parameter order. The false
                            // flags are passed as boxed Booleans.
                            method.invoke(thread, token, null, null, 0, bool, null, null, bool, bool);
                        }
                    } finally {
                        handler.post(new TaskRunnable(application, watcher, 17, false));
                    }
                    return;
                } catch (Throwable unused2) {
                    activity.recreate();
                    return;
                }
            default:
                SettleTracker tracker = (SettleTracker) obj;
                // pending is cleared before deciding whether to settle again.
                tracker.pending = false;
                SideSheetBehavior behavior = (SideSheetBehavior) tracker.behavior;
                DragHelper dragHelper = behavior.i;
                // While the drag helper is still settling, the tracker keeps moving toward the
                // same target. Otherwise, if h is 2, s() applies the target state.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleTo(tracker.targetState);
                } else if (behavior.h == 2) {
                    behavior.s(tracker.targetState);
                }
                return;
        }
    }
}
