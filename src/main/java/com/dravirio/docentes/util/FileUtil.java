/*
 * Finds the ClassroomApp/IMG folder on external storage and creates it, with a .nomedia marker,
 * when it is missing. It also turns image URLs into the file names used in that folder. getDirImg
 * and getFileImage return null when storage isn't mounted or a folder can't be made.
 */
package com.dravirio.docentes.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {

  private static final String DIRECTORY_APP_NAME = "ClassroomApp";
  private static final String DIRECTORY_IMAGE = "IMG";

  public static File getDirImg() {
    boolean mExternalStorageAvailable;
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      mExternalStorageAvailable = true;
    } else {
      // Cant do anything, storage is not mounted.
      mExternalStorageAvailable = false;
    }

    if (!mExternalStorageAvailable) return null;

    String applicationPath = DIRECTORY_APP_NAME;
    File baseDir = new File(Environment.getExternalStorageDirectory(), applicationPath);
    if (!baseDir.exists()) {
      if (!baseDir.mkdir()) {
        return null;
      }
    }
    baseDir = new File(baseDir, DIRECTORY_IMAGE);
    if (!baseDir.exists()) {
      if (!baseDir.mkdir()) {
        return null;
      } else {
        File noMedia = new File(baseDir, ".nomedia");
        if (!noMedia.exists()) {
          try {
            noMedia.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return baseDir;
  }

  public static String getFileName(String urlImg) {
    return urlImg.substring(urlImg.lastIndexOf('/') + 1, urlImg.length()).trim();
  }

  public static File getFileImage(String fileName) {
    File baseDir = getDirImg();
    if (baseDir != null) return new File(baseDir, fileName);
    return null;
  }
}
