package com.alipay.security.mobile.module.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;

public final class PackageSignatures
{
  private static PackageSignatures INSTANCE = new PackageSignatures();

  private PackageSignatures()
  {
  }

  /**
   * Returns the raw bytes of the first signing certificate of the installed package with this
   * exact name. Returns null when no package matches or when any call throws.
   */
  private static byte[] findSignatureBytes(Context paramContext, String paramString)
  {
    try
    {
      // 64 = PackageManager.GET_SIGNATURES
      Iterator localIterator = paramContext.getPackageManager().getInstalledPackages(64).iterator();
      while (true)
      {
        if (!localIterator.hasNext())
        {
          byte[] arrayOfByte = null;
          return arrayOfByte;
        }
        PackageInfo localPackageInfo = (PackageInfo)localIterator.next();
        if (!localPackageInfo.packageName.equals(paramString))
          continue;
        // Only the first signer is used. Any further signatures on the package are ignored.
        Signature localSignature = localPackageInfo.signatures[0];
        return localSignature.toByteArray();
      }
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  private static PackageSignatures getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the encoded public key from that certificate, or null. A missing package makes the
   * stream constructor throw, and the catch turns that into null.
   */
  private static byte[] getSignaturePublicKey(Context paramContext, String paramString)
  {
    try
    {
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(findSignatureBytes(paramContext, paramString));
      CertificateFactory localCertificateFactory = CertificateFactory.getInstance("X.509");
      X509Certificate localX509Certificate = (X509Certificate)localCertificateFactory.generateCertificate(localByteArrayInputStream);
      PublicKey localPublicKey = localX509Certificate.getPublicKey();
      byte[] arrayOfByte = localPublicKey.getEncoded();
      return arrayOfByte;
    }
    catch (Exception localException)
    {
    }
    return null;
  }
}
