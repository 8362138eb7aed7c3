/*
 * Draggable float button placed by FrameLayout margins, with its bounds and size taken from
 * MiFloatLayoutParams. onTouchEvent turns a press into a tap or, past touch slop, into a drag that
 * clamps the float inside the bounds. It reports each phase to FloatTouchListener. Snaps, instant
 * or animated, end in settleAt: it pins the float fully shown at x = 0 or at the right edge,
 * unhides it, saves the position and calls onSettled. Hiding instead pushes half the width past a
 * side and sets LEFT_HIDE or RIGHT_HIDE. floatX and floatY always mirror the margins written by
 * setPosition.
 */
package com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import floatview.FloatTouchListener;
import floatview.MiFloatLayoutParams;
import floatview.OnConfigChangedListener;
import resource.ResUtil;

/**
 * 可拖动的悬浮按钮。它放在内容区 FrameLayout 中，位置是 FrameLayout.LayoutParams 的
 * leftMargin/topMargin（相对内容区左上角的像素）。
 */
public class MiFloatView extends TextView {
    /**
     * DISABLE and NOTHING_CAN_DO make onTouchEvent ignore touches. LEFT_HIDE and RIGHT_HIDE mark a
     * tucked float, which appearFromEdge or settleAt brings back to NORMAL.
     */
    public enum STATUS {
        NORMAL, LEFT_HIDE, RIGHT_HIDE, DISABLE, NOTHING_CAN_DO
    }

    private static final int EDGE_NONE = 0;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final long SNAP_DURATION = 200;
    private static final float TRANSLUCENT_ALPHA = 0.5f;

    public STATUS status = STATUS.NORMAL;

    private final MiFloatLayoutParams layoutParams;
    private final FloatTouchListener touchListener;
    private OnConfigChangedListener configChangedListener;
    private Activity hostActivity;

    /**
     * A density-scaled distance in pixels; a press that moves no further than this on both axes
     * stays a tap.
     */
    private final int touchSlop;
    /**
     * Equal to the left margin, so it is negative or past the right bound while tucked, for
     * example -60 for a 120 px float hidden left.
     */
    private int floatX;
    private int floatY;
    /**
     * The edge the float last rested at. Kept apart from the coordinates so a rotation, which
     * changes the bounds, does not lose the side.
     */
    private int edge = EDGE_NONE;

    private boolean dragging;
    private float downRawX;
    private float downRawY;
    /**
     * The float's position at the press, read after onTouchDown; each move adds the total finger
     * offset to it.
     */
    private int downFloatX;
    private int downFloatY;

    /**
     * The running snap animation, or null; cancelAnimation and the end listener clear it.
     */
    private ValueAnimator animator;

