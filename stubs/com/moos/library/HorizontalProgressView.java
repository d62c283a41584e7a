// Stand-in for Material-ProgressView's HorizontalProgressView (not served here): a horizontal bar
// that fills from the start progress to the end progress (0 to 100) over the given duration.
package com.moos.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startProgress;
    private float endProgress = 100f;
    private int duration = 1200;
    private float progress;

    /**
     * Custom attributes in attrs are never read, so the colors stay fixed at translucent and solid
     * white, whereas the library takes its colors and progress settings from XML attributes.
     */
    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(96, 255, 255, 255));
        progressPaint.setColor(Color.WHITE);
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
        progress = startProgress;
        invalidate();
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public void setProgressDuration(int duration) {
        this.duration = duration;
    }

    public void startProgressAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(startProgress, endProgress);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        canvas.drawRect(0, 0, width, getHeight(), trackPaint);
        canvas.drawRect(0, 0, width * progress / 100f, getHeight(), progressPaint);
    }
}
