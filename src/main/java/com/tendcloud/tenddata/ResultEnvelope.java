/*
 * Mutable holder pairing a result object and code with a Bundle of extras.
 */
package com.tendcloud.tenddata;

import android.os.Bundle;

final class ResultEnvelope {
    Bundle extras = new Bundle();
    Object result = null;
    int resultCode = 0;
}
