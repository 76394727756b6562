/*
 * A custom View that draws a 270-degree ring gauge of remaining monthly data, with a percentage
 * figure, a start and end value, and two value labels underneath. The one-argument constructor
 * picks bitmaps, their scale and font sizes from BaseActivity.screenWidth. Each onDraw layers the
 * background, a wedge of the middle ring sized by mSweepAngle, the top ring and the text. reset()
 * runs DrawRunnable on a worker thread that steps mSweepAngle towards the target set by
 * setCurrentPercent and posts invalidates. A second worker started by repaint() steps the pointer
 * angle according to mRunningMode, and touch release notifies a RingViewAction delegate.
 */
package com.valvalio.android.sjb;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

import unnamed.LogUtils;
import unnamed.CarrierUtil;
import com.ui.base.BaseActivity;

public class RingView extends View {

	private final String tag = "RingView";
	public int densityDpi;
	
	
	
	/**
	 * Pointer rotation in degrees, read by mydraw and stepped by the repaint thread; starting at
	 * 270 means RUNNING mode with any lower target clamps straight to myAngle on its first tick.
	 */
	private 	 float angle = 270;
	/**
	 * Target in degrees on the 0–270 gauge; the sweep and pointer threads both read it to decide
	 * where to stop.
	 */
	private 	 float myAngle ;
	/**
	 * Span of the gauge; drawArc starts at 45° and sweeps counter-clockwise by up to this many
	 * degrees, so the bottom 90° stays open.
	 */
	private static final int MAX_ANGLE = 270;

	private String textResuide = "本月剩余";
	/**
	 * RUNNING subtracts this step, so the angle rises 20° per tick; RUNNING_100 adds it, so the
	 * angle falls 20° per tick.
	 */
	private int angleStep = -20;
	private float scale;
	private Bitmap mBitmapBg; // 绘制背景
	private Bitmap mBitmapTop;// 绘制上一层圆环
	private Bitmap mBitmapMiddle;// 绘制下一层圆环
	private Bitmap mBitmapPointer;// 绘制指针
	private 	Bitmap mBitmapProgress_tab;// 绘制选项卡
	private 	Bitmap mBitmapProgress_tab_blue;// 绘制选项卡
	/**
	 * Size of the loaded (and possibly scaled) background bitmap; the ring centre and text layout
	 * are derived from it.
	 */
	private int w;
	private int h;
	private int x;
	private int y;
	private int screenWidth ;
	private static final int MDPI_WIDTH=320;
	private static final int HDPI_WIDTH=480;
	private static final int XHDPI_WIDTH=720;
	private static final int XXHDPI_WIDTH=1080;
	private float xCircle;
	private float yCircle;
	private int mFontSizeProgress; // 字体大小
	private int mFontSizeProgressText; // 字体大小
	private int mFontSizeContentText; // 字体大小
	private int mFontSizeStartEndText; // 字体大小

	/**
	 * Modes for the repaint thread: the two running modes move the pointer, and the three stop
	 * modes pin it and end the thread.
	 */
	public static final byte RUNNINGMODE_RUNNING = -1;
	public static final byte RUNNINGMODE_STOP0 = 1;
	public static final byte RUNNINGMODE_RUNNING_100 = 2;
	public static final byte RUNNINGMODE_STOP100 = 3;
	public static final byte RUNNINGMODE_STOP_MYANGLE=4;

	private final Paint mPaint;
	/**
	 * -5 matches no mode, so a started repaint thread just polls every 50 ms until setRunningMode
	 * picks one.
	 */
	private byte mRunningMode = -5;
	
	private float progressStart = 0f; // 开始进度
	private float progressEnd = 0f; // 结束进度
	private float residueMonth = 0f; // 本月剩余流量
	private float residueAverageDay = 0f; // 本天平均流量
	private int actualPercent ; // 实际百分比
	private int percent ; // 当前显示的百分比

	/**
	 * Colours are packed ARGB values written as signed ints.
	 */
	private static final int COLOR_PROGRESS_BLUE = -10708002;
	private static final int COLOR_PROGRESS = -4540746;
	private static final int COLOR_FLOW_TITLE = -10197916;
	private static final int COLOR_FLOW_SCOPE = -10317138;
	private static final int COLOR_FLOW_DATA = -12020790;
	private static final int COLOR_FLOW_DATA_ALARM = 0xFFFF0000;

