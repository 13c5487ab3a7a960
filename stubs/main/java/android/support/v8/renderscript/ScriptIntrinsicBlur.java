// Stand-in for Android's RenderScript support library (android.support.v8.renderscript), which
// ships with the Android build tools and comes from no package registry. It runs on the CPU and has
// only what the app calls.
package android.support.v8.renderscript;

/**
 * Blurs each channel with a box filter of the set radius, first along rows and then along
 * columns; pixels beyond the edge repeat the edge pixel.
 */
public class ScriptIntrinsicBlur {

    private float mRadius = 5f;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is not checked; the real create throws unless it is U8 or U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // Any radius is kept, while the real setRadius rejects zero, negatives and values over 25.
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void forEach(Allocation output) {
        int w = mInput.mType.mX, h = mInput.mType.mY, r = Math.round(mRadius);
        byte[] rows = new byte[mInput.mData.length];
        pass(mInput.mData, rows, w, h, r, true);
        pass(rows, output.mData, w, h, r, false);
    }

    private static void pass(byte[] src, byte[] dst, int w, int h, int r, boolean alongRows) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 4; c++) {
                    int sum = 0;
                    for (int k = -r; k <= r; k++) {
                        int sx = alongRows ? Math.min(Math.max(x + k, 0), w - 1) : x;
                        int sy = alongRows ? y : Math.min(Math.max(y + k, 0), h - 1);
                        sum += src[(sy * w + sx) * 4 + c] & 0xff;
                    }
                    dst[(y * w + x) * 4 + c] = (byte) (sum / (2 * r + 1));
                }
            }
        }
    }
}
