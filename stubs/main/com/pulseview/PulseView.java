// Stand-in for the pulse view the player panels show around the artwork (no library served): a circle that grows and fades while pulsing.
package com.pulseview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PulseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public PulseView(Context context) {
        this(context, null);
    }

    public PulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4081);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> invalidate());
    }

    public void setAnimationDuration(int duration) {
        animator.setDuration(duration);
    }

    public void startPulse() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public boolean isPulsing() {
        return animator.isStarted();
    }

    public void stopPulse() {
        animator.cancel();
        invalidate();
    }

    public void release() {
        animator.removeAllUpdateListeners();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator.isStarted()) {
            // The circle grows from the centre to the view's edge while it fades out.
            float fraction = animator.getAnimatedFraction();
            paint.setAlpha((int) (255 * (1 - fraction)));
            float radius = Math.min(getWidth(), getHeight()) / 2f * fraction;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
