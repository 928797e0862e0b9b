package com.zalrevia.ott.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's loading animation: a mark that flies across the screen's width again and again while
 * the view is shown.
 */
public class LoadSurfaceView extends View {
	private static final long FRAME_MS = 40;
	private static final int STEP_PX = 8;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int screenWidth;
	private int x;

	public LoadSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	/** The width the mark crosses, in pixels. */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = getHeight() / 2;
		canvas.drawRect(x, size / 2, x + size * 2, size / 2 + size, paint);
		if (screenWidth > 0 && isShown()) {
			x = (x + STEP_PX) % screenWidth;
			postInvalidateDelayed(FRAME_MS);
		}
	}
}
