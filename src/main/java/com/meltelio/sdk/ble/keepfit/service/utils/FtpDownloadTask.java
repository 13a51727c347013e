/*
 * Downloads the files in the FTP login directory on a background thread, publishes each one to the
 * device gallery, and then deletes it from the server. doInBackground drives the whole run. It
 * logs in, lists the files, streams each one into a .tmp file under the app's external Downloads
 * folder, hands that file to CommonUtils.saveMediaToGallery, and removes the temp copy. Progress,
 * new-media, success and error outcomes go out as broadcasts through the held Context, so
 * setContext must be called before execute. lastPercent and success are instance fields shared by
 * the transfer loop, the copy listener and notifyProgress.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.service.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FtpDownloadTask extends AsyncTask<String, Integer, Boolean> {

    final String TAG = "FtpDownloadTask";

    Context context;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logInfo("onPreExecute");
    }

    /**
     * The private one-argument loggers add TAG and discard any exception thrown while logging, so
     * a logging failure cannot abort the step that called it.
     */
    private void logInfo(String message) {
        try {
            logInfo(TAG, message);
        } catch (Exception ignored) {
        }
    }

    private void logWarn(String message) {
        try {
            logWarn(TAG, message);
        } catch (Exception ignored) {
        }
    }

    private void logDebug(String message) {
        try {
            logDebug(TAG, message);
        } catch (Exception ignored) {
        }
    }

    private void logError(String message) {
        try {
            logError(TAG, message);
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run before execute, because broadcasts, getExternalFilesDir and the file log all use
     * this context. The first log line here is written with whatever context was held before the
     * assignment.
     */
    public void setContext(Context context) {
        logInfo("initContext");
        this.context = context;
        logInfo("initContext completed.");
    }


    /**
     * Each public logger writes to logcat and appends the same line, prefixed with its level and
     * tag, to the log file named in AppConfig.
     */
    public void logInfo(String tag, String message) {
        Log.i(tag, message);
        CommonUtils.appendLog(context, "[info]" + tag + ":" + message, AppConfig.logDirName, AppConfig.logFileName);
    }

    public void logWarn(String tag, String message) {
        Log.w(tag, message);
        CommonUtils.appendLog(context, "[warn]" + tag + ":" + message, AppConfig.logDirName, AppConfig.logFileName);
    }

    public void logDebug(String tag, String message) {
        Log.d(tag, message);
        CommonUtils.appendLog(context, "[debug]" + tag + ":" + message, AppConfig.logDirName, AppConfig.logFileName);
    }


    public void logError(String tag, String message) {
        Log.e(tag, message);
        CommonUtils.appendLog(context, "[error]" + tag + ":" + message, AppConfig.logDirName, AppConfig.logFileName);
    }


    /**
     * Holds the last percentage broadcast for the current file. It is reset to -1 before each
     * file, so that file's first notice is never suppressed.
     */
    private int lastPercent = -1;

    @Override
    protected Boolean doInBackground(String... params) {

        // A task cancelled before it starts returns null without connecting.
        if (isCancelled()) {
            return null;
        }

        logInfo("doInBackground params length = " + params.length);

        // params is positional: server, port, username, password, localPath, retryTimes. port and
        // retryTimes go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException, which the IOException handler below does not catch. localPath is
        // only echoed back in error broadcasts.
        String server = params[0];
        int port = Integer.parseInt(params[1]);
        String username = params[2];
        String password = params[3];
        String localPath = params[4];
        int retryTimes = Integer.parseInt(params[5]);

        logInfo(TAG + " ip = " + server + " , port = " + port + " , user = " + username + " , pass = ******");


        FTPClient ftp = new FTPClient();
        try {

            ftp.setConnectTimeout(60000); // 连接超时60秒
            ftp.setDefaultTimeout(14400000); // 默认4小时超时
            ftp.setDataTimeout(14400000); // 数据连接超时
            // Commons Net reads this keep-alive value in seconds. During a transfer it sends a
            // NOOP on the control connection every 10 seconds.
            ftp.setControlKeepAliveTimeout(10); // 保持连接活跃

            ftp.connect(server, port);
            boolean sucess = ftp.login(username, password);
            if (sucess) {
                // Passive mode and binary type are set only after a successful login. Binary type
                // keeps media bytes unchanged instead of converting line endings.
                ftp.enterLocalPassiveMode();
                ftp.setUseEPSVwithIPv4(true);
                ftp.setAutodetectUTF8(true);
                ftp.setFileType(FTP.BINARY_FILE_TYPE);

                // 开始下载文件
                FTPFile[] files = ftp.listFiles();

                // The listing comes from the server's working directory after login. An empty
                // listing skips the loop and still reports success.
                logInfo(TAG + " files number: " + files.length);

                for (FTPFile file : files) {
                    logWarn(TAG + " file name: " + file.getName() + " , size = " + file.getSize());
                    // Cancellation is checked between files. The remaining files stay on the
                    // server, an ordered error broadcast with retryTimes 0 is sent, and the task
                    // returns false after a best-effort logout.
                    if (isCancelled()) {
                        Intent intent = new Intent(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR);
                        intent.putExtra("errMessage", "task cancel");
                        intent.putExtra("retryTimes", 0); // 不需要重试
                        broadcastOrdered(intent);
                        try {
                            ftp.logout();
                        } catch (IOException e) {
                            logWarn(TAG + " logout failed: " + e.getMessage());
                        }
                        return false;
                    }
                    lastPercent = -1;
                    notifyProgress(file.getName(), file.getSize(), 0);
                    logInfo(TAG + " file name: " + file.getName() + " , size = " + file.getSize());
                    long fileSize = file.getSize();
                    // Files that report a size of 0 or less are not downloaded and fall straight
                    // through to deleteFile below.
                    if (fileSize > 0) {
                        // A new listener is set for every file because it captures that file's
                        // size. Throwing CancellationException aborts retrieveFile from inside its
                        // copy loop, and the catch around the retrieve handles it. Example: 512 of
                        // 2048 bytes gives 512*100/2048 = 25, and notifyProgress broadcasts only
                        // when that integer changes.
                        ftp.setCopyStreamListener(new CopyStreamListener() {
                            @Override
                            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                                if (isCancelled()) {
                                    throw new CancellationException("task cancel");
                                }

                                // 计算并显示进度
                                int percent = (int) (totalBytesTransferred * 100 / fileSize);
                                notifyProgress(file.getName(), file.getSize(), percent);
                            }

                            @Override
                            public void bytesTransferred(CopyStreamEvent event) {
                                if (isCancelled()) {
                                    throw new CancellationException("task cancel");
                                }

                                // 计算并显示进度
                                bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
                            }
                        });
                        String fileWithTimestamp = file.getName();
                        // Adds the offset of the listing's time zone at epoch zero to the
                        // timestamp's milliseconds. The result is passed on as the gallery date
                        // for the saved media.
                        long timestamp = file.getTimestamp().getTimeInMillis() + // 获取时间戳（毫秒）
                                file.getTimestamp().getTimeZone().getOffset(0); // 补偿服务器时区
                        logInfo(fileWithTimestamp + ", size = " + file.getSize());
                        String tempFileName = file.getName() + ".tmp";
                        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        File tempFile = new File(downloadDir, tempFileName);
                        // The canonical-path check keeps a listed name containing path segments
                        // such as ../ from writing outside the Downloads folder. Such files are
                        // skipped and left on the server.
                        if (!isInsideDirectory(downloadDir, tempFile)) {
                            logWarn(TAG + " skip file outside download directory: " + file.getName());
                            continue;
                        }
                        boolean retrieved;
                        // try-with-resources closes the temp file before the gallery step reads
                        // it.
                        try (OutputStream outputStream = new FileOutputStream(tempFile)) {
                            retrieved = ftp.retrieveFile(file.getName(), outputStream);
                            // 下载后同步到相册，并且删除该文件
                        } catch (CancellationException e) {
                            // A cancel during the transfer deletes the partial temp file and sends
                            // the same no-retry error as a cancel between files. The server copy
                            // is kept, and finally still disconnects.
                            tempFile.delete();
                            Intent intent = new Intent(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR);
                            intent.putExtra("errMessage", "task cancel");
                            intent.putExtra("retryTimes", 0); // 不需要重试
                            broadcastOrdered(intent);
                            return false;
                        }
                        // A failed retrieve logs the server reply, drops the temp file and skips
                        // deleteFile, so the file remains on the server.
                        if (!retrieved) {
                            logWarn(TAG + " retrieve failed: " + file.getName() + " , reply = " + ftp.getReplyString());
                            tempFile.delete();
                            continue;
                        }

                        // Both helpers read the temp file by path, so they must run before it is
                        // deleted on the next lines.
                        Uri mediaUri = CommonUtils.saveMediaToGallery(context, tempFile.getAbsolutePath(), timestamp);

                        int mediaType = CommonUtils.getMediaType(tempFile.getAbsolutePath());

                        boolean deleteResult = tempFile.delete();
                        logInfo("临时文件 " + tempFile.getAbsolutePath() + " 删除结果: " + deleteResult);

                        // A new-media broadcast is sent for each saved file even when the gallery
                        // step returned no Uri; newUri is then empty.
                        Intent intent = new Intent(AppConfig.ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED);
                        intent.putExtra("fileType", mediaType);
                        if (mediaUri != null) {
                            intent.putExtra("newUri", mediaUri.toString());
                        } else {
                            intent.putExtra("newUri", "");
                        }
                        broadcastOrdered(intent);
                    }
                    // 删除服务器上的文件
                    ftp.deleteFile(file.getName());
                }
                // Reached only when the loop finishes. The success field set here is what the
                // method returns after finally has run.
                Intent intent = new Intent(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS);
                broadcastOrdered(intent);
                success = true;
                ftp.logout();
            } else {
                // Login and I/O failures send plain broadcasts limited to this app's package. They
                // carry the connection parameters and the caller's retryTimes, so a receiver can
                // rebuild the same params, unlike the cancel path's retryTimes 0.
                Intent intent = new Intent(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR);
                intent.putExtra("errMessage", "login error");
                intent.setPackage(context.getPackageName());
                intent.putExtra("server", server);
                intent.putExtra("port", port);
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                intent.putExtra("localPath", localPath);
                intent.putExtra("retryTimes", retryTimes);
                broadcastIntent(intent);
                success = false;
            }
        } catch (IOException e) {
            // Any IOException from connect, login, listing, the directory check or a transfer ends
            // the whole run here, and later files are not attempted.
            e.printStackTrace();
            logInfo("文件下载异常: " + e.getMessage());
            Intent intent = new Intent(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR);
            intent.putExtra("errMessage", e.getMessage());
            intent.setPackage(context.getPackageName());
            intent.putExtra("server", server);
            intent.putExtra("port", port);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("localPath", localPath);
            intent.putExtra("retryTimes", retryTimes);
            broadcastIntent(intent);
            success = false;
        } finally {
            // disconnect runs on every path through the try, including the early false returns for
            // cancellation.
            try {
                if (ftp.isConnected()) {
                    ftp.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                logInfo("无法关闭ftp: " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Starts false; doInBackground sets it and returns it at the end.
     */
    private boolean success = false;

    /**
     * The trailing separator stops a sibling such as Download2 from matching the prefix Download.
     * A null dir falls back to the canonical path of the working directory.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Repeated percents for the same file send nothing. Progress goes out as a plain broadcast,
     * while results use ordered ones.
     */
    private void notifyProgress(String filename, long size, int percent) {
        if (lastPercent == percent) {
            return;
        }
        Intent intent = new Intent(AppConfig.ACTION_NOTIFY_FTP_DOWNLOADING);
        intent.putExtra("filename", filename);
        intent.putExtra("size", size);
        intent.putExtra("percent", percent);
        broadcastIntent(intent);
        lastPercent = percent;
    }

    public void broadcastOrdered(Intent intent) {
        // 发送广播
        context.sendOrderedBroadcast(intent, null);
    }

    public void broadcastIntent(Intent intent) {
        // 发送广播
        context.sendBroadcast(intent);
    }

    /**
     * AsyncTask calls onCancelled instead of this method for a cancelled task, so the null
     * returned at the top of doInBackground is not unboxed here.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            logInfo("文件下载成功");
        }else {
            logInfo("文件下载失败");
        }
    }
}
