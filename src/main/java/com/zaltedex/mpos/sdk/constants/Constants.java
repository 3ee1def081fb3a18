/*
 * Holds two public static, non-final strings, a file prefix and a storage name.
 */
package com.zaltedex.mpos.sdk.constants;

public final class Constants {
  public static String filePrefix = "file_";

  public static String storageName = "dadi";
}
