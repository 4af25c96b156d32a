// Stand-in for the Tencent QQ Connect (tauth) SDK (not served by any registry): error passed to
// IUiListener.onError. The project only logs it, and the stand-in never reports one.
package com.tencent.tauth;

public class UiError {
}
