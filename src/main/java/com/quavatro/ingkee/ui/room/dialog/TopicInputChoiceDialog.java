/*
 * Lets the user pick a topic by typing one or by tapping an entry in a list that TopicManager
 * loads asynchronously, and passes the chosen text to a TopicSelectListener. Typed text is
 * submitted by the keyboard's Done action or by the Enter key. Both go through submitTopic, which
 * rejects blank input with a toast. A list tap skips that check and sends the item's name
 * directly. Each successful choice ends by dismissing the dialog, while the cancel view dismisses
 * it with no callback.
 */
package com.quavatro.ingkee.ui.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.chat.model.topic.TopicManager;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicHotAdapterView;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;

import java.util.ArrayList;

public class TopicInputChoiceDialog extends Dialog implements
        OnClickListener, OnKeyListener, OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Always this same dialog, set in initViews, so dismissing through it equals calling dismiss
     * directly.
     */
    private Dialog dialog;
    private EditText topicInput;
    private TextView cancelButton;
    private ListView topicList;
    /**
     * Backs the adapter; each successful load appends to it rather than replacing it.
     */
    private ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
    private CellAdapter<TopicInfo> adapter;
    /**
     * Must be non-null, because both submit paths call it without a check. The constructor takes a
     * CreateRoomDialog and stores it here.
     */
    private TopicSelectListener listener;

    public TopicInputChoiceDialog(Context context, CreateRoomDialog listener) {
        super(context, R.style.IngkeIphoneDialog);
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.topic_choic_layout);
        dialog = this;
        topicInput = (EditText) findViewById(R.id.edit_topic_choice);
        // The Done option makes the keyboard's action key report IME_ACTION_DONE, which
        // onEditorAction turns into a submit.
        topicInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        topicInput.setOnEditorActionListener(this);
        topicInput.setOnKeyListener(this);
        cancelButton = (TextView) findViewById(R.id.topic_choice_cancel);
        cancelButton.setOnClickListener(this);
        topicList = (ListView) findViewById(R.id.listview);
        topicList.setOnItemClickListener(this);
        // The adapter starts empty and is attached to the list only after a successful load, so
        // until then the list has no adapter.
        adapter = new CellAdapter<TopicInfo>(TopicHotAdapterView.class);
        loadTopics();
    }

    private void loadTopics() {
        requestTopics();
    }

    private void requestTopics() {
        TopicManager.getInstance().loadTopics(new ResultCallback<ArrayList<TopicInfo>>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(ArrayList<TopicInfo> result, int errorCode) {
                // A non-zero error code leaves the list unchanged and shows no message.
                if (errorCode != 0) {
                    return;
                }
                topics.addAll(result);
                adapter.setItems(topics);
                topicList.setAdapter(adapter);
            }
        });
    }

    private void submitTopic() {
        // Trimming comes first, so input such as "   " counts as empty and only shows the prompt
        // toast.
        String text = topicInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastHelper.show(StringUtils.getString(R.string.global_input_topic));
            return;
        }
        listener.onTopicChosen(text);
        dialog.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.topic_choice_cancel:
                dialog.dismiss();
                break;
        }
    }

    public interface TopicSelectListener {
        public void onTopicChosen(String topic);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitTopic();
            return true;
        }
        return false;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // The position indexes the adapter's items, which are the loaded topics in the order they
        // were added.
        TopicInfo item = adapter.getItem(position);
        listener.onTopicChosen(item.name);
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // An Enter key submits once, on key-up. Enter events are consumed here, so the EditText's
        // own handling does not submit again.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                submitTopic();
            }
            return true;
        }
        return false;
    }
}
