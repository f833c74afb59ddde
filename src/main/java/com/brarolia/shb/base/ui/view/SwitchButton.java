package com.brarolia.shb.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track, green when checked and grey when not, with a white knob at
 * the right or left end. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {
	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = height / 2;
		track.set(0, 0, getWidth(), height);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float knobX = isChecked() ? getWidth() - radius : radius;
		canvas.drawCircle(knobX, radius, radius - height / 10, paint);
	}
}
