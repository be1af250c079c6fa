// Stand-in for the QQ SDK (com.tencent.tauth) UiError: not served; this is a stand-in.
package com.tencent.tauth;

public class UiError {
}
