/*
 * Shows an animated help screen whose image depends on the "type" extra. When next is tapped, it
 * checks that the location service is on and, on API 23 and up, that location permission is
 * granted, then opens the smart Wi-Fi message page with searchMode. The extras "flag" and "type"
 * are read into classification and searchMode in onCreate and again in onNewIntent. classification
 * is handed back to the common guide on the left click. Permission results pass from
 * onRequestPermissionsResult through EasyPermissions to the granted or denied callbacks.
 */
package com.rallador.rec.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.permission.PermissionManager;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.utils.LocationServiceUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ModuleHelpGuideActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.socketAnimation)
    ImageView socketAnimation;

    @BindView(R.id.next)
    Button next;

    /**
     * Value of the "flag" extra, default 1, handed back to the common guide page by onLeftClick.
     */
    private int classification;

    private static final int PERMISSION_CODE_LOCATION = 0X64;

    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Value of the "type" extra, default 0. A value of 0 picks the plain animation and any other
     * value picks the _ap one. It is also passed on to the smart Wi-Fi message page.
     */
    private int searchMode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initView, since initView dereferences socketAnimation.
        ButterKnife.bind(this);
        // Extras are read before initView because searchMode picks the animation image.
        handleParam();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields change here. The image already chosen in initView stays, while later
        // next clicks and the left click use the new values.
        classification = intent.getIntExtra("flag",1);
        searchMode = intent.getIntExtra("type",0);
    }

    private void handleParam() {
        classification = getIntent().getIntExtra("flag",1);
        searchMode = getIntent().getIntExtra("type",0);
    }

    private void initView() {
        setTitleText(R.string.label_add_device);
        if (searchMode == 0){
            socketAnimation.setImageResource(R.drawable.icon_help_module_animation);
        } else {
            socketAnimation.setImageResource(R.drawable.icon_help_module_animation_ap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast needs both animation resources to be AnimationDrawables. The animation runs
        // only while the screen is resumed and is stopped again in onPause.
        AnimationDrawable wifiAnimation = (AnimationDrawable) socketAnimation.getDrawable();
        wifiAnimation.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnimationDrawable wifiAnimation = (AnimationDrawable) socketAnimation.getDrawable();
        wifiAnimation.stop();
    }

    @Override
    public void onLeftClick() {
        PageManager.startCommonGuideAct(this,classification);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_help_module);
    }

    @OnClick(R.id.next)
    void onNextClick(){
        queryLocationService();
    }

    private void checkLocationPermission(){
        boolean result = PermissionManager.checkPermission(this,permissions);
        if (!result){
            // Asks for both location permissions under PERMISSION_CODE_LOCATION, with a rationale
            // text and allow/not-allow labels. The outcome comes back through
            // onRequestPermissionsResult to the callbacks below.
            PermissionManager.requestPermission(this,getString(R.string.tip_permission_network),R.string.label_allow, R.string.label_not_allow, PERMISSION_CODE_LOCATION,permissions);
        } else {
            PageManager.startSmartWifiMessageAct(this,2, searchMode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can split it into this activity's granted and
        // denied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Moves on only when every requested permission is granted in one result. If only coarse
        // location comes back, size 1 differs from length 2 and nothing happens.
        if (perms.size() == permissions.length){
            PageManager.startSmartWifiMessageAct(this,2, searchMode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial that can still be asked again is left alone. A permanent one opens a dialog
        // that points the user to app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)){
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.tip_permission_network_title)
                    .setRationale(R.string.tip_permission_network)
                    .setPositiveButton(R.string.label_go_setting)
                    .setNegativeButton(R.string.label_cancel)
                    .build()
                    .show();
        }
    }

    private void confirmOpenLocation(){
        // The positive button dismisses the dialog and opens location settings; the negative
        // button only dismisses it.
        MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_permission_network));
        ad.setPositiveButton(getString(R.string.label_go_setting),R.drawable.dialog_ok,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ad.dismiss();
                gotoLocationSetting();
            }
        });
        ad.setNegativeButton(getString(R.string.label_cancel),R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

    }

    private void queryLocationService(){
        if (LocationServiceUtils.isOpenLocService(this)){
            // Below API 23 location permission is granted at install, so no runtime check is
            // needed.
            if (Build.VERSION.SDK_INT >= 23){
                checkLocationPermission();
            } else {
                PageManager.startSmartWifiMessageAct(this,2, searchMode);
            }
        } else {
            // With the location service off, the permission check is skipped and the user is first
            // asked to switch the service on.
            confirmOpenLocation();
        }
    }

    private void gotoLocationSetting(){
        LocationServiceUtils.gotoLocServiceSettings(this);
    }
}