	/**
	 * 视图改变点击事件监听器
	 */
	private RingViewAction mDelegate;
	/**
	 * Delegates to the two-argument constructor for the paint and touch listener, then sizes
	 * everything by screen-width bucket; for example a 300 px screen gets scale 0.63, so the
	 * background, top and middle rings become (int)(0.63*300) = 189 px squares.
	 */
	public RingView(Context context) {
		this(context, null);
		 screenWidth = BaseActivity.screenWidth;
			if(screenWidth < MDPI_WIDTH){
				scale =  (float) 0.63 ;
	            mBitmapBg = readBitMap(context, R.drawable.buttom);
	            mBitmapBg = zoomImg(mBitmapBg, (int)(scale * screenWidth), (int)(scale * screenWidth)) ;
	    		mBitmapTop = readBitMap(context, R.drawable.top);
	    		mBitmapTop = zoomImg(mBitmapTop, (int)(scale * screenWidth), (int)(scale * screenWidth)) ;
	    		mBitmapMiddle = readBitMap(context, R.drawable.middle);
	    		mBitmapMiddle = zoomImg(mBitmapMiddle, (int)(scale * screenWidth), (int)(scale * screenWidth)) ;
	            mBitmapPointer = readBitMap(context, R.drawable.pointer);
	            // Pointer length is slightly under half the ring width, so its tip stays inside
	            // the ring when drawn from the centre.
	            mBitmapPointer = zoomImg(mBitmapPointer, (int) ((scale - 0.05) * screenWidth / 2), (int)(scale  * mBitmapPointer.getHeight()))  ;
	            mBitmapProgress_tab = readBitMap(context, R.drawable.progress_tab);
	            mBitmapProgress_tab_blue = readBitMap(context, R.drawable.progress_tab_blue);
	            // Size must be read after zooming, because x and the centre are computed from it.
	            w = mBitmapBg.getWidth();
	            h = mBitmapBg.getHeight();
				mBitmapProgress_tab = zoomImg(mBitmapProgress_tab, (int)(scale / 2 * mBitmapProgress_tab.getWidth()),  (int)(scale /2 * mBitmapProgress_tab.getHeight()))  ;
				mBitmapProgress_tab_blue = zoomImg(mBitmapProgress_tab_blue, (int)(scale /2 * mBitmapProgress_tab_blue.getWidth()), (int)(scale /2 * mBitmapProgress_tab_blue.getHeight()))  ;
		        // Before layout getLeft and getTop return zero, so x is just the offset that
		        // centres the ring across the screen width and y is zero.
		        x = getLeft() + (screenWidth - w) / 2;
		        y = getTop();
		        xCircle = x + w / 2;
		        yCircle = y + h / 2;
		        mFontSizeProgress = 30;
		        mFontSizeProgressText = 10;
		        mFontSizeContentText = 11;
		        mFontSizeStartEndText = 10;
			}else if (screenWidth < HDPI_WIDTH){
				scale =  (float) 0.73 ;
				mBitmapBg = readBitMap(context, R.drawable.buttom);
				mBitmapBg = zoomImg(mBitmapBg, (int)(scale * screenWidth), (int)(scale * screenWidth)) ;
				mBitmapTop = readBitMap(context, R.drawable.top);
				mBitmapTop = zoomImg(mBitmapTop, (int)(scale * screenWidth), (int)(scale * screenWidth)) ;
				mBitmapMiddle = readBitMap(context, R.drawable.middle);
				mBitmapMiddle = zoomImg(mBitmapMiddle, (int)(scale * screenWidth), (int)(scale * screenWidth)) ;
	            mBitmapPointer = readBitMap(context, R.drawable.pointer);
	            mBitmapPointer = zoomImg(mBitmapPointer, (int) ((scale - 0.05) * screenWidth / 2), (int)(scale  * mBitmapPointer.getHeight()))  ;
				mBitmapProgress_tab = readBitMap(context, R.drawable.progress_tab);
	            mBitmapProgress_tab_blue = readBitMap(context, R.drawable.progress_tab_blue);
	            w = mBitmapBg.getWidth();
	            h = mBitmapBg.getHeight();
				mBitmapProgress_tab = zoomImg(mBitmapProgress_tab, (int)(scale  * mBitmapProgress_tab.getWidth()),  (int)(scale  * mBitmapProgress_tab.getHeight())) ;
				mBitmapProgress_tab_blue = zoomImg(mBitmapProgress_tab_blue, (int)(scale  * mBitmapProgress_tab_blue.getWidth()), (int)(scale  * mBitmapProgress_tab_blue.getHeight()))  ;
		        x = getLeft() + (screenWidth - w) / 2;
		        y = getTop();
		        xCircle = x + w / 2;
		        yCircle = y + h / 2;
		        mFontSizeProgress = 60;
		        mFontSizeProgressText = 13;
		        mFontSizeContentText = 14;
		        mFontSizeStartEndText = 13;
			}else if (screenWidth < XHDPI_WIDTH){
				// The 480–719 px bucket draws all bitmaps at their decoded size without scaling.
				mBitmapBg = readBitMap(context, R.drawable.buttom);
				mBitmapTop = readBitMap(context, R.drawable.top);
	            mBitmapMiddle = readBitMap(context, R.drawable.middle);
	            mBitmapPointer = readBitMap(context, R.drawable.pointer);
	            mBitmapProgress_tab = readBitMap(context, R.drawable.progress_tab);
	            mBitmapProgress_tab_blue = readBitMap(context, R.drawable.progress_tab_blue);
	            w = mBitmapBg.getWidth();
	            h = mBitmapBg.getHeight();
	            x = getLeft() + (screenWidth - w) / 2;
	            y = getTop();
	            xCircle = x + w / 2;
	            yCircle = y + h / 2;
	            mFontSizeProgress = 90;
	            mFontSizeProgressText = 20;
	            mFontSizeContentText = 22;
	            mFontSizeStartEndText = 20;
	            }else if (screenWidth < XXHDPI_WIDTH){
				mBitmapBg = readBitMap(context, R.drawable.buttom);
				// For 720–1079 px the rings are forced to 588 px squares and the pointer and tabs
				// come from the 720 assets unscaled.
				mBitmapBg = zoomImg(mBitmapBg, 588, 588) ;
				mBitmapTop = readBitMap(context, R.drawable.top);
				mBitmapTop = zoomImg(mBitmapTop, 588, 588) ;
				mBitmapMiddle = readBitMap(context, R.drawable.middle);
				mBitmapMiddle = zoomImg(mBitmapMiddle, 588, 588) ;
	            mBitmapPointer = readBitMap(context, R.drawable.pointer720);
	            mBitmapProgress_tab = readBitMap(context, R.drawable.progress_tab720);
	            mBitmapProgress_tab_blue = readBitMap(context, R.drawable.progress_tab_blue720);
	            w = mBitmapBg.getWidth();
	            h = mBitmapBg.getHeight();
	            x = getLeft() + (screenWidth - w) / 2;
	            y = getTop();
	            xCircle = x + w / 2;
	            yCircle = y + h / 2;
	            mFontSizeProgress = 150;
	            mFontSizeProgressText = 30;
	            mFontSizeContentText = 35;
	            mFontSizeStartEndText = 28;
			}else{
				mBitmapBg = readBitMap(context, R.drawable.buttom);
				mBitmapBg = zoomImg(mBitmapBg, 932, 932)  ;
				mBitmapTop = readBitMap(context, R.drawable.top);
				mBitmapTop = zoomImg(mBitmapTop, 932, 932) ;
				mBitmapMiddle = readBitMap(context, R.drawable.middle);
				mBitmapMiddle = zoomImg(mBitmapMiddle, 932, 932)  ;
				mBitmapPointer = readBitMap(context, R.drawable.pointer1080);
				mBitmapProgress_tab = readBitMap(context, R.drawable.progress_tab720);
	            mBitmapProgress_tab_blue = readBitMap(context, R.drawable.progress_tab_blue720);
	            w = mBitmapBg.getWidth();
	            h = mBitmapBg.getHeight();
	            x = getLeft() + (screenWidth - w) / 2;
	            y = getTop();
	            xCircle = x + w / 2;
	            yCircle = y + h / 2;
	            mFontSizeProgress = 270;
	            mFontSizeProgressText = 40;
	            mFontSizeContentText = 45;
	            mFontSizeStartEndText = 45;
			}
	}	

