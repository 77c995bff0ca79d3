/*
 * A LinearLayout that forces a fixed aspect ratio. It keeps the measured width and derives the
 * height, or the reverse, and passes both to the superclass as exact sizes. Ratio and mode come
 * from constructor arguments or from three styled attributes.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbelix.wangming.R;

public class RatioLinearLayout extends LinearLayout {

    private ViewGroup.LayoutParams mLayoutParams = null;

    private int mAwidth = 100;
    private int mAheight = 100;
    /**
     * 1 derives height from width; any other value derives width from height.
     */
    private int mCalcHeight = 1; // 1 : 计算高 ，0 ：计算宽

    public RatioLinearLayout(Context context, int awidth, int aheight, boolean calcHeight) {
        super(context);

        mCalcHeight = calcHeight == true ? 1 : 0;
        mAwidth = awidth;
        mAheight = aheight;
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLinearLayout);
        // Attributes are read by index 0, 1, 2, so the styleable must list width, height and mode
        // in that order.
        mAwidth = a.getInt(0, 100);
        mAheight = a.getInt(1, 100);
        mCalcHeight = a.getInt(2, 1);
        a.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 0;
        int height = 0;

        if (mLayoutParams == null) {
            mLayoutParams = getLayoutParams();
        }
        if (mCalcHeight == 1) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math, for example a ratio of 100:50 with width 300 gives height 150. A zero
            // ratio width throws ArithmeticException.
            height = mAheight * width / mAwidth;
        }
        else {
            height = MeasureSpec.getSize(heightMeasureSpec);
            // A zero ratio height throws ArithmeticException the same way.
            width = mAwidth * height / mAheight;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
