// Stand-in for the X5 interface JsPromptResult (not served): only named as a callback argument.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
}
