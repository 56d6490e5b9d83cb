/*
 * Opens the ShareSDK one-key share screen for a title and a link, with a picture from external
 * storage attached. Before showing the screen, it copies the picture from the app's assets to the
 * root of external storage if it is not already there. The picture is attached only if the file
 * exists after that step. storeFile performs the copy and reports success as a boolean.
 */
package com.obtevo.app.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareUtils {
    private static final String TAG = "ShareUtils";
    private static final String IMAGE_NAME = "zhongweishangcheng.png";

    public static void shareToPlatform(Context context, String title, String url) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText("【分享自示例商城】");

        oks.setUrl(url);

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null && !path.equals("")) {
            File f = new File((path + "/") + IMAGE_NAME);
            if (!f.exists()) {
                if (!storeFile(context, (path + "/") + IMAGE_NAME)) {
                    Log.w(TAG, "Store Image Failed, So Share Failed");
                }
            }

            // Checks again because storeFile may just have created the file. If the copy failed,
            // the share screen still opens, without an image.
            if (f.exists()) {
                oks.setImagePath((path + "/") + IMAGE_NAME);
            }
            oks.setComment("No Comment");

            oks.setSite("示例商城");
            oks.setSiteUrl(url);
            oks.setImageUrl(url);
            // 启动分享GUI
            oks.show(context);
        } else {
            // Reached when the external storage path is null or empty; the share screen is not
            // shown in that case.
            Log.w(TAG, "Get Image Failed, So Share Failed");
        }

    }

    // copies the share image from the assets to abspath
    private static boolean storeFile(Context context, String abspath) {
        InputStream in = null;
        FileOutputStream out = null;

        try {
            // Lists the asset root and opens the image only if an asset has exactly that name.
            // Otherwise in stays null and the method returns false without creating the output
            // file.
            String[] assets = context.getAssets().list("");
            for (String temp : assets) {
                if (temp.equals(IMAGE_NAME)) {
                    in = context.getAssets().open(IMAGE_NAME);
                    out = new FileOutputStream(abspath);
                    break;
                }

            }
            if (in == null) {
                return false;
            }
            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte image
            // takes reads of 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
                out.flush();
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "IOException Store Image Failed");
            return false;
        } finally {
            // Closes the streams on every path, including after an IOException. On the success
            // path they were already closed above, so they are closed a second time here.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException Close InputStream Failed");
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException Close FileOutputStream Failed");
                }
            }
        }
    }
}
