// Small stand-in for MPAndroidChart's MPPointD (the library is not served here), written for this
// app: a pooled double point, used for values read back from pixels.
package com.github.mikephil.charting.utils;

public class MPPointD extends ObjectPool.Poolable {

    private static final ObjectPool<MPPointD> pool = ObjectPool.create(64, new MPPointD(0, 0));

    public double x;
    public double y;

    private MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** A point from the pool, set to x and y; give it back with recycleInstance. */
    public static MPPointD getInstance(double x, double y) {
        MPPointD result = pool.get();
        result.x = x;
        result.y = y;
        return result;
    }

    public static void recycleInstance(MPPointD instance) {
        pool.recycle(instance);
    }

    @Override
    protected ObjectPool.Poolable instantiate() {
        return new MPPointD(0, 0);
    }
}
