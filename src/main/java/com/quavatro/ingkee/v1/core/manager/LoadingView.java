/*
 * An overlay that shows a loading spinner or an empty/error panel inside a given parent, and turns
 * taps on the panel image into retries. The constructor inflates the layout into the parent and
 * hides it. Callers then switch between showLoading, showState or showError, and hideState or
 * hideLoading. A tap runs retryLoad with the state that was shown. It either reports through the
 * callback's onFailure or, while offline, waits 500 ms through the handler and redraws the panel
 * via showError.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;

public class LoadingView {

    private Context context;
    private View container;

    private View noContentView;
    private ImageView noContentImage;
    private TextView noContentText;

    private TextView loadingText;

    private View progressBar;

    private CompleteCallback callback;

    /**
     * The handler field is built with the no-argument Handler constructor as part of construction,
     * so a LoadingView must be created on a thread that has a Looper.
     */
    public LoadingView(Context context, ViewGroup parent, CompleteCallback callback) {
        this.context = context;
        this.callback = callback;
        initViews(parent);
    }

    /**
     * The cast requires the container's layout params to be RelativeLayout.LayoutParams. The
     * margin only moves the container down.
     */
    public LoadingView(Context context, ViewGroup parent, CompleteCallback callback, int topMargin, boolean setBackground) {
        this.context = context;
        this.callback = callback;
        initViews(parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, topMargin, 0, 0);
        container.setLayoutParams(params);
    }

    /**
     * 定义一个于view绑定的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Every message, whatever its what or obj, just redraws the error panel. retryLoad is the
        // only sender.
        @Override
        public void handleMessage(Message msg) {
            showError();
        }
    };

    private void initViews(ViewGroup parent) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns the parent, so the lookups below search the
            // whole parent and not only the new layout.
            View loadingView = inflater.inflate(R.layout.loading, parent, true);

            container = loadingView.findViewById(R.id.loading_container);
            // Starts hidden; nothing shows until showLoading or showState.
            container.setVisibility(View.GONE);

            progressBar = loadingView.findViewById(R.id.loading_progressbar);
            loadingText = (TextView) container.findViewById(R.id.txt_loading);
            loadingText.setVisibility(View.GONE);

            noContentView = loadingView.findViewById(R.id.loading_nocontent);
            noContentImage = (ImageView) loadingView.findViewById(R.id.img_nocontent);
            noContentText = (TextView) loadingView.findViewById(R.id.txt_nocontent);

        } catch (Exception ex) {
            // If inflation or a lookup fails, the error is only printed and the remaining view
            // fields stay null. Only showLoading checks for null.
            ex.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    private void retryLoad(int state){

        // States 1 and 4 report through the callback only once the network is back. While offline
        // they wait 500 ms and redraw the panel, which can be tapped again.
        if (state == 1 || state == 4) {// 断网情况做特殊处理
            if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                callback.onFailure();
            } else {
                Message msg = handler.obtainMessage(0, this);
                // The 0 and the attached object are not read by the handler; only the delay
                // matters.
                handler.sendMessageDelayed(msg, 500);
            }
        } else {
            InKeLog.logInfo("LoadingManager", "onrefresh");
            callback.onFailure();
        }
    }

    public void showError() {

        // Picks state 3 with the no-content text when online and state 1 when offline. For
        // example, a tap in state 1 while still offline ends here after 500 ms and shows state 1
        // again.
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            showState(3, StringUtils.getString(R.string.response_no_content));
        } else {
            showState(1, StringUtils.getString(R.string.network_no_avaliable));
        }

    }

    public void setTopMargin(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, topMargin, 0, 0);
        container.setLayoutParams(params);
    }


    /**
     * 控制状态
     */
    public void showState(final int state, String text) {
        // Showing the panel always hides the spinner. Apart from state 1, the switch below only
        // chooses the image.
        container.setVisibility(View.VISIBLE);

        noContentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        switch (state) {
            case 1:
                noContentImage.setImageResource(R.drawable.default_video);
                // State 1 ignores the caller's text and always shows the network-unavailable
                // string.
                text = StringUtils.getString(R.string.network_no_avaliable);
                break;
            case 3:
                noContentImage.setImageResource(R.drawable.default_video);
                break;
            case 4:
                noContentImage.setImageResource(R.drawable.default_video);
                break;
            // Cases 7, 8 and 11 share the no-user image. 3, 4, 15 and unknown states all use the
            // video image.
            case 7:
            case 8:
                noContentImage.setImageResource(R.drawable.default_nouser);
                break;
            case 10:
                noContentImage.setImageResource(R.drawable.default_search);
                break;
            case 11:
                noContentImage.setImageResource(R.drawable.default_nouser);
                break;
            case 12:
                noContentImage.setImageResource(R.drawable.default_search2);
                break;
            case 15:
                noContentImage.setImageResource(R.drawable.default_video);
                break;
            default:
                noContentImage.setImageResource(R.drawable.default_video);
                break;
        }
        noContentText.setText(text);

        // Each call installs a new listener in place of the previous one, so a tap retries with
        // the most recently shown state.
        noContentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                InKeLog.logInfo("LoadingManager", "retry");
                retryLoad(state);

            }
        });

    }

    /**
     * 隐藏
     */
    public void hideState() {
        // Resets all three views, while hideLoading hides only the container and leaves the inner
        // visibility as the last show set it.
        container.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 显示
     */
    public void showLoading() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏
     */
    public void hideLoading() {
        container.setVisibility(View.GONE);
    }


}
