/*
 * Turns a list of ChatActionModel entries into cells holding an icon and a label, using the
 * ArrayListAdapter holder pattern. createViewHolder makes a ChatActionViewHolder, which looks up
 * its two views, and bind fills them for each item.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.model.chat.ChatActionModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class ChatActionAdapter extends ArrayListAdapter<ChatActionModel>{

	public ChatActionAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ItemHolder<ChatActionModel> createViewHolder(int position,
			LayoutInflater inflater) {
		return new ChatActionViewHolder(inflater);
	}
	
	class ChatActionViewHolder extends BaseItemHolder<ChatActionModel>{
		
		private ImageView iconView;
		private TextView nameView;
		
		public ChatActionViewHolder(LayoutInflater inflater) {
			super(inflater);
			
			iconView = (ImageView) findView(R.id.img_action_icon);
			nameView = (TextView) findView(R.id.txt_action_name);
		}

		@Override
		public int getLayoutId() {
			return R.layout.chat_action_item;
		}

		@Override
		public void bind(ChatActionModel data, int position) {
			if (data == null) {
				return;
			}
			
			// An iconResId of zero marks an entry with no icon, and both the image and the text
			// are cleared so the cell shows blank.
			if(data.iconResId == 0) {
				iconView.setImageBitmap(null);
				nameView.setText("");
			}else {
				iconView.setImageResource(data.iconResId);
				nameView.setText(data.name );
			}
		}
	}

}
