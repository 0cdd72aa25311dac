/*
 * Runs one deferred action picked by type on an untyped payload. The payload must be the class
 * that branch casts it to, or the run fails with a ClassCastException. Most branches reach fields
 * and methods of UI library objects by name through LibraryAccess, so they depend on those names
 * existing on the payload. The branches cover the soft keyboard, a pending runnable, a fragment's
 * saved view state, process lifecycle pause and stop, emoji font loading, activity recreation and
 * side sheet settling. Callers build an instance and post it to a handler.
 */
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

import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.devicecontrol.LogTags;

import recreate.RecreateHelper;
import recreate.RecreateWatcher;
import util.LibraryAccess;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the switch branch. Types 0 to 11 and 13 to 15 have their own case, and every other
     * value runs the side-sheet settling branch under default.
     */
    public final int type;
    public final Object payload;

    public DispatchRunnable(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object payload = this.payload;
        switch (type) {
            case 0:
                int logLevel = LogTags.level;
                return;
            case 1:
                LibraryAccess.call(payload, "animateIcon", true);
                return;
            case 2:
                Object dropdownDelegate = payload;
                // The end icon's checked state and the dropdownPopupDirty flag both follow whether
                // the AutoCompleteTextView's popup is open at the moment this runs.
                boolean isPopupShowing = ((android.widget.AutoCompleteTextView) LibraryAccess.get(dropdownDelegate, "autoCompleteTextView")).isPopupShowing();
                LibraryAccess.call(dropdownDelegate, "setEndIconChecked", isPopupShowing);
                LibraryAccess.set(dropdownDelegate, "dropdownPopupDirty", isPopupShowing);
                return;
            case 3:
                ((TextInputLayout) payload).getEditText().requestLayout();
                return;
            case 4:
                View view = (View) payload;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            case 5:
                ((androidx.activity.ComponentActivity) payload).invalidateOptionsMenu();
                return;
            case 6:
                Object pending = payload;
                // The pending runnable runs at most once. After a run, mRunnable is cleared, so a
                // second dispatch of the same payload finds null and does nothing.
                Runnable runnable = (Runnable) LibraryAccess.get(pending, "mRunnable");
                if (runnable != null) {
                    runnable.run();
                    LibraryAccess.set(pending, "mRunnable", null);
                    return;
                }
                return;
            case 7:
                LibraryAccess.call(androidx.activity.FullyDrawnReporter.class, "reportRunnable$lambda$2", payload);
                return;
            case 8:
                Object loader = payload;
                // Returns early when the loader's callback mCallback is already null; the check holds the
                // lock object mLock.
                synchronized (LibraryAccess.get(loader, "mLock")) {
                    if (LibraryAccess.get(loader, "mCallback") == null) {
                        return;
                    }
                }
                try {
                    // retrieveFontInfo runs outside the lock. Any exception from here on,
                    // including the nonzero result code thrown below, ends in the failure callback
                    // and cleanUp.
                    FontsContractCompat.FontInfo font = (FontsContractCompat.FontInfo) LibraryAccess.call(loader, "retrieveFontInfo");
                    int resultCode = font.getResultCode();
                    if (resultCode == 2) {
                        Object lock = LibraryAccess.get(loader, "mLock");
                        synchronized (lock) {
                        }
                    }
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo repo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = (Context) LibraryAccess.get(loader, "mContext");
                        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, new FontsContractCompat.FontInfo[]{font}, 0);
                        MappedByteBuffer buffer = (MappedByteBuffer) TypefaceCompatUtil.mmap(context, null, font.getUri());
                        // Both a typeface and a memory-mapped font file are needed to build the
                        // MetadataRepo. If either is null, the error goes to onFailed through the
                        // outer catch.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // Each Trace section ends on every path. A throw inside
                        // MetadataRepo.create closes the inner section here and the outer section
                        // in the next catch. On success the two endSection calls close them in
                        // order.
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = MetadataRepo.create(typeface, buffer);
                        } catch (Throwable th) {
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                    } catch (Throwable th2) {
                        Trace.endSection();
                        throw th2;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock because it may have been cleared
                    // meanwhile. loader.cleanUp() runs after both success and failure.
                    synchronized (LibraryAccess.get(loader, "mLock")) {
                        EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) LibraryAccess.get(loader, "mCallback");
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    LibraryAccess.call(loader, "cleanUp");
                } catch (Throwable th3) {
                    synchronized (LibraryAccess.get(loader, "mLock")) {
                        EmojiCompat.MetadataRepoLoaderCallback callback2 = (EmojiCompat.MetadataRepoLoaderCallback) LibraryAccess.get(loader, "mCallback");
                        if (callback2 != null) {
                            callback2.onFailed(th3);
                        }
                    }
                    LibraryAccess.call(loader, "cleanUp");
                }
                return;
            case 9:
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) payload;
                Object host = LibraryAccess.get(fragment, "mViewLifecycleOwner");
                Bundle bundle = (Bundle) LibraryAccess.get(fragment, "mSavedViewRegistryState");
                // The saved view registry state goes to the view lifecycle owner and is then
                // nulled, so later dispatches do not apply the same bundle again.
                LibraryAccess.call(host, "performRestore", bundle);
                LibraryAccess.set(fragment, "mSavedViewRegistryState", null);
                return;
            case 10:
                Iterator it = ((ArrayList) LibraryAccess.get(payload, "mBackStackChangeListeners")).iterator();
                if (it.hasNext()) {
                    Objects.requireNonNull(it.next());
                    throw null;
                }
                return;
            case 11:
                androidx.lifecycle.ProcessLifecycleOwner owner = (androidx.lifecycle.ProcessLifecycleOwner) payload;
                // Example: with resumedCounter 0 and startedCounter 0, the registry gets ON_PAUSE
                // and then ON_STOP. With resumedCounter 1, startedCounter 0 and pauseSent already
                // true from an earlier run, it gets only ON_STOP.
                int resumedCount = (int) LibraryAccess.get(owner, "resumedCounter");
                androidx.lifecycle.LifecycleRegistry registry = (androidx.lifecycle.LifecycleRegistry) LibraryAccess.get(owner, "registry");
                // When resumedCounter is 0, pauseSent is set and ON_PAUSE is sent. ON_STOP follows only when startedCounter is also
                // 0 and pauseSent is true, and then stopSent is set.
                if (resumedCount == 0) {
                    LibraryAccess.set(owner, "pauseSent", true);
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                if ((int) LibraryAccess.get(owner, "startedCounter") == 0 && (boolean) LibraryAccess.get(owner, "pauseSent")) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    LibraryAccess.set(owner, "stopSent", true);
                    return;
                }
                return;
            case 13:
                LibraryAccess.call(payload, "updateLayoutParams");
                return;
            case 14:
                LibraryAccess.call((CarouselLayoutManager) payload, "refreshKeylineState");
                return;
            case 15:
                Activity activity = (Activity) payload;
                // A finishing activity is left alone, so no recreate is attempted.
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 up the platform recreate() is used directly, and none of the
                // reflective handles are needed.
                if (sdkInt >= 28) {
                    Class<?> cls = RecreateHelper.threadClass;
                    activity.recreate();
                    return;
                }
                Class<?> cls2 = RecreateHelper.threadClass;
                boolean legacyRelaunch = false;
                if (sdkInt == 26 || sdkInt == 27) {
                    legacyRelaunch = true;
                }
                Method method = RecreateHelper.relaunchMethod;
                // On API 26 and 27 the relaunch Method is required, and without it a plain
                // recreate is done. Past this check, method is non-null whenever legacyRelaunch is
                // true, which the invoke below relies on.
                if (legacyRelaunch && method == null) {
                    activity.recreate();
                    return;
                }
                if (RecreateHelper.stopMethod == null && RecreateHelper.stopActivityMethod == null) {
                    activity.recreate();
                    return;
                }
                Object token = null;
                Object thread = null;
                Application application = null;
                RecreateWatcher watcher = null;
                try {
                    // The activity's token and thread are read through RecreateHelper's fields.
                    // The watcher is created and registered only when both are non-null, so a null
                    // value or any exception leaves watcher null.
                    token = RecreateHelper.tokenField.get(activity);
                    if (token != null) {
                        thread = RecreateHelper.threadField.get(activity);
                        if (thread != null) {
                            application = activity.getApplication();
                            watcher = new RecreateWatcher(activity);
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
                    // The watcher is registered before this post and before the relaunch, so it
                    // sees the lifecycle events the relaunch causes.
                    handler.post(new TaskRunnable(watcher, token, 16, false));
                    try {
                        if (sdkInt != 26 && sdkInt != 27) {
                            activity.recreate();
                        } else {
                            // API 26/27: relaunch through the activity thread
                            Boolean bool = Boolean.FALSE;
                            // The relaunch is invoked on the activity thread with the token and
                            // nine arguments in total, the booleans all false.
                            method.invoke(thread, token, null, null, 0, bool, null, null, bool, bool);
                        }
                    } finally {
                        // Because this post sits in finally, it is queued even when recreate() or
                        // the reflective invoke throws.
                        handler.post(new TaskRunnable(application, watcher, 17, false));
                    }
                    return;
                } catch (Throwable unused2) {
                    activity.recreate();
                    return;
                }
            default:
                Object tracker = payload;
                // The posted flag is cleared first, so a later call can post a new settling
                // runnable for this tracker.
                LibraryAccess.set(tracker, "isContinueSettlingRunnablePosted", false);
                SideSheetBehavior behavior = (SideSheetBehavior) LibraryAccess.get(tracker, "this$0");
                ViewDragHelper dragHelper = (ViewDragHelper) LibraryAccess.get(behavior, "viewDragHelper");
                // While the drag helper is still settling, the tracker keeps moving toward the
                // same target. Otherwise, if state is 2, setStateInternal() applies the target state.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    // continueSettling(true) returning true means the drag helper has not reached
                    // its target yet. The tracker is then asked again with the same targetState.
                    LibraryAccess.call(tracker, "continueSettlingToState", LibraryAccess.get(tracker, "targetState"));
                } else if ((int) LibraryAccess.get(behavior, "state") == 2) {
                    LibraryAccess.call(behavior, "setStateInternal", LibraryAccess.get(tracker, "targetState"));
                }
                return;
        }
    }
}
