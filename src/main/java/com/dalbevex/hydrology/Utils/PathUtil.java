/*
 * Folders the app writes files into: downloaded documents and APKs, inspection photos and their
 * thumbnails. All live under the app's external files folder (its internal files folder when no
 * external storage is mounted). Each getter creates its folder when missing and returns the path
 * ending in "/", so callers append a file name directly.
 */
package com.dalbevex.hydrology.Utils;

import android.content.Context;

import com.dalbevex.hydrology.HydrologyApplication;

import java.io.File;

public class PathUtil {

    /** 应用文件目录：文档、PDF与安装包 */
    public static String getFolderPathOfAPP() {
        return folder("");
    }

    /** 巡查照片 */
    public static String getFolderPathOfImage() {
        return folder("image");
    }

    /** 巡查照片缩略图 */
    public static String getFolderPathOfThumb() {
        return folder("thumb");
    }

    private static String folder(String name) {
        Context context = HydrologyApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = name.length() == 0 ? root : new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
