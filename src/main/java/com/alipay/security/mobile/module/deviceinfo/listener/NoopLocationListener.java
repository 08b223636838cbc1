/*
 * Implements every LocationListener callback with an empty body, giving a listener that can be
 * registered for location updates while ignoring all of them.
 */
package com.alipay.security.mobile.module.deviceinfo.listener;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class NoopLocationListener
  implements LocationListener
{
  @Override
  public final void onLocationChanged(Location location)
  {
  }

  @Override
  public final void onProviderDisabled(String provider)
  {
  }

  @Override
  public final void onProviderEnabled(String provider)
  {
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras)
  {
  }
}
