/*
 * Only QQ and WX exist here.
 */
package com.tencent.ysdk.framework.common;

/**
 * Stand-in for the login SDK's platforms.
 */
public enum ePlatform {
    QQ, WX
}
