// Stand-in for Android's RenderScript support library (android.support.v8.renderscript), which
// ships with the Android build tools and comes from no package registry. It runs on the CPU and has
// only what the app calls.
package android.support.v8.renderscript;

public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    /** Four 8-bit channels per cell, as in an ARGB_8888 bitmap. */
    public static Element U8_4(RenderScript rs) {
        // All contexts share this one instance; the real one is cached per context.
        return U8_4;
    }
}
