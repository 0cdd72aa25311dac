/*
 * Reads private static fields of androidx.core.app.ActivityRecreator through LibraryAccess, once,
 * when this class is initialised. A missing class or field throws a RuntimeException during that
 * initialisation, which fails the first use of the class. The values are taken as they are at that
 * moment.
 */
package recreate;

import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.LibraryAccess;

/** The reflective handles that androidx.core.app.ActivityRecreator (not public) holds, for DispatchRunnable type 15. */
public final class RecreateHelper {
    /**
     * This field must come first, because static initialisers run in source order and every field
     * below reads from it.
     */
    private static final Class<?> recreator = LibraryAccess.type("androidx.core.app.ActivityRecreator");
    public static final Class<?> threadClass = (Class<?>) LibraryAccess.getStatic(recreator, "activityThreadClass");
    public static final Field threadField = (Field) LibraryAccess.getStatic(recreator, "mainThreadField");
    public static final Field tokenField = (Field) LibraryAccess.getStatic(recreator, "tokenField");
    public static final Method stopMethod = (Method) LibraryAccess.getStatic(recreator, "performStopActivity3ParamsMethod");
    public static final Method stopActivityMethod = (Method) LibraryAccess.getStatic(recreator, "performStopActivity2ParamsMethod");
    public static final Method relaunchMethod = (Method) LibraryAccess.getStatic(recreator, "requestRelaunchActivityMethod");
    public static final Handler mainHandler = (Handler) LibraryAccess.getStatic(recreator, "mainHandler");
}
