/*
 * Combines three WheelViews for year, month and day into one date picker whose years run from 1949
 * to the current one. Year index i stands for year 1949 + i, while the month and day indexes are
 * zero-based. Any wheel change runs refreshDays, which rebuilds the day range for the chosen
 * month, narrows the choices when the current year is picked, and posts a DateChangeEvent holding
 * the age, constellation and formatted date on the default EventBus. setDate lets a caller place
 * the wheels on a starting date, clamped into the allowed range.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.date;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.DateFormatUtil;
import com.quavatro.ingkee.v1.chat.ui.widget.wheel.OnWheelChangedListener;
import com.quavatro.ingkee.v1.chat.ui.widget.wheel.WheelView;
import com.quavatro.ingkee.v1.chat.ui.widget.wheel.adapters.AbstractWheelAdapter;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class DateWheelView extends FrameLayout {
	private Context context;
	/**
	 * Holds the age last computed by refreshDays for a date not after now.
	 */
	private int age = 0;
	private WheelView monthWheel;
	private WheelView dayWheel;

	private WheelView yearWheel;

	/**
	 * True while the last refresh had the current year selected; it lets the clamp of month and
	 * day in refreshDays run only on entering that year.
	 */
	private boolean adjusting = false;

	public DateWheelView(Context context) {
		super(context);
		this.context = context;
		this.initViews();
	}

	public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initViews();
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initViews();
	}

	/**
	 * Twelve labels, one per month, indexed like Calendar.MONTH.
	 */
	String[] monthLabels = new String[] { "", "", "", "", "", "", "", "", "", "", "", "" };

	private void initViews() {

		// Inflated without a parent and attached at the end of this method with addView.
		View view = inflate(context, R.layout.date_layout, null);
		Calendar calendar = Calendar.getInstance();
		this.monthWheel = (WheelView) view.findViewById(R.id.month);
		this.yearWheel = (WheelView) view.findViewById(R.id.year);
		this.dayWheel = (WheelView) view.findViewById(R.id.day);
		OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheelView, int oldValue, int newValue) {
				refreshDays(yearWheel, monthWheel, dayWheel);
			}
		};

		int currentMonth = calendar.get(Calendar.MONTH);
		monthWheel.setViewAdapter(new LabelWheelAdapter(context, monthLabels, currentMonth));
		monthWheel.setCurrentItem(currentMonth);
		// One listener is shared by all three wheels, so any change re-runs refreshDays.
		monthWheel.addChangingListener(onWheelChangedListener);

		int currentYear = calendar.get(Calendar.YEAR);
		// Spans 1949 to the current year, so an item index is the year minus 1949.
		yearWheel.setViewAdapter(new NumberWheelAdapter(context, 1949, currentYear, 0));
		yearWheel.setCurrentItem(currentYear);
		yearWheel.addChangingListener(onWheelChangedListener);

		// Builds the day adapter before the day wheel gets its listener and before today's day is
		// selected.
		refreshDays(yearWheel, monthWheel, dayWheel);
		dayWheel.addChangingListener(onWheelChangedListener);
		// Day index is the day of the month minus one.
		dayWheel.setCurrentItem(-1 + calendar.get(Calendar.DATE));

		addView(view);
	}

	/**
	 * Reads the year and month from the wheels, sizes the day wheel to that month and keeps the
	 * selected day within it. Within the current year it limits the month and day choices. Finally
	 * it posts the resulting date with its age and constellation.
	 */
	private void refreshDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		Calendar c = Calendar.getInstance();

		Calendar now = Calendar.getInstance();
		// Months up to and including the current one: with Calendar.MONTH at 4, five labels are
		// copied.
		String[] availableMonthLabels = new String[1 + now.get(Calendar.MONTH)];
		System.arraycopy(monthLabels, 0, availableMonthLabels, 0, 1 + now.get(Calendar.MONTH));

		// The 1st, so that today's 29th to 31st does not roll a shorter month into the next one.
		c.set(Calendar.DATE, 1);
		c.set(Calendar.YEAR, 1949 + yearWheel.getCurrentItem());
		c.set(Calendar.MONTH, monthWheel.getCurrentItem());
		// Length of the chosen month, for example 29 for the second month of a leap year.
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int currentDayIndex = dayWheel.getCurrentItem();
		int currentDay = 1 + currentDayIndex;
		// A day past the month's end is clamped: day 31 on a 30-day month becomes 30, which is
		// index 29.
		currentDay = Math.min(days, currentDay);
		dayWheel.setViewAdapter(new NumberWheelAdapter(context, 1, days, -1 + c.get(Calendar.DATE)));
		dayWheel.setCurrentItem(currentDay - 1, true);
		c.set(Calendar.DATE, currentDay);
		// In the current year only the months and days up to today can be picked.
		if (now.get(Calendar.YEAR) == 1949 + yearWheel.getCurrentItem()) {
			dayWheel.setViewAdapter(new NumberWheelAdapter(context, 1, now.get(Calendar.DATE), Math.min(-1 + now.get(Calendar.DATE),
					1 + dayWheel.getCurrentItem())));
			monthWheel.setViewAdapter(new LabelWheelAdapter(context, availableMonthLabels, Math.min(-1 + now.get(Calendar.MONTH),
					1 + monthWheel.getCurrentItem())));
			// The wheels are moved only on the first refresh in the current year; afterwards
			// adjusting stays true until another year is picked.
			if (!adjusting) {
				dayWheel.setCurrentItem(Math.min(-1 + now.get(Calendar.DATE), 1 + dayWheel.getCurrentItem()));
				monthWheel.setCurrentItem(Math.min(now.get(Calendar.MONTH), 1 + monthWheel.getCurrentItem()));
			}
			adjusting = true;
		} else {
			adjusting = false;
			monthWheel.setViewAdapter(new LabelWheelAdapter(context, monthLabels, monthWheel.getCurrentItem()));
		}
		// A date after now posts age 0 and an empty constellation.
		if (c.after(now)) {
			EventBus.getDefault().post(
					new DateChangeEvent(0, "", DateFormatUtil.formatDate(c.get(c.YEAR), c.get(c.MONTH),
							c.get(c.DATE))));
		} else {
			// Same whole-year rule as DateUtils.getAge: the year difference, less one when today's
			// day of the year is earlier.
			age = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR)) {
				age--;

			}
			EventBus.getDefault().post(
					new DateChangeEvent(age, DateUtils.getConstellation(c),
							DateFormatUtil.formatDate(c.get(c.YEAR), c.get(c.MONTH), c.get(c.DATE))));

		}

	}

	/**
	 * Shows the given strings in order at text size 16; the item count is the array length.
	 */
	private class LabelWheelAdapter extends AbstractWheelAdapter {

		private String[] labels;

		public LabelWheelAdapter(Context context, String[] labels, int currentItem) {
			super(context, R.layout.wheelview_item, 0);
			setItemTextResource(R.id.item);
			setTextSize(16);
			this.labels = labels;
		}

		@Override
		public int getItemCount() {
			return labels.length;
		}

		@Override
		public View getItemView(int superIndex, View view, ViewGroup viewGroup) {
			return super.getItemView(superIndex, view, viewGroup);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return labels[index];
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}

	/**
	 * Item i shows minValue + i, so 1 to 31 gives 31 items and index 0 shows "1".
	 */
	private class NumberWheelAdapter extends AbstractWheelAdapter {

		private int minValue;
		private int maxValue;

		public NumberWheelAdapter(Context context, int minValue, int maxValue, int currentItem) {
			super(context, R.layout.wheelview_item, 0);
			setItemTextResource(R.id.item);
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getItemCount() {
			return 1 + (maxValue - minValue);
		}

		@Override
		public View getItemView(int superIndex, View view, ViewGroup viewGroup) {
			return super.getItemView(superIndex, view, viewGroup);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.valueOf(index + minValue);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

	}

	/**
	 * Takes a 1-based month and day. A year before 1949 resets to the first day of 1949, and a
	 * later year is capped at the current one. The month and day are then made zero-based, so the
	 * 5th month and 17th day give month index 4 and day index 16.
	 */
	public void setDate(int year, int month, int date) {
		int current_year = year;
		int current_month = month;
		int current_date = date;
		if (year < 1949) {
			current_year = 1949;
			current_month = 1;
			current_date = 1;
		}
		current_month = current_month - 1;
		current_date = current_date - 1;
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(calendar.YEAR);
		int nowMonth = calendar.get(calendar.MONTH);
		int nowDate = calendar.get(calendar.DATE);
		if (current_year > nowYear) {
			current_year = nowYear;
		}
		// Only a date in the current year has its month capped at this month.
		if (current_month > nowMonth && current_year >= nowYear) {
			current_month = nowMonth;
		}
		if (current_date > nowDate && current_month >= nowMonth && current_year >= nowYear) {
			current_date = nowDate;
		}
		// Converts the year to its wheel index, for example 1949 to index 0.
		yearWheel.setCurrentItem(current_year - 1949);
		monthWheel.setCurrentItem(current_month);
		dayWheel.setCurrentItem(current_date);

	}

	/**
	 * Carries one picker result from refreshDays to listeners such as
	 * DateDialog.onEventMainThread; its fields are set only in the constructor.
	 */
	public class DateChangeEvent {
		private int age;
		private String constellation = "";
		private String birthday;

		public DateChangeEvent(int age, String constellation, String birthday) {
			this.age = age;
			this.constellation = constellation;
			this.birthday = birthday;
		}

		public int getAge() {
			return age;
		}

		public String getConstellation() {
			return constellation;
		}

		public String getBirthday() {
			return birthday;
		}
	}
}
