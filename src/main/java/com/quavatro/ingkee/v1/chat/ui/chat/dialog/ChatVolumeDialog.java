/*
 * Shows the chat_audio_dialog layout with the leftInRightOutAnim style, and touches outside the
 * dialog do not cancel it.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.dialog;

import android.content.Context;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

public class ChatVolumeDialog extends CommonDialog {

    public ChatVolumeDialog(Context context) {
        super(context, R.style.leftInRightOutAnim);
        setContentView(R.layout.chat_audio_dialog);

        setCanceledOnTouchOutside(false);
    }

}
