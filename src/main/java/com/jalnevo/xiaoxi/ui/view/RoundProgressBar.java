/*
 * Draws a circular score gauge: a ring in the no-data colour, a filled inner disc, centred text
 * with a "分" unit, and a progress arc that starts at 12 o'clock. Colours, sizes, maximum, style
 * and text come from XML attributes read once in the constructor. setProgress clamps the value and
 * schedules a redraw, and onDraw picks the score colour from the progress on every draw.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalnevo.xiaoxi.R;

/**
 * 环形进度条,中间带文字
 * 
 */
public class RoundProgressBar extends View {
	/** 画笔 */
	private Paint ringPaint = new Paint(), textPaint = new Paint(), unitPaint = new Paint();
	/** 无数据的颜色 */
	private int colorNoData;
	/** 进度第一个呈现颜色 */
	private int colorLow;
	/**进度条最终颜色**/
	private int colorProgress;
	/** 背景的颜色 */
	private int colorBackground;
	/** 文字的大小 */
	private float textSize,unitTextSize;
	/** 圆环的宽度 */
	private float ringWidth;
	/** 当前进度 */
	private int progress;
	/** 最大进度 */
	private int maxProgress;
	/** 是否显示中间的进度 */
	private boolean showText;
	/** 圆环样式 */
	private int ringStyle;
	/**
	 * Drawn in the centre as given; the view never formats the progress into it, so callers supply
	 * it through setText or the text attribute.
	 */
	private String text ;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.roundProgressBarAttrs);
		colorNoData = typedArray.getColor(R.styleable.RoundProgressBar_roundColor,getResources().getColor(R.color.color_skinanalysis_score_nodata));
		colorLow = typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor,getResources().getColor(R.color.color_skinanalysis_score_red));
		colorProgress = typedArray.getColor(R.styleable.RoundProgressBar_textColor,getResources().getColor(R.color.color_skinanalysis_score_red));
		textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 70);
		unitTextSize = typedArray.getDimension(R.styleable.RoundProgressBar_chineseTextSize, 50);
		ringWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		maxProgress = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		showText = typedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		ringStyle = typedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		text = typedArray.getString(R.styleable.RoundProgressBar_text);
		colorBackground = typedArray.getInt(R.styleable.RoundProgressBar_roundFillColor,getResources().getColor(R.color.color_skinanalysis_score_bg)); 
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/** 中心点x y */
		int centreX = getWidth() / 2;
		// centreY equals centreX, so the gauge is drawn within a square the size of the view's
		// width.
		int centreY = centreX;
		/** 中间的半径 */
		int radius = (int) (centreX - ringWidth / 2);
		/** 绘制圆环和背景 **/
		textPaint.setColor(colorNoData);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(ringWidth);
		textPaint.setAntiAlias(true);
		canvas.drawCircle(centreX, centreY, radius, textPaint);
		
		textPaint.setColor(colorBackground);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE );
		textPaint.setStrokeWidth(ringWidth);
		textPaint.setAntiAlias(true);
		// The disc radius is one ring width smaller, and FILL_AND_STROKE adds half a ring width
		// back, so the disc's edge meets the ring's inner edge.
		canvas.drawCircle(centreX, centreY, radius-ringWidth, textPaint);

		Log.e("log", centreX + "");
		// Scores above 59 switch both the text and arc colours to the normal colour and anything
		// lower to red, overriding the XML colours on every draw.
		if (progress > 59) {
			// 进度条的颜色
			colorLow = getResources().getColor(R.color.color_skinanalysis_score_normal);
			colorProgress = getResources().getColor(R.color.color_skinanalysis_score_normal);
		} else {
			colorLow = getResources().getColor(R.color.color_skinanalysis_score_red);
			colorProgress = getResources().getColor(R.color.color_skinanalysis_score_red);
		}
		textPaint.setStrokeWidth(0);
		textPaint.setColor(colorProgress);
		textPaint.setTextSize(textSize);
		
		unitPaint.setStrokeWidth(0);
		unitPaint.setColor(colorProgress);
		unitPaint.setTextSize(unitTextSize);
		
		/** 百分比 */
		int percent = (int) (((float) progress / (float) maxProgress) * 100);
		/** 计算字符串长度 */
		float textWidth = textPaint.measureText(percent+"分");
		// The text and its unit are drawn only when showText is on, style is 0 and percent is not
		// 0; otherwise the text is drawn in the no-data colour, centred by the width of one "无"
		// character. A progress under 1% of max truncates to percent 0.
		if (showText && percent != 0 && ringStyle == 0) {
			canvas.drawText(text, centreX - textWidth / 2, centreY + textSize / 2, textPaint);
			canvas.drawText("分", centreX - textWidth / 2+unitTextSize*2, centreY + textSize / 2, unitPaint);
		}else{
			textPaint.setColor(getResources().getColor(R.color.color_skinanalysis_nodata));
			float noDataLen = textPaint.measureText("无");
			canvas.drawText(text, centreX - noDataLen / 2, centreY + textSize / 2, textPaint);
		}
		textPaint.setStrokeWidth(ringWidth);
		textPaint.setColor(colorLow);
		/** 用于定义的圆弧的形状和大小的界限 */
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// Style 0 draws a stroked arc, style 1 draws a filled sector from the centre except at
		// progress 0, and other styles draw no arc. The sweep uses integer math, so 45 of 100
		// sweeps 45 * 360 / 100 = 162 degrees.
		switch (ringStyle) {
		/** 空心圆 */
		case 0:
			textPaint.setStyle(Paint.Style.STROKE);
			/**没有填充**/ 
			canvas.drawArc(oval, -90, progress * 360 / maxProgress, false, textPaint);
			break;
			/** 实心圆 */
		case 1:
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			/** 进度条是扇形状态，则绘制扇形状态 **/
			if(progress != 0)
				canvas.drawArc(oval, -90, progress * 360 / maxProgress, true, textPaint);
			break;
		}

	}

	/**
	 * Negative progress throws, and values above maxProgress are clamped to it; postInvalidate
	 * lets this be called off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		if (progress <= maxProgress) {
			this.progress = progress;
			postInvalidate();
		}
	}

	/**
	 * Does not redraw; the new text appears on the next draw, such as the one setProgress posts.
	 */
	public void setText(String text) {
		this.text = text;
	}

}
