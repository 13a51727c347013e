/*
 * Saves a Bitmap as a JPEG entry under DCIM through MediaStore and returns its content Uri, or
 * null on failure. The row is inserted first and the bitmap is then compressed into it. If the
 * bitmap is null or compression throws IOException, the inserted row is deleted again so no empty
 * entry remains. Any other exception is logged and also yields null.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {

    public static Uri saveImageToGallery(Context context, Bitmap bitmap, String fileName, long dateTaken) {
        CommonUtils.logInfo(context,"saveImageToGallery " + fileName + ", dateTaken = " + dateTaken);
        // 构建要保存的文件信息
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName); // 设置文件名
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); // 设置文件类型
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM); // 设置存储路径

        // 设置时间戳
        long currentTimeMillis = System.currentTimeMillis();
        // currentTimeSeconds is only logged; the stored dates come from dateTaken.
        long currentTimeSeconds = currentTimeMillis / 1000;

        CommonUtils.logInfo(context,"currentTimeMillis： " + dateTaken + ", currentTimeSeconds = " + currentTimeSeconds);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken); // 拍摄时间（毫秒）
        // DATE_TAKEN is stored in milliseconds and DATE_ADDED in seconds, so a dateTaken of 5000
        // gives a DATE_ADDED of 5.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000); // 添加到媒体库的时间（秒）

        try {
            // 插入到系统相册
            Uri resolver = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (resolver != null) {
                CommonUtils.logInfo(context,"insert image uri = " +  resolver.toString());
                // 获取输出流并写入图片数据
                if (bitmap == null) {
                    CommonUtils.logInfo(context, "bitmap is null");
                    context.getContentResolver().delete(resolver, null, null);
                    return null;
                }
                // Quality 100 is the highest JPEG setting. The stream is closed by
                // try-with-resources before the Uri is returned.
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(resolver)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } catch (IOException e) {
                    CommonUtils.logInfo(context,"压缩图片异常: " + e.getMessage());
                    context.getContentResolver().delete(resolver, null, null);
                    return null;
                }
            } else {
                CommonUtils.logInfo(context,"插入系统相册失败");
                return null;
            }
            return resolver;
        } catch (Exception e) {
            CommonUtils.logInfo(context,"插入系统相册异常: " + e.getMessage());
            return null;
        }
    }
}
