package com.renvovio.qq6w.dbutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts (hours or minutes). The selected item is drawn in the middle with two
 * neighbours above and below it; dragging moves the selection one item per row height, a fling
 * moves it further, and the list wraps around. Every change of selection is reported through
 * onSelectListener with the selected item's text.
 */
public class BaseTime extends View {

	private static final int VISIBLE_ITEMS = 5;

	private List<String> data = new ArrayList<String>();
	private int selected;
	private String timeType = "";
	private onSelectListener onSelectListener;
	private float lastY;
	private float offset;
	private VelocityTracker velocityTracker;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface onSelectListener {
		void onSelect(String text);
	}

	public BaseTime(Context context) {
		this(context, null);
	}

	public BaseTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
		invalidate();
	}

	public void setData(List<String> data, int selected) {
		this.data = data;
		this.selected = data.isEmpty() ? 0 : Math.max(0, Math.min(selected, data.size() - 1));
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	private float itemHeight() {
		return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS
				: 40 * getResources().getDisplayMetrics().density;
	}

	/** Moves the selection by steps items (negative: up the list), wrapping at both ends. */
	private void move(int steps) {
		if (steps == 0 || data.isEmpty()) {
			return;
		}
		selected = ((selected + steps) % data.size() + data.size()) % data.size();
		if (onSelectListener != null) {
			onSelectListener.onSelect(data.get(selected));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float h = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			offset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the earlier items into the middle.
			int steps = (int) (offset / h);
			if (steps != 0) {
				offset -= steps * h;
				move(-steps);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			// A fling moves one item further for each row height per 100 ms of speed.
			int fling = (int) (velocityTracker.getYVelocity() / (h * 10));
			move(-fling - Math.round(offset / h));
			offset = 0;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		float h = itemHeight();
		float centerY = getHeight() / 2f + offset;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String text = data.get(((selected + i) % data.size() + data.size()) % data.size());
			boolean middle = i == 0;
			paint.setTextSize(h * (middle ? 0.7f : 0.45f));
			paint.setColor(middle ? Color.rgb(0x1E, 0x6F, 0xD9) : Color.rgb(0xA6, 0xA6, 0xA6));
			float y = centerY + i * h - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(middle ? text + timeType : text, getWidth() / 2f, y, paint);
		}
	}
}
