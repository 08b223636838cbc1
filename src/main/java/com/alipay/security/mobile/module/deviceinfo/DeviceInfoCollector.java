/*
 * Builds a one-time snapshot of the device's surroundings: cell tower identifiers, an approximate
 * location, Wi-Fi state and a GSM signal reading, each kept in its own field. The static collect
 * method creates the instance, keeps the context, and fills the fields in four separate try
 * blocks, so a failure in one leaves only that block's fields unset while the rest still get
 * values. The signal strength does not arrive during collect; a PhoneSignalListener callback
 * writes it later. The Wi-Fi scan and security checks query the system services again on each
 * call, using the stored context.
 */
package com.alipay.security.mobile.module.deviceinfo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import com.alipay.security.mobile.module.commonutils.StringUtils;
import com.alipay.security.mobile.module.deviceinfo.listener.NoopLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeviceInfoCollector
{
  private Context context = null;
  private String latitude;
  private String longitude;
  /**
   * Written by the listener callback after collect has returned; volatile makes that write visible
   * to readers on other threads. Stays 0 until a reading arrives.
   */
  volatile int signalStrength = 0;
  private String cellId;
  private String lac;
  private String mcc;
  private String mnc;

  private String ssid;
  private String bssid;
  private String rssi;
  private String connected;

  private DeviceInfoCollector()
  {
  }

  private void setSignalStrength(int value)
  {
    this.signalStrength = value;
  }

  private void setLongitude(String value)
  {
    this.longitude = value;
  }

  /**
   * Treats 0 as no reading yet, because 0 is the field's initial value; a real reading of 0
   * therefore also reports false.
   */
  private boolean hasSignalStrength()
  {
    if (this.signalStrength != 0)
      return true;
    return false;
  }

  /**
   * Returns the int reading widened to double, so 14 becomes 14.0.
   */
  private double getSignalStrength()
  {
    return this.signalStrength;
  }

  private void setLatitude(String value)
  {
    this.latitude = value;
  }

  /**
   * Returns one map per scan result with the keys wifiMac, ssid and rssi. A missing context,
   * manager or result list yields an empty list rather than null.
   */
  private List<Map<String, String>> getWifiScanList()
  {
    ArrayList wifiList = new ArrayList();
    if (this.context == null)
      return wifiList;
    WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
    if (wifiManager == null)
      return wifiList;
    List scanResults = wifiManager.getScanResults();
    if (scanResults == null)
      return wifiList;
    Iterator iterator = scanResults.iterator();
    while (iterator.hasNext())
    {
      ScanResult scanResult = (ScanResult)iterator.next();
      HashMap entry = new HashMap();
      String str;
      // A null BSSID is stored as an empty string so every map has a non-null wifiMac; the SSID is
      // stored as given.
      if (scanResult.BSSID == null)
        str = "";
      else
        str = scanResult.BSSID;
      entry.put("wifiMac", str);
      entry.put("ssid", scanResult.SSID);
      // The scan level is stored as a decimal string, so -67 becomes "-67".
      entry.put("rssi", new StringBuilder().append(scanResult.level).toString());
      wifiList.add(entry);
    }
    return wifiList;
  }

  private void setBssid(String value)
  {
    this.bssid = value;
  }

  private void setSsid(String value)
  {
    this.ssid = value;
  }

  /**
   * Reports false when there is no context or location service, and otherwise whether the GPS
   * provider is switched on.
   */
  private boolean isGpsEnabled()
  {
    if (this.context == null)
      return false;
    LocationManager locationManager = (LocationManager)this.context.getSystemService("location");
    if (locationManager == null)
      return false;
    return locationManager.isProviderEnabled("gps");
  }

  private void setConnected(String value)
  {
    this.connected = value;
  }

  /**
   * Takes the first saved network whose SSID string equals the current connection's SSID, and
   * reports false when there is no match.
   */
  private boolean isWifiSecured()
  {
    if (this.context == null)
      return false;
    WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
    if (wifiManager == null)
      return false;
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiInfo == null)
      return false;
    String str = wifiInfo.getSSID();
    Context ctx = this.context;
    WifiConfiguration matchedConfiguration = null;
    if ((ctx != null) && (str != null))
    {
      WifiManager configManager = (WifiManager)ctx.getSystemService("wifi");
      if (configManager != null)
      {
        List configuredNetworks = configManager.getConfiguredNetworks();
        if (configuredNetworks != null)
        {
          Iterator iterator = configuredNetworks.iterator();
          while (iterator.hasNext())
          {
            WifiConfiguration configuration = (WifiConfiguration)iterator.next();
            if (configuration.SSID.equals(str))
            {
              matchedConfiguration = configuration;
              break;
            }
          }
        }
      }
    }
    if (matchedConfiguration == null)
      return false;
    // 1 = WPA_PSK, 2 = WPA_EAP, 3 = IEEE8021X; otherwise WEP if a key is set
    int i = 1;
    // Worked cases: a network allowing WPA_PSK sets i to 2 and returns true; one allowing WPA_EAP
    // sets i to 3 and returns true; one with none of these bits and no first WEP key sets i to 0
    // and returns false.
    if (matchedConfiguration.allowedKeyManagement.get(i))
      i = 2;
    else if ((matchedConfiguration.allowedKeyManagement.get(2)) || (matchedConfiguration.allowedKeyManagement.get(3)))
      i = 3;
    else if (matchedConfiguration.wepKeys[0] == null)
      i = 0;
    if (i != 0)
      return true;
    return false;
  }

  private String getLongitude()
  {
    return this.longitude;
  }

  private void setRssi(String value)
  {
    this.rssi = value;
  }

  private String getLatitude()
  {
    return this.latitude;
  }

  private void setMcc(String value)
  {
    this.mcc = value;
  }

  private String getBssid()
  {
    return this.bssid;
  }

  private void setMnc(String value)
  {
    this.mnc = value;
  }

  private String getSsid()
  {
    return this.ssid;
  }

  private void setCellId(String value)
  {
    this.cellId = value;
  }

  private String getConnected()
  {
    return this.connected;
  }

  private void setLac(String value)
  {
    this.lac = value;
  }

  private String getRssi()
  {
    return this.rssi;
  }

  private String getMcc()
  {
    return this.mcc;
  }

  private String getMnc()
  {
    return this.mnc;
  }

  private String getCellId()
  {
    return this.cellId;
  }

  private String getLac()
  {
    return this.lac;
  }

  /**
   * Each block below catches its own failure. Order matters only where a later block reads fields
   * set earlier, as the CDMA location fallback reads latitude and longitude.
   */
  private static DeviceInfoCollector collect(Context ctx)
  {
    DeviceInfoCollector collector = new DeviceInfoCollector();
    collector.context = ctx;
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService("phone");
      int i;
      // Phone type 2 is TelephonyManager.PHONE_TYPE_CDMA. Every other type takes the GSM branch,
      // and if the cell location is not a GsmCellLocation, the cast throws and the inner catch
      // leaves the values empty.
      if (telephonyManager.getPhoneType() != 2)
        i = 1;
      else
        i = 2;
      // The locals start empty and are copied to the fields only at the end. A failure inside a
      // branch therefore stores empty strings, while a failure before this point, such as a null
      // telephony service, leaves the fields null.
      String localMcc = "";
      String localMnc = "";
      String localCellId = "";
      String localLac = "";
      if (i == 2)
      {
        // CDMA: network id, system id and base station id
        try
        {
          CdmaCellLocation cellLocation = (CdmaCellLocation)telephonyManager.getCellLocation();
          if (cellLocation != null)
          {
            localLac = String.valueOf(cellLocation.getNetworkId());
            String networkOperator = telephonyManager.getNetworkOperator();
            if ((networkOperator != null) && (!networkOperator.equals("")))
              localMcc = networkOperator.substring(0, 3);
            // In this branch the CDMA system id is stored as mnc and the network id as lac; only
            // mcc comes from the operator string.
            localMnc = String.valueOf(cellLocation.getSystemId());
            localCellId = String.valueOf(cellLocation.getBaseStationId());
          }
        }
        catch (Exception e)
        {
          e.fillInStackTrace();
        }
      }
      else
      {
        try
        {
          GsmCellLocation cellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
          if (cellLocation != null)
          {
            String networkOperator = telephonyManager.getNetworkOperator();
            if ((networkOperator != null) && (!networkOperator.equals("")))
            {
              // The operator string is the MCC followed by the MNC. For example "12345" gives mcc
              // "123" and mnc "45", and "123456" also gives "45".
              localMcc = telephonyManager.getNetworkOperator().substring(0, 3);
              localMnc = telephonyManager.getNetworkOperator().substring(3, 5);
            }
            localCellId = String.valueOf(cellLocation.getCid());
            localLac = String.valueOf(cellLocation.getLac());
          }
        }
        catch (Exception e)
        {
          e.fillInStackTrace();
        }
      }
      collector.mcc = localMcc;
      collector.mnc = localMnc;
      collector.cellId = localCellId;
      collector.lac = localLac;
    }
    catch (Throwable t)
    {
    }
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService("phone");
      // Registers a one-shot listener that later writes the GSM signal strength into this
      // collector and then unregisters itself.
      if (telephonyManager != null)
        telephonyManager.listen(new PhoneSignalListener(collector, telephonyManager), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
    catch (Throwable t)
    {
    }
    try
    {
      LocationManager locationManager = (LocationManager)ctx.getSystemService("location");
      // j records whether a network fix was found, and it gates the CDMA base-station fallback
      // below.
      int j;
      if (locationManager.isProviderEnabled("network"))
      {
        NoopLocationListener listener = new NoopLocationListener();
        // Registers with a 300000 ms (five-minute) minimum interval and removes the no-op listener
        // right away; the coordinates come only from the last known network fix read next.
        locationManager.requestLocationUpdates("network", 300000L, 0.0F, listener, Looper.getMainLooper());
        locationManager.removeUpdates(listener);
        Location location = locationManager.getLastKnownLocation("network");
        if (location != null)
        {
          collector.latitude = new StringBuilder().append(location.getLatitude()).toString();
          collector.longitude = new StringBuilder().append(location.getLongitude()).toString();
          j = 1;
        }
        else
        {
          j = 0;
        }
      }
      else
      {
        j = 0;
      }
      TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService("phone");
      // The fallback runs only on CDMA phones with no network fix, and only while both coordinates
      // are still blank.
      if ((j == 0) && (telephonyManager.getPhoneType() == 2))
      {
        CdmaCellLocation cellLocation = (CdmaCellLocation)telephonyManager.getCellLocation();
        if ((cellLocation != null) && (StringUtils.isBlank(collector.latitude))
            && (StringUtils.isBlank(collector.longitude)))
        {
          // base station coordinates are in units of 0.25 seconds
          collector.latitude = new StringBuilder().append(cellLocation.getBaseStationLatitude() / 14400.0D).toString();
          // For example, a raw value of 1728000 divided by 14400 units per degree gives 120.0
          // degrees.
          collector.longitude = new StringBuilder().append(cellLocation.getBaseStationLongitude() / 14400.0D).toString();
        }
      }
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
    try
    {
      NetworkInfo networkInfo = ((ConnectivityManager)ctx.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      // Stored as "true" or "false". A null NetworkInfo throws here, and the catch then leaves
      // connected and the Wi-Fi fields unset.
      collector.connected = new StringBuilder().append(networkInfo.isConnected()).toString();
      WifiManager wifiManager = (WifiManager)ctx.getSystemService("wifi");
      // BSSID, SSID and RSSI are read only while Wi-Fi is enabled; otherwise they stay null.
      if (wifiManager.isWifiEnabled())
      {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The BSSID is kept raw, while the SSID below is stored as Base64 of its bytes in the
        // platform default charset, so readers must decode it.
        collector.bssid = wifiInfo.getBSSID();
        // 8 = Base64.URL_SAFE
        collector.ssid = Base64.encodeToString(wifiInfo.getSSID().getBytes(), 8);
        collector.rssi = new StringBuilder().append(wifiInfo.getRssi()).toString();
      }
      // Both return paths give back the same collector; an exception only means the fields after
      // the failing call stay unset.
      return collector;
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
    return collector;
  }
}
