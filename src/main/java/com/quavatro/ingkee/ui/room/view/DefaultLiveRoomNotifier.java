/*
 * Shows the room prompts through DialogUtils: an error notice, a leave prompt that can open the
 * host's home page, and a confirm prompt that opens another room. The confirm prompt has two
 * near-identical branches keyed on entry. "push" uses the tip title and passes "push" to
 * Navigator.openRoom; any other value uses the inke_secretcode title and passes "inpwd". When the
 * target replaces the room the user is in, the current screen is left first and the new room opens
 * one second later on the main thread.
 */
package com.quavatro.ingkee.ui.room.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.presenter.room.ActivityTracker;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.room.LivePushActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.dialog.InkeDialog;

public class DefaultLiveRoomNotifier implements LiveRoomNotifier {
    public static final String TAG = DefaultLiveRoomNotifier.class.getSimpleName();

    /**
     * Bound to the main looper in the constructor, so delayed room openings run on the UI thread
     * whichever thread built this notifier.
     */
    private Handler mainHandler;

    public DefaultLiveRoomNotifier() {
        super();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void showErrorDialog(final Context context) {
        // A one-button notice: cancel and confirm both just dismiss.
        DialogUtils.showInkeDialog(context, context.getResources().getString(R.string.inke_secretcode),
                context.getResources().getString(R.string.inke_errorcode), "知道了", new InkeDialog.DialogListener() {
                    @Override
                    public void onCancel(InkeDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(InkeDialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void showLeaveDialog(final Context context, final LiveModel liveModel) {
        // The message comes from ActivityTracker.getLeaveTip. Confirming closes the dialog and
        // opens the profile of liveModel.creator, which therefore must be non-null.
        DialogUtils.showInkeDialogFull(context, "提示", ActivityTracker.getLeaveTip(liveModel), context.getString(R.string.global_cancel), "去主页", new InkeDialog.DialogListener() {
            @Override
            public void onCancel(InkeDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(InkeDialog dialog) {
                dialog.cancel();
                Navigator.openOtherUserHomeById(context, liveModel.creator.id);
            }
        });
    }

    @Override
    public void showConfirmDialog(final Context context, String message, final LiveModel liveModel, final boolean mIsCurrentRoom, final String entry) {
        // A null entry falls to the else branch, since the constant is the receiver of equals.
        if ("push".equals(entry)) {
            DialogUtils.showInkeDialogFull(context, context.getResources().getString(R.string.global_tip), message,
                    context.getResources().getString(R.string.global_cancel), context.getResources().getString(R.string.immedia_look), new InkeDialog.DialogListener() {
                        @Override
                        public void onCancel(InkeDialog dialog) {
                            // The unchecked cast assumes the context is an IngKeeBaseActivity.
                            // Declining from a push screen finishes that activity before the
                            // dialog is cancelled.
                            IngKeeBaseActivity activity = (IngKeeBaseActivity) context;
                            if (activity instanceof LivePushActivity) {
                                activity.finish();
                            }
                            dialog.cancel();
                        }

                        @Override
                        public void onConfirm(InkeDialog dialog) {
                            dialog.cancel();
                            // For the current room, a RoomActivity is sent message 3026 through
                            // MessageCenter and a LivePushActivity is finished. The new room is
                            // then opened only after a 1000 ms delay on the main handler. For any
                            // other room it opens at once.
                            if (mIsCurrentRoom && (context instanceof IngKeeBaseActivity)) {
                                IngKeeBaseActivity activity = (IngKeeBaseActivity) context;
                                if (activity instanceof RoomActivity) {
                                    MessageCenter.getInstance().sendMessage(3026, 0, 0, null);
                                } else if (activity instanceof LivePushActivity) {
                                    activity.finish();
                                }
                                // context and liveModel are captured here, so they stay referenced
                                // until the runnable fires.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Navigator.openRoom(context, liveModel, "push", 0);
                                    }
                                }, 1000);
                            } else {
                                Navigator.openRoom(context, liveModel, "push", 0);
                            }
                        }
                    });
        } else {
            // Same flow as the push branch, with the inke_secretcode title and "inpwd" as the
            // entry passed to openRoom.
            DialogUtils.showInkeDialogFull(context, context.getResources().getString(R.string.inke_secretcode), message,
                    context.getResources().getString(R.string.global_cancel), context.getResources().getString(R.string.immedia_look), new InkeDialog.DialogListener() {
                        @Override
                        public void onCancel(InkeDialog dialog) {
                            IngKeeBaseActivity activity = (IngKeeBaseActivity) context;
                            if (activity instanceof LivePushActivity) {
                                activity.finish();
                            }
                            dialog.cancel();
                        }

                        @Override
                        public void onConfirm(InkeDialog dialog) {
                            dialog.cancel();
                            if (mIsCurrentRoom && (context instanceof IngKeeBaseActivity)) {
                                IngKeeBaseActivity activity = (IngKeeBaseActivity) context;
                                if (activity instanceof RoomActivity) {
                                    MessageCenter.getInstance().sendMessage(3026, 0, 0, null);
                                } else if (activity instanceof LivePushActivity) {
                                    activity.finish();
                                }
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Navigator.openRoom(context, liveModel, "inpwd", 0);
                                    }
                                }, 1000);
                            } else {
                                Navigator.openRoom(context, liveModel, "inpwd", 0);
                            }
                        }
                    });
        }
    }
}
