package com.quavatro.ingkee.seven;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * What the app asks its signing library at start: the hash of the app's signing certificate,
 * and the id and key of the HTTP-DNS account that library carries. The library is not part of
 * this tree, so there is no DNS account here: the id is 0 and the key is empty, and HTTP-DNS
 * stays with the local resolver (the loopback setup turns HTTPDNS_SWITCH off anyway).
 */
public class Secret {

    /**
     * hashCode of the first signing certificate, or 0 when the package has none.
     */
    @SuppressWarnings("deprecation")
    public int getSignHashCodeFormJNI(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? 0 : signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public int getDNSIdFormJNI() {
        return 0;
    }

    public String getDNSKeyFormJNI() {
        return "";
    }
}
