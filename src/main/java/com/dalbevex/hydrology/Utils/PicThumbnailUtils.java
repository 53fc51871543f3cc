/*
 * Turns a picture file or a video into smaller JPEG copies on disk. getPicThumnail decodes the
 * source once, with a sample size that brings its longer side near 1280 pixels. It writes that
 * bitmap to the image folder, then scales the same in-memory bitmap so its shorter side is 150 and
 * writes it under the same name to the thumb folder. getPathFromVideo reaches
 * MediaMetadataRetriever by reflection to get an embedded picture or a frame, then saves it as a
 * quality-50 JPEG in a JCamera folder on external storage. The methods share no state.
 */
package com.dalbevex.hydrology.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class PicThumbnailUtils {
    public static String getPicThumnail(String srcPath){
        //按图片原始尺寸进行尺寸压缩
        int maxSize = 1280;
        // The millisecond timestamp makes the name differ between calls; the scaled copy and the
        // thumbnail both reuse it, so the two files can be paired by name.
        String name = System.currentTimeMillis() + "thumnail"  +".jpg";

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the size
        // is known without allocating any pixels.
        BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int be = 1;
        // The ratio is truncated: a 4000x3000 photo gives 4000/1280 = 3.125, so be = 3 and the
        // result is about 1333x1000, not exactly maxSize; a 2000x1500 picture gives be = 1, which
        // means no downscaling.
        if (w >= h && w > maxSize) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / (float) maxSize);
        } else if (w <= h && h > maxSize) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / (float) maxSize);
        }
        // Keeps the sample size at least 1, the value that means full size.
        if (be <= 0) {
            be = 1;
        }
        // The decoder may round the sample size down to a power of two, so the decoded size can be
        // larger than the ratio above suggests.
        newOpts.inSampleSize = be;// 设置缩放比例
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bitmap == null) {
            return null;
        }
        int quality = 100;
        // Bitmaps wider than 300 pixels are saved at JPEG quality 50, smaller ones at 100.
        if (bitmap.getWidth() > 300) {
            quality = 50;
        }
        File file = new File(PathUtil.getFolderPathOfImage(), name);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        // Write errors are only printed; the method still builds the thumbnail and returns its
        // path.
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //生成缩略图
        int thumbSize = 150;
        File thumFile = new File(PathUtil.getFolderPathOfThumb(), name);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int thumnailWidth = thumbSize;
        int thumnailHeight = thumbSize;
        // 以较短的一边为基准按固定大小缩放
        if(width >= height){
            float ratio = (float)thumbSize/(float)height;
            thumnailWidth = (int)((float)width*ratio);
        }else{
            float ratio = (float)thumbSize/(float)width;
            thumnailHeight = (int)((float)height*ratio);
        }
        // Keeps both target sizes positive, which createScaledBitmap requires.
        if (thumnailWidth <= 0) {
            thumnailWidth = thumbSize;
        }
        if (thumnailHeight <= 0) {
            thumnailHeight = thumbSize;
        }
        Bitmap thumnailBit = Bitmap.createScaledBitmap(bitmap, thumnailWidth, thumnailHeight, true);
        if (thumFile.exists()) {
            thumFile.delete();
        }
        FileOutputStream thumPs = null;
        try {
            thumPs = new FileOutputStream(thumFile);
            // The thumbnail is always written at quality 100, unlike the scaled copy.
            thumnailBit.compress(Bitmap.CompressFormat.JPEG, 100, thumPs);
            thumPs.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (thumPs != null) {
                try {
                    thumPs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the thumbnail path is returned; the scaled copy's path is not.
        return thumFile.getAbsolutePath();
    }

    /**
     *  生成视频缩略图
     */
    public static String getPathFromVideo(String videoPath) {

        // Stays null when no bitmap could be taken from the video.
        String imagePath = null;
        Bitmap bitmap = getBitmapsFromVideo(videoPath);
        if (bitmap != null) {
            imagePath = saveCroppedImage(bitmap);
        }
        return imagePath;
    }

    /**
     * Every call goes through reflection, so a missing method or a failing call lands in the catch
     * block and the method returns null.
     */
    public static Bitmap getBitmapsFromVideo(String path) {
        Class<?> clazz = null;
        Object instance = null;
        try {
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();
            Method method = clazz.getMethod("setDataSource", String.class);
            method.invoke(instance, path);

            // Up to API level 9 captureFrame is used. Newer levels first try the embedded picture
            // and fall back to the no-argument getFrameAtTime.
            if (Build.VERSION.SDK_INT <= 9) {
                return (Bitmap) clazz.getMethod("captureFrame")
                        .invoke(instance);
            } else {
                byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture")
                        .invoke(instance);
                if (data != null) {
                    Bitmap bitmap = BitmapFactory
                            .decodeByteArray(data, 0, data.length);

                    if (bitmap != null)
                        return bitmap;

                }
                return (Bitmap) clazz.getMethod("getFrameAtTime").invoke(
                        instance);
            }
        } catch (Exception ex) {
            // 获取失败时返回null
        } finally {
            // release runs whenever the retriever was created, including after a failure; its own
            // errors are ignored.
            if (instance != null) {
                try {
                    clazz.getMethod("release").invoke(instance);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static String saveCroppedImage(Bitmap bmp) {
        String imgpth = Environment.getExternalStorageDirectory().getPath()
                + File.separator+"JCamera";
        File folder = new File(imgpth);
        if (!folder.exists())
            folder.mkdir();

        // f only supplies a name. For a timestamp T its name is JCameraT.jpg, which is split at
        // the last dot into JCameraT and .jpg, giving JCamera/JCameraT_vdo.jpg under external
        // storage.
        File f = new File(imgpth + System.currentTimeMillis() + ".jpg");
        String name = f.getName();
        String mName = name.substring(0, name.lastIndexOf("."));
        String sName = name.substring(name.lastIndexOf("."));
        String newName = imgpth + "/" + mName + "_vdo" + sName;
        File file = new File(newName);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // The image is saved at JPEG quality 50. newName is returned even when the write
            // fails, because the callers build a File from it and cannot take null.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return newName;
    }
}
