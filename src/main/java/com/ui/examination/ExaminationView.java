/*
 * Draws a ring progress gauge: a static background ring, a second ring image cut to a pie slice
 * whose sweep follows mProgressAngle, and a centred percent label with a caption below it.
 * setPercentage stores the target. start then runs a background thread that moves mProgressAngle
 * down from 0 in 15-degree steps every 70 ms toward the end angle, calling postInvalidate after
 * each step. start and the thread both lock on the view when they touch the angle. A volatile flag
 * lets a new start stop the previous run.
 */
package com.ui.examination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valvalio.android.sjb.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义一个View 用来绘制icon圆 和圆环
 *
 */
public class ExaminationView extends View {
	
	/** 可用绘制画笔 */
	private final Paint mPaint;

	/** 可用百分比 */
	private int mPercentage = 0;
	private Context mContext;
	/**
	 * 当前进度角度
	 */
	private float mProgressAngle = 0;
	/**
	 * The current animation runner. start replaces it and first tells the old one to stop.
	 */
	private RotationRunable rotationRunable;
	private Bitmap bitmapBg1;
	private Bitmap bitmapBg2;
	private String tag = "ExaminationView";

	public ExaminationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		// Both constructors load the two ring bitmaps here. drawCircle and drawPercent read them
		// on every frame.
		bitmapBg1 = ReadBitMap(context, R.drawable.examination_circle1);
		bitmapBg2 = ReadBitMap(context, R.drawable.examination_circle2);
	}

	public ExaminationView(Context context) {
		this(context, null);
		mContext = context;

	}

	/**
	 * Sets the percentage value for this view.
	 * 
	 * @param percentage
	 */
	public void setPercentage(int percentage) {
		// Negative values are ignored and the old percentage is kept. Values above 100 are stored,
		// but the animation still stops at -360 degrees.
		if (percentage >= 0) {
			this.mPercentage = percentage;
		}
	}

	/**
	 * 根据百分比算出结束角度
	 * 
	 * @return
	 */
	private float getEndAngle() {
		// Integer arithmetic truncates toward zero: 37 gives -13320 / 100 = -133 degrees, and 100
		// gives -360. The result is negative so that the slice sweeps counter-clockwise from the
		// top.
		return -360 * mPercentage / 100;
	}
	
	/*
	 * 以最省内存的方式读取本地资源的图片
	 */
    public Bitmap ReadBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            // The stream is closed whether or not decoding succeeds, and a failure to close is
            // only logged.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * 按当前进度角度把图片裁成扇形
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @param pixels
	 *            未使用
	 * @return 扇形图片
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
		// A missing source bitmap is passed back as null.
		if(bitmap == null){
			return bitmap;
		}
		/* 按原尺寸创建一个位图 内存不足时返回null */
		Bitmap output = null;
		try {
			// ARGB_4444 keeps the alpha needed to leave the area outside the slice transparent.
			output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return output;
		}
		/* 初始化画板，画些形状初出来 */
		Canvas canvas = new Canvas(output);
		int color = 0xff424242;

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);


		/* 开始画形状 */
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0); // 空白
		paint.setColor(color); // 默认色
		// Start angle 270 is the top of the oval. A sweep of -90 fills the top-left quarter
		// counter-clockwise.
		canvas.drawArc(rectF, 270, mProgressAngle, true, paint); // 画出扇形

		// SRC_IN keeps the ring image only where the slice was painted, so everything else stays
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint); // 把图片形状替换了

		return output;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画圆和其他图形
		drawCircle(canvas);
		// 画百分比
		drawPercent(canvas);
		// super
		super.onDraw(canvas);
	}

	/**
	 * 画圆和其他图形
	 * 
	 * @param canvas
	 */
	public void drawCircle(Canvas canvas) {

		Paint paint = mPaint;
		// Anti-aliasing and bitmap filtering apply to everything drawn on this canvas afterwards,
		// including the text in drawPercent.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		// 画出背景图片
		canvas.drawBitmap(bitmapBg1, 0, 0, paint);
		
		// 按进度显示扇形部分

		Bitmap b = getRoundedCornerBitmap(bitmapBg2, mProgressAngle);

		// A new masked bitmap is built from the current angle on every frame.
		canvas.drawBitmap(b, 0, 0, paint);
	}

	/**
	 * 画百分比<br>
	 * 
	 * @param canvas
	 */
	public void drawPercent(Canvas canvas) {

		// The text is centred on the background bitmap's size rather than the view's, matching the
		// rings drawn at 0,0.
		int width = bitmapBg1.getWidth();
		int height = bitmapBg1.getHeight();
	

		// /////////////////////画字///////////////////////////////////////
		// 百分比字符串
		Paint paintText = new Paint();
		paintText.setTextSize(40);
		paintText.setStyle(Paint.Style.STROKE);
		// The angle is negative, so abs removes the sign: -133 / 360 * 100 = -36.94, which rounds
		// to -37 and is shown as 37%.
		int progressAngelTemp = (int) Math.round((mProgressAngle / 360.0) * 100.0);
		int percent = Math.abs(progressAngelTemp);
		String percentStr = percent + "%";

		float textWidth = paintText.measureText(percentStr);
		float textOffsetX = (float) ((width - textWidth) / 2.0);
		// The +10 and +40 baseline offsets place the percent near the centre line and the caption
		// under it.
		float textOffsetY = (float) ((height / 2.0) + 10);
		canvas.drawText(percentStr, textOffsetX, textOffsetY, paintText);

		// 剩余字符串
		Paint paintText2 = new Paint();
		paintText2.setTextSize(20);
		paintText2.setStyle(Paint.Style.STROKE);
		String statusStr = "剩余";
		float stausWidth = paintText2.measureText(statusStr);
		float statusOffsetX = (float) ((width - stausWidth) / 2.0);
		float statusOffsetY = (float) ((height / 2.0) + 40);
		canvas.drawText(statusStr, statusOffsetX, statusOffsetY, paintText2);

	}

	/**
	 * 每次旋转15°
	 *
	 */
	public void start() {
	
		// Holding the view lock keeps a running step from interleaving with the stop and reset.
		// The old thread exits at its next check.
		synchronized (this) {
		if (rotationRunable != null) {
			rotationRunable.setRotationRunableRunning(false);
		}

		// Each start replays the fill from zero, not from the angle last shown.
		mProgressAngle = 0;
		rotationRunable = new RotationRunable();
		rotationRunable.setRotationRunableRunning(true);
		}
		// The thread is started outside the lock and takes the same lock on each step.
		Thread rotationThread = new Thread(rotationRunable);
		rotationThread.start();
	}

	public class RotationRunable implements Runnable {

		/**
		 * 线程运行
		 */
		private volatile boolean rotationRunableRunning = true;

		/**
		 * Called from start under the view lock. Because the flag is volatile, the worker sees the
		 * change even outside the lock.
		 */
		public void setRotationRunableRunning(boolean running) {
			rotationRunableRunning = running;
		}

		/**
		 * 线程体
		 */
		@Override
		public void run() {
			while (rotationRunableRunning) {
				try {
					synchronized (ExaminationView.this) {
					// The flag is checked again under the lock, so a runner stopped by start while
					// it waited does not step the freshly reset angle.
					if (!rotationRunableRunning) {
						break;
					}
					mProgressAngle = mProgressAngle - 15;
					float angleTemp = getEndAngle();
					float angle360 = -360;
					// The loop stops once the angle reaches the target or a full turn, then
					// clamps. With target -133, the steps reach -135 and are clamped back to -133.
					if ((mProgressAngle - angleTemp) <= 0
							|| (mProgressAngle - angle360) <= 0) {
						rotationRunableRunning = false;// 线程结束
						if (mProgressAngle < angleTemp) {
							mProgressAngle = angleTemp;
						}
						if(mProgressAngle < angle360){
							mProgressAngle = angle360;
						}
					}
					}
					// 休眠
					Thread.sleep(70);
				} catch (Exception ie) {
					// An interrupt or any other exception ends the loop after one last redraw.
					rotationRunableRunning = false;
				}
				// 重新绘制View
				postInvalidate();

			}
		}
	}

}
