/*
 * Shows a setup guide for one category of device, picked by the int extra "flag" (default 1), with
 * matching description text and an animated guide image, then gates the next step on location.
 * Tapping next checks that the location service is on, then on API 23 and above that both location
 * permissions are held, and only then opens the smart Wi-Fi message page with the category and
 * searchMode. Permission results come back through EasyPermissions into onPermissionsGranted or
 * onPermissionsDenied. The title-bar right button and the FAQ link both open a help page chosen by
 * category.
 */
package com.rallador.rec.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class SearchCommonGuideActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Device category read from the "flag" extra; it selects the guide text, the image, which help
     * page opens, and is passed on to the next page.
     */
    private int classification;
    /**
     * Passed unchanged to the smart Wi-Fi message page; nothing in this class assigns it.
     */
    private int searchMode = 0;

    @BindView(R.id.wifiGuide)
    ImageView wifiGuide;
    @BindView(R.id.wifiLayout)
    LinearLayout wifiLayout;
    @BindView(R.id.guideIcon)
    ImageView guideIcon;
    @BindView(R.id.next)
    Button next;
    @BindView(R.id.tvFAQ)
    TextView tvFAQ;
    @BindView(R.id.tvDescripe)
    TextView tvDescripe;

    /**
     * Both must be granted before moving on; onPermissionsGranted compares against this array's
     * length.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Request code handed to PermissionManager so the result can be matched when it comes back.
     */
    private static final int PERMISSION_CODE_LOCATION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initView, which uses every bound field.
        ButterKnife.bind(this);
        handleParam();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the field changes here; the text and images set by initView in onCreate stay as
        // they were.
        classification = intent.getIntExtra("flag", 1);
    }

    private void handleParam() {
        classification = getIntent().getIntExtra("flag", 1);
    }

    /**
     * Values 2 to 5 animate guideIcon; any other value, including the default 1, shows the Wi-Fi
     * row instead. The casts below need the chosen drawable to be an AnimationDrawable, or a
     * ClassCastException is thrown.
     */
    private void initView() {
        setTitleText(R.string.label_add_device);
        wifiLayout.setVisibility(View.GONE);
        setRightDrawable(R.drawable.icon_ap);
        String descripe;
        if(classification == 3) {
            descripe = getString(R.string.label_help_socket_step2);
            guideIcon.setImageResource(R.drawable.icon_guide_switch_animation);
        } else if(classification == 2) {
            descripe = getString(R.string.label_help_module_step2);
            guideIcon.setImageResource(R.drawable.icon_guide_module_animation);
            tvFAQ.setVisibility(View.GONE);
        } else if(classification == 4) {
            descripe = getString(R.string.label_help_bulb_step3);
            guideIcon.setImageResource(R.drawable.icon_guide_bulb_animation);
        } else if(classification == 5) {
            descripe = getString(R.string.tip_guide_spot_light_descripe_blink);
            guideIcon.setImageResource(R.drawable.icon_guide_bulb_animation);
        }else {
            descripe = getString(R.string.label_help_socket_step2);
            guideIcon.setImageResource(R.drawable.icon_guide_socket);
            wifiGuide.setImageResource(R.drawable.icon_guide_wifi_animation);
            wifiLayout.setVisibility(View.VISIBLE);
        }
        String tipFAQ = getString(R.string.label_help);
        SpannableString spStr = new SpannableString(tipFAQ);
        // Spans the whole string, so the full help label is underlined; EXCLUSIVE_EXCLUSIVE keeps
        // text later inserted at either edge from being underlined.
        spStr.setSpan(new UnderlineSpan(), 0, tipFAQ.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvFAQ.setText(spStr);

        tvDescripe.setText(descripe);
        // Only category 1 animates the Wi-Fi image; every other value starts the guideIcon
        // animation.
        if(classification == 1) {
            AnimationDrawable wifiAnimation = (AnimationDrawable) wifiGuide.getDrawable();
            wifiAnimation.start();
        } else {
            AnimationDrawable guideAnimation = (AnimationDrawable) guideIcon.getDrawable();
            guideAnimation.start();
        }
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_common_guide);
    }

    @Override
    public void onRightClick() {
        // The last argument is 2 here and 0 in onFAQClick. A category with no branch of its own,
        // such as 5, falls to the socket help with category 1, so 5 gives startSocketHelpAct(this,
        // 1, 2).
        if(classification == 4) {
            PageManager.startBulbHelpAct(this, 4, 2);
        } else if(classification == 2) {
            PageManager.startModuleHelpAct(this, 2,2);
        } else if(classification == 3) {
            PageManager.startSwitchHelpAct(this, 3, 2);
        } else {
            PageManager.startSocketHelpAct(this, 1, 2);
        }
    }

    @OnClick(R.id.next)
    void onNextClick() {
        queryLocationService();
    }

    @OnClick(R.id.tvFAQ)
    void onFAQClick() {
        if(classification == 4) {
            PageManager.startBulbHelpAct(this, 4, 0);
        } else if(classification == 2) {
            PageManager.startModuleHelpAct(this, 2,0);
        } else if(classification == 3) {
            PageManager.startSwitchHelpAct(this, 3, 0);
        } else if(classification == 5) {
            // Category 5 builds the "not blinking" view from a layout and fills in its two help
            // texts.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_bulb_not_blink, null);
            TextView help1 = view.findViewById(R.id.help1);
            help1.setText(R.string.tip_guide_spot_light_not_blink_help1);
            TextView help2 = view.findViewById(R.id.help2);
            help2.setText(R.string.tip_guide_spot_light_not_blink_help2);
        } else {
            PageManager.startSocketHelpAct(this, 1, 0);
        }
    }

    private void checkLocationPermission() {
        // If both permissions are already held, the request is skipped and the next page opens at
        // once; otherwise the answer arrives later through onRequestPermissionsResult.
        boolean result = PermissionManager.checkPermission(this, permissions);
        if(!result) {
            PermissionManager.requestPermission(this,
                    getString(R.string.tip_permission_network),
                    R.string.label_allow,
                    R.string.label_not_allow,
                    PERMISSION_CODE_LOCATION,
                    permissions);
        } else {
            PageManager.startSmartWifiMessageAct(this, classification, searchMode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Moves on only when both location permissions were granted in this result; if just one
        // was granted, the count is 1 against 2 and nothing opens.
        if(perms.size() == permissions.length) {
            PageManager.startSmartWifiMessageAct(this, classification, searchMode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only when a permission was denied with "don't ask again".
        // Otherwise nothing happens, and the user can tap next to be asked again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.tip_permission_network_title)
                    .setRationale(R.string.tip_permission_network)
                    .setPositiveButton(R.string.label_go_setting)
                    .setNegativeButton(R.string.label_cancel)
                    .build()
                    .show();
        }
    }

    /**
     * Offers to open the device's location settings; either button closes the dialog.
     */
    private void confirmOpenLocation() {
        MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_permission_network));
        ad.setPositiveButton(getString(R.string.label_go_setting), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                gotoLocationSetting();
            }
        });
        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    private void queryLocationService() {
        if (LocationServiceUtils.isOpenLocService(this)) {
            // Runtime permission checks exist only from API 23; on older versions the permissions
            // are granted at install, so the page opens straight away.
            if (Build.VERSION.SDK_INT >= 23) {
                checkLocationPermission();
            } else {
                PageManager.startSmartWifiMessageAct(this, classification, searchMode);
            }
        } else {
            // With the location service off, the permission check is never reached.
            confirmOpenLocation();
        }
    }

    private void gotoLocationSetting() {
        LocationServiceUtils.gotoLocServiceSettings(this);
    }
}
