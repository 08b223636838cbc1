// Stand-in for the X5 interface JsResult (not served): only named as a callback argument.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
}
