/*
 * Adapter that binds a list of HallAreaModel to rows showing the area name, its live count, a
 * choice marker and a divider. getView recycles rows through a ViewHolder that also keeps the
 * divider's margins as first inflated. Those saved margins are put back on every row except the
 * last, which gets zero margins. The list is held by reference in a public field, and getCount
 * reads its current size.
 */
package com.quavatro.ingkee.v1.chat.ui.hall.adapter;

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

import java.util.ArrayList;

public class HallAreaAdapter extends BaseAdapter {

    public ArrayList<HallAreaModel> areas;

    LayoutInflater inflater;

    @Override
    public int getCount() {
        return areas.size();
    }

    Context context;

    public HallAreaAdapter(ArrayList<HallAreaModel> areas, Context context) {
        super();
        this.areas = areas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_hall_area, null);
            ViewHolder holder = new ViewHolder();
            holder.areaNameView = (TextView) convertView.findViewById(R.id.txt_area_name);
            holder.liveNumView = (TextView) convertView.findViewById(R.id.txt_live_num);
            holder.choiceImage = (SimpleDraweeView) convertView.findViewById(R.id.img_area_choice);
            holder.dividerView = convertView.findViewById(R.id.view_choice_area_divide);
            // The layout's own divider margins are captured once, when the row is inflated, since
            // later binds overwrite them on the shared params object.
            ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) holder.dividerView.getLayoutParams();
            // Saved in left, top, right, bottom order, the same order setMargins takes them.
            holder.dividerMargins = new int[] { dividerParams.leftMargin, dividerParams.topMargin,
                    dividerParams.rightMargin, dividerParams.bottomMargin };
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        HallAreaModel model = areas.get(position);
        // A null model leaves the recycled row showing whatever it last displayed.
        if (model != null) {
            holder.areaNameView.setText(TextUtils.isEmpty(model.name) ? "" : model.name);

            holder.liveNumView.setText(String.valueOf(model.num));

            if (model.isChoice) {
                holder.choiceImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so names and counts stay
                // aligned whether or not an area is chosen.
                holder.choiceImage.setVisibility(View.INVISIBLE);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.dividerView.getLayoutParams();
            // Only the final row drops its divider margins; for example, with 5 areas, position 4
            // gets zero margins. Every other row restores the saved margins, because a recycled
            // row may have been the last one before.
            if (position == areas.size() - 1) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(holder.dividerMargins[0], holder.dividerMargins[1],
                        holder.dividerMargins[2], holder.dividerMargins[3]);
            }
            // Changing margins on the params object does not relayout the view by itself, so a
            // layout pass is requested.
            holder.dividerView.requestLayout();
        }

        return convertView;
    }

    class ViewHolder {
        TextView areaNameView;

        TextView liveNumView;

        SimpleDraweeView choiceImage;

        View dividerView;

        int[] dividerMargins;
    }

}
