/*
 * Draws a progress ring whose value both setters clamp to 0..100. The plain setter stops any
 * running animation and redraws at once. The animated setter runs a 300 ms ValueAnimator that
 * writes each step into progress and invalidates, so onDraw only ever reads that field. Detaching
 * from the window cancels the animator so it stops touching the view.
 */
package com.syveria.smartmirror.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Progress ring from 0 to 100: a grey track, a coloured arc for the progress from the top,
 * clockwise, and the percentage in the middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private ValueAnimator animator;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stroke widths are 6 dp, converted to pixels by the screen density; the text size is 20
        // sp, so it follows the user's font scale.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF00A2FF);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
    }

    public void setProgress(int value) {
        // Cancelling first keeps a running animation from overwriting the value set here on its
        // next frame.
        if (animator != null) {
            animator.cancel();
        }
        progress = Math.max(0, Math.min(value, MAX));
        invalidate();
    }

    /**
     * With animate, the ring runs from its current value to the new one.
     */
    public void setProgress(int value, boolean animate) {
        if (!animate) {
            setProgress(value);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Starting from progress, the value on screen even mid-animation, avoids a jump; e.g. from
        // 40 with a target of 150, the ring runs 40..100.
        animator = ValueAnimator.ofInt(progress, Math.max(0, Math.min(value, MAX)));
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            progress = (int) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // Subtracting a full stroke width keeps the stroke, which straddles the circle's path,
        // inside the view; e.g. 200x120 px at density 2 gives radius 60 - 12 = 48.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // Start angle -90 is the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
        // Shifting by half of descent plus ascent centres the text vertically on cy; with the
        // baseline at cy alone the text would sit above the centre.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
