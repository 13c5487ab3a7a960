// Stand-in for Android's RenderScript support library (android.support.v8.renderscript), which
// ships with the Android build tools and comes from no package registry. It runs on the CPU and has
// only what the app calls.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Holds four bytes per pixel in the bitmap's own memory layout, so each byte is one channel.
 */
public class Allocation {

    final Type mType;
    final byte[] mData;

    private Allocation(Type type) {
        mType = type;
        mData = new byte[type.mX * type.mY * 4];
    }

    /** Copies the pixels of an ARGB_8888 bitmap. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(allocation.mData));
        return allocation;
    }

    /**
     * The rs argument is ignored; the cells sit in a plain Java array rather than in memory of
     * that context.
     */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return mType;
    }

    /**
     * Writes the pixels into the bitmap. Like the real allocation this also works on an
     * immutable bitmap, such as one fresh from BitmapFactory.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mData));
    }
}
