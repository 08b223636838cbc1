package com.alipay.sdk.app;

import android.app.Activity;

// Stand-in for the Alipay payment SDK (not served). Neither the Alipay client nor its payment service is
// reachable here, so every payment ends unpaid: pay answers with the SDK's "user cancelled" status 6001,
// in the result format the SDK uses (resultStatus={..};memo={..};result={..}).
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={payment cancelled};result={}";
    }
}
