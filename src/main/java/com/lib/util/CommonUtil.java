/*
 * An empty base class that Utils.Common extends, adding no members.
 */
package com.lib.util;

public class CommonUtil {
}
