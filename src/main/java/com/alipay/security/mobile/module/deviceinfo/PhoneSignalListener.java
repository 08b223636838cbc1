package com.alipay.security.mobile.module.deviceinfo;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * This is a one-shot listener. It records one signal reading into its owner and then stops
 * listening.
 */
final class PhoneSignalListener extends PhoneStateListener
{
  final DeviceInfoCollector owner;
  final TelephonyManager telephonyManager;

  PhoneSignalListener(DeviceInfoCollector paramDeviceInfoCollector, TelephonyManager paramTelephonyManager)
  {
    this.owner = paramDeviceInfoCollector;
    this.telephonyManager = paramTelephonyManager;
  }

  @Override
  public final void onSignalStrengthsChanged(SignalStrength paramSignalStrength)
  {
    super.onSignalStrengthsChanged(paramSignalStrength);
    if (paramSignalStrength != null)
      this.owner.signalStrength = paramSignalStrength.getGsmSignalStrength();
    // Listening with 0 (LISTEN_NONE) unregisters after the first report.
    this.telephonyManager.listen(this, 0);
  }
}
