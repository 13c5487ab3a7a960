// Stand-in for Android's RenderScript support library (android.support.v8.renderscript), which
// ships with the Android build tools and comes from no package registry. It runs on the CPU and has
// only what the app calls.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        // The context is ignored and no compute backend is started.
        return new RenderScript();
    }

    /** The CPU context here holds nothing to free. */
    public void destroy() {
    }
}
