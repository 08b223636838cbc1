/*
 * Room admin list screen backed by ModelLocator's admin manager. onShow must run first: it
 * inflates the layout, looks up the views, registers with EventBus and builds the adapter. When an
 * ADMIN_LIST_CHANGE ActionEvent arrives on the main thread, the count header and the list are
 * rebuilt from the manager. A long press opens a delete confirmation, and confirming asks the
 * manager to remove that admin from the current live room.
 */
package com.quavatro.ingkee.v1.chat.ui.room.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.event.ActionEvent;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.ui.room.adapter.AdminListAdapter;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.DeleteDataConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 管理员列表View
 */
public class AdminListView extends IngKeeBaseView implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private ListView listView;

    private TextView adminCountView;
    private TextView titleView;
    /** 返回按钮 **/
    private ImageButton backButton;

    private ArrayList<UserModel> admins;
    private AdminListAdapter adapter;

    public AdminListView(Context context) {
        super(context);
    }

    public AdminListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Points both admins and the adapter at the manager's current list, so long-press positions
     * index the same rows that are on screen.
     */
    private void isScrollIdle() {
        admins = ModelLocator.getAdminManager().getAdmins();
        adapter.setUsers(ModelLocator.getAdminManager().getAdmins());
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the header as count over limit. For example, 3 admins with a limit of 5 gives "当前管理员
     * (3/5)".
     */
    public void onFailure() {
        InKeLog.logInfo("AdminListView", "设置管理员的总数=" + ModelLocator.getAdminManager().getAdminLimit());
        adminCountView.setText("当前管理员 (" + ModelLocator.getAdminManager().getAdmins().size() + "/" + ModelLocator.getAdminManager().getAdminLimit() + ")");
    }

    /**
     * 设置返回按钮的监听
     **/
    public void setBackClickListener(View.OnClickListener onClickListener) {
        // backButton is only assigned in onShow, so this has to be called after it.
        backButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Pairs with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        setContentView(R.layout.admin_list);
        // The list read below is whatever the manager holds at this moment; later updates come in
        // through onEventMainThread.
        ModelLocator.getAdminManager().refreshAdmins();
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.room_roomuser_managelist));
        adminCountView = (TextView) findViewById(R.id.adminNum);
        onFailure();
        listView = (ListView) findViewById(R.id.adminlist);
        admins = ModelLocator.getAdminManager().getAdmins();
        // The long-press-to-delete hint is shown only when there is at least one admin.
        if (admins != null && admins.size() != 0) {
            ToastHelper.show(StringUtils.getString(R.string.room_longclick_delete));
        }
        // The adapter gets the same list instance that is kept in admins.
        adapter = new AdminListAdapter(admins, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Only reports the click; back handling comes from the listener passed to
        // setBackClickListener.
        VdsAgent.onClick(this, view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of its method name; actions other than
     * ADMIN_LIST_CHANGE are only logged.
     */
    public void onEventMainThread(ActionEvent event) {
        InKeLog.logInfo(AdminListView.class.getSimpleName(), "EventBus通知=" + event.action);
        if ("ADMIN_LIST_CHANGE".equals(event.action)) {
            onFailure();
            isScrollIdle();
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes admins, which isScrollIdle keeps identical to the adapter's list.
        UserModel u = admins.get(position);
        DeleteDataConfirmDialog dialog = new DeleteDataConfirmDialog(getContext(), u);
        dialog.setListener(new DeleteDataConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog, Object object) {
                UserModel user = (UserModel) object;
                // A null object returns early and leaves the dialog open without removing
                // anything.
                if (user == null) {
                    return;
                }
                // The room id comes from RoomManager's current liveModel.
                ModelLocator.getAdminManager().removeAdmin(user.id, RoomManager.getInstance().liveModel.id);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
