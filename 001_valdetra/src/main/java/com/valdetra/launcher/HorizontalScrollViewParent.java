/*
 * A FrameLayout that watches each gesture over its first child, a HorizontalScrollView. It records
 * where the finger went down, and on a later move past the touch slop it takes over mostly
 * horizontal drags only when the child cannot scroll further in that direction. Small moves and
 * mostly vertical moves go on to the children.
 */
package com.valdetra.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewParent extends FrameLayout {

    /**
     * Set from child 0 once XML inflation finishes.
     */
    HorizontalScrollView hsv;

    private float downX,downY;  //保存本次点击事件的坐标

    /**
     * Pixels a finger must move before it counts as a drag; it stays 0 with the one-argument
     * constructor.
     */
    private int touchSlop;

    public HorizontalScrollViewParent(Context context) {
        super(context);
    }

    public HorizontalScrollViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates keep the origin fixed even if this view moves during the
                // gesture.
                downX=ev.getRawX();
                downY=ev.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float deltaX= ev.getRawX()-downX;
                float deltaY = ev.getRawY() - downY;
                // With a slop of 16, a move of (30, 10) passes the check and counts as horizontal.
                if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    //判断是否是水平移动 true是 竖直移动 false
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        // Finger moving right (deltaX > 0) means scrolling toward the start, hence -deltaX;
                        // the drag is taken only when the child can't scroll that way.
                        return !hsv.canScrollHorizontally((int) -deltaX);

                    }
                }
                return false;

            default:
                return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast throws if the first child is not a HorizontalScrollView.
        hsv = (HorizontalScrollView) getChildAt(0);
    }
}
