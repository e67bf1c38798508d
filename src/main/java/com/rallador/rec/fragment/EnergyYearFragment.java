/*
 * Shows energy use for the last 12 months, one point per month, in a line chart that scrolls
 * sideways. The fragment listens on the Otto bus only while visible, and an EnergyEvent with
 * selected index 3 requests a year of data. A successful reply is parsed by fromJson into
 * energyData, and SHOW_ENERGY is sent to the handler. drawLineGraph labels each month from a
 * string array and takes its value from energyData.
 */
package com.rallador.rec.fragment;

import android.view.ViewGroup;

import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.EnergyEvent;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.sdk.widget.line.Line;
import com.rallador.rec.sdk.widget.line.LinePoint;
import com.rallador.rec.ui.BaseActivity;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 12个月耗电量统计界面
 */
public class EnergyYearFragment extends EnergyFragment {

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void subscribeEvent(EnergyEvent event) {
        // Index 3 is the yearly tab, and other tab selections do nothing here.
        if (event.getSelectedIndex() == 3) {
            getLatestOneYearEnergy();
        }
    }

    /**
     * 调用Http api请求最近一年的电量数据
     */
    private void getLatestOneYearEnergy() {
        RecHttpApi.getInstance().getLatestOneYearEnergy(device.getMacAddr(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Data is stored only for non-empty JSON with success true. A false flag shows
                    // the message ResultCode gives for the returned code.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            energyData = fromJson(data);
                            handler.sendEmptyMessage(SHOW_ENERGY);
                        } else {
                            int code = jo.optInt("code");
                            // isAdded keeps the code from using a missing activity after detach,
                            // and the host is cast to BaseActivity.
                            if (isAdded()) {
                                ((BaseActivity) getActivity()).dismissProgressDialog();
                                ((BaseActivity) getActivity()).showShortToast(ResultCode.getErrorMsg(getActivity(), code));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (isAdded()) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    ((BaseActivity) getActivity()).showShortToast(R.string.tip_request_timeout);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Since hide and show skip onPause and onResume, they are called here so the bus only
        // reaches a visible fragment.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void drawLineGraph() {
        Calendar cal = Calendar.getInstance();
        // 12个月统计
        cal.add(Calendar.MONTH, -11);

        Line mPowerChartLine = new Line();
        // Marks the January point. Twelve months in a row contain exactly one January, so this
        // always ends up set.
        int subIndex = -1;
        List<Integer> drawCompleteIndexList = new ArrayList<>();
        // R.array.month_array is indexed by Calendar.MONTH from 0 to 11, so it needs 12 entries.
        String[] monthLabelArray = getResources().getStringArray(R.array.month_array);
        for (int i = 0; i < 12; i++) {
            LinePoint linePoint = new LinePoint();
            linePoint.setX(i);
            // For March, Calendar.MONTH is 2, so the label is monthLabelArray[2].
            linePoint.setName(monthLabelArray[cal.get(Calendar.MONTH)]);
            if (energyData != null && energyData.size() > 0) {
                for (int listIndex = 0; listIndex < energyData.size(); listIndex++) {
                    Map<String, Float> energyMap = energyData.get(listIndex);
                    // 注意，这里的calendar month与服务器API返回的不一致
                    if (energyMap != null && energyMap.containsKey(String.valueOf(cal.get(Calendar.MONTH) + 1)) && !drawCompleteIndexList.contains(listIndex)) {
                        // The server keys months from 1 to 12, so March is looked up as "3".
                        Float pointY = energyMap.get(String.valueOf(cal.get(Calendar.MONTH) + 1));
                        // Values are rounded to two decimals, and a locale comma is turned into a
                        // dot before parsing.
                        linePoint.setY(Float.parseFloat(String.format("%.2f", pointY).replaceAll(",", ".")));
                        // Marks this entry as used, so it cannot fill another month.
                        drawCompleteIndexList.add(listIndex);
                        break;
                    }
                }
            } else {
                linePoint.setY(0);
            }
            mPowerChartLine.addPoint(linePoint);
            mPowerChartLine.setShowingPoints(true);
            if (cal.get(Calendar.MONTH) == 0) {
                subIndex = i;
            }
            cal.add(Calendar.MONTH, 1);
        }
        ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // The chart is given one 80dp slot per month, 12 in all.
        layoutParams.width = AppUtil.dip2px(getActivity(), 80) * 12;
        mLineGraph.setLayoutParams(layoutParams);
        mLineGraph.setSubValue(subIndex);
        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(mPowerChartLine);

        chartUnit.setText(getString(R.string.unit_energy));

        final int offset = layoutParams.width;

        // The scroll runs after layout and clamps to the right end, which shows the current month.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(offset, 0);
            }
        });
    }

}
