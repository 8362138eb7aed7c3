/*
 * Full-screen translucent overlay shown while the float is dragged, with a close target pinned at
 * the bottom centre. The target's size comes from one dimension resource. Its left and right edges
 * are computed so that a caller can test whether the float overlaps it, and setFloatTipViewStatus
 * then recolours and relabels the target to match.
 */
package floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import floatutils.ScreenUtils;
import resource.ResUtil;

/**
 * 拖动浮窗时的全屏蒙层，底部居中是关闭区域
 */
public class FloatMaskView extends FrameLayout {
    private static final int MASK_COLOR = 0x33000000;
    private static final int AREA_COLOR = 0xAA444444;
    private static final int AREA_COLOR_ACTIVE = 0xEED32F2F;

    private final TextView closeArea;
    private final GradientDrawable closeAreaBackground;
    private final int closeAreaWidth;
    private final int closeAreaHeight;

    public FloatMaskView(Context context) {
        super(context);
        setBackgroundColor(MASK_COLOR);
        // The target is three units wide and two units tall; for example, a unit of 100 px gives a
        // 300x200 px area.
        int unit = context.getResources().getDimensionPixelSize(ResUtil.getDimenId(context, "view_dimen_164"));
        closeAreaWidth = unit * 3;
        closeAreaHeight = unit * 2;

        // The drawable is kept in a field so the highlight can change its colour without replacing
        // the background.
        closeAreaBackground = new GradientDrawable();
        closeAreaBackground.setColor(AREA_COLOR);
        closeArea = new TextView(context);
        closeArea.setBackground(closeAreaBackground);
        closeArea.setGravity(Gravity.CENTER);
        closeArea.setTextColor(Color.WHITE);
        closeArea.setText("拖到此处隐藏");
        // BOTTOM with CENTER_HORIZONTAL keeps the target centred at the bottom whatever the mask's
        // size.
        LayoutParams lp = new LayoutParams(closeAreaWidth, closeAreaHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(closeArea, lp);
    }

    /**
     * Height of the close area at the bottom.
     */
    public int getMaskHeight() {
        // Returns the height of the close target only, not the height of the whole overlay.
        return closeAreaHeight;
    }

    /**
     * Left of the close area, in the coordinates of the parent the mask fills from (0, 0).
     */
    public int getCloseAreaLeft() {
        // Centres the target; for example, a mask 1080 px wide and a target 300 px wide give a
        // left edge of 390 and a right edge of 690.
        return (getMaskWidth() - closeAreaWidth) / 2;
    }

    public int getCloseAreaRight() {
        return getCloseAreaLeft() + closeAreaWidth;
    }

    /**
     * Laid-out width, else the width it was added with, else the screen width.
     */
    private int getMaskWidth() {
        // Before the first layout getWidth is 0, so the edges can still be computed from explicit
        // layout params or, failing that, from the real screen width.
        if (getWidth() > 0) {
            return getWidth();
        }
        if (getLayoutParams() != null && getLayoutParams().width > 0) {
            return getLayoutParams().width;
        }
        return ScreenUtils.getScreenWidth(getContext());
    }

    /**
     * Highlights the close area while the float is over it.
     */
    public void setFloatTipViewStatus(boolean overlapping) {
        closeAreaBackground.setColor(overlapping ? AREA_COLOR_ACTIVE : AREA_COLOR);
        closeArea.setText(overlapping ? "松手隐藏" : "拖到此处隐藏");
    }
}
