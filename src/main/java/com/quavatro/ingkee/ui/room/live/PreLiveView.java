/*
 * A LiveListView whose callbacks either hide its loading layout, open the create-room screen for
 * the resulting live, or report failure with a dialog or a toast. onShow inflates layout_prelive
 * and looks up the loading layout, so it must run before hideRefresh. The room type from the
 * constructor or from setRoomType is passed unchanged to the create-room screen.
 */
package com.quavatro.ingkee.ui.room.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.main.contract.LiveListView;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;

public class PreLiveView extends IngKeeBaseView implements LiveListView {

    public static final String logTag = PreLiveView.class.getSimpleName();

    /**
     * Empty by default; the constructors without a room type leave it that way.
     */
    private String roomType = "";

    private View loadingLayout;

    public PreLiveView(Context context) {
        super(context);
    }

    public PreLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreLiveView(Context context, String roomType) {
        super(context);
        this.roomType = roomType;
    }

    @Override
    public void onShow() {
        // The layout is set on show, not at construction, so loadingLayout stays null until the
        // first onShow.
        super.onShow();
        setContentView(R.layout.layout_prelive);
        loadingLayout = findViewById(R.id.loading_layout);
    }

    @Override
    public void showRefresh() {
    }

    @Override
    public void hideRefresh() {
        // INVISIBLE hides the loading layout but keeps the space it takes in the layout.
        this.loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLive(LiveModel live, String extraData) {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        Navigator.openCreateRoom((Activity) getContext(), roomType, live, extraData);
    }

    @Override
    public void showError(String reason) {
        // A null or empty reason shows nothing. Otherwise a one-button tip dialog shows the
        // reason, and its button only dismisses that dialog.
        if (!TextUtils.isEmpty(reason)) {
            DialogUtils.showOneButtonTipFull(getContext(),
                    StringUtils.getString(R.string.tip), reason,
                    StringUtils.getString(R.string.known),
                    new TipDialogOneButton.TipDialogOneButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void showEmptyState() {
        // An empty result is reported with the create-room failure toast.
        ToastHelper.show(StringUtils.getString(R.string.live_createroom_failure));
    }

    /**
     * Affects only later showLive calls.
     */
    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }
}
