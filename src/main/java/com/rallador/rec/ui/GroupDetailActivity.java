/*
 * Shows one device group and drives all of its member devices at once. A brightness slider, a
 * color-temperature slider and on/off radio buttons each send per-device commands through
 * NetLibApi. On release or click, each control also packs the group's state into a pin value,
 * posts the updated Group on the event bus and sends it to the server. Because the activity is
 * registered on that bus, its own post comes back through subscribeEvent(Group), which stores the
 * group and redraws the controls. Two tabs host the group's device-list and timer fragments, and
 * both slider listeners share one throttle state (before, after, progressafter).
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.GroupEditEvent;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Group;
import com.rallador.rec.fragment.FragmentAdapter;
import com.rallador.rec.fragment.GroupDeviceFragment;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.sdk.widget.CustomViewPager;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the page listener only to record the selected tab in currentIndex.
 */
public class GroupDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.tab_layout_main)
    TabLayout   mTabLayout;
    @BindView(R.id.view_pager_main)
    CustomViewPager mViewPager;
    @BindView(R.id.brightnessPicker)
    SeekBar     brightnessPicker;
    @BindView(R.id.colorPicker)
    SeekBar     colorPicker;
    @BindView(R.id.currentBrightness)
    TextView    currentBrightness;
    @BindView(R.id.currentTemprature)
    TextView    currentTemprature;
    @BindView(R.id.dimmerLayout)
    LinearLayout dimmerLayout;
    @BindView(R.id.radioGroup)
    RadioGroup  mRadioGroup;
    @BindView(R.id.mPowerOn)
    RadioButton mPowerOn;
    @BindView(R.id.mPowerOff)
    RadioButton mPowerOff;

    private GroupDeviceFragment mDeviceFragment;
    private GroupTimerFragment mTimerFragment;

    private Group               group;

    private List<String>        titles;
    private int[]               tabIcons;

    /**
     * Per-gear step table for countColorTemperature: each entry divided by 5 (integer division) is
     * the Kelvin added per slider unit inside that gear, e.g. 176 gives 35.
     */
    private int[] colornumber  = new int[] { 91, 123, 147, 154, 156, 165, 174, 176, 182, 179, 184, 179, 187, 198, 189, 213, 227, 236, 262, 278 };
    /**
     * Start of each 5-unit slider gear, always index times 5, so the in-gear offset progress -
     * gearnumber[gear] is 0 to 4, or 5 for progress 100.
     */
    private int[] gearnumber   = new int[] { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95 };
    /**
     * Kelvin at the start of each gear; 21 entries, but for progress 0 to 100 only indexes 0 to 19
     * are read, because gear 20 is folded into 19.
     */
    private int[] sumnumber    = new int[] { 2700, 3091, 3205, 3343, 3488, 3635, 3791, 3956, 4123, 4296, 4466, 4641, 4813, 4991, 5120, 5390, 5584,
            5802, 6018, 6282, 6500 };
    /**
     * Progress last sent by either slider's throttled path; a change equal to it sends nothing.
     */
    private int   progressafter = 0;
    /**
     * Time of the last throttled send, 0 until the first slider change; that first change only
     * stamps the time and sends no command.
     */
    private long  before        = 0;
    private long  after         = 0;

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Set by a GroupEditEvent with state 1; decides whether the right title button ends editing or
     * opens group settings.
     */
    private boolean        isEditMode = false;
    /**
     * Summed width of the tab titles plus padding, built up by getTabView and read by
     * setupTabIcons.
     */
    private float tabTotalWidth = 0f;
    private int currentIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Registering lets this activity receive both GroupEditEvent and its own posted Group
        // updates; undone in onDestroy.
        BusProvider.getInstance().register(this);
        // group must be loaded before initView, which hands it to both fragments, and before
        // refreshUI, which dereferences it.
        handleParam();
        initView();
        refreshUI();
    }

    private void handleParam() {
        // The group arrives as a Parcelable extra under "obj"; the same key carries it into the
        // fragment arguments.
        group =  getIntent().getParcelableExtra("obj");
    }

    @Subscribe
    public void subscribeEvent(GroupEditEvent event){
        // State 1 enters edit mode and shows the done label; any other state shows the edit label.
        // isEditMode is cleared in onRightClick before it posts state 0.
        if(event.getState() == 1){
            setRightGone();
            setRightText(R.string.label_done);
            isEditMode = true;
        }else{
            setRightGone();
            setRightText(R.string.label_edit);
        }
    }

    @Subscribe
    public void subscribeEvent(Group group){
        // Receives the Group posted by editGroupPin, including this activity's own posts, so each
        // upload redraws the controls from the stored values.
        this.group = group;
        refreshUI();
    }

    public void initView(){
        setRightText(R.string.label_edit);
        initTabResouce();
        initViewPager();

        // Brightness slider: the label follows every change, while commands go out at most once
        // per 500 ms during a drag and once more, with upload, on release.
        brightnessPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentBrightness.setText(progress+"%");
                // Example: changes at 0, 200 and 600 ms; the first stamps before, the second is
                // under 500 ms and sends nothing, and the third sends and moves before to 600.
                // Changes not made by the user, such as setProgress in refreshUI, never send but
                // can still stamp the first time.
                if (progress != progressafter) {
                    if (before == 0) {
                        before = System.currentTimeMillis();
                    } else {
                        after = System.currentTimeMillis();
                        if (after - before >= 500 ) {
                            if(fromUser) {
                                controlGroupBrightness(group,seekBar.getProgress(),false);
                                before = after;
                                progressafter = progress;
                            }
                        }

                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at 0 is raised to 1. That setProgress fires onProgressChanged with
                // fromUser false, which sends nothing, so only the call below sends it: a drag to
                // 0 stores brightness 1.
                if(seekBar.getProgress()<1){
                    seekBar.setProgress(1);
                }
                controlGroupBrightness(group,seekBar.getProgress(),true);

            }
        });

        // Uses the same throttle fields as the brightness slider, so a recent send on one delays
        // sends on the other.
        colorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The Kelvin label is computed from the raw progress, before the clamp below.
                int count = countColorTemperature(progress);
                currentTemprature.setText(count + "K");

                if (progress != progressafter) {
                    // The clamp only affects the value kept in progressafter; the command reads
                    // seekBar.getProgress().
                    if (progress > 100) {
                        progress = 100;
                    }
                    if (before == 0) {
                        before = System.currentTimeMillis();
                    } else {
                        after = System.currentTimeMillis();
                        if (after - before >= 500 ) {

                            if(fromUser){
                                controlGroupTemprature(group,seekBar.getProgress(),false);
                                before = after;
                                progressafter = progress;
                            }
                        }

                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release always sends and uploads, with no minimum, unlike brightness.
                controlGroupTemprature(group,seekBar.getProgress(),true);

            }
        });
    }

    private void refreshUI(){
        // Requires a non-null group, set by handleParam or a bus event.
        setTitleText(group.getGroupName());
        //控制UI显示
        switch (group.getGroupFunctionType()){
            // Function type 0 hides all dimming controls, 1 shows only brightness, and 2 shows
            // brightness and temperature; other values leave visibility unchanged.
            case 0:
                dimmerLayout.setVisibility(View.GONE);
                break;
            case 1:
                dimmerLayout.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.GONE);
                currentTemprature.setVisibility(View.GONE);
                break;
            case 2:
                dimmerLayout.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.VISIBLE);
                currentTemprature.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // setChecked does not trigger the power click handlers, so redrawing sends no command.
        if(group.isOpenState()){
            mPowerOn.setChecked(true);
        }else{
            mPowerOff.setChecked(true);
        }
        currentBrightness.setText(group.getBrightness()+"%");
        // setProgress fires the slider listeners with fromUser false, so redrawing sends no device
        // commands.
        brightnessPicker.setProgress(group.getBrightness());

        // Example: a stored temperature of 37 shows 4000K (see countColorTemperature).
        currentTemprature.setText(countColorTemperature(group.getTemprature())+"K");
        colorPicker.setProgress(group.getTemprature());

    }

    private void initTabResouce(){
        titles = new ArrayList<>();
        titles.add(getString(R.string.label_devices));
        titles.add(getString(R.string.label_timer));

        // Icons are index-aligned with titles; getTabView reads both by tab position.
        tabIcons = new int[] { R.drawable.icon_tab_child_devices, R.drawable.icon_tab_timer };
    }

    private void initViewPager(){
        mDeviceFragment = new GroupDeviceFragment();
        Bundle bundle = new Bundle();
        // Each fragment gets its own Bundle carrying the same group under "obj".
        bundle.putParcelable("obj", group);
        mDeviceFragment.setArguments(bundle);

        mTimerFragment = new GroupTimerFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putParcelable("obj", group);
        mTimerFragment.setArguments(bundle2);

        fragments.add(mDeviceFragment);
        fragments.add(mTimerFragment);
        // With two pages, a limit of 1 keeps both fragments alive when switching tabs.
        mViewPager.setOffscreenPageLimit(1);
        FragmentAdapter mFragmentAdapter =new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(this);
        // setupTabIcons must follow setupWithViewPager, since tabs 0 and 1 exist only once the tab
        // layout is linked to the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabIcons();
    }

    private void setupTabIcons() {
        // Two tabs are configured, matching the two fragments and titles. Each getTabView call
        // adds to tabTotalWidth, which must be complete before the width check below.
        mTabLayout.getTabAt(0).setCustomView(getTabView(0));
        mTabLayout.getTabAt(1).setCustomView(getTabView(1));

        // 根据屏幕宽度来计算Tab是否需要滚动
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        // Both branches fill the width and only the mode differs: scrollable when the titles plus
        // 40dp each exceed the screen width, fixed otherwise.
        if (tabTotalWidth > widthPixels) {
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    private View getTabView(int position){
        // Inflated without a parent; the TabLayout attaches it as the tab's custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_socket_detail_tab_item, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(titles.get(position));
        ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
        img_title.setImageResource(tabIcons[position]);

        // Example: titles measuring 100 and 80 px, with 40dp equal to 120 px, give a total of 420
        // px.
        tabTotalWidth += txt_title.getPaint().measureText(txt_title.getText().toString()) + AppUtil.dip2px(this, 40.0F);
        return view;
    }


    @Override
    public void setRootView() {
        setContentView(R.layout.layout_group_detail);
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
    }

    @Override
    public void onRightClick() {
        // In edit mode this posts state 0, which subscribeEvent receives to restore the edit
        // label. Otherwise it opens the group settings screen for this group.
        if(isEditMode){
            isEditMode = false;
            GroupEditEvent event = new GroupEditEvent();
            event.setState(0);
            BusProvider.getInstance().post(event);
        }else {
            PageManager.startGroupSettingAct(this, group);
        }
    }

    @OnClick(R.id.mPowerOn)
    public void onPowerOnClicked(){
        // 0xFF means on and 0x00 off; both clicks upload immediately.
        controlGroupOpenState(group,0xFF,true);
    }

    @OnClick(R.id.mPowerOff)
    public void onPowerOffClicked(){
        controlGroupOpenState(group,0x00,true);
    }


    /**
     * 控制整个分组的亮度
     * @param brightness    亮度值
     */
    public void controlGroupBrightness(Group group,int brightness,boolean isUploadToServer){
        // Sends brightness to each member device. When isUploadToServer is set, it also stores the
        // value in group and uploads it; throttled drag calls pass false, so only the release is
        // saved.
        ArrayList<Device> subDevices = group.getSubDevices();
        if(subDevices!=null&&subDevices.size()>0){
            for(int i=0;i<subDevices.size();i++){
                Device device = subDevices.get(i);
                if(device != null){
                    // Each member is replaced by the cached Device with the same MAC address, so
                    // its current min/max and temperature level are used.
                    device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                    // Only the listed dimmer and bulb types receive brightness; other member types
                    // are skipped.
                    if("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())){
                        //控制硬件的亮度
                        NetLibApi.getInstance().controlDimmer(device, 0x00, 0xFF, brightness, device.getDimmerMinValue(), device.getDimmerMaxValue());
                    }else if("D9".equals(device.getDeviceType())){
                        NetLibApi.getInstance().controlBulb(device, 0x00,0xFF,brightness,device.getBulbTempLevel());
                    }
                }
            }
        }

        if(isUploadToServer) {
            // The pin packs byte 1 = temperature and byte 2 = brightness, with bit 0x80 set when
            // the group is on; bytes 0 and 3 are zero. Example: on with brightness 50 gives byte 2
            // = 0x32 | 0x80 = 0xB2.
            byte[] byteBulb = new byte[4];
            byteBulb[0] = 0x00;
            byteBulb[1] = (byte) group.getTemprature();
            if (group.isOpenState()) {
                byteBulb[2] = (byte)((byte) brightness | 0x80);
            } else {
                byteBulb[2] = (byte) brightness;
            }
            byteBulb[3] = 0x00;

            // setPin and setBrightness update the shared Group before editGroupPin posts it, so
            // refreshUI shows the new values.
            group.setPin(ByteUtil.bytes2Int(byteBulb));
            //刷新ui
            group.setBrightness(brightness);
            editGroupPin(group);
        }
    }

    /**
     * 控制整个分组的色温
     * @param temprature    色温值0-100
     */
    public void controlGroupTemprature(Group group,int temprature,boolean isUploadToServer){
        ArrayList<Device> subDevices = group.getSubDevices();
        if(subDevices!=null&&subDevices.size()>0){
            for(int i=0;i<subDevices.size();i++){
                Device device = subDevices.get(i);
                if(device != null){
                    device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                    // Only the bulb type takes temperature; each bulb keeps its own cached
                    // brightness.
                    if("D9".equals(device.getDeviceType())){
                        NetLibApi.getInstance().controlBulb(device, 0x00,0xFF,device.getBulbBrightness(),temprature);
                    }
                }
            }
        }
        if(isUploadToServer) {
            byte[] byteBulb = new byte[4];
            byteBulb[0] = 0x00;
            // Same pin layout as in controlGroupBrightness, with the new temperature in byte 1 and
            // the group's stored brightness and on state.
            byteBulb[1] = (byte) temprature;
            if (group.isOpenState()) {
                byteBulb[2] = (byte)((byte)group.getBrightness() | 0x80);
            } else {
                byteBulb[2] = (byte) group.getBrightness();
            }
            byteBulb[3] = 0x00;

            group.setPin(ByteUtil.bytes2Int(byteBulb));
            //刷新ui
            group.setTemprature(temprature);
            editGroupPin(group);
        }
    }

    /**
     * 控制开关状态
     * @param openState     0x00：关闭、0xFF开启
     */
    public void controlGroupOpenState(Group group,int openState,boolean isUploadToServer){
        ArrayList<Device> subDevices = group.getSubDevices();
        if(subDevices!=null&&subDevices.size()>0){
            for(int i=0;i<subDevices.size();i++){
                Device device = subDevices.get(i);
                if(device != null){
                    device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                    // Each type gets its own command with its current level kept, so only on/off
                    // changes. The reverse-switch type takes 1 for on and 2 for off; the listed
                    // switch types pass 0x0F as the second argument and every other type passes
                    // 0x00.
                    if("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())){
                        //控制硬件的亮度
                        NetLibApi.getInstance().controlDimmer(device, 0x00, openState, device.getDimmerProgress(), device.getDimmerMinValue(), device.getDimmerMaxValue());
                    }else if("D9".equals(device.getDeviceType())){
                        NetLibApi.getInstance().controlBulb(device, 0x00,openState,device.getBulbBrightness(),device.getBulbTempLevel());
                    }else if("D5".equals(device.getDeviceType())){
                        //反向开关
                        NetLibApi.getInstance().controlReverseSwitch(device,openState==0xFF?1:2);
                    }else if("D2".equals(device.getDeviceType()) || "DB".equals(device.getDeviceType()) || "DD".equals(device.getDeviceType())
                            || "A2".equals(device.getDeviceType()) ){
                        NetLibApi.getInstance().controlDevice(device, 0x0F,openState);
                    }else{
                        NetLibApi.getInstance().controlDevice(device, 0x00,openState);
                    }
                }
            }
        }

        if(isUploadToServer) {
            byte[] byteBulb = new byte[4];
            byteBulb[0] = 0x00;
            byteBulb[1] = (byte) group.getTemprature();
            // Here the on bit follows the requested openState rather than the stored state, which
            // is updated just after.
            if (openState==0xFF) {
                byteBulb[2] = (byte)((byte)group.getBrightness() | 0x80);
            } else {
                byteBulb[2] = (byte) group.getBrightness();
            }
            byteBulb[3] = 0x00;

            group.setPin(ByteUtil.bytes2Int(byteBulb));

            group.setOpenState(openState==0xFF);
            editGroupPin(group);
        }
    }

    private void editGroupPin(Group group){
        // Posting first redraws this screen through subscribeEvent(Group) before the server call
        // returns.
        BusProvider.getInstance().post(group);
        // The group's name and image are resent unchanged, along with the new pin and 0L.
        RecHttpApi.getInstance().updateGroupInfo(group.getGroupId(), group.getGroupName(), group.getGroupImage(), group.getPin(), 0L, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // A non-empty reply is parsed and the result discarded, and a parse error is
                    // only printed, so no server reply changes the UI.
                    if (!StringUtil.isEmptyJson(data)) {
                        new JSONObject(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }

    private int countColorTemperature(int progress) {
        int sum = 0;
        int i = sumnumber[0];
        // Each 5 units of progress form one gear; progress 100 gives gear 20, which is folded back
        // to 19 to stay within the tables.
        int gear = progress / 5;// 判断在那个范围内
        if (gear == 20) {
            gear = (progress / 5) - 1;
        }
        // 按所在档位的起点值加上档内偏移计算色温
        sum = sumnumber[gear]
                + (progress - gearnumber[gear]) * (colornumber[gear] / 5);
        // Example: progress 37 gives gear 7, so 3956 + (37 - 35) * (176 / 5 = 35) = 4026; progress
        // 100 gives 6018 + 5 * 55 = 6293.
        if (sum > 6500) {// 确保最值的准确性
            sum = 6500;
        }
        // Rounds down to a multiple of 50: 4026 becomes 4000 and 6293 becomes 6250.
        sum = (sum / 50) * 50;
        return sum;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no bus events arrive after destruction.
        BusProvider.getInstance().unregister(this);
    }
}
