/*
 * Draws a horizontally scrollable chart of two percentage series, water and oil, above a date
 * axis. setData stores three comma-separated strings, converts sizes to pixels and builds the
 * paints on its first call, then computeLayout derives the baseline, unit height, reference-line
 * positions and scroll bounds. onDraw paints the date axis, both series and then the reference
 * lines, whose white left strip hides anything scrolled past the Y axis. dispatchTouchEvent turns
 * drags into scrollOffset changes clamped to 0..maxScrollOffset and reports each end through
 * EdgeListener.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.util.DensityUtils;

public class ChartView extends View {

	private static String TAG = "ChartView";
	private Context context;

	// ---------------style config-------------------
	//宽
	private float screenWidth;
	//高
	private float screenHeight;
	private float bottomMargin;
	//整个text大小
	private float titleTextSize = 14;
	//左边数值大小
	private float valueTextSize = 9;
	//数值大小
	private float labelTextSize = 8;

	//点的数值
	private float pointLabelTextSize = 12;
	private float lightBlueTextSize = 12;
	private float blueTextSize = 7;
	private float yellowTextSize = 7;

	//中间横线--Y轴
	private float axisStrokeWidth = 5;
	//背景小表格stroke
	private float gridStrokeWidth = 1;
	private float labelStrokeWidth = 1;
	
	private float orangeStrokeWidth=1;
	private float lightBlueStrokeWidth=1;
	private float blueStrokeWidth=2;
	private float yellowStrokeWidth=2;



	//时间宽度
	private float dateOffsetX = 11;
	//时间宽度
	private float timeOffsetX = 12;

	//点和数字直接
	private float pointLabelOffsetY = 20;
	//数字向左偏移
	private float pointLabelOffsetX = 13;
	//水,油向上偏移
	private float axisLabelOffsetY = 10;
	//纵向水，油向左偏移
	private float yAxisLabelX = 28;
	//%偏移量
	private float percentOffsetY = 5;
	//%偏移量
	private float percentOffsetX = 35;
	/**
	 * Upper and lower reference percentages, drawn as the dashed water and oil lines;
	 * setChartStyle changes them, and they only move on screen after the next computeLayout.
	 */
	private float maxYValue = 65;


	private float minYValue = 26;
	private float paddingTop = 20;


	// -------------Chart Parameter------------------
	private float chartTop = 230;

	private float chartLeft = 45;
	private float chartPaddingBottom = 30;

	private float legendOffset = 30;

	private float tickLength = 5;
	private float tickOffset = 5;
	/**
	 * Width of one data column; each point is centred in its column at chartLeft + stepWidth * i +
	 * stepWidth / 2, before scrolling.
	 */
	private float stepWidth = 40;

	// -------------Chart Variablesr------------------
	private Paint textPaint;
	private Paint linePaint;
	private Paint labelPaint;
	private Paint orangePaint;
	private Paint lightBluePaint;
	private Paint bluePaint;
	private Paint yellowPaint;
	private Paint whitePaint;

	/**
	 * Pixels per 10 percentage points: computeLayout splits the height from baseY up to
	 * chartPaddingBottom into yUnitCount (10) units, so a value v sits v / 10 units above baseY
	 * and 100% reaches the top of the Y axis.
	 */
	private float unitHeight = 0;
	private float yUnitCount = 0;

	/**
	 * Screen Y of maxYValue and minYValue, cached by computeLayout and read by drawGridAndAxes.
	 */
	private float maxLineY;
	private float yellowLineY;

	/**
	 * Comma-separated entries; each date entry is a date and a time joined by "%", and each water
	 * or oil entry must parse as a float, one per date column.
	 */
	private String dateData = "";
	private String waterData = "";
	private String oilData = "";

	private float baseY = 0;


	private Bitmap pointBitmapMin = null;
	private Bitmap pointBitmapYellow = null;

	/**
	 * Set by setData; until then onDraw draws nothing, as the layout values are still zero.
	 */
	boolean dataLoaded = false;

	/**
	 * How far the columns are shifted left, in px; 0 puts the first entry at the Y axis, and
	 * maxScrollOffset puts the right edge of the last column at the screen's right edge.
	 */
	private float scrollOffset = 0;
	private float maxScrollOffset;

	public float getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(float scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	// -------------Gesture------------
	int touchCount = 0;
	int touchIndex = 0;
	
	boolean scrollable = true;

	float touchStartX = 0;
	boolean touchUp=false;
	/**
	 * True while the offset is pinned at 0 by a rightward drag, so onLeftEdge fires once per
	 * arrival rather than on every move.
	 */
	boolean atLeftEdge=false;

	/**
	 * Called when a drag pushes past either end; setEdgeListener must be called before the user
	 * can drag, as dispatchTouchEvent calls the listener directly.
	 */
	public interface EdgeListener {
		public void onRightEdge();
		public void onLeftEdge();
	}
	
	private EdgeListener edgeListener;

	public void setEdgeListener(EdgeListener l) {
		edgeListener = l;
	}

	//---------------skeleton---------------
	
	public ChartView(Context context) {
		super(context);
		this.context=context;
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	
	/**
	 * Types 1 and 3 give a 65/26 range, type 2 gives 65/35, and any other type keeps the current
	 * range. Call it before setData, since the line positions are derived only in computeLayout.
	 */
	public void setChartStyle(int type) {
		switch (type) {
		case 1:
			this.setYRange(65, 26);
			break;
		case 2:
			this.setYRange(65, 35);
			break;
		case 3:
			this.setYRange(65, 26);
			break;

		default:
			break;
		}
	}

	private void setYRange(float maxY, float minY) {
		this.maxYValue = maxY;
		this.minYValue = minY;
	}

	private void initPaints() {
		textPaint = new Paint();
		linePaint = new Paint();
		labelPaint = new Paint();
		orangePaint = new Paint();
		lightBluePaint = new Paint();
		bluePaint = new Paint();
		yellowPaint = new Paint();
		whitePaint = new Paint();
		textPaint.setColor(Color.BLACK);
		linePaint.setColor(Color.BLACK);
		labelPaint.setColor(Color.rgb(100, 100, 100));
		orangePaint.setColor(Color.rgb(251, 164, 20));
		bluePaint.setColor(Color.rgb(87,180,234));
		lightBluePaint.setColor(Color.rgb(126, 206, 244));
		yellowPaint.setColor(Color.rgb(248, 181, 81));
		whitePaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		linePaint.setAntiAlias(true);
		labelPaint.setAntiAlias(true);
		orangePaint.setAntiAlias(true);
		lightBluePaint.setAntiAlias(true);
		bluePaint.setAntiAlias(true);
		yellowPaint.setAntiAlias(true);
		whitePaint.setAntiAlias(true);
		textPaint.setTextSize(titleTextSize);
		linePaint.setTextSize(valueTextSize);
		labelPaint.setTextSize(labelTextSize);
		orangePaint.setTextSize(pointLabelTextSize);
		lightBluePaint.setTextSize(lightBlueTextSize);
		bluePaint.setTextSize(blueTextSize);
		yellowPaint.setTextSize(yellowTextSize);
		textPaint.setStrokeWidth(axisStrokeWidth);
		linePaint.setStrokeWidth(gridStrokeWidth);
		labelPaint.setStrokeWidth(labelStrokeWidth);
		orangePaint.setStrokeWidth(orangeStrokeWidth);
		lightBluePaint.setStrokeWidth(lightBlueStrokeWidth);
		bluePaint.setStrokeWidth(blueStrokeWidth);
		yellowPaint.setStrokeWidth(yellowStrokeWidth);
	}

	/**
	 * Converts every dp field to px in place, so it must run only once; setData guards it by
	 * checking textPaint, which initPaints creates at the end. The text sizes and stroke widths
	 * are converted before initPaints copies them into the paints.
	 */
	private void initSizes() {
		this.screenWidth = DensityUtils.getScreenWidth(context);
		this.screenHeight = DensityUtils.getScreenHeight(context);
		
		Log.d(TAG, "coming........."+bottomMargin);
		bottomMargin = DensityUtils.dpToPx(context, 50);
		Log.d(TAG, "after........."+bottomMargin);

		paddingTop = DensityUtils.dpToPx(context, paddingTop);
		chartTop = DensityUtils.dpToPx(context, 230);
		chartLeft = DensityUtils.dpToPx(context, chartLeft);
		chartPaddingBottom = DensityUtils.dpToPx(context, chartPaddingBottom);
		legendOffset = DensityUtils.dpToPx(context, legendOffset);

		titleTextSize = DensityUtils.dpToPx(context, titleTextSize);
		valueTextSize = DensityUtils.dpToPx(context, valueTextSize);
		labelTextSize = DensityUtils.dpToPx(context, labelTextSize);
		
		pointLabelTextSize = DensityUtils.dpToPx(context,pointLabelTextSize);
		lightBlueTextSize = DensityUtils.dpToPx(context,lightBlueTextSize);
		blueTextSize = DensityUtils.dpToPx(context,blueTextSize);
		yellowTextSize = DensityUtils.dpToPx(context,yellowTextSize);

		axisStrokeWidth = DensityUtils.dpToPx(context, axisStrokeWidth);
		gridStrokeWidth = DensityUtils.dpToPx(context, gridStrokeWidth);
		labelStrokeWidth = DensityUtils.dpToPx(context, labelStrokeWidth);
		
		orangeStrokeWidth = DensityUtils.dpToPx(context,orangeStrokeWidth);
		lightBlueStrokeWidth = DensityUtils.dpToPx(context,lightBlueStrokeWidth);
		blueStrokeWidth = DensityUtils.dpToPx(context,blueStrokeWidth);
		yellowStrokeWidth = DensityUtils.dpToPx(context,yellowStrokeWidth);
		
		dateOffsetX = DensityUtils.dpToPx(context, dateOffsetX);
		timeOffsetX = DensityUtils.dpToPx(context, timeOffsetX);
		
		pointLabelOffsetY = DensityUtils.dpToPx(context,pointLabelOffsetY);
		pointLabelOffsetX = DensityUtils.dpToPx(context,pointLabelOffsetX);
		axisLabelOffsetY = DensityUtils.dpToPx(context,axisLabelOffsetY);
		yAxisLabelX = DensityUtils.dpToPx(context, yAxisLabelX);
		percentOffsetY = DensityUtils.dpToPx(context, percentOffsetY);
		percentOffsetX = DensityUtils.dpToPx(context, percentOffsetX);

		tickLength = DensityUtils.dpToPx(context, tickLength);
		tickOffset = DensityUtils.dpToPx(context, tickOffset);
		stepWidth = DensityUtils.dpToPx(context, stepWidth);
		
		pointBitmapMin = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_chart_point_min);		
		pointBitmapYellow = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_chart_point_yellow);

		this.initPaints();

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * Scrolling is on only when the dates need more columns than fit. Example: screen 1080px,
	 * chartLeft 90px and stepWidth 80px give max = 990 / 80 + 1 = 13.375, so 13 dates stay fixed
	 * and 14 scroll.
	 */
	public void checkScrollable() {
		float max = (screenWidth - chartLeft) / stepWidth + 1;
		int count = dateData.split(",").length;
		if (count < max) {
			this.scrollable = false;
		} else {
			this.scrollable = true;
		}
	}

	/**
	 * Needs initSizes to have run. Example: baseY 500px and chartPaddingBottom 60px give
	 * unitHeight 44, so the 65% line lands at 500 - 6.5 * 44 = 214. With 14 dates in the example
	 * above, maxScrollOffset is 14 * 80 - 990 = 130.
	 */
	public void computeLayout() {
		//初始化100%的坐标位置
		this.baseY = screenHeight - chartTop - bottomMargin;
		this.unitHeight = (baseY - chartPaddingBottom) / 10;
		this.yUnitCount = 10;
		this.maxScrollOffset = stepWidth * dateData.split(",").length
				- (screenWidth - chartLeft);
		this.maxLineY = this.baseY - (maxYValue / yUnitCount) * unitHeight;
		this.yellowLineY = this.baseY - (minYValue / yUnitCount) * unitHeight;
		this.checkScrollable();
	}

	/**
	 * Replaces the three series and redraws; the offset is reset to 0 first, so a chart that
	 * cannot scroll always starts at its first column.
	 */
	public void setData(String dates, String water, String oil,
			Context context) {
		this.scrollOffset = 0;
		this.dateData = dates;
		this.waterData = water;
		this.oilData = oil;
		this.context = context;

		if (textPaint == null) {
			this.initSizes();
		}

		this.computeLayout();
		this.dataLoaded = true;

		if (this.scrollable) {
			this.setScrollOffset(maxScrollOffset);//可以滑动的话skroll到底部
		}
		invalidate();
	}

	/**
	 * Plots each water value as a bitmap marker centred on its point, labels it with the value and
	 * a %, and joins it to the previous point with a line.
	 */
	private void drawWaterPoints(Canvas canvas) {
		float lastY = 0;
		float lastX = 0;
		// The length check matters because splitting an empty string yields one empty entry, which
		// Float.parseFloat would reject.
		if (waterData.length() > 0) {
			int count=0;
			String[] values = waterData.split(",");
			count=values.length;
			for (int i = 0; i < count; i++) {
				float valueY = Float.parseFloat(values[i]);
				float y = baseY - (valueY / yUnitCount) * unitHeight;
				//求点坐标X坐标
				float x = (chartLeft + stepWidth * i) - scrollOffset;
				x=x+stepWidth/2;
				canvas.drawBitmap(pointBitmapMin, x - pointBitmapMin.getWidth()/2, y - pointBitmapMin.getHeight()/2,
						textPaint);
				// Values of 88 or more put the label below the point instead of above it.
				if(Float.parseFloat(values[i])<88){
					canvas.drawText(values[i]+"%", x- pointLabelOffsetX, y- pointLabelOffsetY,lightBluePaint);
				}else{
					canvas.drawText(values[i]+"%", x- pointLabelOffsetX, y+ pointLabelOffsetY,lightBluePaint);
				}				
				if (i != 0) {
					canvas.drawLine(x, y, lastX, lastY, lightBluePaint);
				}
				lastY = y;
				lastX = x;
			}
		}
	}

	private void drawOilPoints(Canvas canvas) {
		float lastY = 0;
		float lastX = 0;
		if (oilData.length() > 0) {
			String[] values = oilData.split(",");
			int count=0;
			count=values.length;
			for (int i = 0; i < count; i++) {
				float valueY = Float.parseFloat(values[i]);
				float y = baseY - (valueY / yUnitCount) * unitHeight;
				//求点坐标X坐标
				float x = (chartLeft + stepWidth * i)-scrollOffset;
				x=x+stepWidth/2;
				canvas.drawBitmap(pointBitmapYellow, x - pointBitmapYellow.getWidth()/2, y - pointBitmapYellow.getHeight()/2, textPaint);
				// Oil labels flip the other way: above 15 they go below the point, and at 15 or
				// less above it.
				if(Float.parseFloat(values[i])>15){
					canvas.drawText(values[i]+"%", x- pointLabelOffsetX, y+ pointLabelOffsetY,orangePaint);
				}else{
					canvas.drawText(values[i]+"%", x- pointLabelOffsetX, y- pointLabelOffsetY,orangePaint);
				}
				if (i != 0) {
					canvas.drawLine(x, y, lastX, lastY, orangePaint);
				}
				lastY = y;
				lastX = x;
			}
		}
	}

	/**
	 * Each entry must contain "%", since the time part is read without a check. A time of 00:00:00
	 * prints only the date on the first label row; any other time prints the time at 3 *
	 * tickOffset below the axis and the date under it at 5 * tickOffset.
	 */
	private void drawDateAxis(Canvas canvas) {
		if (dateData.length() > 0) {
			String[] dates = dateData.split(",");
			int count = dates.length;
			for (int i = 0; i < count; i++) {
				String[] dateAndTime = dates[i].split("%");
				float x0 = (chartLeft + stepWidth * i - scrollOffset)+stepWidth / 2;
				canvas.drawLine(x0, baseY, x0, baseY + tickLength, linePaint);	
				
              if (dateAndTime[1].equals("00:00:00")) {               	  
					canvas.drawText(dateAndTime[0], chartLeft + stepWidth * i - scrollOffset- timeOffsetX + stepWidth / 2,baseY + tickOffset*3,labelPaint);
			  }
			else {
				canvas.drawText(dateAndTime[1], chartLeft + stepWidth * i - scrollOffset- dateOffsetX + stepWidth / 2,baseY + tickOffset*3,labelPaint);
                canvas.drawText(dateAndTime[0], chartLeft + stepWidth * i - scrollOffset- timeOffsetX + stepWidth / 2,baseY + tickOffset*5,labelPaint);				
				}
			}
		}

		// Y轴
		canvas.drawLine(chartLeft, baseY, chartLeft, baseY - this.unitHeight * 10, linePaint);
	}
	
	/**
	 * Runs after both series, so the white strip from drawBackground covers points and labels
	 * scrolled left of chartLeft, while the percent and axis labels drawn after it stay visible.
	 * The percent labels are truncated to int, so 65.9 prints as 65%.
	 */
	private void drawGridAndAxes(Canvas canvas) {	
		//X轴
		canvas.drawLine(chartLeft, baseY, screenWidth, baseY, linePaint);
		//蓝色水线
		bluePaint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		path.moveTo(chartLeft, maxLineY);
		path.lineTo(screenWidth, maxLineY);		
		// Dashes are 10px on and 10px off, starting 15px into the pattern; the style and effect
		// are set again on the shared paints on every draw.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 10, 10,10,10 }, 15);
		bluePaint.setPathEffect(dashPathEffect);
		canvas.drawPath(path, bluePaint);
		
		//黄色油线
		yellowPaint.setStyle(Paint.Style.STROKE);
		Path path1 = new Path();
		path1.moveTo(chartLeft, yellowLineY);
		path1.lineTo(screenWidth, yellowLineY);		
		DashPathEffect dashPathEffect1 = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 15);
		yellowPaint.setPathEffect(dashPathEffect1);
		canvas.drawPath(path1, yellowPaint);

		drawBackground(canvas);
		
		//水%
		canvas.drawText(Integer.toString((int)maxYValue)+ "%", chartLeft - percentOffsetX,maxLineY+ percentOffsetY, textPaint);
		//油%
		canvas.drawText(Integer.toString((int)minYValue)+ "%", chartLeft - percentOffsetX,yellowLineY+ percentOffsetY, textPaint);
		//水,油
		canvas.drawText("水", chartLeft - yAxisLabelX, maxLineY- axisLabelOffsetY, textPaint);
		canvas.drawText("油", chartLeft - yAxisLabelX, yellowLineY- axisLabelOffsetY, textPaint);
		//水油%中间横线
		canvas.drawLine(chartLeft - axisStrokeWidth, maxLineY, chartLeft, maxLineY, linePaint);
		canvas.drawLine(chartLeft - axisStrokeWidth, yellowLineY, chartLeft, yellowLineY, linePaint);
		
		
		//上面小三角形
		float yTop=baseY - this.unitHeight * 10;
		canvas.drawLine(chartLeft, yTop, chartLeft + axisStrokeWidth, yTop + axisStrokeWidth, linePaint);
		canvas.drawLine(chartLeft, yTop, chartLeft - axisStrokeWidth, yTop + axisStrokeWidth, linePaint);
		
		//右面小三角形		
		canvas.drawLine(screenWidth, baseY, screenWidth-axisStrokeWidth, baseY-axisStrokeWidth, linePaint);
		canvas.drawLine(screenWidth, baseY, screenWidth-axisStrokeWidth, baseY+axisStrokeWidth, linePaint);		
   }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(TAG, "-----------------------ondraw..............");
		if (this.dataLoaded) {
			this.drawDateAxis(canvas);
			this.drawWaterPoints(canvas);
			this.drawOilPoints(canvas);
			this.drawGridAndAxes(canvas);
		}
	} 
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatch=false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = ev.getX();				
			touchUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = ev.getX() - touchStartX;		
			if (moveX > 0) {
				Log.d(TAG, "---左移:"+ scrollOffset);
				scrollOffset = getScrollOffset() - moveX;//这个是移动点
				if (getScrollOffset() < 0) {
					Log.d(TAG, "到最左边了--------");
					scrollOffset = 0;
					if ( !atLeftEdge) {//首次拉到最左边时刷新
						 Log.d(TAG, "---刷新左边:"+ getScrollOffset());
						edgeListener.onLeftEdge();
					}
					atLeftEdge=true;
				}
			} else {//右移 
				Log.d(TAG, "---右移:"+ getScrollOffset());
				atLeftEdge=false;
				if (!scrollable) {//不可以滑动就跳出
					return dispatch;
				}				
				scrollOffset = getScrollOffset() - moveX;
				if (getScrollOffset() > maxScrollOffset) {
					Log.d(TAG, "到最右边了--------");
					scrollOffset = maxScrollOffset;
					edgeListener.onRightEdge();					
				}				
			} 
			invalidate();
			touchStartX = ev.getX();		
			break;
		case MotionEvent.ACTION_UP:
			touchUp=true;			
			break;
		}
	    return true;
	}

	// ------------------------------ Styles -----------------------
	
	private void drawBackground(Canvas canvas) {
		// Ends one pixel short of chartLeft so the Y axis drawn at chartLeft stays visible, and
		// reaches below the X axis so date labels scrolled left are hidden as well.
		RectF rect = new RectF(0, 0, chartLeft-1, screenHeight-bottomMargin);
		canvas.drawRect(rect, whitePaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		chartTop = DensityUtils.dpToPx(context, 230);
		//屏幕宽度
		screenWidth = DensityUtils.getScreenWidth(context);
		//屏幕高度
		screenHeight = DensityUtils.getScreenHeight(context);
		float height=screenHeight - chartTop;
		setMeasuredDimension((int)screenWidth,(int)height);
		Log.d(TAG, "---------------screenWidth="+this.screenWidth+",screenHigh="+this.screenHeight+",margin_top="+chartTop);
	}
}
