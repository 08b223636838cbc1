/*
 * Shows a full-screen dialog with a web page in a WebView, a close icon and a confirm button, and
 * reports which of the two was tapped to an optional AgreementListener. The dialog is the click
 * listener for both controls and never dismisses itself, so the listener decides what follows
 * either tap.
 */
package com.quavatro.ingkee.ui.room.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

/**
 * 用户协议
 *
 */
public class AgreementDialog extends CommonDialog {

    /**
     * Optional; while null, taps on close and confirm do nothing.
     */
    protected AgreementListener listener;
    private WebView webView;
    private ImageView closeButton;
    private Button confirmButton;

    public AgreementDialog(Context context) {
        super(context, R.style.IngkeIphoneDialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // An empty ColorDrawable replaces the themed window background, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.setContentView(R.layout.dialog_agreement);
        webView = (WebView) findViewById(R.id.webview_content);
        webView.loadUrl("http://host.example/pages/anchor.html");
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        closeButton = (ImageView) findViewById(R.id.img_close_agreement);
        closeButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }


    /**
     * The next tap uses whatever listener is set at that moment; passing null turns the callbacks
     * off.
     */
    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only the two button ids are handled; any other id falls through with no effect.
        switch (view.getId()) {
            case R.id.img_close_agreement:
                if (listener != null) {
                    listener.onCloseClicked(this);
                }
                break;
            case R.id.btn_confirm:
                if (listener != null)
                    listener.onConfirmClicked(this);
                break;
        }
    }

    /**
     * Each callback receives this dialog so the handler can dismiss it.
     */
    public interface AgreementListener {
        public void onCloseClicked(AgreementDialog dialog);

        public void onConfirmClicked(AgreementDialog dialog);
    }
}
