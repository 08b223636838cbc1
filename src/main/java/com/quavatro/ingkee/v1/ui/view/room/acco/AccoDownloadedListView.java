/*
 * Lists the accompaniments that are waiting to download and those already downloaded, and rebuilds
 * the list whenever the message center reports that a download started, finished or was deleted.
 * The constructor builds the layout, the ListView and a CellAdapter that draws each AccoModel with
 * AccoDownloadedCell, then subscribes the three listeners. The list is first filled in
 * onLoadFinished, and the listeners are removed when the view leaves the window. Every trigger
 * ends in refreshData, which refills the shared dataList from AccompanyDownloadManager.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.manager.AccompanyDownloadManager;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.room.acco.cell.AccoDownloadedCell;

import java.util.ArrayList;
import java.util.List;

public class AccoDownloadedListView extends IngKeeBaseView {
    private ListView listView;
    private CellAdapter<AccoModel> adapter;
    private List<AccoModel> dataList;

    public AccoDownloadedListView(Context context) {
        super(context);
        setContentView(R.layout.list);
        // The offset passed is the negated margin-top dimension, so a 20px dimension gives -20;
        // the callback only logs.
        initLayoutWithOptions((ViewGroup) findViewById(R.id.container),
                -getContext().getResources().getDimensionPixelSize(R.dimen.acco_insert_downloaded_margintop),
                new CompleteCallback() {
                    @Override
                    public void onFailure() {
                        InKeLog.logInfo("DownloadedListView", "onRefresh");
                    }
                }, true);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new CellAdapter<AccoModel>(AccoDownloadedCell.class);
        listView.setAdapter(adapter);

        // One list instance is kept for the view's lifetime; refreshData clears and refills it
        // instead of replacing it.
        dataList = new ArrayList<>();

        // Subscribed here but removed only in onDetachedFromWindow, so the listeners stay on the
        // message center until the view is detached.
        registerListeners();
    }

    private void registerListeners() {
        //注册事件监听
        //下载完毕
        MessageCenter.getInstance().addListener(3007, downloadFinishListener);
        //删除事件
        MessageCenter.getInstance().addListener(3008, deleteListener);
        //开始下载
        MessageCenter.getInstance().addListener(3012, downloadStartListener);
    }

    /**
     * Removal needs the same listener instances that were added, which is why they are kept in
     * fields.
     */
    private void unregisterListeners() {
        MessageCenter.getInstance().removeListener(3007, downloadFinishListener);
        MessageCenter.getInstance().removeListener(3008, deleteListener);
        MessageCenter.getInstance().removeListener(3012, downloadStartListener);
    }

    /**
     * All three listeners ignore the message arguments and just reload the whole list.
     */
    private MessageListener downloadStartListener = new MessageListener() {
        @Override
        public void onMessage(int message, int arg1, int arg2, Object obj) {
            InKeLog.logInfo("DownloadedListView", "accoDownloadStartListener:handleMessage");
            refreshData();
        }
    };

    private MessageListener downloadFinishListener = new MessageListener() {
        @Override
        public void onMessage(int message, int arg1, int arg2, Object obj) {
            InKeLog.logInfo("DownloadedListView", "accoDownloadFinishListener:handleMessage");
            refreshData();
        }
    };

    private MessageListener deleteListener = new MessageListener() {
        @Override
        public void onMessage(int message, int arg1, int arg2, Object obj) {
            InKeLog.logInfo("DownloadedListView", "downloadedAccoDeleteListener:handleMessage");
            refreshData();
        }
    };

    /**
     * Pending items come first, then downloaded ones: 2 pending and 3 downloaded give five rows,
     * with the pending ones at positions 0 and 1.
     */
    private void refreshData() {
        dataList.clear();
        dataList.addAll(AccompanyDownloadManager.getInstance().getPendingAccos());
        dataList.addAll(AccompanyDownloadManager.getInstance().getDownloadedAccos());
        InKeLog.logInfo("DownloadedListView", "resetData:dataList.size:" + dataList.size());
        InKeLog.logInfo("DownloadedListView", "size:" + AppUtils.getListSize(dataList));
        // The adapter still gets the empty list so old rows disappear, and the state view 12 shows
        // the empty-list text over it.
        if (AppUtils.isListEmpty(dataList)) {
            adapter.setItems(dataList);
            layoutLoader.showState(12, StringUtils.getString(R.string.acco_downloaded_emty));
        } else {
            // The empty state is hidden before the rows are set, so it never covers a filled list.
            layoutLoader.hideState();
            adapter.setItems(dataList);
        }
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        // This is the first fill; before it, the list stays empty until a download message
        // arrives.
        refreshData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
    }
}
