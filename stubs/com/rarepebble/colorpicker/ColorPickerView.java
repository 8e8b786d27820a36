// Stand-in for the rarepebble colour picker's ColorPickerView, used because that library is not
// served here: a field of hues (left to right) by brightness (top to bottom); a touch picks the
// colour under it, and a ring marks the chosen colour.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint();
    private final Paint darkPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float ringRadius;
    // Hue, saturation and value of color.
    private final float[] hsv = new float[3];
    private int color;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringRadius = 8 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        setColor(Color.RED);
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        darkPaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, huePaint);
        canvas.drawRect(0, 0, w, h, darkPaint);
        float x = hsv[0] / 360f * w;
        float y = (1 - hsv[2]) * h;
        // Black outside white, so the ring shows on light and dark colours alike.
        ringPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, ringRadius + ringPaint.getStrokeWidth(), ringPaint);
        ringPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, ringRadius, ringPaint);
    }

    /**
     * The field's colour at a point is the full-saturation hue of its x at the brightness of its y,
     * which is what the two gradients draw there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float y = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        hsv[0] = Math.min(x * 360f, 359.9f);
        hsv[1] = 1f;
        hsv[2] = 1f - y;
        color = Color.HSVToColor(hsv);
        invalidate();
        return true;
    }
}
