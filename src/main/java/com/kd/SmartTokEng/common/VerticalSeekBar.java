/*
 * Turns a standard SeekBar on its side, so the bar fills from the bottom up and 0 sits at the
 * bottom. Measuring and size changes swap width and height. Drawing rotates the canvas so the
 * superclass's horizontal track runs up the view's height. Touches are not passed to the
 * superclass: this class maps each touch's height to a progress value and reports it through its
 * own listener type.
 */
package com.kd.SmartTokEng.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged vertically: progress 0 is at the bottom, the maximum at the top.
 * The temperature screens listen to it through its own OnSeekBarChangeListener.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Callbacks come from onTouchEvent. Start fires on ACTION_DOWN, stop on ACTION_UP or
     * ACTION_CANCEL, and a progress call follows every tracked DOWN, MOVE or UP.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stored apart from the superclass's listener; only the touch path calls it. With null nothing
     * is reported.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the arguments swapped makes the superclass lay out its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the results back, so the height the layout
        // grants becomes the bar's length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // After rotating by -90 degrees the track would lie above the view; translating by -height
        // brings it back, with its start at the bottom edge.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-applies the swapped size after each change so the drawn thumb follows the new
        // progress; trackTouch does the same.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        // Returns true for every action while enabled, so the following MOVE and UP events keep
        // arriving.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int height = getHeight();
        // Before layout the height is 0, and the division below would fail.
        if (height <= 0) {
            return;
        }
        // Example: height 200, max 100, touch at y=50 gives fromBottom 150 and progress
        // round(100*150/200)=75. A touch below the bottom clamps to 0, and one above the top
        // clamps to max.
        float fromBottom = Math.max(0, Math.min(height, height - event.getY()));
        int progress = Math.round(getMax() * fromBottom / height);
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (listener != null) listener.onProgressChanged(this, progress, true);
    }
}
