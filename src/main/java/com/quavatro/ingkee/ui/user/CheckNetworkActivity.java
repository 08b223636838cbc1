/*
 * Runs a network diagnosis against each host from AppUtils.getHostList, one host at a time, and
 * shows the output. onCreate loads the list and starts the first host. Each startNextTraceRoute
 * call uses up one host, and every a callback calls it again, so hosts run in list order until
 * none remain. The b callback appends to a running log shown scrolled to the bottom. After the
 * last host, the shown text may be copied, and finish and onDestroy release the current service
 * object.
 */
package com.quavatro.ingkee.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DeviceInfo;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import java.util.ArrayList;

public class CheckNetworkActivity extends IngKeeBaseActivity implements OnClickListener,
        com.netease.LDNetDiagnoService.a {

    private ImageButton backButton;

    private TextView titleView;

    private ScrollView resultScroll;

    private TextView resultView;

    private Button copyButton;

    /**
     * Accumulates every string passed to b across all hosts and is never cleared, so the log
     * covers every host run so far.
     */
    private String resultText = "";

    private com.netease.LDNetDiagnoService.b diagnoService;

    private ArrayList<String> hostList = new ArrayList<>();
    /**
     * Index of the next host to run, advanced before its service starts; equal to hostList.size
     * once none remain.
     */
    private int hostIndex = 0;

    /**
     * Set only after every host has run; until then the copy button does nothing.
     */
    private boolean diagnosisFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_checknetwork);

        hostList = AppUtils.getHostList();

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.usersetting_check_network));

        resultScroll = (ScrollView) findViewById(R.id.check_network_scroll);

        resultView = (TextView) findViewById(R.id.check_result);

        startNextTraceRoute();

        copyButton = (Button) findViewById(R.id.copy_checkinfo);
        copyButton.setOnClickListener(this);

        DeviceInfo.initPhoneSettings();
    }

    public void startNextTraceRoute() {

        // With two hosts, the first call runs host 0 and sets hostIndex to 1, the next runs host 1
        // and sets it to 2, and the third finds 2 not below 2 and takes the finished branch.
        if (hostIndex < hostList.size()) {
            String host = hostList.get(hostIndex);
            ++hostIndex;
            diagnoService = new com.netease.LDNetDiagnoService.b(InKeApplication.getInstance(), AppUtils.getVersionCode(this) + "", getResources().getString(R.string.app_name), AppUtils.getVersionName((Context) this), UserManager.getInstance().getUid() + "", AppConfig2.deviceId,
                    host, AppConfig2.carrier, AppConfig2.isoCountryCode, AppConfig2.mobileCountryCode, AppConfig2.mobileNetCode, this);

            diagnoService.c(true);
            diagnoService.b(false);
            diagnoService.c(new String[] {});

            // Placeholder until the next b call, which replaces it with the whole accumulated log.
            resultView.setText("Traceroute with max 30 hops...");

        } else {
            ToastHelper.show("诊断完成");
            diagnosisFinished = true;
            copyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.copy_btn_choice));
        }
    }

    @Override
    public void a(String log) {
        // If another host remains, startNextTraceRoute immediately overwrites this text with its
        // placeholder.
        resultView.setText(log);
        startNextTraceRoute();
    }

    @Override
    public void b(String log) {
        resultText += log;
        resultView.setText(resultText);
        resultScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    protected void onDestroy() {
        // finish nulls the field first, so when onDestroy follows finish it skips the release, and
        // each service is released at most once.
        if (null != diagnoService) {
            // 结束本次网络诊断
            diagnoService.a(true);
            diagnoService.g();
            diagnoService = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {

        super.finish();

        if (null != diagnoService) {
            // 结束本次网络诊断
            diagnoService.a(true);
            diagnoService.g();
            diagnoService = null;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.back:
                this.finish();
                break;

            case R.id.copy_checkinfo:
                if (diagnosisFinished) {
                    ToastHelper.show("已将诊断信息拷贝到粘贴板");
                    AppUtils.copyText(this, resultView.getText().toString());
                }
                break;

            default:
                break;
        }
    }
}
