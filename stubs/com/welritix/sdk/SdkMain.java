// Stand-in for part of the WelriTix SDK (not served): the application context the SDK was started with.
package com.welritix.sdk;

import android.content.Context;

class SdkMain {
    static Context context;
}
