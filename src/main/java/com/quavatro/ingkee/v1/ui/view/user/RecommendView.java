/*
 * Shows a list of recommended users with a select-all toggle and a complete button, inside a
 * linear view built from the recommend layout. initViews binds the widgets and starts in the
 * all-selected state. It also schedules the list's onShow and onLoadFinished for half a second
 * later on a shared handler. Pressing complete joins the ids of the selected entries into a comma
 * list and sends a batch follow request whose handler only logs. It then at once opens the main
 * page and finishes the host activity.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.RecommendUserModel;
import com.quavatro.ingkee.v1.core.logic.callback.UserRelationCtrl;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.view.search.FirstInSearchRecUserView;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import java.util.ArrayList;

import org.apache.http.Header;

public class RecommendView extends CustomBaseViewLinear implements OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private ImageView selectAllView;
    private FirstInSearchRecUserView recUserListView;
    private Button completeButton;

    /**
     * Holds which state the select-all toggle shows; onClick reads it to choose between
     * deselectAll and selectAll, and initViews sets it to true through selectAll.
     */
    private boolean allSelected = true;

    /**
     * Response handler for the batch follow request; each callback only writes a log line, so the
     * result never changes the screen, which has already been left by the time it arrives.
     */
    private TextHttpResponseHandler batchFollowListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("RecommendView", "batchFollowListener:onSuccess:responseString:" + responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("RecommendView", "batchFollowListener:responseString:" + responseString + "throwable:" + throwable);
        }

        @Override
        public void onStart() {
            InKeLog.logInfo("RecommendView", "batchFollowListener:onPreRequest");
        }

    };

    /**
     * Static, so one handler is shared by every instance; it runs the delayed list start-up posted
     * in initViews.
     */
    private static Handler uiHandler = new Handler();

    public RecommendView(Context ctx) {
        super(ctx);
    }

    /**
     * Builds the request argument from entries whose isSelected flag is set, joining their user
     * ids with commas. Returns an empty string when AppUtils.isListEmpty reports the list empty or
     * when nothing is selected. Example: selected ids 5 and 9 build "5,9,", which the final
     * substring trims to "5,9".
     */
    private String getSelectedIds() {
        ArrayList<RecommendUserModel> recUsers = recUserListView.getRecommendUsers();

        if (AppUtils.isListEmpty(recUsers)) {
            return "";
        }

        ArrayList<RecommendUserModel> selectedUsers = new ArrayList<RecommendUserModel>();
        for (RecommendUserModel recUser : recUsers) {
            if (recUser.isSelected) {
                selectedUsers.add(recUser);
            }
        }

        if (AppUtils.isListEmpty(selectedUsers)) {
            return "";
        }

        String ids = "";
        for (RecommendUserModel recUser : selectedUsers) {
            ids += recUser.user.id + ",";
        }

        InKeLog.logInfo("RecommendView", "getIds:ids:" + ids);

        // Drops the trailing comma; the end index cannot go negative because the empty-selection
        // check above guarantees at least one id and comma were appended.
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * Sets the toggle flag and shows the pressed choose icon, so the next toggle tap goes to
     * deselectAll.
     */
    private void selectAll() {
        allSelected = true;
        recUserListView.isScrollIdle();
        selectAllView.setImageResource(R.drawable.live_icon_choose_p);
    }

    /**
     * Asks the list view to clear its selections and shows the unpressed icon, so the next toggle
     * tap goes to selectAll.
     */
    private void deselectAll() {
        allSelected = false;
        recUserListView.deselectAll();
        selectAllView.setImageResource(R.drawable.live_icon_choose);
    }

    /**
     * The cast requires the view to be hosted by an Activity context; any other context type would
     * throw ClassCastException here.
     */
    private void completeAndExit() {
        Navigator.openMainPage(getContext());
        ((Activity) getContext()).finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recommend;
    }

    @Override
    protected void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.userhome_recuser));
        selectAllView = (ImageView) findViewById(R.id.img_selectall);
        selectAllView.setOnClickListener(this);
        recUserListView = (FirstInSearchRecUserView) findViewById(R.id.rec_userlist);
        // Delays the list's start-up by 500 ms until after the layout is bound; the runnable keeps
        // a reference to recUserListView and runs on the shared static handler.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                recUserListView.onShow();
                recUserListView.onLoadFinished();
            }
        }, 500);

        completeButton = (Button) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);

        // Starts in the all-selected state, so the first tap on the toggle deselects.
        selectAll();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.img_selectall:
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;
            case R.id.btn_complete:
                // The follow request is asynchronous, so leaving the page on the next line does
                // not wait for it; with nothing selected, the id string passed is empty.
                UserRelationCtrl.batchFollow(batchFollowListener, getSelectedIds());
                completeAndExit();
                break;
            default:
                break;
        }
    }

}
