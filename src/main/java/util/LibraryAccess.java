/*
 * Wraps three reflective lookups: a class by name, a field by name, and a method by name and
 * argument count. The field and method searches climb the superclass chain. Each found member is
 * made accessible, and checked reflection failures are rethrown as RuntimeException.
 */
package util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches library members that the libraries keep non-public, for the copies of library code that
 * this app carries. Failures surface as RuntimeException.
 */
public final class LibraryAccess {
    public static Class<?> type(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        // Climbing the superclasses lets the search find private fields declared higher up. The
        // nearest declaring class wins, so a field in a subclass shadows one of the same name
        // above it.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new RuntimeException("No field " + name + " in " + type.getName());
    }

    public static Object get(Object target, String name) {
        try {
            // The lookup starts from the runtime class of target, not from any declared type.
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            // Passes a null receiver. If the name matches an instance field, Field.get throws a
            // NullPointerException, which is not caught here.
            return field(type, name).get(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the first method of that name and argument count, on the object or (for a Class) statically. */
    public static Object call(Object target, String name, Object... args) {
        // A Class target always means a static call, so this cannot call the instance methods of a
        // Class object itself.
        Class<?> start = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Only the name and argument count are compared, not the parameter types. Among
                // overloads with the same count, whichever one getDeclaredMethods lists first is
                // called, and that order is not fixed.
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        // Primitive arguments arrive boxed and invoke unboxes them. A primitive
                        // return value comes back boxed, which is why RecreateWatcher casts the
                        // result to boolean.
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        // The method's own unchecked exceptions pass through unchanged.
                        if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                        if (e.getCause() instanceof Error) throw (Error) e.getCause();
                        // A checked cause is wrapped, while errors pass through unchanged.
                        throw new RuntimeException(e.getCause());
                    } catch (ReflectiveOperationException e) {
                        // This covers access failures. An argument mismatch from invoke is an
                        // IllegalArgumentException, which is not a ReflectiveOperationException
                        // and so propagates unwrapped.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // Reached only after no class in the chain declares a method with this name and argument
        // count.
        throw new RuntimeException("No method " + name + " in " + start.getName());
    }
}
