/*
 * Asks for permission to install packages from unknown sources on Android O and later, and reports
 * the outcome through the static callback. onCreate requests permissions with request code 1, or
 * finishes at once on older versions. onRequestPermissionsResult either reports a grant or shows a
 * dialog that leads to the system's unknown-source settings. onActivityResult then checks
 * canRequestPackageInstalls and reports onGranted or onDenied. The callback must be assigned
 * before the activity starts, and onDestroy clears it.
 */
package com.wx45.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.wx45.app.R;
import com.wx45.app.ui.activity.base.BaseActivity;
import com.wx45.app.utils.PermissionsUtils;

public class AndroidOPermissionActivity extends BaseActivity {

    /**
     * Set by the caller before launching. Because onDestroy nulls it, every launch needs it
     * assigned again, and every use below checks it for null first.
     */
    public static PermissionsUtils.PermissionResultListener permissionCallback;

    private AlertDialog settingsDialog;

    /**
     * Builds and shows the explanation dialog. The positive button sends the user to settings,
     * whose result arrives in onActivityResult. The negative button reports a denial and closes
     * the activity.
     */
    private void showPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("为了正常升级 星河易购 APP，请点击设置按钮，允许安装未知来源应用，本功能只限用于 星河易购 APP版本升级");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUnknownSourceSettings();
                settingsDialog.dismiss();
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(permissionCallback != null) {
                    permissionCallback.onDenied();
                }
                settingsDialog.dismiss();
                finish();
            }
        });

        // Back and outside taps cannot dismiss the dialog, so the user has to choose one of the
        // two buttons.
        builder.setCancelable(false);

        settingsDialog = builder.create();
        settingsDialog.show();
    }

    /**
     * Opens the unknown-app-sources screen for this package only, through the "package:" URI. It
     * uses request code 1, which onActivityResult checks.
     */
    private void openUnknownSourceSettings(){
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent,1);
    }

    /**
     * The permission is judged by querying the PackageManager, not by resultCode. Any other
     * request code counts as a denial. Both branches finish the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && getPackageManager().canRequestPackageInstalls()){
            if(permissionCallback != null){
                permissionCallback.onGranted();
            }
        }else{
            if(permissionCallback != null){
                permissionCallback.onDenied();
            }
        }
        finish();
    }

    /**
     * The empty permission array uses the same request code 1 that onRequestPermissionsResult
     * checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] requestPermissions = new String[]{};
            ActivityCompat.requestPermissions(
                    this, requestPermissions, 1);
        }else{
            finish();
        }
    }

    /**
     * Clearing the static reference keeps the listener, and whatever it captures, from outliving
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissionCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A grant is read only from the first result. An empty or non-granted result falls
            // through to the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(permissionCallback != null){
                    permissionCallback.onGranted();
                    finish();
                }
            } else {
                showPermissionDialog();
            }
        }
    }

}
