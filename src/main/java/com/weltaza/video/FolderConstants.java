/*
 * Holds the shared folder path and folder name used for generated frame files.
 */
package com.weltaza.video;

public class FolderConstants {

  public static String folderPath = "/QyzxcTmp";
  public static String folderName = "QyzxcTmp";

}
