package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动、缩放的图片视图。触摸事件由活动交给metroTouch处理，视图本身不接收触摸。
 */
public class ZoomImageView extends View {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private float[] values = new float[9];
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private int mode = NONE;
	protected boolean isInit = false;
	// 图片在视图中的位置
	public float left, top;
	// 画热点的画笔
	protected Paint paint;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZoomImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setAlpha(128);
	}

	/**
	 * 把图片按比例缩放居中放入width x height的区域
	 */
	public void setBitMapWH(int width, int height, Bitmap bitmap) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		this.bitmap = bitmap;
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
		getImageXY();
		isInit = true;
		invalidate();
	}

	public float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 由矩阵更新图片左上角的位置
	 */
	public void getImageXY() {
		matrix.getValues(values);
		left = values[Matrix.MTRANS_X];
		top = values[Matrix.MTRANS_Y];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInit && bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	/**
	 * 单指拖动，双指缩放
	 */
	public OnTouchListener metroTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!isInit) {
				return true;
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					// 双指中点换算成视图内的坐标
					int[] loc = new int[2];
					getLocationInWindow(loc);
					mid.set((event.getX(0) + event.getX(1)) / 2 - loc[0], (event.getY(0) + event.getY(1)) / 2 - loc[1]);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						float scale = newDist / oldDist;
						matrix.set(savedMatrix);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				getImageXY();
				invalidate();
				break;
			}
			return true;
		}
	};

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
