/*
 * Draws a crop-frame overlay: a white 3px outline of a band that spans the width less 6px on each
 * side and sits near the vertical centre, with translucent black rectangles filling the four areas
 * around it.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View{

	public ClipView(Context context) {
		super(context);
	}
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }        

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);  
        int width = this.getWidth();  
        int height = this.getHeight();  
  
        //画出截图框  
                
        Paint paint = new Paint();  
        paint.setStyle(Paint.Style.STROKE);      //设置无填充  
        paint.setStrokeMiter(6);            //设置画笔的斜接限制  
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);       //设置画笔颜色  
        // The band height is 63% of the width less 12px. Example: width 720 gives side = (int)
        // (708 * 0.63) = 446, with its top at (height - 446) / 2 + 6.
        int side=(int) ((width-12)*0.63);
        canvas.drawRect(6, (height-side)/2+6, width-6, (height-side)/2+6+side, paint);  
  
        //阴影颜色  
        paint = new Paint();  
        // An alpha of 0xaa darkens everything outside the frame to about two-thirds.
        paint.setColor(0xaa000000); 
        //上边的阴影  
        canvas.drawRect(0, 0, width, (height-side)/2+6, paint);  
  
        //左边的阴影  
        canvas.drawRect(0, (height-side)/2+6, 6, (height-side)/2+6+side, paint);  
  
        //下边的阴影  
        canvas.drawRect(0, (height-side)/2+6+side, width, height, paint);  
  
        //右边的阴影  
        canvas.drawRect(width-6, (height-side)/2+6, width, (height-side)/2+6+side, paint);  
    }  

}
