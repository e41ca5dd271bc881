/*
 * Draws a plus sign inside a rectangular border, both stroked in the color from
 * GlobalData.getUiColor(). onSizeChanged records the view size, and onDraw derives every
 * coordinate from it. Until the view has been laid out with a nonzero size, nothing visible is
 * drawn.
 */
package com.zaldavan.sdk.cservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zaldavan.sdk.cservice.userdata.GlobalData;

/**
 * @Description 绘制带边框的加号
 */
public class CustomPaintView extends View {

    /**
     * 本视图宽度,高度
     */
    private int mViewWidth, mViewHeight;

    /**
     * 矩形
     */
    private RectF mRectangleRectF, mProgressRectangleRectF;

    public CustomPaintView(Context context) {
        super(context);
        initView();
    }

    public CustomPaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomPaintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRectangleRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Paint mPaint = new Paint();
        mPaint.setColor(GlobalData.getUiColor());//画笔颜色
        mPaint.setStyle(Paint.Style.STROKE);//只描边，不填充
        mPaint.setStrokeWidth(10);//画笔宽度
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setDither(true);//防抖动
        // Coordinates use integer division before they become floats. For a 90 by 60 view, the
        // horizontal bar runs from x 30 to 60 at y 30, and the vertical bar runs at x 45 from y 20
        // to 40. A width of 100 gives 33 and 66, not 33.3 and 66.7.
        float mWidth = mViewWidth / 3;
        canvas.drawLine(mWidth, mViewHeight / 2, mViewWidth * 2 / 3, mViewHeight / 2, mPaint);
        canvas.drawLine(mViewWidth / 2, mViewHeight / 3, mViewWidth / 2, mViewHeight * 2 / 3, mPaint);
        // The border follows the full view bounds with the same 10-pixel stroke used for the bars.
        canvas.drawRect(0, 0, mViewWidth, mViewHeight, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mViewWidth = w;
        mViewHeight = h;

        mRectangleRectF.set(0, 0, w, h);
    }
}
