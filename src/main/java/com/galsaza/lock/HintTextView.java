/*
 * Draws its text with a gray-white-gray horizontal gradient that slides across the view.
 * onSizeChanged creates the gradient and matrix once a width is known; each onDraw then shifts the
 * gradient and posts another redraw 100 ms later, so the animation keeps itself running.
 */
package com.galsaza.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HintTextView extends AppCompatTextView {
    private Paint paint ;
    private LinearGradient gradient;
    private Matrix matrix ;
    private int deltaX,mWidth;

    public HintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = getPaint();
    }

    public HintTextView(Context context) {
        super(context,null);
        paint = getPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix!=null){
            // Moves the sheen an eighth of the width per frame: with a width of 800 it steps by
            // 100, and once past 1600 it jumps back to -800 so it re-enters from the left.
            deltaX+=mWidth/8;
            if (deltaX>mWidth*2){
                deltaX=-mWidth;
            }

        }
        matrix.setTranslate(deltaX,0);
        gradient.setLocalMatrix(matrix);
        postInvalidateDelayed(100);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only while mWidth is still 0, so later size changes keep the first gradient.
        if (mWidth==0){
            mWidth=getMeasuredWidth();
            gradient=new LinearGradient(0,0,mWidth,0,
                    new int[]{Color.GRAY,Color.WHITE,Color.GRAY}, new float[]{0.3f,0.5f,1.0f}, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            matrix=new Matrix();
        }


    }
}
