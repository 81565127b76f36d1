package com.ais.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap through a matrix: one finger drags it, two fingers zoom it
 * about their midpoint. The zoom, relative to the fitted size, stays between the min and max
 * zoom, and at least the validation ratio of the image's width and height stays inside the view.
 */
public class GestureImageview extends ImageView {
	private final Matrix matrix = new Matrix();
	private Bitmap bitmap;
	private float minZoom = 1, maxZoom = 1, validationRatio;
	private boolean fitOnSize, fresh = true;
	private float lastX, lastY, lastSpan;

	public GestureImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setValidationRatio(float validationRatio) {
		this.validationRatio = validationRatio;
	}

	/** fit: scale the bitmap to fit the view, centred; else keep the current zoom and place. */
	public void setImageBitmap(Bitmap bmp, boolean fit) {
		super.setImageBitmap(bmp);
		bitmap = bmp;
		fitOnSize = fit;
		if (fit)
			fit();
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fitOnSize)
			fit();
		setImageMatrix(matrix);
	}

	private float fitScale() {
		return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
	}

	private void fit() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		float scale = fitScale();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - scale * bitmap.getWidth()) / 2,
				(getHeight() - scale * bitmap.getHeight()) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		// Another finger going down or up starts the gesture afresh from the next move.
		int action = event.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
			fresh = true;
			return true;
		}
		int second = event.getPointerCount() > 1 ? 1 : 0;
		float x = (event.getX(0) + event.getX(second)) / 2, y = (event.getY(0) + event.getY(second)) / 2;
		float span = (float) Math.hypot(event.getX(0) - event.getX(second),
				event.getY(0) - event.getY(second));
		if (!fresh) {
			matrix.postTranslate(x - lastX, y - lastY);
			if (span > 0 && lastSpan > 0) {
				float zoom = matrix.mapRadius(1) / fitScale();
				float factor = Math.max(minZoom, Math.min(maxZoom, zoom * span / lastSpan)) / zoom;
				matrix.postScale(factor, factor, x, y);
			}
			keepInside();
			setImageMatrix(matrix);
		}
		fresh = false;
		lastX = x;
		lastY = y;
		lastSpan = span;
		return true;
	}

	private void keepInside() {
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(r);
		float needX = Math.min(validationRatio * r.width(), getWidth());
		float needY = Math.min(validationRatio * r.height(), getHeight());
		float left = Math.max(needX - r.width(), Math.min(getWidth() - needX, r.left));
		float top = Math.max(needY - r.height(), Math.min(getHeight() - needY, r.top));
		matrix.postTranslate(left - r.left, top - r.top);
	}
}
