/*
 * Shows energy use for the last 24 hours, one point per hour, in a chart that scrolls sideways.
 * Bus registration follows visibility, and an EnergyEvent with selected index 1 fetches the data.
 * A successful reply is parsed by fromJson into the inherited energyData, and SHOW_ENERGY is
 * posted to the handler. drawLineGraph builds the hourly points from energyData. updatEnergyScales
 * sets the Y range and six axis labels, and both scale the server values by 1000, so the points
 * and the axis use the same unit.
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
 * 当天耗电量统计界面
 */
public class EnergyTodayFragment extends EnergyFragment {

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
        // Index 1 is the 24-hour tab, and events for the other tabs are ignored.
        if (event.getSelectedIndex() == 1) {
            getLatest24HoursEnergy();
        }
    }

    /**
     * 调用Http api请求最近24小时的电量数据
     */
    private void getLatest24HoursEnergy() {
        RecHttpApi.getInstance().getLatest24HoursEnergy(device.getMacAddr(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Stores data and posts SHOW_ENERGY only on non-empty JSON with success true.
                    // A false flag turns the returned code into a toast through ResultCode.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            energyData = fromJson(data);
                            handler.sendEmptyMessage(SHOW_ENERGY);
                        } else {
                            int code = jo.optInt("code");
                            // isAdded keeps the code from touching getActivity after detach, and
                            // the host must be a BaseActivity for the cast.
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
        // Hide and show do not run the lifecycle callbacks, so they are called by hand to keep bus
        // registration tied to visibility.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void drawLineGraph() {
        Calendar cal = Calendar.getInstance();
        // 24小时统计
        cal.add(Calendar.HOUR_OF_DAY, -23);

        Line mPowerChartLine = new Line();
        // Marks the point at midnight (hour 0). Twenty-four straight hours cover every hour, so
        // this is normally set: at 14:xx the window starts at hour 15, and hour 0 falls at i = 9.
        int subIndex = -1;
        // Keeps each energyData entry from being used for more than one hour point.
        List<Integer> drawCompleteIndexList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            LinePoint linePoint = new LinePoint();
            linePoint.setX(i);
            linePoint.setName(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), 0));
            if (energyData != null && energyData.size() > 0) {
                for (int listIndex = 0; listIndex < energyData.size(); listIndex++) {
                    Map<String, Float> energyMap = energyData.get(listIndex);
                    // The map keys are plain hour numbers "0" to "23", matching HOUR_OF_DAY.
                    if (energyMap != null && energyMap.containsKey(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) && !drawCompleteIndexList.contains(listIndex)) {
                        // Server values are multiplied by 1000 to match the scale that
                        // updatEnergyScales uses for the Y axis.
                        float pointY = energyMap.get(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) * 1000;
                        // A locale comma decimal is turned into a dot so that parseFloat accepts
                        // the rounded value.
                        linePoint.setY(Float.parseFloat(String.format("%.2f", pointY).replaceAll(",", ".")));
                        drawCompleteIndexList.add(listIndex);
                        break;
                    }
                }
            } else {
                linePoint.setY(0);
            }
            mPowerChartLine.addPoint(linePoint);
            mPowerChartLine.setShowingPoints(true);
            if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
                subIndex = i;
            }
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // Width is 24 slots of 80dp, one for each hour.
        layoutParams.width = AppUtil.dip2px(getActivity(), 80) * 24;
        mLineGraph.setLayoutParams(layoutParams);
        mLineGraph.setSubValue(subIndex);
        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(mPowerChartLine);

        final int offset = layoutParams.width;

        // The scroll is posted so it runs after layout uses the new width. The oversize offset
        // clamps to the right edge, showing the latest hour.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(offset, 0);
            }
        });
    }

    @Override
    public void updatEnergyScales(float maxValue) {
        if (isAdded()) {
            // A zero maximum would give an empty Y range, so it is raised to 0.005, which becomes
            // 5.00 after scaling.
            if (maxValue == 0) {
                maxValue = 0.005f;
            }
            String maxString;
            // The maximum is scaled by 1000 like the points, so 0.0123 becomes "12.30".
            maxString = String.format("%.2f", maxValue * 1000);
            mLineGraph.setRangeY(0, Float.parseFloat(maxString.replaceAll(",", ".")));

            chartUnit.setText(getResources().getString(R.string.unit_real_time_power));

            // Fills six evenly spaced labels from 0 to the scaled maximum. With 12.30 they are
            // 0.00, 2.46, 4.92, 7.38, 9.84 and 12.30, so energyScales needs at least six slots.
            for (int i = 0; i <= 5; i++) {
                String max = String.format("%.2f", (maxValue * 1000) * (i / (float) 5));
                energyScales[i] = max.replaceAll(",", ".");
            }
            num0.setText(String.valueOf(energyScales[0]));
            num1.setText(String.valueOf(energyScales[1]));
            num2.setText(String.valueOf(energyScales[2]));
            num3.setText(String.valueOf(energyScales[3]));
            num4.setText(String.valueOf(energyScales[4]));
            num5.setText(String.valueOf(energyScales[5]));
        }
    }

}
