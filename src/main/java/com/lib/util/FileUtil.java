/*
 * Empty public class with no fields or methods, so nothing here runs.
 */
package com.lib.util;

public class FileUtil {
}
