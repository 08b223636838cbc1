/*
 * Backs a list of hall areas from a caller-supplied list of HallAreaModel. getCount and getItem
 * read that list directly. getView inflates a row only when no recycled view is given, caches the
 * child views and the divider's inflated margins in a ViewHolder stored as the view's tag, and
 * then binds the name, live count and choice marker for the position.
 */
package com.quavatro.ingkee.v1.chat.ui.home.area;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;
import com.quavatro.ingkee.v1.chat.ui.room.adapter.AdminListAdapter;

import java.util.ArrayList;

/**
 * 区域列表Adapter
 */
public class HallAreaAdapter extends BaseAdapter {
	public static final String TAG = AdminListAdapter.class.getSimpleName();
	/**
	 * Held by reference, not copied; a null list makes getCount throw.
	 */
	public ArrayList<HallAreaModel> areas;
	Context context;
	LayoutInflater inflater;

	public HallAreaAdapter(ArrayList<HallAreaModel> areas, Context context) {
		this.areas = areas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			// Inflated with no parent, which is why the InflateParams lint warning is suppressed.
			convertView = inflater.inflate(R.layout.layout_hall_area, null);
			viewHolder.areaName = (TextView) convertView
					.findViewById(R.id.txt_area_name);
			viewHolder.liveNum = (TextView) convertView
					.findViewById(R.id.txt_live_num);
			viewHolder.areaImage = (SimpleDraweeView) convertView
					.findViewById(R.id.img_area_choice);

			viewHolder.divider = convertView
					.findViewById(R.id.view_choice_area_divide);
			ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) viewHolder.divider
					.getLayoutParams();
			// Captured once at inflation, before any setMargins, so a recycled view that was the
			// last row can get its original margins back.
			viewHolder.dividerMargins = new int[] { dividerParams.leftMargin,
					dividerParams.topMargin, dividerParams.rightMargin,
					dividerParams.bottomMargin };
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		HallAreaModel area = areas.get(position);
		// A null entry skips binding, so the row keeps whatever the recycled view last showed.
		if (area != null) {
			holder.areaName
					.setText(TextUtils.isEmpty(area.name) ? "" : area.name);
			holder.liveNum.setText(String.valueOf(area.num));

			if (area.isChoice) {
				holder.areaImage.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the marker's space reserved, so the row layout does not shift
				// when the choice changes.
				holder.areaImage.setVisibility(View.INVISIBLE);
			}
			// 最后一项设置margin
			// The last row's divider margins are set to zero, the other rows get their inflated
			// margins back. requestLayout applies the changed params.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.divider
					.getLayoutParams();
			// With 5 areas only position 4 gets zero margins, and positions 0 to 3 use the saved
			// values.
			if (position == areas.size() - 1) {
				params.setMargins(0, 0, 0, 0);
			} else {
				params.setMargins(holder.dividerMargins[0], holder.dividerMargins[1],
						holder.dividerMargins[2], holder.dividerMargins[3]);
			}
			holder.divider.requestLayout();
		}

		return convertView;
	}

	/**
	 * Caches a row's child views and the divider's original margins so they are looked up only
	 * once per inflated view.
	 */
	class ViewHolder {
		TextView areaName;
		TextView liveNum;
		SimpleDraweeView areaImage;
		View divider;
		int[] dividerMargins;
	}
}
