// Stand-in for the Tencent QQ SDK: why a QQ call failed.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
