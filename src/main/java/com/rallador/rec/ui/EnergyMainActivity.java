/*
 * Shows energy data for one Device across four swipeable tabs: real time, twenty-four hours, month
 * and year. onCreate reads the device from the intent extra "obj" and builds the pager, and every
 * page fragment receives that same device under the same key. Each page selection is posted to the
 * shared bus as an EnergyEvent carrying the tab index. The right title-bar button opens
 * EnergyRateActivity.
 */
package com.rallador.rec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.EnergyEvent;
import com.rallador.rec.entity.Device;
import com.rallador.rec.fragment.EnergyCurrentFragment;
import com.rallador.rec.fragment.EnergyMonthFragment;
import com.rallador.rec.fragment.EnergyTodayFragment;
import com.rallador.rec.fragment.EnergyYearFragment;
import com.rallador.rec.fragment.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class EnergyMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.tab_layout_main)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    private Device device;
    /**
     * This initial list is replaced by initViewPager, which builds the list the adapter actually
     * uses.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Positions line up with fragmentList and with the tab indexes: 0 is real time, 1 is
     * twenty-four hours, 2 is month and 3 is year.
     */
    private List<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // initView reads the device's name straight away, so this activity needs the "obj" extra
        // to be present.
        device = getIntent().getParcelableExtra("obj");
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_energy);
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent();
        intent.setClass(this, EnergyRateActivity.class);
        startActivity(intent);
    }

    public void initView() {
        setBackgroundResource(R.color.color_green);
        setTitleText(device.getDeviceName());
        setTitleTextColor(R.color.color_white);
        setLeftDrawable(R.drawable.icon_back_white);
        setRightDrawable(R.drawable.icon_more_white);

        initViewPager();
    }

    private void initViewPager() {
        titles = new ArrayList<>();
        titles.add(getString(R.string.label_real_time));
        titles.add(getString(R.string.label_twenty_four_hour));
        titles.add(getString(R.string.label_month));
        titles.add(getString(R.string.label_year));

        fragmentList = new ArrayList<>();
        // All four fragments get this one Bundle instance as their arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelable("obj", device);
        Fragment currentEnergyFragment = new EnergyCurrentFragment();
        currentEnergyFragment.setArguments(bundle);
        fragmentList.add(currentEnergyFragment);
        Fragment twentyFourHoursFragment = new EnergyTodayFragment();
        twentyFourHoursFragment.setArguments(bundle);
        fragmentList.add(twentyFourHoursFragment);
        Fragment thirtyDaysFragment = new EnergyMonthFragment();
        thirtyDaysFragment.setArguments(bundle);
        fragmentList.add(thirtyDaysFragment);
        Fragment oneYearFragment = new EnergyYearFragment();
        oneYearFragment.setArguments(bundle);
        fragmentList.add(oneYearFragment);

        // Keeps two pages alive on each side of the current one. For example, on page 0, pages 1
        // and 2 stay alive while page 3 may be released.
        mViewPager.setOffscreenPageLimit(2);

        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList,titles);
        mViewPager.setAdapter(mFragmentAdapter);

        // Attaching the pager creates the tabs from the adapter. setupTabIcons has to run after
        // these calls, because the tabs it fetches with getTabAt are created here.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mFragmentAdapter);

        mViewPager.addOnPageChangeListener(this);
        setupTabIcons();
        mViewPager.setCurrentItem(0);
    }

    private void setupTabIcons() {
        // The indexes 0 to 3 are fixed here and must match the four titles and fragments. An index
        // with no tab makes getTabAt return null.
        mTabLayout.getTabAt(0).setCustomView(getTabView(0));
        mTabLayout.getTabAt(1).setCustomView(getTabView(1));
        mTabLayout.getTabAt(2).setCustomView(getTabView(2));
        mTabLayout.getTabAt(3).setCustomView(getTabView(3));
    }

    private View getTabView(int position) {
        // Inflated with no parent, so the item view gets no layout params from a container; the
        // TabLayout places it as the tab's custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_energy_tab_item, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(titles.get(position));
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This selects the page that the pager just reported as selected, so it does not move to
        // another page.
        mViewPager.setCurrentItem(position);
        // Notify the energy fragments which tab is now selected
        EnergyEvent event = new EnergyEvent();
        event.setSelectedIndex(position);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
