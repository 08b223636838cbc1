/*
 * Looks up an installed package's signing certificate and returns the encoded public key inside
 * it, or null when the package, signature or certificate cannot be found or parsed.
 * findSignatureBytes supplies the raw certificate bytes, which getSignaturePublicKey parses as
 * X.509.
 */
package com.alipay.security.mobile.module.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;

public final class PackageSignatures
{
  /**
   * Created eagerly and holds no state; getInstance returns this single object.
   */
  private static PackageSignatures INSTANCE = new PackageSignatures();

  private PackageSignatures()
  {
  }

  private static byte[] findSignatureBytes(Context context, String packageName)
  {
    try
    {
      Iterator iterator = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES).iterator();
      while (true)
      {
        if (!iterator.hasNext())
        {
          return null;
        }
        PackageInfo packageInfo = (PackageInfo)iterator.next();
        if (!packageInfo.packageName.equals(packageName))
          continue;
        // Only the first signer's certificate is used. An empty signatures array throws, and the
        // catch returns null.
        Signature signature = packageInfo.signatures[0];
        return signature.toByteArray();
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private static PackageSignatures getInstance()
  {
    return INSTANCE;
  }

  private static byte[] getSignaturePublicKey(Context context, String packageName)
  {
    try
    {
      // A null from findSignatureBytes makes this constructor throw, so the catch returns null.
      ByteArrayInputStream certificateStream = new ByteArrayInputStream(findSignatureBytes(context, packageName));
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      X509Certificate certificate = (X509Certificate)certificateFactory.generateCertificate(certificateStream);
      PublicKey publicKey = certificate.getPublicKey();
      return publicKey.getEncoded();
    }
    catch (Exception e)
    {
    }
    return null;
  }
}
