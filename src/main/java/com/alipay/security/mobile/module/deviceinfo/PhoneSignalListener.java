/*
 * Receives one signal-strength update for a DeviceInfoCollector, stores the GSM reading in its
 * volatile field, and then stops listening.
 */
package com.alipay.security.mobile.module.deviceinfo;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class PhoneSignalListener extends PhoneStateListener
{
  final DeviceInfoCollector owner;
  final TelephonyManager telephonyManager;

  PhoneSignalListener(DeviceInfoCollector collector, TelephonyManager manager)
  {
    this.owner = collector;
    this.telephonyManager = manager;
  }

  @Override
  public final void onSignalStrengthsChanged(SignalStrength signalStrength)
  {
    super.onSignalStrengthsChanged(signalStrength);
    if (signalStrength != null)
      this.owner.signalStrength = signalStrength.getGsmSignalStrength();
    // This runs even when the update was null, so each listener handles at most one callback.
    this.telephonyManager.listen(this, 0);
  }
}
