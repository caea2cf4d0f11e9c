/*
 * Draws one month as a 6x7 grid with Sunday in the first column and a filled circle behind today's
 * number. Cell size is measured in onSizeChanged and passed to the listener. onDraw places each
 * day at cell index firstWeekday + day - 1. onTouchEvent maps a short tap back to the same cell
 * and reports that day through clickDate. showMonth and notifyShown let the pager set the month
 * and announce it.
 */
package com.lorvaren.xuanr_preschooledu_leader.teachingprogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 一个月的日历：6行7列，星期日在第一列，今天画一个圆；点击某天回调 clickDate
 */
public class CalendarView extends View {

	public interface OnCellClickListener {
		/** 点击了某天 */
		void clickDate(CustomDate date);

		/** 显示的月份变了 */
		void changeDate(CustomDate date);

		/** 量好了格子的高度 */
		void onMesureCellHeight(int cellSpace);
	}

	/**
	 * The grid always has room: the first weekday is at most 6 and a month has at most 31 days, so
	 * the last cell used is index 36 or lower, under 42.
	 */
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private OnCellClickListener mCellClickListener;
	private CustomDate mShowDate;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCellWidth, mCellHeight;
	private float mDownX, mDownY;

	public CalendarView(Context context, OnCellClickListener listener) {
		super(context);
		mCellClickListener = listener;
		// addMonths(0) moves the date to day 1 of its month, so mShowDate always names a month,
		// not a day.
		mShowDate = CustomDate.today().addMonths(0);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTodayPaint.setColor(Color.rgb(255, 153, 52));
	}

	public CustomDate getShowDate() {
		return mShowDate;
	}

	/** 显示 date 所在的月 */
	public void showMonth(CustomDate date) {
		mShowDate = date.addMonths(0);
		invalidate();
	}

	/** 通知显示的月份 */
	public void notifyShown() {
		mCellClickListener.changeDate(mShowDate);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cells split the view evenly. For example, a 700x600 view gives 100x100 cells and a text
		// size of about 33.
		mCellWidth = w / (float) COLUMNS;
		mCellHeight = h / (float) ROWS;
		mTextPaint.setTextSize(mCellHeight / 3);
		mCellClickListener.onMesureCellHeight((int) mCellHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CustomDate today = CustomDate.today();
		int first = mShowDate.firstWeekday();
		for (int day = 1; day <= mShowDate.daysOfMonth(); day++) {
			// Worked example: a month whose day 1 falls on a Wednesday has first 3, so day 10 is
			// cell 12, which is column 5 and row 1.
			int cell = first + day - 1;
			float x = (cell % COLUMNS + 0.5f) * mCellWidth;
			float y = (cell / COLUMNS + 0.5f) * mCellHeight;
			boolean isToday = today.year == mShowDate.year && today.month == mShowDate.month && today.day == day;
			if (isToday) {
				canvas.drawCircle(x, y, Math.min(mCellWidth, mCellHeight) * 0.4f, mTodayPaint);
			}
			mTextPaint.setColor(isToday ? Color.WHITE : Color.rgb(51, 51, 51));
			// ascent is negative and descent positive, so subtracting half their sum moves the
			// text baseline until the glyphs are centred on y.
			canvas.drawText(String.valueOf(day), x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// The finger must move less than half a cell on each axis, otherwise the gesture
			// counts as a swipe and no day is reported.
			if (Math.abs(event.getX() - mDownX) < mCellWidth / 2 && Math.abs(event.getY() - mDownY) < mCellHeight / 2) {
				// The cell comes from the press-down point, not the release point, using the same
				// row and column layout as onDraw.
				int cell = (int) (mDownY / mCellHeight) * COLUMNS + (int) (mDownX / mCellWidth);
				int day = cell - mShowDate.firstWeekday() + 1;
				// Cells before day 1 or after the last day give values outside 1..daysOfMonth and
				// are ignored.
				if (day >= 1 && day <= mShowDate.daysOfMonth()) {
					mCellClickListener.clickDate(new CustomDate(mShowDate.year, mShowDate.month, day));
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
