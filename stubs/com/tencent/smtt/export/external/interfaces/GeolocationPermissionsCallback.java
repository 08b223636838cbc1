// Stand-in for the X5 interface GeolocationPermissionsCallback (not served): only named as a callback argument.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
}
