// Stand-in for the Croller knob view (com.sdsmdg.harjot:croller, not served here): a round dial with
// a gap at the bottom; dragging round it sets the progress between 1 and max and reports it.
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Progress and angle map both ways through one fraction of the sweep, (progress - 1) / (max - 1).
 * onDraw turns that fraction into the end of the primary arc and the indicator's angle.
 * onTouchEvent turns a touch's angle about the centre back into a rounded progress and calls the
 * listener only when the value changes. With the default offset of 30 the sweep is 300 degrees, so
 * at max 25 a progress of 13 gives 0.5 and the indicator points at 270, straight up. A touch in
 * the gap takes the nearer end of the dial.
 */
public class Croller extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float indicatorWidth = 7;
    private int backCircleColor = Color.LTGRAY;
    private int mainCircleColor = Color.WHITE;
    private int indicatorColor = Color.DKGRAY;
    private int progressPrimaryColor = Color.BLUE;
    private int progressSecondaryColor = Color.LTGRAY;
    private int labelColor = Color.BLACK;
    private String label = "";
    private int max = 25;
    // Degrees left free on each side of the bottom of the dial.
    private int startOffset = 30;
    private boolean isContinuous;
    private int progress = 1;
    private onProgressChangedListener listener;

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Croller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    public void setBackCircleColor(int backCircleColor) {
        this.backCircleColor = backCircleColor;
        invalidate();
    }

    public void setMainCircleColor(int mainCircleColor) {
        this.mainCircleColor = mainCircleColor;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setProgressPrimaryColor(int progressPrimaryColor) {
        this.progressPrimaryColor = progressPrimaryColor;
        invalidate();
    }

    public void setProgressSecondaryColor(int progressSecondaryColor) {
        this.progressSecondaryColor = progressSecondaryColor;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        invalidate();
    }

    public void setMax(int max) {
        this.max = Math.max(max, 1);
        progress = Math.min(progress, this.max);
        invalidate();
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        invalidate();
    }

    /** A continuous dial shows the progress as an arc; otherwise only the indicator shows it. */
    public void setIsContinuous(boolean isContinuous) {
        this.isContinuous = isContinuous;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    // Canvas angles: 0 is three o'clock, growing clockwise, so the dial starts startOffset past 90.
    private float startAngle() {
        return 90 + startOffset;
    }

    private float sweep() {
        return 360 - 2 * startOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float fraction = max > 1 ? (progress - 1) / (float) (max - 1) : 0;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.08f);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(progressSecondaryColor);
        canvas.drawArc(arcBounds, startAngle(), sweep(), false, paint);
        if (isContinuous) {
            paint.setColor(progressPrimaryColor);
            canvas.drawArc(arcBounds, startAngle(), sweep() * fraction, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backCircleColor);
        canvas.drawCircle(cx, cy, radius * 0.8f, paint);
        paint.setColor(mainCircleColor);
        canvas.drawCircle(cx, cy, radius * 0.65f, paint);

        double angle = Math.toRadians(startAngle() + sweep() * fraction);
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(indicatorWidth);
        canvas.drawLine(cx + (float) Math.cos(angle) * radius * 0.3f, cy + (float) Math.sin(angle) * radius * 0.3f,
                cx + (float) Math.cos(angle) * radius * 0.6f, cy + (float) Math.sin(angle) * radius * 0.6f, paint);

        paint.setColor(labelColor);
        paint.setTextSize(radius * 0.15f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, cx, cy + radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            double along = ((angle - startAngle()) % 360 + 360) % 360;
            if (along > sweep()) {
                // In the gap at the bottom: the nearer end of the dial.
                along = along - sweep() < (360 - sweep()) / 2 ? sweep() : 0;
            }
            int newProgress = 1 + (int) Math.round(along / sweep() * (max - 1));
            if (newProgress != progress) {
                progress = newProgress;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
            }
        }
        return true;
    }
}
