/*
 * Shared helpers that ask for whichever camera and storage permissions are still missing, download
 * an update package and hand it to the system installer, and copy one stream into another. The
 * copy helper is also used by other readers.
 */
package cn.fenranor.h5.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    // 拍照、选图和下载更新用到的危险权限
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 申请还没有授予的权限
     */
    public static void checkPermission(Activity activity) {
        // Only ungranted permissions are asked for, in list order; with CAMERA already granted the
        // request holds just the two storage ones, and with all three granted no request is made.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }

    /**
     * 在子线程下载安装包, 下载完成后在主线程打开系统安装界面
     */
    public static void downloadAPK(final String url, final Activity activity) {
        // Android forbids network access on the main thread, so the download runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fixed name in the storage root, so each update overwrites the previous download.
                final File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                } catch (Exception e) {
                    // Any failure, such as an error status for the URL, is logged under "update"
                    // and the installer is not started.
                    Log.e("update", "download failed: " + url, e);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A content URI through the app's FileProvider, since file URIs may not
                        // leave the app on newer Android; the authority must match the provider's
                        // declaration.
                        Uri uri = FileProvider.getUriForFile(activity, "cn.fenranor.h5.fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // The read grant lets the installer open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at end of stream; neither stream is closed or flushed here,
        // so the caller owns both.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
