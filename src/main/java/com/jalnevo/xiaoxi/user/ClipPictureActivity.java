/*
 * Shows an image from the intent's Uri and lets the user drag and pinch it under a fixed clip
 * frame, then crops that frame out of a screenshot of the window. The frame is screenWidth minus
 * twice CLIP_PADDING wide and 0.63 of that tall, centred vertically within displayHeight. onTouch
 * updates currentMatrix, and constrainHorizontal and constrainVertical keep the image edges
 * covering the frame. On confirm, getClippedBitmap measures the status and title bars, captures
 * the decor view's drawing cache and cuts the frame. The result is resized to 300 by 189 and
 * returned under "data".
 */
package com.jalnevo.xiaoxi.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.ui.view.ClipView;
import com.jalnevo.xiaoxi.util.BitmapUtils;

import java.io.ByteArrayOutputStream;

public class ClipPictureActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    
    private final String TAG = "ClipPictureActivity";

    //最后输出图像的宽度
    private final int OUTPUT_WIDTH = 300;
    private final int JPEG_QUALITY = 100;
    private final int CLIP_PADDING = 6;

    
    /**
     * Touch state. DRAG follows one finger, ZOOM starts when a second finger lands more than
     * MIN_ZOOM_SPACING pixels from the first, and NONE follows any finger lift.
     */
    private final int MODE_NONE = 0;
    private final int MODE_DRAG = 1;
    private final int MODE_ZOOM = 2;
    private final int UNUSED_FLAG = 9;
    
    private final float MIN_ZOOM_SPACING = 10f;
    float MIN_SCALE = 0.2f;

    ImageView sourceImage;
    
    // These matrices will be used to scale points of the image
    final Matrix currentMatrix = new Matrix();
    /**
     * Snapshot of currentMatrix taken when a gesture starts. Zoom limits are measured from its
     * scale.
     */
    private final Matrix savedMatrix = new Matrix();
    
    private int mode = MODE_NONE;

    // The start point for dragging
    private final PointF startPoint = new PointF();
    private final PointF midPoint = new PointF();
    
    private float oldDist = 1f;
    /**
     * Total finger offset from startPoint already applied, so each move translates only the new
     * part of the drag.
     */
    private float lastDx;
    private float lastDy;
    /**
     * Product of the scale changes applied since the second finger went down.
     */
    private float baseScale;

    private Bitmap sourceBitmap;

    private int statusBarHeight;
    //标题头的高度
    private int titleBarHeight;
    int screenWidth;
    int displayHeight;
    int bitmapWidth;
    int bitmapHeight;

    private Button confirmButton;

    private ClipView clipView;

    private Uri imageUri;

    private Button backButton;

    /**
     * Receives a delayed message when the first bitmap load fails.
     */
    private Handler handler = new ClipPictureHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head_image_cut);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        readIntentData();
        findViews();
        loadBitmap(true);
    }

    /**
     * With retry true, a failed decode schedules message 0 after 500 ms. With retry false, the
     * activity finishes. On success it installs the bitmap and touch listener, records screen
     * width and bitmap size, and adds a layout listener to the bottom bar.
     */
    void loadBitmap(boolean retry){
        if (imageUri != null) {
            //从Uri解析图片
            sourceBitmap = BitmapUtils.getBitmapFromUri(this, imageUri);
        }
        if (sourceBitmap == null) {
            if (retry) {
                handler.sendEmptyMessageDelayed(0, 500);
            } else {
                finish();
            }
        } else {
            sourceImage.setImageBitmap(sourceBitmap);
            sourceImage.setOnTouchListener(this);
    
            //获取当前窗体数据
            Display currentDisplay = getWindowManager().getDefaultDisplay();
            screenWidth = currentDisplay.getWidth();
            
            LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.rl_clip_picture_bottom);
            ViewTreeObserver bottomObserver = bottomLayout.getViewTreeObserver();
            bottomObserver.addOnGlobalLayoutListener(new ClipPictureLayoutListener(this,bottomLayout));
    
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
        }
    }

    private void findViews() {
        sourceImage = (ImageView) findViewById(R.id.src_pic);
        confirmButton = (Button) findViewById(R.id.sure);
        backButton = (Button) findViewById(R.id.back);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
}

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            imageUri = intent.getData();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with 0xff drops the pointer index bits, so a second finger's down or up matches
        // the POINTER_ cases.
        switch (event.getAction() & 0xff) {
        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(currentMatrix);
            startPoint.set(event.getX(), event.getY());
            mode = MODE_DRAG;
            lastDx = 0;
            lastDy = 0;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // oldDist is set even when the fingers are too close to zoom, in which case mode stays
            // as it was.
            oldDist = spacing(event);
            if (spacing(event) > MIN_ZOOM_SPACING) {
                savedMatrix.set(currentMatrix);
                calcMidPoint(midPoint, event);
                mode = MODE_ZOOM;
            }
            lastDx = 0;
            lastDy = 0;
            baseScale = 1;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mode = MODE_NONE;
            lastDx = 0;
            lastDy = 0;
            baseScale = 1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == MODE_DRAG) {
                float current[] = new float[9]; // 当前图片matrix
                currentMatrix.getValues(current);
                
                // Incremental move. If start x is 100 and the last move reached 130 (lastDx 30), a
                // move to 150 gives dx = 150 - 100 - 30 = 20.
                float dx = event.getX() - startPoint.x - lastDx;
                float dy = event.getY() - startPoint.y - lastDy;

                dx = constrainHorizontal(current, dx);
                dy = constrainVertical(current, dy);

                // Stores the raw total offset even when dx was clamped, so finger movement lost at
                // an edge is not replayed later.
                lastDx = event.getX() - startPoint.x;
                lastDy = event.getY() - startPoint.y;

                currentMatrix.postTranslate(dx, dy);
                
            } else if (mode == MODE_ZOOM) {
                float current[] = new float[9]; // 双指按下时的图片matrix
                savedMatrix.getValues(current);
                float newDist = spacing(event);

                // 相对上次缩放的比例
                float scaleChange = (newDist / oldDist)/baseScale;
                
                if (newDist > MIN_ZOOM_SPACING) {
                    // 设置最大最小缩放
                    float max = MIN_ZOOM_SPACING > MIN_SCALE ? MIN_ZOOM_SPACING : MIN_SCALE;
                    if (current[Matrix.MSCALE_X] * scaleChange* baseScale > max) {
                        scaleChange = max / current[Matrix.MSCALE_X]/baseScale;
                    } else if (current[Matrix.MSCALE_X] * scaleChange* baseScale < MIN_SCALE) {
                        scaleChange = MIN_SCALE / current[Matrix.MSCALE_X]/baseScale;
                    }
                    baseScale = baseScale*scaleChange;
                    currentMatrix.postScale(scaleChange, scaleChange,midPoint.x, midPoint.y);
                }
            }
            break;
        default:
         break;
        }
        // constrainZoomedImage changes currentMatrix after it is passed to the view here, so its
        // correction reaches the view with the next touch event.
        sourceImage.setImageMatrix(currentMatrix);
        constrainZoomedImage();
        return true;
    }

    /**
     * During a zoom, moves the image by zero plus the clamp offset so its edges snap back over the
     * clip frame.
     */
    private void constrainZoomedImage() {
        float current[] = new float[9]; // 当前图片matrix
        currentMatrix.getValues(current);
        if(mode == MODE_ZOOM){
            float dx = constrainHorizontal(current, 0);
            float dy = constrainVertical(current, 0);
            currentMatrix.postTranslate(dx, dy);            
        }
    }

    /**
     * The frame top is (displayHeight - frameHeight) / 2 + CLIP_PADDING, using integer division,
     * and its bottom is frameHeight lower. The image top is kept at or above the frame top, and
     * otherwise its scaled bottom is kept at or below the frame bottom. The top check comes first,
     * so an image shorter than the frame is pinned by its top.
     */
    private float constrainVertical(float[] current, float dy) {
        // 裁剪框高度
        int frameHeight = (int) ((screenWidth - 2 * CLIP_PADDING) * 0.63);      
        if (current[Matrix.MTRANS_Y] + dy  >=(displayHeight-frameHeight)/2+CLIP_PADDING){
            dy = (displayHeight-frameHeight)/2 - current[Matrix.MTRANS_Y] +CLIP_PADDING;
        }
        else if (current[Matrix.MTRANS_Y] + dy + current[Matrix.MSCALE_Y]*bitmapHeight < (displayHeight-frameHeight)/2+CLIP_PADDING+frameHeight)
        {
            dy = (displayHeight-frameHeight)/2+CLIP_PADDING+frameHeight - current[Matrix.MSCALE_Y]*bitmapHeight - current[Matrix.MTRANS_Y]  ;
        }
        return dy;

    }

    /**
     * Keeps the image's left edge at or left of CLIP_PADDING. Otherwise it moves the scaled right
     * edge out to screenWidth - CLIP_PADDING. The left rule wins when the scaled image is narrower
     * than that span.
     */
    private float constrainHorizontal(float[] current, float dx) {
        if(current[Matrix.MTRANS_X] + dx>= CLIP_PADDING){
            dx = CLIP_PADDING - current[Matrix.MTRANS_X];
        } else if (current[Matrix.MTRANS_X] + dx + current[Matrix.MSCALE_X]*bitmapWidth < screenWidth- CLIP_PADDING){
            dx = screenWidth - current[Matrix.MSCALE_X]*bitmapWidth -
                    current[Matrix.MTRANS_X]- CLIP_PADDING;
        }
        return dx;
    }

    final void resetCenter() {
        centerBitmap(true, true);
    }
    
    /**
     * Maps the bitmap bounds through currentMatrix. An image smaller than the area is centred.
     * Otherwise a gap at the top or left is closed first, then a gap at the bottom or right. Any
     * exception, for example a null sourceBitmap, finishes the activity.
     */
    protected void centerBitmap(boolean centerX, boolean centerY) {
        float deltaX = 0, deltaY = 0;
        
        Matrix imageMatrix = new Matrix();
        imageMatrix.set(currentMatrix);
        
        try {
			RectF sourceRect = new RectF(0, 0, sourceBitmap.getWidth(),
					sourceBitmap.getHeight());
			imageMatrix.mapRect(sourceRect);
			float bitmapHeight = sourceRect.height();
			float bitmapWidth = sourceRect.width();

			if (centerY) {
				int clipViewHeight = this.displayHeight;
				if (bitmapHeight < clipViewHeight) {
					deltaY = (clipViewHeight - bitmapHeight) / 2
							- sourceRect.top;
				} else if (sourceRect.top > 0) {
					deltaY = -sourceRect.top;
				} else if (sourceRect.bottom < clipViewHeight) {
					deltaY = sourceImage.getHeight() - sourceRect.bottom;
				}
			}

			if (centerX) {
				int clipViewWidth = this.screenWidth;
				if (bitmapWidth < clipViewWidth) {
					deltaX = (clipViewWidth - bitmapWidth) / 2
							- sourceRect.left;
				} else if (sourceRect.left > 0) {
					deltaX = -sourceRect.left;
				} else if (sourceRect.right < clipViewWidth) {
					deltaX = clipViewWidth - sourceRect.right;
				}
			}

			currentMatrix.postTranslate(deltaX, deltaY);
		} catch (Exception e) {
			finish();
		}
    }
    
    /**
     * Determine the space between the first two fingers
     * <p>
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called while at least two fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Calculate the mid point of the first two fingers
     * <p>
     * 两点的中点
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    //处理点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.sure:
            Bitmap clipedBitmap = getClippedBitmap();
            if(clipedBitmap != null){
                // 300 * 63 / 100 = 189, which keeps the frame's 0.63 ratio.
                Bitmap okBitmap = BitmapUtils.resizeBitmap(clipedBitmap,OUTPUT_WIDTH,OUTPUT_WIDTH*63/100);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                okBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos);
                baos.toByteArray();
                Intent intent = new Intent();
                // If the clip fails, the activity finishes without setting a result.
                intent.putExtra("data",okBitmap);
                setResult(RESULT_OK, intent);
            }
            finish();
            break;
        default:
            break;
        }
    }

    private Bitmap getClippedBitmap(){
        Bitmap okBitmap = null;
        measureStatusBar();
        // A null drawing cache gets one more capture attempt.
        Bitmap screen = captureScreen();
        if(screen == null){
            screen = captureScreen();
        }
        if (screen != null) {
            clipView = (ClipView) findViewById(R.id.clipview);
            int clipWidth = clipView.getWidth();
            int clipHeight = clipView.getHeight();
            try {
                int frameHeight = (int) ((screenWidth - 2*CLIP_PADDING) * 0.63);
                // Crop origin: CLIP_PADDING across, and down past the status and title bars to the
                // frame top inside the clip view. Bounds outside the screenshot make createBitmap
                // throw, which finishes the activity.
                okBitmap = Bitmap.createBitmap(screen, CLIP_PADDING ,
                        (clipHeight - frameHeight)/2+titleBarHeight + statusBarHeight
                                +  CLIP_PADDING, clipWidth -  2*CLIP_PADDING,frameHeight);
            } catch (Exception e) {
                finish();
                okBitmap = null;
            }
        }
        return okBitmap;
    }
    
    /**
     * 获得系统状态栏和标题栏的高度
     */
    private void measureStatusBar() {
        Rect rect = new Rect();
        Window win = this.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        // 状态栏高度
        statusBarHeight = rect.top;
        // The visible frame's top is taken as the status bar height, and the content view's top
        // below it as the title bar height.
        int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT)
                .getTop();
        // 标题栏的高度
        titleBarHeight = contentViewTop - statusBarHeight;
    }

    private Bitmap captureScreen() {
        View cv = this.getWindow().getDecorView();
        Bitmap bmp = null;
        if(cv!=null){
            cv.setDrawingCacheEnabled(true);
            cv.buildDrawingCache();
            // Returns the view's own drawing cache bitmap, which may be null when the cache cannot
            // be built.
            bmp = cv.getDrawingCache();        
        }
        return bmp;
    }
}
