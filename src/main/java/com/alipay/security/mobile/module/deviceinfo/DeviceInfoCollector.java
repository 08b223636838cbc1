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
   * This field is volatile because PhoneSignalListener writes it from the callback thread while
   * other code reads it.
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

  private void setSignalStrength(int paramInt)
  {
    this.signalStrength = paramInt;
  }

  private void setLongitude(String paramString)
  {
    this.longitude = paramString;
  }

  private boolean hasSignalStrength()
  {
    // 0 doubles as "not yet received". A genuine reading of 0 is indistinguishable from no
    // reading.
    if (this.signalStrength != 0)
      return true;
    return false;
  }

  private double getSignalStrength()
  {
    return this.signalStrength;
  }

  private void setLatitude(String paramString)
  {
    this.latitude = paramString;
  }

  private List<Map<String, String>> getWifiScanList()
  {
    ArrayList localArrayList = new ArrayList();
    // Every early exit returns an empty list, never null.
    if (this.context == null)
      return localArrayList;
    WifiManager localWifiManager = (WifiManager)this.context.getSystemService("wifi");
    if (localWifiManager == null)
      return localArrayList;
    List localList = localWifiManager.getScanResults();
    if (localList == null)
      return localArrayList;
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      ScanResult localScanResult = (ScanResult)localIterator.next();
      HashMap localHashMap = new HashMap();
      String str;
      // A null BSSID is stored as "". A null SSID is stored as null.
      if (localScanResult.BSSID == null)
        str = "";
      else
        str = localScanResult.BSSID;
      localHashMap.put("wifiMac", str);
      localHashMap.put("ssid", localScanResult.SSID);
      // The scan level is kept as a decimal string, as reported by the platform.
      localHashMap.put("rssi", new StringBuilder().append(localScanResult.level).toString());
      localArrayList.add(localHashMap);
    }
    return localArrayList;
  }

  private void setBssid(String paramString)
  {
    this.bssid = paramString;
  }

  private void setSsid(String paramString)
  {
    this.ssid = paramString;
  }

  private boolean isGpsEnabled()
  {
    if (this.context == null)
      return false;
    LocationManager localLocationManager = (LocationManager)this.context.getSystemService("location");
    if (localLocationManager == null)
      return false;
    return localLocationManager.isProviderEnabled("gps");
  }

  private void setConnected(String paramString)
  {
    this.connected = paramString;
  }

  private boolean isWifiSecured()
  {
    if (this.context == null)
      return false;
    WifiManager localWifiManager = (WifiManager)this.context.getSystemService("wifi");
    if (localWifiManager == null)
      return false;
    WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
    if (localWifiInfo == null)
      return false;
    String str = localWifiInfo.getSSID();
    Context localContext = this.context;
    WifiConfiguration localWifiConfiguration = null;
    if ((localContext != null) && (str != null))
    {
      WifiManager localWifiManager2 = (WifiManager)localContext.getSystemService("wifi");
      if (localWifiManager2 != null)
      {
        List localList = localWifiManager2.getConfiguredNetworks();
        if (localList != null)
        {
          Iterator localIterator = localList.iterator();
          while (localIterator.hasNext())
          {
            WifiConfiguration localConfiguration = (WifiConfiguration)localIterator.next();
            // The match is an exact string comparison against the SSID of the current connection.
            if (localConfiguration.SSID.equals(str))
            {
              localWifiConfiguration = localConfiguration;
              break;
            }
          }
        }
      }
    }
    if (localWifiConfiguration == null)
      return false;
    // 1 = WPA_PSK, 2 = WPA_EAP, 3 = IEEE8021X; otherwise WEP if a key is set
    int i = 1;
    // For example, bit 1 set gives 2, and bits 2 or 3 give 3. No key management bits and no WEP
    // key 0 give 0.
    if (localWifiConfiguration.allowedKeyManagement.get(i))
      i = 2;
    else if ((localWifiConfiguration.allowedKeyManagement.get(2)) || (localWifiConfiguration.allowedKeyManagement.get(3)))
      i = 3;
    else if (localWifiConfiguration.wepKeys[0] == null)
      i = 0;
    // Only the 0 case, an open network, reports false. Values 1 to 3 are not told apart.
    if (i != 0)
      return true;
    return false;
  }

  private String getLongitude()
  {
    return this.longitude;
  }

  private void setRssi(String paramString)
  {
    this.rssi = paramString;
  }

  private String getLatitude()
  {
    return this.latitude;
  }

  private void setMcc(String paramString)
  {
    this.mcc = paramString;
  }

  private String getBssid()
  {
    return this.bssid;
  }

  private void setMnc(String paramString)
  {
    this.mnc = paramString;
  }

  private String getSsid()
  {
    return this.ssid;
  }

  private void setCellId(String paramString)
  {
    this.cellId = paramString;
  }

  private String getConnected()
  {
    return this.connected;
  }

  private void setLac(String paramString)
  {
    this.lac = paramString;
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

  private static DeviceInfoCollector collect(Context paramContext)
  {
    DeviceInfoCollector localDeviceInfoCollector = new DeviceInfoCollector();
    localDeviceInfoCollector.context = paramContext;
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      int i;
      // Any phone type other than 2 (CDMA) takes the GSM branch, including devices without a
      // radio.
      if (localTelephonyManager.getPhoneType() != 2)
        i = 1;
      else
        i = 2;
      // These start as empty strings. If a lookup below fails, the fields therefore end up ""
      // rather than null.
      String localMcc = "";
      String localMnc = "";
      String localCellId = "";
      String localLac = "";
      if (i == 2)
      {
        // CDMA: network id, system id and base station id
        try
        {
          CdmaCellLocation localCdmaCellLocation = (CdmaCellLocation)localTelephonyManager.getCellLocation();
          if (localCdmaCellLocation != null)
          {
            localLac = String.valueOf(localCdmaCellLocation.getNetworkId());
            String localOperator = localTelephonyManager.getNetworkOperator();
            if ((localOperator != null) && (!localOperator.equals("")))
              localMcc = localOperator.substring(0, 3);
            localMnc = String.valueOf(localCdmaCellLocation.getSystemId());
            localCellId = String.valueOf(localCdmaCellLocation.getBaseStationId());
          }
        }
        catch (Exception localException)
        {
          localException.fillInStackTrace();
        }
      }
      else
      {
        try
        {
          // If the cell location is of a different class, this cast throws. The catch then leaves
          // all four values empty.
          GsmCellLocation localGsmCellLocation = (GsmCellLocation)localTelephonyManager.getCellLocation();
          if (localGsmCellLocation != null)
          {
            String localOperator = localTelephonyManager.getNetworkOperator();
            if ((localOperator != null) && (!localOperator.equals("")))
            {
              localMcc = localTelephonyManager.getNetworkOperator().substring(0, 3);
              localMnc = localTelephonyManager.getNetworkOperator().substring(3, 5);
            }
            localCellId = String.valueOf(localGsmCellLocation.getCid());
            localLac = String.valueOf(localGsmCellLocation.getLac());
          }
        }
        catch (Exception localException)
        {
          localException.fillInStackTrace();
        }
      }
      // This is reached only if the telephony manager existed. If the outer try throws, these
      // fields stay null.
      localDeviceInfoCollector.mcc = localMcc;
      localDeviceInfoCollector.mnc = localMnc;
      localDeviceInfoCollector.cellId = localCellId;
      localDeviceInfoCollector.lac = localLac;
    }
    catch (Throwable localThrowable)
    {
    }
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      // 256 = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
      if (localTelephonyManager != null)
        localTelephonyManager.listen(new PhoneSignalListener(localDeviceInfoCollector, localTelephonyManager), 256);
    }
    catch (Throwable localThrowable)
    {
    }
    try
    {
      LocationManager localLocationManager = (LocationManager)paramContext.getSystemService("location");
      int j;
      if (localLocationManager.isProviderEnabled("network"))
      {
        NoopLocationListener localNoopLocationListener = new NoopLocationListener();
        // Updates are requested and then removed at once, so the listener never receives anything.
        // Only the last known fix read below is used.
        localLocationManager.requestLocationUpdates("network", 300000L, 0.0F, localNoopLocationListener, Looper.getMainLooper());
        localLocationManager.removeUpdates(localNoopLocationListener);
        Location localLocation = localLocationManager.getLastKnownLocation("network");
        if (localLocation != null)
        {
          localDeviceInfoCollector.latitude = new StringBuilder().append(localLocation.getLatitude()).toString();
          localDeviceInfoCollector.longitude = new StringBuilder().append(localLocation.getLongitude()).toString();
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
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      // The CDMA base-station position is a fallback. It is used only when no network fix was
      // found and both coordinates are still empty.
      if ((j == 0) && (localTelephonyManager.getPhoneType() == 2))
      {
        CdmaCellLocation localCdmaCellLocation = (CdmaCellLocation)localTelephonyManager.getCellLocation();
        if ((localCdmaCellLocation != null) && (StringUtils.isBlank(localDeviceInfoCollector.latitude))
            && (StringUtils.isBlank(localDeviceInfoCollector.longitude)))
        {
          // base station coordinates are in units of 0.25 seconds
          localDeviceInfoCollector.latitude = new StringBuilder().append(localCdmaCellLocation.getBaseStationLatitude() / 14400.0D).toString();
          // The same scale as latitude applies, 14400 units per degree. For example, 1728000 /
          // 14400 = 120.0.
          localDeviceInfoCollector.longitude = new StringBuilder().append(localCdmaCellLocation.getBaseStationLongitude() / 14400.0D).toString();
        }
      }
    }
    catch (Exception localException)
    {
      localException.fillInStackTrace();
    }
    try
    {
      // 1 = ConnectivityManager.TYPE_WIFI
      NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      // A null NetworkInfo or any other exception here ends the Wi-Fi block. Connected, bssid,
      // ssid and rssi then stay null, and the collector is still returned.
      localDeviceInfoCollector.connected = new StringBuilder().append(localNetworkInfo.isConnected()).toString();
      WifiManager localWifiManager = (WifiManager)paramContext.getSystemService("wifi");
      if (localWifiManager.isWifiEnabled())
      {
        WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
        localDeviceInfoCollector.bssid = localWifiInfo.getBSSID();
        // 8 = Base64.URL_SAFE
        localDeviceInfoCollector.ssid = Base64.encodeToString(localWifiInfo.getSSID().getBytes(), 8);
        localDeviceInfoCollector.rssi = new StringBuilder().append(localWifiInfo.getRssi()).toString();
      }
      return localDeviceInfoCollector;
    }
    catch (Exception localException)
    {
      localException.fillInStackTrace();
    }
    return localDeviceInfoCollector;
  }
}
