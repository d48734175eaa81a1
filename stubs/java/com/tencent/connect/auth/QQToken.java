/*
 * Stand-in for QQ's open SDK (not served): the token type this app hands on; it holds nothing.
 */
package com.tencent.connect.auth;

public class QQToken {
}