    // 按下时缩小，抬起时恢复并回调代理
    OnTouchListener onTouchListener = new OnTouchListener(){ 
        // Returning true consumes ACTION_DOWN, which keeps the later ACTION_UP coming here so the
        // release animation and delegate callback run.
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();  
    	    if(action == MotionEvent.ACTION_DOWN){    	    	
    	    	actionAnimation(false);
    	    }  
    	    else if(action == MotionEvent.ACTION_UP){
    	    	actionAnimation(true);
                if(mDelegate!=null){
				    mDelegate.onRingViewAction();
    	    	}
            }    	    
            return true;
        }
    };   
    
    /**
     * Runs a 100 ms scale around the view centre; false shrinks from 1.0 to 0.98, true grows back,
     * and fillAfter keeps the end scale until the next animation.
     */
    private void actionAnimation(boolean zoom){
    	if(zoom){
    		  ScaleAnimation scaleAnim = new ScaleAnimation(0.98f, 1.0f, 0.98f, 1.0f, 
    					ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    			scaleAnim.setDuration(100);
    			scaleAnim.setFillAfter(true);
    			startAnimation(scaleAnim);
    	}else{
    		 ScaleAnimation scaleAnimRestore = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f,
    					ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    			scaleAnimRestore.setDuration(100);
    			scaleAnimRestore.setFillAfter(true);
    			startAnimation(scaleAnimRestore);
    	}
    }
    
	/**
	 * Sets up the shared paint and the touch listener only; bitmaps, sizes and fonts are loaded in
	 * the one-argument constructor.
	 */
	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(6);// 设置划线宽度
		mPaint.setTextSize(16);// 设置画笔文字大小
		mPaint.setTextAlign(Paint.Align.RIGHT);// 设置文字对齐方式
		mPaint.setColor(Color.WHITE);// 设置画笔颜色
        setOnTouchListener(onTouchListener);   

	}

	// 圆环扫过的角度
	private float mSweepAngle = (float) -MAX_ANGLE;

	/**
	 * Drives mSweepAngle in two phases: from -270 up to 0 at one degree every 3 ms, then after a
	 * 300 ms pause back down until it reaches -270 + myAngle, posting an invalidate after each
	 * step.
	 */
	private class DrawRunnable implements Runnable {
		private static final long WHOLE_TIME = 1000;
		private static final long LAST_TIME = 1500;

		boolean running = false;
		private boolean whole = false;

		/**
		 * Only restarts the sweep when no pass is in progress, so calling reset mid-animation
		 * leaves the current angle alone.
		 */
		public void reset() {
			if (!mRunnable.running) {
				mRunnable.running = true;
				whole = false;
				mSweepAngle = (float) -MAX_ANGLE;
			}
		}
		
		public void run() {
			while (running) {
				if (whole) {// 已完整地绘制了一遍
					// 如果绘制完成
					if (mSweepAngle <= (float) (-MAX_ANGLE + myAngle) || myAngle > MAX_ANGLE) {
						running = false;
					}
					mSweepAngle--;
				} else {// 闭合未完成
					// Reaching 0 ends the first phase; the following increment still runs, so the
					// second phase starts from 1.
					if (mSweepAngle == 0) {
						whole = true;
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							LogUtils.printThrowable(e);
						}
					}
					mSweepAngle++;
				}
				postInvalidate();
				try {
					long lastTime = 0;
					if(!whole) {
						lastTime = 3;
					}else{
						// Spreads the second phase over about LAST_TIME; for example myAngle 135
						// gives restAngle 135 and 1500/135 = 11 ms per degree across roughly 136
						// steps.
						float restAngle = MAX_ANGLE - myAngle;
						if (restAngle <= 0) {
							lastTime = 0;
						} else {
							lastTime = (long) (LAST_TIME / restAngle);
						}
					}
					Thread.sleep(lastTime);// 睡眠一会
				} catch (InterruptedException e) {
					LogUtils.printThrowable(e);
				}
			}
		}
	}

	/**
	 * The single DrawRunnable instance shared by reset and the draw code, which reads its running
	 * flag to choose colours.
	 */
	private final DrawRunnable mRunnable = new DrawRunnable();

	@Override
	protected void onDraw(Canvas canvas) {
		drawCircle(canvas);
		super.onDraw(canvas);
	}

	public void drawCircle(Canvas canvas) {
		// Clears no flags and adds anti-aliasing and bitmap filtering for everything drawn on this
		// canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		// 画一张图片作为背景
		canvas.drawBitmap(mBitmapBg, x, y, mPaint);
		// Order matters: the arc and then the text are drawn over the background, and later layers
		// cover earlier ones.
		drawArc(canvas);
		drawMyCircleText(canvas);
	}

	/**
	 * The masked middle ring goes down first and the top ring over it; if the mask bitmap could
	 * not be allocated, only the top ring is drawn.
	 */
	private void drawArc(Canvas canvas) {
		// 画按扫过角度裁剪的圆环，再叠加上一层圆环
		Bitmap rounded = getRoundedCornerBitmap();
		if (rounded != null) {
			canvas.drawBitmap(rounded, x, y, null);
		}
		canvas.drawBitmap(mBitmapTop, x, y, mPaint);
	}

	/**
	 * Builds a fresh bitmap on every draw: a filled wedge is painted, then the middle ring is
	 * drawn with SRC_IN so it shows only where the wedge is.
	 */
	private Bitmap getRoundedCornerBitmap() {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(mBitmapTop.getWidth(), mBitmapTop.getHeight(), Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			// On allocation failure this returns null rather than throwing, and drawArc skips the
			// layer.
			return output;
		}
		Canvas canvas = new Canvas(output);

		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, mBitmapTop.getWidth(),
				mBitmapTop.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// useCenter true gives a pie wedge from the centre; with mSweepAngle at -270 the whole
		// ring shows, and at 0 nothing shows.
		canvas.drawArc(rectF, 45, mSweepAngle, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mBitmapMiddle, rect, rect, paint);
		return output;
	}

	/**
	 * Lays out three rows around the ring centre: the large percentage with its tab and label,
	 * then two captions and their values; start and end values sit at the bottom corners.
	 */
	private void drawMyCircleText(Canvas canvas) {
		Paint paint = new Paint();
		// 字体高度
		Paint.FontMetrics fm = paint.getFontMetrics();
		paint.setTextSize(mFontSizeStartEndText);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(COLOR_FLOW_SCOPE);
		
		// The end value is measured so its right edge lines up with the ring's right edge, while
		// the start value starts at the ring's left edge.
		int widthStart = (int) paint.measureText(progressEnd + "MB");
		canvas.drawText(progressStart + "MB", (screenWidth - w) / 2, y + h
				- mFontSizeStartEndText, paint);
		canvas.drawText(progressEnd + "MB", screenWidth - widthStart - (screenWidth - w) / 2, y + h
				- mFontSizeStartEndText, paint);
		
		paint.setColor(COLOR_PROGRESS);
		paint.setTextSize(mFontSizeProgress);
		paint.setStyle(Paint.Style.STROKE);
		// Maps the sweep to 0–100; for example mSweepAngle -135 gives (135/270)*100 = 50, and the
		// extra step to 1 still rounds to 100.
		float realAngle = (mSweepAngle + MAX_ANGLE) * 1.0f / MAX_ANGLE*100;
		percent = Math.round(realAngle);
		int width = (int) paint.measureText("" + percent);
		// Very large actual percentages switch to a much smaller font so the number fits.
		if(actualPercent > 999){
			paint.setTextSize(mFontSizeStartEndText + 5);
			paint.setStyle(Paint.Style.STROKE);
			width = (int) paint.measureText("" + actualPercent);
		}
		// Centres the number and the tab side by side by taking half their combined width off the
		// centre x.
		float xw = xCircle - (width +mBitmapProgress_tab.getWidth()) / 2;
		if (percent > 100) {
			canvas.drawText("" + actualPercent, xw, yCircle, paint);
		} else {
			// Blue is used only once the sweep has finished and the shown value is under 50.
			if(percent < 50 && !mRunnable.running){
				paint.setColor(COLOR_PROGRESS_BLUE);
			}
			canvas.drawText("" + percent, xw, yCircle, paint);
		}

		paint.setColor(COLOR_PROGRESS);
		// Width of "100" at the large font sets where the tab and its label start, so their
		// position does not depend on the current digit count.
		width = (int) paint.measureText("100");
		paint.setTextSize(mFontSizeProgressText);
		fm = paint.getFontMetrics();
		float h1 = (float) Math.ceil(fm.descent - fm.ascent);
		xw = xCircle - (width +mBitmapProgress_tab.getWidth()) / 2;
		canvas.drawText("剩余流量",  width + xw, yCircle
				- mBitmapProgress_tab.getHeight() - mFontSizeProgressText, paint);
		Bitmap bitmapBlue = mBitmapProgress_tab;
		if(percent < 50 && !mRunnable.running){
			bitmapBlue = mBitmapProgress_tab_blue;
		}
		canvas.drawBitmap(bitmapBlue, width + xw, yCircle - bitmapBlue.getHeight(), paint);

		paint.setColor(COLOR_FLOW_TITLE);
		paint.setTextSize(mFontSizeContentText);
		fm = paint.getFontMetrics();
		float h2 = (float) Math.ceil(fm.descent - fm.ascent);
		// The caption follows the sign of residueMonth; a negative value is drawn as its magnitude
		// in the alarm colour.
		if (residueMonth >= 0) {
			textResuide = "本月剩余";
		} else {
			textResuide = "本月超出";

		}
		canvas.drawText(textResuide, xCircle - (int) paint.measureText(textResuide + "  "), yCircle + h2 * 2, paint);
		canvas.drawText("日均可用", xCircle + (int) paint.measureText(" "), yCircle + h2
				* 2, paint);
		paint.setTextSize(mFontSizeContentText);
		paint.setColor(COLOR_FLOW_DATA);
		float showResidue = residueMonth;
		if(residueMonth < 0){
			paint.setColor(COLOR_FLOW_DATA_ALARM);
			showResidue = -residueMonth;
		}
		// When the caption is wider than the value, the value shares the caption's left edge;
		// otherwise it is placed by its own width.
		if (paint.measureText(textResuide) > paint.measureText(residueMonth + "MB")) {
			canvas.drawText( showResidue + "MB", xCircle - (int) paint.measureText(textResuide),
					yCircle + h2 * 3 + 2, paint);
		} else {
			canvas.drawText( showResidue + "MB", xCircle
					- (int) paint.measureText(showResidue + "MB" + "  "), yCircle + h2
					* 3 + 2, paint);
		}

		paint.setColor(COLOR_FLOW_DATA);
		canvas.drawText(residueAverageDay + "MB",
				xCircle + (int) paint.measureText(" "), yCircle + h2
						* 3 + 2, paint);

	}

	/**
	 * Converts a percentage to degrees with integer arithmetic before storing; for example 37
	 * gives 9990/100 = 99, so the round that follows does not change it.
	 */
	public void setCurrentPercent(int currentPercent) {
		this.actualPercent = currentPercent;
		myAngle = (currentPercent * MAX_ANGLE)/100;
		myAngle = Math.round(myAngle);
	}


	/**
	 * Adding 0.5 before truncation rounds positive results; for example 3 dp at density 1.5 gives
	 * 4.5 + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  

	/**
	 * Decodes with RGB_565, two bytes per pixel, which halves memory compared with 32-bit ARGB.
	 */
	private Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// The stream is closed in finally whether or not decoding throws; a failed close is
		// ignored.
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing to do if closing fails
			}
		}
	}

	/**
	 * Rotates the pointer about its own top-left corner by 135 + angle degrees, then moves that
	 * corner to the ring centre, so the pointer swings around the centre.
	 */
	public void mydraw(Canvas canvas) {

		Matrix matrix = new Matrix();
		Bitmap bitmap = mBitmapPointer;
		matrix.postRotate(135 + (int) angle);
		matrix.postTranslate(w / 2 + x, h / 2 + y);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	/**
	 * Values are formatted before the sweep starts, so the first frames already show the formatted
	 * numbers.
	 */
	public void reset() {
		formateFloatData();
		mRunnable.reset();
		// A new worker is started only when none is alive, so repeated calls during a sweep do not
		// run two loops on the same runnable.
		if (mDrawThread == null || !mDrawThread.isAlive()) {
			mDrawThread = new Thread(mRunnable);
			mDrawThread.start();
		}
	}

	private Thread mDrawThread;

	/**
	 * Each call starts a new thread that steps the pointer angle every 100 ms in the running
	 * modes, posting an invalidate after each step, and polls every 50 ms otherwise.
	 */
	public void repaint() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				while (!Thread.currentThread().isInterrupted()){
					try {
						switch (mRunningMode) {
						case RUNNINGMODE_RUNNING:
							// Rising mode: the angle climbs 20° until it passes myAngle, then it
							// is clamped and the mode switches to STOP_MYANGLE; for example, from
							// 0 towards 99 it goes 20, 40, 60, 80, 100 and then 99.
							if (angle < myAngle) {
								angle -= angleStep;
							}
							if (angle >= myAngle) {
								angle = myAngle;
								mRunningMode = RUNNINGMODE_STOP_MYANGLE;
							} else if (angle >= MAX_ANGLE) {
								angle = MAX_ANGLE;
								mRunningMode = RUNNINGMODE_STOP100;
							}
							break;
						// Falling mode clamps at myAngle and at 0 but never changes the mode, so
						// the thread keeps ticking and invalidating until a stop mode is set from
						// outside.
						case RUNNINGMODE_RUNNING_100:
							if (angle > myAngle) {
								angle += angleStep;
							}
							if (angle <= myAngle) {
								angle = myAngle;
							}	
							if (angle <= 0) {
								angle = 0;
							}
							break;
						// Each stop mode pins the angle and returns, which ends this thread.
						case RUNNINGMODE_STOP0:
							angle = 0;
							return;
						case RUNNINGMODE_STOP100:
							angle = MAX_ANGLE;
							return;
						case RUNNINGMODE_STOP_MYANGLE:
							angle = myAngle;
							return;

						default:
							break;
						}
						if (RUNNINGMODE_RUNNING == mRunningMode ||RUNNINGMODE_RUNNING_100 == mRunningMode) {
							Thread.sleep(100);
							postInvalidate();
						} else {
							Thread.sleep(50);
						}
					} catch (InterruptedException e) {
						// 当线程在sleep时被中断则会抛此异常
						Thread.interrupted();
					}
				}
				
			}

		}.start();
	}
	
	/**
	 * Formats the end value and the two values with two as the second argument; the start value is
	 * passed through unchanged.
	 */
	public void formateFloatData() {
		progressEnd = CarrierUtil.getFloatFormate(progressEnd, 2);
		residueMonth = CarrierUtil.getFloatFormate(residueMonth, 2);
		residueAverageDay = CarrierUtil.getFloatFormate(residueAverageDay, 2);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float mAngle) {
		this.angle = mAngle;
	}

	public float getMyAngle() {
		return myAngle;
	}

	public void setMyAngle(float mMyAngle) {
		this.myAngle = mMyAngle;
	}

	public float getProgressStart() {
		return progressStart;
	}

	public void setProgressStart(float mProgressStart) {
		this.progressStart = mProgressStart;
	}

	public float getProgressEnd() {
		return progressEnd;
	}

	public void setProgressEnd(float mProgressEnd) {
		this.progressEnd = mProgressEnd;
	}

	public float getResidueMonth() {
		return residueMonth;
	}

	public void setResidueMonth(float mResidueMonth) {
		this.residueMonth = mResidueMonth;
	}

	public float getResidueAverageDay() {
		return residueAverageDay;
	}

	public void setResidueAverageDay(float mResidueAverageDay) {
		this.residueAverageDay = mResidueAverageDay;
	}

	public void setRingViewDelegate(RingViewAction object) {
		mDelegate = object;
	}
	public interface RingViewAction {
		void onRingViewAction();
	}

	public byte getRunningMode() {
		return mRunningMode;
	}

	public void setRunningMode(byte mRunningMode) {
		this.mRunningMode = mRunningMode;
	}
	
	/**
	 * Scales each axis separately to the requested size; for example a 400 px square asked for 588
	 * gets a factor of 1.47 on both axes, with filtering turned on for a smoother result.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){  
		// 获得图片的宽高  
		int width = bm.getWidth();  
		int height = bm.getHeight();  
		// 计算缩放比例  
		float scaleWidth = ((float) newWidth) / width;  
		float scaleHeight = ((float) newHeight) / height;  
		// 取得想要缩放的matrix参数  
		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth, scaleHeight);  
		// 得到新的图片  
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);  
		return newbm;  
   }  
	
}
