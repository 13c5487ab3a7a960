// Stand-in for Android's RenderScript support library (android.support.v8.renderscript), which
// ships with the Android build tools and comes from no package registry. It runs on the CPU and has
// only what the app calls.
package android.support.v8.renderscript;

/** The width and height of a two-dimensional U8_4 allocation. */
public class Type {

    final int mX;
    final int mY;

    Type(int x, int y) {
        mX = x;
        mY = y;
    }
}
