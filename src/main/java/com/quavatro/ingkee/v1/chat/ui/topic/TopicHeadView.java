/*
 * Header for a topic page showing a user's portrait, nickname and description. bind fills it. A
 * description wider than two screen lines is cut to its first 40 characters and given a "［更多］"
 * link. Clicking that link swaps in the full text with a "［收起］" link, whose click swaps back. The
 * two link methods call each other through their listeners, each carrying the original full text.
 * Tapping the portrait opens that user's home page.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SuperLinkTextView;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SuperLinkWithSharpTextView;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

/**
 * 话题头
 */
public class TopicHeadView extends CustomBaseViewRelative implements
		View.OnClickListener {
	private static final String TAG = TopicHeadView.class.getSimpleName();
	private UserModel user;
	private SimpleDraweeView headImage;
	private TextView nameText;
	private SuperLinkWithSharpTextView descText;
	private View layout;

	public TopicHeadView(Context context) {
		super(context);
	}

	private void showExpandLink(final String text) {

		InKeLog.logInfo(TAG, "更多");
		// Keeps the first 40 characters and appends an ellipsis and a bracketed link, so substring
		// needs at least 40 characters. The full-width brackets passed as delimiters make only the
		// word between them clickable.
		final String descExpand = text.substring(0, 40) + "...［更多］";
		descText.linkifyWithDelimiters(descExpand, "［", "］", new SuperLinkTextView.OnSuperLinkClickListener() {

			@Override
			public void onLinkClick(int viewId, String linkText) {
				// Only a click on "更多" expands; any other link text is ignored.
				if ("更多".equals(linkText)) {
					showCollapseLink(text);
				}
			}
		});
	}

	private void showCollapseLink(final String text) {

		InKeLog.logInfo(TAG, "收起");
		// Raises the line limit from the 2 set in bind to 5 for the expanded text.
		descText.setMaxLines(5);
		// The full text is shown with the collapse link appended; clicking it rebuilds the
		// collapsed form from the same original text.
		final String descExpand = text + "［收起］";
		descText.linkifyWithDelimiters(descExpand, "［", "］", new SuperLinkTextView.OnSuperLinkClickListener() {

			@Override
			public void onLinkClick(int viewId, String linkText) {
				if ("收起".equals(linkText)) {
					showExpandLink(text);
				}
			}
		});
	}

	@Override
	protected void initViews() {
		layout = findViewById(R.id.user_layout);
		headImage = (SimpleDraweeView) findViewById(R.id.user_head);
		headImage.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.user_name);
		descText = (SuperLinkWithSharpTextView) findViewById(R.id.user_desc);
	}

	public void bind(UserModel userModel, final String desc) {
		// A null user hides the user layout.
		if (userModel == null) {
			layout.setVisibility(View.GONE);
		}
		// Kept so that a portrait click can open this user's home page by id.
		this.user = userModel;
		AppUtils
				.loadLiveUserPortrait(user.portrait, headImage, R.drawable.default_head);
		nameText.setText(user.nick);
		// Reset to two lines on every bind, so an expanded description starts collapsed again.
		// With an empty description the text view keeps its previous text.
		descText.setMaxLines(2);
		if (StringUtils.isEmpty(desc)) {
			return;
		}

		// Measures the description's single-line pixel width with the view's own paint, compared
		// against the whole screen width rather than the view's width.
		float textWidth = descText.getPaint().measureText(desc);
		int mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		// 文字超过两行宽度时折叠显示
		if (mScreenWidth > 0 && textWidth / (mScreenWidth - 40) > 2.0F) {
			showExpandLink(desc);
			return;
		}
		descText.setText(desc);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.topic_head_layout;
	}

	@Instrumented
	@Override
	public void onClick(View v) {
        VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Only the portrait has this listener; a click opens the bound user's home page.
		case R.id.user_head:
			Navigator.openOtherUserHomeById(getContext(), user.id);
			break;
		}
	}

}
