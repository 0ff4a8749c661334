/*
 * Turns a horizontal SeekBar upright by swapping width and height in measuring and sizing,
 * rotating the canvas when drawing, and turning each touch's y into progress itself instead of
 * using the base touch handling.
 */
package com.Obtador.Smart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged upright: the bottom end is 0 and the top end is the maximum. Only
 * touches reach its listener, with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar bar);

        void onStopTrackingTouch(VerticalSeekBar bar);
    }

    /**
     * Kept apart from the base class's listener; only onTouchEvent below calls it.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class is told the swapped size, so its track and thumb are laid out along the
        // long side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measured result is swapped back so the view takes a tall space.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by -90 degrees turns the horizontal track upward, and the shift by the height
        // brings it back into view.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touch point sets the progress at once
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Top is max and bottom is 0: with max 100 and height 200, a touch at y 50 gives
                // 100 - 25 = 75, and one at y 200 gives 0.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Repeats the swapped resize so the thumb is laid out again for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (listener != null) listener.onProgressChanged(this, getProgress(), true);
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
