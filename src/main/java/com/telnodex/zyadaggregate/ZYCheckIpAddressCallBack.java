/*
 * Single-method callback that hands back one boolean result.
 */
package com.telnodex.zyadaggregate;

public interface ZYCheckIpAddressCallBack {
    void checkIpAddressCallBack(boolean istrue);
}
