// Stand-in for the floating-layout library's FloatingLayout (not served here): shows a layout in an
// overlay window through WindowManager; once enableDragable() is called a drag moves the window.
package brt.games.floatinglayout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatingLayout {
    private final Context context;
    private final int layoutRes;
    private final CallBack callBack;
    private final WindowManager windowManager;
    private DragFrame frame;
    private WindowManager.LayoutParams params;
    private boolean shown;
    private boolean dragable;

    public FloatingLayout(Context context, int layoutRes, CallBack callBack) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.callBack = callBack;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Adds the window; WindowManager.BadTokenException comes out of here when it is refused. */
    @SuppressWarnings("deprecation")
    public void create() {
        frame = new DragFrame(context);
        LayoutInflater.from(context).inflate(layoutRes, frame, true);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(frame, params);
        shown = true;
        callBack.onCreateListener(frame.getChildAt(0));
    }

    public boolean isShow() {
        return shown;
    }

    public void close() {
        if (shown) {
            shown = false;
            windowManager.removeView(frame);
            callBack.onCloseListener();
        }
    }

    public void enableDragable() {
        dragable = true;
    }

    /**
     * Holds the layout. A touch that moves past the touch slop is taken from the children and, when
     * dragging is enabled, moves the window; a touch that no child takes and that does not move is
     * a click.
     */
    private class DragFrame extends FrameLayout {
        private final int touchSlop;
        private float downX, downY;
        private int startX, startY;
        private boolean moved;

        DragFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                down(event);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                return dragable && pastSlop(event);
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (pastSlop(event)) {
                        moved = true;
                    }
                    if (moved && dragable && shown) {
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        windowManager.updateViewLayout(this, params);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        callBack.onClickListener();
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void down(MotionEvent event) {
            downX = event.getRawX();
            downY = event.getRawY();
            startX = params.x;
            startY = params.y;
            moved = false;
        }

        private boolean pastSlop(MotionEvent event) {
            return Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop;
        }
    }
}
