/*
 * Shows the last 30 days of energy use as a line chart that scrolls sideways. While the fragment
 * is visible it is registered on the Otto bus. An EnergyEvent with selected index 2 starts the
 * 30-day request. A successful reply is parsed by fromJson into the inherited energyData, and
 * SHOW_ENERGY is sent to the inherited handler. drawLineGraph then turns energyData into one point
 * per day, and any failure dismisses the progress dialog and shows a toast.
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
 * 30天耗电量统计界面
 */
public class EnergyMonthFragment extends EnergyFragment {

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
        // Index 2 is the 30-day tab, so events for the other tabs are ignored here.
        if (event.getSelectedIndex() == 2) {
            getLatest30DaysEnergy();
        }
    }

    /**
     * 调用Http api请求最近30天的电量数据
     */
    private void getLatest30DaysEnergy() {
        RecHttpApi.getInstance().getLatest30DaysEnergy(device.getMacAddr(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Data is only stored when the body is non-empty JSON whose success flag is
                    // true. Otherwise the server's numeric code is turned into a message by
                    // ResultCode.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            energyData = fromJson(data);
                            handler.sendEmptyMessage(SHOW_ENERGY);
                        } else {
                            int code = jo.optInt("code");
                            // isAdded guards getActivity, which has no activity once the fragment
                            // is detached, and the cast requires the host to be a BaseActivity.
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
        // Show and hide transactions do not call onPause or onResume, so they are called here to
        // keep bus registration tied to visibility.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void drawLineGraph() {
        Calendar cal = Calendar.getInstance();
        // 30天统计
        cal.add(Calendar.DAY_OF_MONTH, -29);

        Line mPowerChartLine = new Line();
        // Holds the point index where a new month starts (day 1), and stays -1 if the window has
        // no day 1, as in Jan 2 to Jan 31.
        int subIndex = -1;
        // Records which energyData entries are already used, so each entry fills at most one
        // point. Day numbers can repeat in 30 days: from Jan 31 to Mar 1, day 1 occurs twice, and
        // the second one takes a later entry.
        List<Integer> drawCompleteIndexList = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            LinePoint linePoint = new LinePoint();
            linePoint.setX(i);
            linePoint.setName(getString(R.string.unit_day, cal.get(Calendar.DAY_OF_MONTH)));
            if (energyData != null && energyData.size() > 0) {
                for (int listIndex = 0; listIndex < energyData.size(); listIndex++) {
                    Map<String, Float> energyMap = energyData.get(listIndex);
                    // The server keys each map by day of month without leading zeros, such as "7".
                    if (energyMap != null && energyMap.containsKey(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) && !drawCompleteIndexList.contains(listIndex)) {
                        float pointY = energyMap.get(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                        // %.2f follows the default locale, so a comma decimal is turned into a dot
                        // before parsing: 3.456 becomes "3,46", then "3.46", then 3.46f.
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
            if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                subIndex = i;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // The chart gets 80dp per slot across 31 slots, and the HorizontalScrollView scrolls over
        // it.
        layoutParams.width = AppUtil.dip2px(getActivity(), 80) * 31;
        mLineGraph.setLayoutParams(layoutParams);
        mLineGraph.setSubValue(subIndex);
        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(mPowerChartLine);

        chartUnit.setText(getString(R.string.unit_energy));

        final int offset = layoutParams.width;

        // The scroll is posted so it runs after the new width is laid out. Scrolling by the full
        // width clamps to the right end, which shows the latest days.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(offset, 0);
            }
        });
    }
}
