/*
 * Holds four constant int arrays of attribute resource ids. The class is final and has only static
 * fields, so it serves purely as a lookup holder.
 */
package app.openaccount.click;

public final class StyleableIds {
    /**
     * The position of each id in an array is its index, so reordering the entries changes which
     * attribute each index refers to.
     */
    public static final int[] indicatorAttrs = {
            0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f
    };
    public static final int[] toolbarAttrs = {0x010100af, 0x010100c4, 0x7f010113, 0x7f0101b7, 0x7f0101c4, 0x7f010211, 0x7f010379};
    public static final int[] checkboxAttrs = {0x010100b3, 0x7f040207, 0x7f04020b};
    public static final int[] cardViewAttrs = {
            0x7f040286, 0x7f040287, 0x7f040288, 0x7f040289,
            0x7f04028a, 0x7f04028b, 0x7f04028c, 0x7f04028d,
            0x7f04028e, 0x7f04028f, 0x7f040290, 0x7f040291,
            0x7f040292, 0x7f040293, 0x7f040294, 0x7f040295,
            0x7f040296, 0x7f040297
    };
}
