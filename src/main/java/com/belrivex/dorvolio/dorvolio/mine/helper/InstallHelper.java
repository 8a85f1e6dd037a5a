/*
 * Holds two static helpers. One shows an offline-update dialog whose skip button closes it. The
 * other hands an APK at a given path to the system package installer. The installer helper chooses
 * between a FileProvider content URI and a plain file URI according to the running SDK level.
 */
package com.belrivex.dorvolio.dorvolio.mine.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.belrivex.dorvolio.dorvolio.dialog.OfflineUpdateDialog;

import java.io.File;

public class InstallHelper {

    public static void showDialog(Activity activity) {
        // Listeners are attached after show(), and the skip handler captures this local dialog so
        // that it can dismiss itself.
        OfflineUpdateDialog dialog = new OfflineUpdateDialog(activity, true);
        dialog.show();
        dialog.setSkipListener(new OfflineUpdateDialog.SkipListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setUpdateListener(new OfflineUpdateDialog.UpdateListener() {
            @Override
            public void onClick() {
            }
        });
    }

    public static void installApk(Context context, String path){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件(必须要在xml文件中配置,并换成content:///)
            Uri apkUri = FileProvider.getUriForFile(context, "com.telritix.metu.provider",apkFile);
            // NEW_TASK lets a non-Activity context start the installer. setFlags replaces any
            // earlier flags, which is why the read grant is added afterwards with addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            //普通安装
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // Throws ActivityNotFoundException if no app handles the package-archive type.
        context.startActivity(intent);
    }
}
