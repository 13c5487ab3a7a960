/*
 * Reuses the horizontal SeekBar's layout, drawing and thumb logic by swapping width and height on
 * the way in and rotating the canvas when drawing. It maps vertical touches to progress itself.
 * Code that sets progress directly calls updateThumb afterwards, as onTouchEvent also does.
 */
package com.cyretro.synchrotone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned a quarter anticlockwise: it is drawn and touched vertically, bottom = 0.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar lays itself out along its own width, so it is given the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures as if the bar lay horizontally with the constraints swapped, and the
        // result is swapped back so the view takes the tall shape.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree turn, this shift maps the bar's x to H - x on screen, so x = 0
        // lands at the bottom edge and x = H at the top.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top edge is max and the bottom edge 0.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                // Touches past either end fall outside 0..max, for example y = -50 gives 90 with
                // those numbers, so the result is clamped.
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                updateThumb();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every event on an enabled bar is consumed, cancels and other actions included.
        return true;
    }

    /**
     * Places the thumb at the current progress again; a programmatic setProgress does not move it
     * on the rotated bar until the sizes are recomputed.
     */
    public void updateThumb() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
