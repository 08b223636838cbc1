// Stand-in for the GrowingIO element picker (not served): only named as the owner of ViewOrderComparator.
package com.growingio.android.sdk.circle;

class ElementPicker {
}
