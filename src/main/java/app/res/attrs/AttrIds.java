/*
 * Holds five static integer arrays of attribute ids, grouped by the kind of attribute; each array
 * is in ascending order, and iconAttrs and fontAttrs share the same first entry.
 */
package app.res.attrs;

public abstract class AttrIds {
    public static final int[] iconAttrs = {16843173, 16843551, 16844359, 2130968622, 2130969199};
    public static final int[] sizeAttrs = {2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101};
    public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969093, 2130969102, 2130969103, 2130969104, 2130969855};
    public static final int[] colorAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] fontAttrs = {16843173, 16844052};
}
