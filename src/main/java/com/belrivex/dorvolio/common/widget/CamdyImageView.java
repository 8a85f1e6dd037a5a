/*
 * Wraps a Fresco SimpleDraweeView so that circle shape, border and corner radii can be set in
 * code. Each setter reads the hierarchy's current RoundingParams, creates them when there are
 * none, changes one setting and writes them back, so earlier settings are kept by later calls.
 */
package com.belrivex.dorvolio.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 圆角图片
 * 弧度直接按照设计图上
 */
public class CamdyImageView extends SimpleDraweeView {

    public CamdyImageView(Context context) {
        super(context);
    }

    public CamdyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CamdyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置圆形、圆角ImageView
     *
     * @param context
     * @param isCircle 是否圆形
     */
    public CamdyImageView(Context context, boolean isCircle) {
        super(context);
        // Runs right after the plain constructor, so the view starts out with rounding params
        // already set.
        setOval(isCircle);
    }

    /**
     * 设置是否圆形
     *
     * @param isOval
     */
    public void setOval(boolean isOval) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        RoundingParams params = hierarchy.getRoundingParams();

        if (params == null) {
            params = RoundingParams.asCircle();
            // When there are no params yet, circle params are the starting point. For false,
            // circle mode is switched off again, which leaves non-circular params that later
            // corner calls can fill in.
            if (!isOval) {
                params.setRoundAsCircle(false);
            }
        } else {
            params.setRoundAsCircle(isOval);
        }

        // Writing the params back is what makes the hierarchy use the change.
        hierarchy.setRoundingParams(params);
    }

    /**
     * 设置边框的颜色和宽度
     *
     * @param borderColor
     * @param borderWidth
     */
    public void setBorder(int borderColor, float borderWidth) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        RoundingParams params = hierarchy.getRoundingParams();
        if (params == null) {
            // With no params, a border starts from circle params, so setting a border first also
            // rounds the image as a circle.
            params = RoundingParams.asCircle();
        }
        params.setBorder(borderColor, borderWidth);
        hierarchy.setRoundingParams(params);
    }

    /**
     * 设置四个角的弧度,上右下左
     *
     * @param topLeft
     * @param topRight
     * @param bottomRight
     * @param bottomLeft
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        RoundingParams params = hierarchy.getRoundingParams();
        if (params == null) {
            params = RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
        } else {
            // Existing params keep their circle and border settings, and only the four radii
            // change.
            params.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
        }

        hierarchy.setRoundingParams(params);
    }

    /**
     * 设置四个角的弧度统一设置
     *
     * @param radii
     */
    public void setCornerRadii(float radii) {
        // Uses the same radius on all four corners; for example, 8f gives 8, 8, 8, 8.
        setCornerRadii(radii, radii, radii, radii);
    }

}
