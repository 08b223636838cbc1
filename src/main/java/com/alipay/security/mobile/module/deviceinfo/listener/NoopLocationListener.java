package com.alipay.security.mobile.module.deviceinfo.listener;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Every callback ignores its input. The class exists only so location updates can be requested
 * without acting on them.
 */
public final class NoopLocationListener
  implements LocationListener
{
  @Override
  public final void onLocationChanged(Location paramLocation)
  {
  }

  @Override
  public final void onProviderDisabled(String paramString)
  {
  }

  @Override
  public final void onProviderEnabled(String paramString)
  {
  }

  @Override
  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
  {
  }
}
