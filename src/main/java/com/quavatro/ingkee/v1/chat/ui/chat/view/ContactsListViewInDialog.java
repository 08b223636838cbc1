package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.app.Dialog;
import android.content.Context;

import com.quavatro.ingkee.R;

/**
 * The private message list inside a live room's dialog: the same two tabs, with the in-room pages,
 * and back closes the dialog instead of the room.
 */
public class ContactsListViewInDialog extends ContactsListView {
    private Dialog dialog;

    public ContactsListViewInDialog(Context context) {
        super(context);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_list_view_indialog;
    }

    @Override
    protected Class<?>[] getPageClasses() {
        return new Class<?>[]{ContactsViewInDialog.class, UnFollowedContactsViewInDialog.class};
    }

    @Override
    protected void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
