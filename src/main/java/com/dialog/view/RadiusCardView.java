/*
 * A CardView that can clip its content to a rounded rectangle with a separate radius for each
 * corner. setCustomRadius stores the four radii and creates the clip path, and
 * setCustomRadiusEnable switches clipping on. onDraw rebuilds and applies the clip before the card
 * draws, and both setters must be called before any clipping happens.
 */
package com.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class RadiusCardView extends CardView {
    private Path mRadiusPath;//裁剪范围的Path
    private float tlRadius;//左上角圆角半径
    private float trRadius;//右上角圆角半径
    private float blRadius;//左下角圆角半径
    private float brRadius;//右下角圆角半径
    private boolean mIsCustomRadius = false;

    public RadiusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomRadiusEnable(boolean enable){
        this.mIsCustomRadius = enable;
    }

    /**
     * 设置自定义圆角大小
     */
    public void setCustomRadius(float tl,float tr, float bl,float br) {
        // Drops the card's uniform radius, so the corner shape then comes only from the clip path.
        setRadius(0);
        tlRadius = tl;
        trRadius = tr;
        blRadius = bl;
        brRadius = br;
        if (mRadiusPath == null) {
            mRadiusPath = new Path();
        }
        mRadiusPath.reset();
        requestLayout();//重新布局
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mIsCustomRadius) {
            // Clipping runs before super.onDraw, so everything the card draws afterwards is
            // limited to the path.
            customCanvasPath(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * 按四个角各自的半径裁剪画布
     */
    private void customCanvasPath(Canvas canvas) {
        //未设置过自定义圆角时不裁剪
        if (mRadiusPath == null) {
            return;
        }
        //获取绘制区域
        RectF radiusRect = getRectF();
        //生成和设置多个圆角
        float radius[] = new float[8];
        // addRoundRect reads eight values as x/y pairs clockwise from the top-left corner, so the
        // bottom-right pair comes before the bottom-left one.
        radius[0] = radius[1] = tlRadius;
        radius[2] = radius[3] = trRadius;
        radius[4] = radius[5] = brRadius;
        radius[6] = radius[7] = blRadius;
        mRadiusPath.reset();
        mRadiusPath.addRoundRect(radiusRect, radius, Path.Direction.CW);
        //开始裁剪
        canvas.clipPath(mRadiusPath, Region.Op.INTERSECT);
    }

    //获取显示区域
    private RectF getRectF() {
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        return new RectF(drawingRect);
    }
}
