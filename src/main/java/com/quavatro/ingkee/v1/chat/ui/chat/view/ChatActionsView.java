/*
 * Shows a grid of extra chat actions and passes taps on real actions to the listener given through
 * setActionListener. initViews fills the grid from createActions, which yields one gift action
 * followed by four blank cells with icon 0. onItemClick ignores blank cells and taps made while no
 * listener is set. The listener is dropped on detach.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.chat.model.chat.ChatActionModel;
import com.quavatro.ingkee.v1.chat.ui.chat.adapter.ChatActionAdapter;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import java.util.ArrayList;

/**
 * 会话更多view（送礼）
 */
public class ChatActionsView extends CustomBaseViewLinear implements AdapterView.OnItemClickListener{
    /**
     * Cleared in onDetachedFromWindow so the view keeps no reference to its host after detach.
     */
    private OnActionClickListener actionListener;

    public ChatActionsView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_more;
    }

    @Override
    protected void initViews() {
        GridView gridView = (GridView) findViewById(R.id.grid_chat_more);
        gridView.setOnItemClickListener(this);
        // The context must be an Activity for this cast to succeed.
        ChatActionAdapter adapter = new ChatActionAdapter((Activity) context);
        gridView.setAdapter(adapter);
        adapter.setItems(createActions());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        actionListener = null;
    }

    /**
     * Always five entries: index 0 is the gift action with type 1, and indices 1 to 4 are
     * placeholders whose iconResId 0 marks them as not clickable.
     */
    private ArrayList<ChatActionModel> createActions(){
        ArrayList<ChatActionModel> models = new ArrayList<ChatActionModel>();
        ChatActionModel sendGiftsModel = new ChatActionModel();
        sendGiftsModel.iconResId = R.drawable.chat_inputbar_gift;
        sendGiftsModel.name = StringUtils.getString(R.string.global_gift);
        sendGiftsModel.type = 1;

        models.add(sendGiftsModel);
        for(int i=0; i<4; i++){
            ChatActionModel m = new ChatActionModel();
            m.iconResId = 0;
            models.add(m);
        }

        return models;
    }

    public void setActionListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        ChatActionModel model = (ChatActionModel)parent.getItemAtPosition(position);
        InKeLog.logInfo("ChatActionsView", "onItemClick:model:" + model);
        // iconResId 0 is the blank marker set in createActions, so tapping such a cell does
        // nothing.
        if(model != null && model.iconResId != 0 && actionListener != null){
            actionListener.onActionClick(model);
        }
    }

    public interface OnActionClickListener {
        void onActionClick(ChatActionModel actionModel);
    }
}
