/*
 * Holds two constant int arrays of attribute resource ids; the abstract class exists only to carry
 * these static fields.
 */
package attrs;

public abstract class AttrIds {
    public static final int[] primaryAttrIds = new int[] {2130969198, 2130969645};
    public static final int[] secondaryAttrIds = new int[] {
            16842931,
            2130969212,
            2130969213,
            2130969214,
            2130969263,
            2130969273,
            2130969274};
}
