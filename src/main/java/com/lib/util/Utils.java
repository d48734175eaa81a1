/*
 * Exposes CommonUtil and FileUtil under the nested names Utils.Common and Utils.File.
 */
package com.lib.util;

public abstract class Utils {

  /**
   * 通用util类
   * **/
  public final static class Common extends CommonUtil{

  }
  /**
   * 文件util类
   * */
  public final static class File extends FileUtil{

  }


}
