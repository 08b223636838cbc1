/*
 * Splits a payment result string, resultStatus={..};memo={..};result={..}, into its three values;
 * an empty input or a missing part leaves that value null.
 */
package com.quavatro.ingkee.v1.core.logic.payment;

import android.text.TextUtils;

/**
 * The Alipay SDK result string, {@code resultStatus={..};memo={..};result={..}}, split into its parts.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because it also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // The value lies between the key's "={" and the last "}" of the part: for "memo={ok}" that
        // is substring(6, 8), giving "ok".
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
