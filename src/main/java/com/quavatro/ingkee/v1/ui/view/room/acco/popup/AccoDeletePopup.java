/*
 * A bottom popup asking whether to delete one accompaniment. Delete removes it through
 * AccompanyDownloadManager and closes the popup, while Cancel or any other click only closes it.
 * The constructor builds the whole window and wires both buttons, so callers only need to show it.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.v1.core.manager.AccompanyDownloadManager;

@SuppressLint("InflateParams")
public class AccoDeletePopup extends PopupWindow implements View.OnClickListener {

    private TextView deleteText;
    private TextView cancelText;

    private Activity activity;
    private View contentView;
    private AccoModel accoModel;

    /**
     * The context must be an Activity because it is cast here; any other context throws
     * ClassCastException. The layout is inflated with no parent, which is the lint case the
     * class-level suppression covers.
     */
    public AccoDeletePopup(Context context, AccoModel accoModel) {
        super(context);
        this.accoModel = accoModel;
        this.activity = (Activity) context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_downloaded_accompany_delete, null);
        setContentView(contentView);
        // Full width, content height and focusable, with the AnimBottom animation and a
        // transparent background drawable.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent_color));

        // contentView is assigned just above, so findView finds real views here rather than
        // returning null.
        deleteText = (TextView) findView(R.id.txt_delete);
        deleteText.setOnClickListener(this);
        cancelText = (TextView) findView(R.id.txt_cancel);
        cancelText.setOnClickListener(this);
    }

    /**
     * Returns null only while contentView is unset.
     */
    private View findView(int id) {
        if (contentView == null) return null;
        return contentView.findViewById(id);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every branch dismisses the popup, and only the delete id also removes the model.
        switch (v.getId()) {
            case R.id.txt_delete:
                // 点击删除
                AccompanyDownloadManager.getInstance().removeAccompany(accoModel);
                dismiss();
                break;
            case R.id.txt_cancel:
                // 点击取消
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }
}
