/*
 * Shows a blacklist of users in a paged ListView, opens a profile on tap and removes an entry
 * after a confirmed long press. Each resume clears the list and asks BlackManager for the first
 * page. loadCallback appends every page, redraws when the row count changed and toggles the empty
 * placeholder. Stopping the scroll at the last row queues the next page through loadMoreHandler,
 * with loading and hasMore allowing one request at a time and ending paging after a short page.
 * When the server accepts a removal, removeCallback posts a BlackSwitch event, which this view
 * receives on the main thread to drop the row.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.event.HttpResultEvent;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.model.black.BlackListModel;
import com.quavatro.ingkee.v1.chat.model.black.BlackManager;
import com.quavatro.ingkee.v1.chat.model.black.BlackSwitch;
import com.quavatro.ingkee.v1.chat.ui.chat.adapter.BlacklistAdapter;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;

/**
 * Acts as its own listener for the back button and for the list's scroll, tap and long-press
 * callbacks, all wired in onShow.
 */
public class BlackListView extends IngKeeBaseView implements View.OnClickListener, AbsListView.OnScrollListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    // AspectJ join point for the execution of onResume
    private static JoinPoint.StaticPart onResumeStaticPart;

    static {
        initJoinPoints();
    }

    private static final String logTag = BlackListView.class.getSimpleName();
    /**
     * Cleared by the first successful reply that carries a user list, so the long-press hint toast
     * shows once per view instance.
     */
    private boolean firstLoad = true;
    private final String longClickTip = StringUtils.getString(R.string.longclick);

    /**
     * Start offset for the request made on resume; nothing in this class changes it from 0, and
     * later pages use the adapter's row count instead.
     */
    private int offset = 0;
    /**
     * A page with fewer than 50 users ends paging. With 120 users the pages hold 50, 50 and 20,
     * and the third clears hasMore.
     */
    private int pageSize = 50;
    /**
     * True while a page request is pending; set before a load-more message is queued so a second
     * idle scroll event cannot queue another.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    private ProgressBar progressBar;
    private ImageView nullBlacklistView;
    private TextView nullTextView;
    private ImageButton backButton;
    private TextView titleView;
    private ListView listView;
    /**
     * Created by the first reply that reaches refreshList and null until then; updateEmptyView,
     * loadMoreData and onEventMainThread need it to exist.
     */
    BlacklistAdapter adapter;

    /**
     * Each page appends rows here and onEventMainThread removes them; onItemClick and
     * onItemLongClick index it by list position.
     */
    private ArrayList<UserModel> blacklist = new ArrayList<UserModel>();

    /**
     * Scroll snapshot taken in onScroll and read back by loadMoreData to keep the list where it
     * was.
     */
    private int deviation = 0;
    private int middlePosition = 0;
    private int selectionFromTop = 0;

    public BlackListView(Context context) {
        super(context);
    }

    /**
     * Builds the static join point for an execution of onResume in this class; onResumed wraps it
     * into a JoinPoint for CommonAspect.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BlackListView.java", BlackListView.class);
        onResumeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.v1.chat.ui.chat.view.BlackListView", "", "",
                "", "void"), 169);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.activity_black_list);
        // Paired with the unregister in onDetachedFromWindow; needed so the BlackSwitch event
        // posted by removeCallback reaches onEventMainThread.
        EventBus.getDefault().register(this);

        nullBlacklistView = (ImageView)this.findViewById(R.id.null_blacklist);
        nullTextView = (TextView)this.findViewById(R.id.null_text);
        backButton = (ImageButton)this.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView)this.findViewById(R.id.title);
        titleView.setText(R.string.settings_balck_list);

        progressBar = (ProgressBar)this.findViewById(R.id.progress_loading);
        // No adapter is set here; the list stays empty until the first reply reaches refreshList.
        listView = (ListView)this.findViewById(R.id.blacklist_listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the register(this) made in onShow, so onEventMainThread stops arriving once the view
        // is detached.
        blacklist.clear();
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onResumed() {
        // The finally block makes onResumeView run even if the request or super.onResume throws.
        JoinPoint point = Factory.makeJP(onResumeStaticPart, this, this);
        try {
            if(null != blacklist) {
                blacklist.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A null tag makes the first-page response always refresh the list.
                listView.setTag(null);
            }
            // Each resume starts paging over, and loading is set before the request so a scroll
            // stop cannot start a second one meanwhile.
            hasMore = true;
            loading = true;
            // Asks for pageSize users starting at offset; the reply arrives in loadCallback.
            BlackManager.getInstance().requestBlackList(offset, pageSize, this.loadCallback);
            super.onResumed();
        } finally {
            CommonAspect.aspectOf().onResumeView(point);
        }
    }

    private TextHttpResponseHandler loadCallback = new TextHttpResponseHandler() {
        // Creates and attaches the adapter on the first call and hands it the list on later calls,
        // then stores the row count in the list's tag so the next reply can tell whether anything
        // changed.
        private void refreshList() {
            if(null == adapter) {
                adapter = new BlacklistAdapter(blacklist, getContext());
                listView.setAdapter(adapter);
            } else {
                adapter.setUsers(blacklist);
                adapter.notifyDataSetChanged();
            }
            listView.setTag(blacklist.size());
            updateEmptyView();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, String arg2) {
            loading = false;
            // An empty body, a parse that yields null, or a nonzero dm_error is handled like a
            // failed request.
            if (!TextUtils.isEmpty(arg2)) {
                BlackListModel blackModel = GsonHelper.fromJson(arg2, BlackListModel.class);
                if (blackModel != null && blackModel.dm_error == 0) {
                    ArrayList<UserModel> temp = (ArrayList<UserModel>) blackModel.getUser();
                    if (temp != null) {
                        if (firstLoad) {
                            firstLoad = false;
                            ToastHelper.show(longClickTip);
                        }
                        blacklist.addAll(temp);
                        // A page shorter than pageSize is taken as the last one and stops
                        // load-more; a full page leaves hasMore true even when nothing follows it.
                        if (temp.size() < pageSize) {
                            hasMore = false;
                        }
                    }
                    InKeLog.logInfo(logTag, "mBlacklist" + blacklist.size());
                    // The tag holds the row count last shown. For example, a page that adds
                    // nothing leaves 50 rows against a tag of 50 and skips the redraw; the Integer
                    // is unboxed, so the counts compare by value.
                    if (listView.getTag() != null) {
                        InKeLog.logInfo(logTag, "listView.getTag() = " + listView.getTag());
                        if ((Integer)listView.getTag() != blacklist.size()) {
                            InKeLog.logInfo(logTag, "(Integer)listView.getTag() = " + (Integer)listView.getTag());
                            refreshList();
                        }

                    }else {
                        InKeLog.logInfo(logTag, "listView.getTag() = null");
                        refreshList();

                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            onFailure(arg0, header, arg2, null);
        }

        @Override
        public void onFailure(int arg0, Header[] header, String arg2, Throwable arg3) {
            loading = false;
            InKeLog.logInfo(logTag, "onFailure = " + "arg2 = " + arg2 + "arg3 = " + arg3);
            // Without an adapter no page has been shown yet, so the placeholder is shown directly,
            // because updateEmptyView needs an adapter.
            if (adapter != null) {
                updateEmptyView();
            } else {
                nullBlacklistView.setVisibility(View.VISIBLE);
                nullTextView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Requires a non-null adapter. Shows the placeholder when the adapter has no rows and hides it
     * otherwise.
     */
    private void updateEmptyView() {
        if (adapter.getCount() <= 0) {
            nullBlacklistView.setVisibility(View.VISIBLE);
            nullTextView.setVisibility(View.VISIBLE);
        } else {
            nullBlacklistView.setVisibility(View.GONE);
            nullTextView.setVisibility(View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch(v.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity)getContext()).onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with firstVisibleItem 10 and 7 rows visible, deviation is 3 and middlePosition
        // is 13; loadMoreData subtracts deviation again and restores row 10.
        deviation = visibleItemCount / 2;
        middlePosition = firstVisibleItem + deviation;
        InKeLog.logInfo(logTag, "onScroll:deviation:" + deviation + "middlePosition:" + middlePosition);
        View firstVisbileChildView = view.getChildAt(0);
        InKeLog.logInfo(logTag, "onScroll:firstVisbileChildView" + firstVisbileChildView);
        if (firstVisbileChildView != null) {
            // Pixel top of the first visible child, negative when that row is partly scrolled off;
            // loadMoreData reuses it so the row keeps its exact offset.
            selectionFromTop = firstVisbileChildView.getTop();
            InKeLog.logInfo("BlackListView", "onScroll:selectionFromTop:" + selectionFromTop);
        }
    }

    /**
     * Bound to the Looper of the thread that builds the view, so loadMoreData runs as a later
     * message on that thread.
     */
    private Handler loadMoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadMoreData();
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A stop at the last row requests the next page when no request is pending. The handler
        // runs loadMoreData after this callback returns.
        if (scrollState == SCROLL_STATE_IDLE && !loading && hasMore && adapter != null
                && view.getLastVisiblePosition() >= adapter.getCount() - 1) {
                loading = true;
                loadMoreHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The adapter's row count is the next offset: with 50 rows shown, the request starts at 50.
     * onScrollStateChanged checks that the adapter exists before queueing this.
     */
    protected void loadMoreData() {
        loading = true;
        BlackManager.getInstance().requestBlackList(adapter.getCount(), pageSize, loadCallback);
        int realPosition = middlePosition - deviation;
        InKeLog.logInfo(logTag, "loadMoreData:contactPosition:" + middlePosition + "deviation:" + deviation +"realPosition:" + realPosition);
        listView.setSelectionFromTop(realPosition, selectionFromTop);
    }

    private int removePosition = 0;
    @Instrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Taps that follow too closely on a previous one are ignored.
        if (ClickThrottle.isRapidClick()) {
           return;
        }

        if (blacklist.get(position)!=null) {
            Navigator.openOtherUserHomeById(getContext(), blacklist.get(position).id);
        }
    }

    private final String tipTitle = StringUtils.getString(R.string.global_tip);
    private final String tipMessage = StringUtils.getString(R.string.sixin_if_pushin);
    private final String cancelText =  StringUtils.getString(R.string.global_cancel);
    private final String popoutText = StringUtils.getString(R.string.sixin_popout);

    /**
     * Asks for confirmation before removing; returning true consumes the long press, so no item
     * click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        DialogUtils.showTipDialogWithFour(getContext(), tipTitle, tipMessage, cancelText, popoutText
        , new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm(TipDialog dialog) {
                JSONArray ids = new JSONArray();
                // The user is captured at confirm time so the success handler can find its row by
                // identity even if the list changed while the request was out.
                final UserModel user = blacklist.get(position);
                ids.put(user.id);
                // Both outcomes are forwarded to removeCallback; on success the user's current
                // index is recorded first, which is -1 if the user is no longer listed.
                BlackManager.getInstance().removeBlack(ids, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] header, String arg2) {
                        removePosition = blacklist.indexOf(user);
                        removeCallback.onSuccess(arg0, header, arg2);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] header, String arg2, Throwable arg3) {
                        removeCallback.onFailure(arg0, header, arg2, arg3);
                    }
                });
                // The row index is looked up again from the user when the reply arrives.
                removePosition = position;

                dialog.cancel();
            }

            @Override
            public void onCancel(TipDialog dialog) {
               dialog.cancel();
            }
        });

        return true;
    }

    /**
     * A removal the server accepted takes the row out through BlackSwitch; a failure is forwarded
     * as HttpResultEvent -1, carrying the status, headers and body.
     */
    public TextHttpResponseHandler removeCallback = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int arg0, Header[] header, String arg2) {
            // EventBus
            BaseModel result = GsonHelper.fromJson(arg2, BaseModel.class);
            // Only a parsed body with dm_error 0 posts BlackSwitch; any other reply posts nothing
            // and the row stays.
            if (result != null && result.dm_error == 0) EventBus.getDefault().post(new BlackSwitch());
        }

        @Override
        public void onFailure(int arg0, Header[] header, String arg2, Throwable arg3) {
            // EventBus
            EventBus.getDefault().post(new HttpResultEvent(-1, arg0, header, arg2));
        }
    };

    /**
     * Removes the row remembered in removePosition, if that user is still listed. The adapter
     * must exist.
     */
    public void onEventMainThread(BlackSwitch blackSwitch) {
        if (blackSwitch.isEnabled() && removePosition >= 0) {
            blacklist.remove(removePosition);
            adapter.notifyDataSetChanged();
            // Keeping the tag equal to the new size keeps the next page reply from comparing
            // against a stale count: removing one of 50 rows leaves a tag of 49.
            listView.setTag(blacklist.size());
            updateEmptyView();
        }
    }
}
