// Small stand-in for MPAndroidChart's ObjectPool (the library is not served here), written for this
// app: hands out recycled objects, or new ones made by the model object.
package com.github.mikephil.charting.utils;

import java.util.ArrayList;

public class ObjectPool<T extends ObjectPool.Poolable> {

    /** An object a pool can hold; instantiate makes a fresh one. */
    public abstract static class Poolable {
        protected abstract Poolable instantiate();
    }

    private final int mCapacity;
    private final T mModelObject;
    private final ArrayList<T> mObjects = new ArrayList<T>();

    private ObjectPool(int capacity, T modelObject) {
        mCapacity = capacity;
        mModelObject = modelObject;
    }

    /** A pool that keeps up to capacity recycled objects. */
    public static <T extends Poolable> ObjectPool<T> create(int capacity, T modelObject) {
        return new ObjectPool<T>(capacity, modelObject);
    }

    /** A recycled object, or a new one when none is left. */
    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (mObjects.isEmpty()) {
            return (T) mModelObject.instantiate();
        }
        return mObjects.remove(mObjects.size() - 1);
    }

    /** Gives an object back for reuse; beyond the capacity it is dropped. */
    public synchronized void recycle(T object) {
        if (mObjects.size() < mCapacity) {
            mObjects.add(object);
        }
    }
}