    public MiFloatView(Context context, int x, int y, MiFloatLayoutParams params, FloatTouchListener listener) {
        super(context);
        this.layoutParams = params;
        this.touchListener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundResource(ResUtil.getDrawableId(context, "mio_float_button"));
        setText("菜单");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        // LEFT | TOP gravity makes the margins count from the content's top-left corner.
        setLayoutParams(new FrameLayout.LayoutParams(params.floatWidth, params.floatHeight, Gravity.LEFT | Gravity.TOP));
        // Calls updatePosition rather than setPosition, so the starting side is known before any
        // snap.
        updatePosition(x, y);
    }

    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    public void setConfigChangedListener(OnConfigChangedListener listener) {
        this.configChangedListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The listener removes views from the parent that is still dispatching this change, so it
        // runs once that pass is over.
        if (configChangedListener != null) {
            post(() -> configChangedListener.onConfigChanged(newConfig));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only axes whose size really changed are reported.
        if (configChangedListener != null) {
            if (w != oldw) {
                configChangedListener.onWidthChanged(w);
            }
            if (h != oldh) {
                configChangedListener.onHeightChanged(h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled float (close prompt up) takes no touch.
        if (!isEnabled() || status == STATUS.DISABLE || status == STATUS.NOTHING_CAN_DO) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as a tap.
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // onTouchDown may bring a tucked float back, so the start is read after it.
                touchListener.onTouchDown();
                downFloatX = floatX;
                downFloatY = floatY;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 8 px, a 5 px move keeps the tap, while a 12 px move on either
                // axis starts the drag.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    // A dragged float is no longer at a side, and it turns opaque in case it was
                    // translucent.
                    edge = EDGE_NONE;
                    setOpaque();
                    touchListener.onDragStart();
                }
                if (dragging) {
                    // Offsets are measured from the press, not from the previous move. For
                    // example, starting at x = 100 and moving 150 px left gives clampX(-50) = 0.
                    setPosition(clampX(downFloatX + (int) dx), clampY(downFloatY + (int) dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    touchListener.onRelease();
                } else {
                    touchListener.onFloatClick();
                }
                return true;
            // A cancelled gesture without a drag is not counted as a click.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    touchListener.onRelease();
                }
                return true;
            default:
                // Consuming every other action keeps the rest of the gesture coming to this view.
                return true;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isOnLeftEdge() {
        return edge == EDGE_LEFT;
    }

    public boolean isOnRightEdge() {
        return edge == EDGE_RIGHT;
    }

    public int getFloatX() {
        return floatX;
    }

    public int getFloatY() {
        return floatY;
    }

    public int getFloatWidth() {
        return layoutParams.floatWidth;
    }

    public int getFloatHeight() {
        return layoutParams.floatHeight;
    }

    /**
     * Places the float at (x, y); the edge is taken from the coordinates.
     */
    public void updatePosition(int x, int y) {
        setPosition(x, y);
        // Example with a 1080 px screen and a 120 px float: x <= 0 is the left edge, so a tucked
        // -60 counts, and x >= 960 is the right edge.
        if (x <= 0) {
            edge = EDGE_LEFT;
        } else if (x >= layoutParams.screenWidth - layoutParams.floatWidth) {
            edge = EDGE_RIGHT;
        } else {
            edge = EDGE_NONE;
        }
    }

    private void setPosition(int x, int y) {
        floatX = x;
        floatY = y;
        // Works on the FrameLayout.LayoutParams set in the constructor; setLayoutParams asks for a
        // new layout pass.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
    }

    private int clampX(int x) {
        // Example with a 1080 px screen and a 120 px float: 1000 becomes 960, and -20 becomes 0.
        return Math.max(0, Math.min(x, layoutParams.screenWidth - layoutParams.floatWidth));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(y, layoutParams.screenHeight - layoutParams.floatHeight));
    }

    private int rightEdgeX() {
        return layoutParams.screenWidth - layoutParams.floatWidth;
    }

    private boolean nearerLeft(int x) {
        // Compares the float's centre with the screen's middle. With a 1080 px screen and a 120 px
        // float, x = 400 gives 460 < 540, so left, and x = 500 gives 560, so right. A centre
        // exactly at the middle goes right.
        return x + layoutParams.floatWidth / 2 < layoutParams.screenWidth / 2;
    }

    /**
     * A snap ends here: the float rests fully shown at an edge, the position is saved, then
     * onSettled.
     */
    private void settleAt(int edgeSide, int y) {
        // y is clamped too, so a float that was partly off screen vertically lands inside.
        setPosition(edgeSide == EDGE_LEFT ? 0 : rightEdgeX(), clampY(y));
        edge = edgeSide;
        // A settle also brings a tucked float back to NORMAL and full opacity.
        if (status == STATUS.LEFT_HIDE || status == STATUS.RIGHT_HIDE) {
            status = STATUS.NORMAL;
            setOpaque();
        }
        // savePosition gets the settled, clamped coordinates before onSettled is called.
        touchListener.savePosition(floatX, floatY);
        touchListener.onSettled();
    }

    /**
     * Snaps at once to the nearer side.
     */
    public void moveToEdge() {
        cancelAnimation();
        settleAt(nearerLeft(floatX) ? EDGE_LEFT : EDGE_RIGHT, floatY);
    }

    public void moveToLeftEdge() {
        cancelAnimation();
        settleAt(EDGE_LEFT, floatY);
    }

    public void moveToRightEdge() {
        cancelAnimation();
        settleAt(EDGE_RIGHT, floatY);
    }

    /**
     * Slides from (x, y) to the nearer side, then settles there.
     */
    public void moveToEdgeWithAnim(final int x, final int y) {
        cancelAnimation();
        final int targetEdge = nearerLeft(x) ? EDGE_LEFT : EDGE_RIGHT;
        final int targetX = targetEdge == EDGE_LEFT ? 0 : rightEdgeX();
        final int targetY = clampY(y);
        // The animator runs a fraction from 0 to 1, and each frame interpolates both axes from (x,
        // y) toward the target.
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(SNAP_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // For example, going from x = 300 to 0 at fraction 0.5 sets x = 150.
                setPosition((int) (x + (targetX - x) * f), (int) (y + (targetY - y) * f));
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after a cancel too, so this flag keeps a
            // cancelled slide from settling.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer snap may already own the field, so only this animation's own reference
                // is cleared.
                if (animator == anim) {
                    animator = null;
                }
                if (!cancelled) {
                    settleAt(targetEdge, targetY);
                }
            }
        });
        animator = anim;
        anim.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            ValueAnimator anim = animator;
            // The field is cleared before cancel, so the end callback, which cancel may run at
            // once, sees no current animation.
            animator = null;
            anim.cancel();
        }
    }

    /**
     * Tucks half of the float off the left side.
     */
    public void hideToLeftEdge() {
        cancelAnimation();
        // With a 120 px float, x becomes -60, leaving the right half visible.
        setPosition(-layoutParams.floatWidth / 2, floatY);
        edge = EDGE_LEFT;
        status = STATUS.LEFT_HIDE;
    }

    public void hideToRightEdge() {
        cancelAnimation();
        // With a 1080 px screen and a 120 px float, x becomes 1020, leaving the left half visible.
        setPosition(layoutParams.screenWidth - layoutParams.floatWidth / 2, floatY);
        edge = EDGE_RIGHT;
        status = STATUS.RIGHT_HIDE;
    }

    public void showFromLeftEdge() {
        // Unlike settleAt, this neither saves the position nor calls onSettled.
        setPosition(0, floatY);
        edge = EDGE_LEFT;
        status = STATUS.NORMAL;
        setOpaque();
    }

    public void showFromRightEdge() {
        setPosition(rightEdgeX(), floatY);
        edge = EDGE_RIGHT;
        status = STATUS.NORMAL;
        setOpaque();
    }

    /**
     * Brings a tucked float back out at its side; a shown one turns opaque.
     */
    public void appearFromEdge() {
        if (status == STATUS.LEFT_HIDE) {
            showFromLeftEdge();
        } else if (status == STATUS.RIGHT_HIDE) {
            showFromRightEdge();
        } else {
            setOpaque();
        }
    }

    /**
     * The step before tucking in: the float turns translucent.
     */
    public void prepareHideToEdge() {
        // Uses the same 0.5 alpha as setTranslucent and leaves the position and status as they
        // are.
        setAlpha(TRANSLUCENT_ALPHA);
    }

    public void setTranslucent() {
        setAlpha(TRANSLUCENT_ALPHA);
    }

    public void setOpaque() {
        setAlpha(1f);
    }
}
