/*
 * Turns each Gallery child about its vertical axis by an angle taken from how far its centre lies
 * from the middle of the padded content area. On SDK levels above 15, drawChild has
 * getTransformationMatrix fill the shared mMatrix field and concatenates it onto the canvas just
 * before the child draws. On older levels, getChildStaticTransformation has transformViewRoom fill
 * the framework's Transformation instead. Each path switches the other off, so the turn is applied
 * once.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/***
 * 画廊
 */

public class MyGalleryConstellation extends Gallery {

    private boolean isdraw = false;
    private ImageView tImageView;
    Camera mCamera = new Camera();
    /**
     * Filled for each child by getTransformationMatrix and read by drawChild straight after, so
     * those two calls must stay in that order.
     */
    Matrix mMatrix = new Matrix();

    public MyGalleryConstellation(Context context) {
        super(context);
        weith = context.getResources().getDisplayMetrics().widthPixels / 2;

        // Without this, getChildStaticTransformation is never consulted on older SDK levels.
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    public MyGalleryConstellation(Context context, AttributeSet attrs) {
        super(context, attrs);
        weith = context.getResources().getDisplayMetrics().widthPixels / 2;

        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    public MyGalleryConstellation(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        weith = context.getResources().getDisplayMetrics().widthPixels / 2;

        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    private int weith;

    /**
     * 实现画廊翻转效果--绕Y轴翻转
     *
     * @param v
     * @param t
     * @param rotationY
     */
    public void transformViewRoom(View v, Transformation t, float rotationY) {
        // A local Camera shadows the field, so this path shares no state with
        // getTransformationMatrix.
        Camera mCamera = new Camera();
        mCamera.save();
        final Matrix imageLeft = t.getMatrix();
        int imageHeight = v.getMeasuredHeight() >> 1;
        int imageWidth = v.getMeasuredWidth() >> 1;
        if (rotationY < 0.1 && rotationY > -0.1) {
            mCamera.translate(0.0f, 0, 0);
        } else {
            mCamera.translate(0.0f, 0, 100);
        }
        int centerOfView = getCenterOfView(v);
        int centerOfCoverflow = getCenterOfCoverflow();
        int left = centerOfView - centerOfCoverflow;
        // With 1000 px of content and a child centre 100 px right of the middle, andF is 500 /
        // 1000 = 0.5 and the turn is 180 degrees; from 180 px away andF reaches 0.9 and the turn
        // falls back to zero.
        float andF = ((float) (5 * left)) / (getWidth() - getPaddingLeft() - getPaddingRight());

        if (andF > -0.9 && andF < 0.9) {
            float rotationY0 = (float) (Math.abs(andF) * 360);

            if (andF > 0) {
                mCamera.rotateY(rotationY0);
            } else if (andF == 0) {
                mCamera.rotateY(0);
            } else {
                mCamera.rotateY(-rotationY0);
            }
        } else {
            mCamera.rotateY(0);
        }

        mCamera.getMatrix(imageLeft);
        // The pre and post translations move the rotation pivot from the view's corner to its
        // centre.
        imageLeft.preTranslate(-imageWidth, -imageHeight);
        imageLeft.postTranslate(imageWidth, imageHeight);
        mCamera.restore();
    }

    private int getCenterOfCoverflow() {
        // Subtraction binds tighter than the shift: width 1080 with 40 px padding on each side
        // gives (1000 >> 1) + 40 = 540.
        return (getWidth() - getPaddingLeft() - getPaddingRight() >> 1)
                + getPaddingLeft();
    }

    // Get the center of the View
    private static int getCenterOfView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        // Only getLeft and the width shape the result: left 300 and width 200 give 400.
        return view.getLeft() + (view.getWidth() >> 1);
    }

    /**
     * 获取view相对于其父控件中心位移百分比
     * 为负数，说明view左移 ，反之右移
     */
    protected float calculateOffsetOfCenter(View child) {
        int parentCenter = getCenterOfCoverflow();
        int childCenter = getCenterOfView(child);
        // With parentCenter 540 and a child centre of 810 this is 270 / 540 = 0.5, which is then
        // clamped to the range -1 to 1.
        float calculateOffset = (childCenter - parentCenter) / (parentCenter * 1.0f);
        return Math.max((Math.min(calculateOffset, 1.0f)), -1.0f);
    }

    /**
     * 设置Camera翻转
     */
    protected void getTransformationMatrix(View child, float rotationY) {


        int centerOfView = child.getLeft()
                + (child.getMeasuredWidth() >> 1);
        int centerOfIcon = child.getMeasuredHeight() >> 1;
        float parentWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) * 0.20f;
        mCamera.save();

        if (rotationY < 0.1 && rotationY > -0.1) {

            mCamera.translate(0, 0, 0);
        } else {
            // A rotationY of 0.5 pushes the child 200 units back.
            mCamera.translate(0, 0, Math.abs(rotationY) * 400);
        }
        int centerOfView1 = getCenterOfView(child);
        int centerOfCoverflow = getCenterOfCoverflow();
        int left = centerOfView1 - centerOfCoverflow;
        float andF = ((float) (5 * left)) / (getWidth() - getPaddingLeft() - getPaddingRight());

        if (andF > -0.9 && andF < 0.9) {
            float rotationY0 = (float) (Math.abs(andF) * 360);

            if (andF > 0) {
                mCamera.rotateY(rotationY0);
            } else if (andF == 0) {
                mCamera.rotateY(0);
            } else {
                mCamera.rotateY(-rotationY0);
            }
        } else {
            mCamera.rotateY(0);
        }

        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        // The horizontal pivot uses getLeft, in parent coordinates, because the matrix is
        // concatenated onto the parent canvas before the child is drawn.
        mMatrix.preTranslate(-centerOfView, -centerOfIcon);
        mMatrix.postTranslate(centerOfView, centerOfIcon);
    }

    /**
     * 在API 4.0以上版本,绘制child 变换
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // 在4.0以上版本
        if (Build.VERSION.SDK_INT > 15) {
            final float rotationY = calculateOffsetOfCenter(child);
            getTransformationMatrix(child, rotationY);
            // Restoring to the saved count keeps this child's matrix off the siblings drawn after
            // it.
            final int saveCount = canvas.save();
            canvas.concat(mMatrix);
            boolean b = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saveCount);
            return b;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /***
     * 在API 4.0以下版本设置child变换 使用getChildStaticTransformation
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        // 设置child在API 4.0以下 变换
        if (Build.VERSION.SDK_INT > 15) {
            // False means no static transform, so drawChild's rotation is not applied a second
            // time.
            return false;
        } else {
            t.clear();
            t.setTransformationType(Transformation.TYPE_MATRIX);
            final float rotationY = calculateOffsetOfCenter(child);
            transformViewRoom(child, t, rotationY);
            return true;
        }
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returns false without calling the Gallery implementation, so this callback does not act
        // on a single tap.
        return false;
    }

}
