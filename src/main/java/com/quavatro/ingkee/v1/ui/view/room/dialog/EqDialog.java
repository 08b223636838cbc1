/*
 * Shows a bottom-anchored sound dialog that edits the values held by the EqManager. It covers a
 * music tone stepped by two buttons, a row of voice-environment buttons built from a
 * comma-separated string resource, and two vertical seek bars for music and voice gain. The
 * constructor wires every control and then calls initEqViews, which loads the stored config and
 * pushes it into the views; reset clears the config and runs that method again. Gains change while
 * a bar is dragged and are saved when the drag stops.
 */
package com.quavatro.ingkee.v1.ui.view.room.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.core.manager.EqManager;
import com.quavatro.ingkee.v1.ui.widget.VerticalSeekBar;
import com.quavatro.meelivevideo.VideoManager;

@SuppressLint("InflateParams")
public class EqDialog extends Dialog implements OnClickListener, VerticalSeekBar.ProgressChangedListener, VerticalSeekBar.StopTrackingListener {

    /**
     * Labels of the voice environments; a label's index becomes both its button's id and the
     * environment value given to the manager.
     */
    private String[] environments;
    private LinearLayout environmentContainer;
    private EqManager eqController;
    private HorizontalScrollView bottomScrollView;
    private ImageView closeButton;
    private ImageView addButton;
    private ImageView subButton;
    private ImageView resetButton;
    private TextView toneValueText;
    private VerticalSeekBar accompanySeekBar;
    private VerticalSeekBar voiceSeekBar;
    /**
     * Button of the environment current when the views were last built, read by the delayed scroll
     * that brings it into view.
     */
    private Button selectedButton = null;
    /**
     * Static and created without a looper argument, so it posts to the looper of the thread that
     * first loads this class.
     */
    private static final Handler mainHandler = new Handler();

    public EqDialog(Context context, VideoManager videoController, EqManager eqController) {
        super(context, R.style.BottomShowDialog);
        environments = context.getString(R.string.room_live_dialog_eq_environments).split(",");

        this.eqController = eqController;

        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Height is the screen height minus three quarters of the screen width, in integer pixels;
        // on a 1080 by 1920 screen that is 1920 - 3240/4 = 1920 - 810 = 1110.
        lp.height = context.getResources().getDisplayMetrics().heightPixels - 3 * context.getResources().getDisplayMetrics().widthPixels / 4;
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setAttributes(lp);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        this.setContentView(R.layout.room_eq_dialog);

        closeButton = (ImageView) this.findViewById(R.id.close);
        resetButton = (ImageView) this.findViewById(R.id.reset);
        closeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        bottomScrollView = (HorizontalScrollView) this.findViewById(R.id.bottom_horizontal);
        environmentContainer = (LinearLayout) this.findViewById(R.id.bottom);

        addButton = (ImageView) this.findViewById(R.id.add);
        subButton = (ImageView) this.findViewById(R.id.sub);
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);

        toneValueText = (TextView) this.findViewById(R.id.txt_tone_value);

        accompanySeekBar = (VerticalSeekBar) this.findViewById(R.id.accompany);
        accompanySeekBar.setOnProgressChangedListenert(this);
        accompanySeekBar.setOnStopTrackingListener(this);

        voiceSeekBar = (VerticalSeekBar) this.findViewById(R.id.voice);
        voiceSeekBar.setOnProgressChangedListenert(this);
        voiceSeekBar.setOnStopTrackingListener(this);

        initEqViews(context);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        switch (v.getId()) {
        case R.id.close:
            this.dismiss();
            break;
        // Clearing and then rebuilding makes every control show what loadConfig yields after the
        // clear.
        case R.id.reset:
            eqController.clearConfig();
            this.initEqViews(this.getContext());
            break;
        // The tone is stored as 0 to 8 and shown shifted by 4, so the label runs from -4 to 4; at
        // a stored 8 another press gives 9, which is clamped back to 8 and shown as 4.
        case R.id.add: {
            int eq = eqController.getMusicTone() + 1;
            eq = eq <= 8 ? eq : 8;
            eqController.setMusicTone(eq);
            toneValueText.setText(String.valueOf(eq - 4));
        }
            break;
        // Mirror of the add case: a stored 0 would become -1, is held at 0 and shown as -4.
        case R.id.sub: {
            int eq = eqController.getMusicTone() - 1;
            eq = eq >= 0 ? eq : 0;
            eqController.setMusicTone(eq);
            toneValueText.setText(String.valueOf(eq - 4));
        }
            break;
        }

        // Environment buttons have no case in the switch above; they are recognised by the tag set
        // in initEqViews.
        if (v.getTag() != null && "Environment".equals(v.getTag().toString())) {
            this.highlightEnvironment(v.getId());
        }
    }

    /**
     * Selects only the child whose index equals the id, which holds because initEqViews gives each
     * button its index as id and adds them in order.
     */
    private void highlightEnvironment(int id) {

        int count = environmentContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            environmentContainer.getChildAt(i).setSelected(i == id);
        }

        eqController.setVoiceEnvironment(id);
    }

    private void initEqViews(Context context) {

        // Loads first so every getter below reads the stored values.
        eqController.loadConfig();

        int tone = eqController.getMusicTone() - 4;
        toneValueText.setText(String.valueOf(tone));

        // Each environment button is 56 dp square, with a 24 dp left margin on all but the first.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);

        // Removing the old buttons lets a reset rebuild the row without duplicating it.
        environmentContainer.removeAllViews();
        for (int i = 0; i < environments.length; i++) {
            Button btn = (Button) LayoutInflater.from(context).inflate(
                    R.layout.room_eq_button_cell, null);

            btn.setOnClickListener(this);
            btn.setId(i);
            btn.setTag("Environment");
            btn.setText(environments[i]);
            btn.setSelected(i == eqController.getVoiceEnvironment());
            if (i == eqController.getVoiceEnvironment()) {
                selectedButton = btn;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER_VERTICAL;

            if (i == 0) {
                lp.leftMargin = 0;
            } else {
                lp.leftMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
            }

            environmentContainer.addView(btn, lp);
        }

        // Both bars use a 0 to 100 range, and the manager's gains are set directly as progress.
        accompanySeekBar.setMax(100);
        accompanySeekBar.setProgress(eqController.getMusicGain());

        voiceSeekBar.setMax(100);
        voiceSeekBar.setProgress(eqController.getVoiceGain());

        if (selectedButton != null) {
            // The scroll waits 500 ms because the new buttons are not laid out yet, and getLeft()
            // reads 0 before layout.
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InKeLog.logInfo("Environment",
                            "selectedBtn.getLeft:" + selectedButton.getLeft());
                    bottomScrollView.smoothScrollTo(selectedButton.getLeft(), 0);

                }
            }, 500);
        }
    }

    /**
     * Called when a drag on either bar ends, so the gains set while dragging are written once.
     */
    @Override
    public void onStopTracking(VerticalSeekBar seekBar, int progress) {
        eqController.saveConfig();
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress) {

        // Identity comparison picks which gain the moving bar controls; any other bar is ignored.
        if (seekBar == accompanySeekBar) {
            eqController.setMusicGain(seekBar.getProgress());
        } else if (seekBar == voiceSeekBar) {
            eqController.setVoiceGain(seekBar.getProgress());
        }
    }
}
