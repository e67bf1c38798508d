/*
 * Abstract base for energy chart pages that draws y-axis labels, a line graph and totals for
 * energy, cost and CO2. Posting SHOW_ENERGY to handler runs the redraw if the fragment is added.
 * The redraw sums every value in energyData, scales the axis to the largest value, clears the
 * graph, calls the subclass's drawLineGraph and rewrites the totals. fromJson turns a response
 * holding a "data" array into the list-of-maps shape that energyData uses. onResume refreshes the
 * cost unit label and the totals from the last computed totalEnergy.
 */
package com.rallador.rec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.Device;
import com.rallador.rec.sdk.widget.line.LineGraph;
import com.rallador.rec.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnergyFragment extends MyFragment {

    /**
     * Message code that triggers updateEnergyData through handler.
     */
    public static final int SHOW_ENERGY =1;

    protected TextView energyText;
    protected TextView totalCostText;
    protected TextView energyLabel;
    protected TextView costLabel;

    protected TextView co2Label;
    protected TextView co2Text;

    protected TextView num0;
    protected TextView num1;
    protected TextView num2;
    protected TextView num3;
    protected TextView num4;
    protected TextView num5;

    protected HorizontalScrollView mHorizontalScrollView;
    protected TextView chartUnit;
    protected LineGraph mLineGraph;

    protected PreferenceUtil ps;

    /**
     * Each map holds time-to-value entries, all of which are summed into the totals; it is null
     * until set or until the first update.
     */
    protected List<Map<String,Float>> energyData;


    protected Device device;

    /**
     * Six y-axis labels, from 0 to the maximum in fifths.
     */
    protected String[] energyScales = {"0","0","0","0", "0", "0"};

    /**
     * Recomputed on each update; it stays 0 until the first one, so onResume shows zero totals
     * before any data arrives.
     */
    protected float totalEnergy = 0;


    protected final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ENERGY:
                    // fragment未添加到Activity时不更新
                    if(isAdded()){

                        updateEnergyData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_energy_chart, null);
        if (getArguments() != null) {
            device = getArguments().getParcelable("obj");
        }

        // onResume reads prices and units through ps, which works because onCreateView always runs
        // before onResume.
        ps = new PreferenceUtil(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll);
        chartUnit = (TextView) view.findViewById(R.id.chartUnit);
        energyText = (TextView) view.findViewById(R.id.energy_value);
        energyLabel = (TextView) view.findViewById(R.id.label_energy);
        energyLabel.setText(getString(R.string.energy_consumption));


        float scale = getResources().getDisplayMetrics().density;
        // Converts 30 dp to pixels with rounding; for example, density 2.0 gives 60.5, which is
        // cast to 60.
        int dpAsPixels =(int)  (30*scale + 0.5f);

        LinearLayout energy_scale = (LinearLayout) view.findViewById(R.id.energy_scale);
        energy_scale.setPadding(0, 0, 0, dpAsPixels);


        num0 = (TextView) view.findViewById(R.id.num0);
        num1 = (TextView) view.findViewById(R.id.num1);
        num2 = (TextView) view.findViewById(R.id.num2);
        num3 = (TextView) view.findViewById(R.id.num3);
        num4 = (TextView) view.findViewById(R.id.num4);
        num5 = (TextView) view.findViewById(R.id.num5);

        totalCostText = (TextView) view.findViewById(R.id.cost_value);
        costLabel = (TextView) view.findViewById(R.id.labelCost);
        co2Text = (TextView) view.findViewById(R.id.co2_value);
        co2Label = (TextView) view.findViewById(R.id.labelCo2);
        co2Label.setText(getString(R.string.co2) + " (" + getResources().getString(R.string.unit_co2) + ")");

        mLineGraph = (LineGraph) view.findViewById(R.id.energy_graph);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The unit preference is used as an index into the unit_price array, so a stored index
        // outside that array throws.
        costLabel.setText(getString(R.string.cost) + " (" + getResources().getStringArray(R.array.unit_price)[ps.getEnergyUnit()] + ")");
        setBottomEnergy();
    }

    /**
     * 画图数据
     */
    public abstract void drawLineGraph();

    /**
     * 更新能耗数据
     */
    private void updateEnergyData() {
        if (!isDetached()) {
            // A null list becomes empty, which gives axis labels up to 5 and totals of 0.
            if (energyData == null)
                energyData = new ArrayList<Map<String, Float>>();

            setEnergyScales();
            mLineGraph.removeAllLines();
            drawLineGraph();
            setBottomEnergy();
        }
    }
    /**
     * 设置图表坐标值
     */
    private void setEnergyScales() {

        // Example: [{a:1.5}, {b:3.0}] gives totalEnergy 4.5 and a maximum of 3.0; when all values
        // are negative, the maximum stays 0.
        float maxValue = 0;
        totalEnergy = 0;
        Map<String, Float> energyMap = null;

        for (int i = 0; i < energyData.size(); i++) {
            energyMap = energyData.get(i);
            if (energyMap != null) {

                Iterator<Map.Entry<String, Float>> ite = energyMap.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry entry = ite.next();
                    float value = Float.parseFloat(entry.getValue().toString());
                    totalEnergy += value;
                    if (value > maxValue) {
                        maxValue = value;
                    }
                }
            }
        }

        updatEnergyScales(maxValue);
    }

    /**
     * A maximum of 0 becomes 5, so the axis never has zero height. Example: a maximum of 3.0 gives
     * labels 0.00, 0.60, 1.20, 1.80, 2.40 and 3.00.
     */
    public void updatEnergyScales(float maxValue){
        if (maxValue == 0) {
            maxValue = 5;
        }

        String max = String.format("%.2f", maxValue);
        // The top of the range is rounded to two decimals the same way as the top label, so 3.456
        // becomes 3.46 for both.
        mLineGraph.setRangeY(0, Float.parseFloat(max.replaceAll(",", ".")));
        for (int i = 0 ; i <= 5 ; i++) {
            energyScales[i] = String.format("%.2f",i/5.0f*maxValue).replaceAll(",",".");
        }

        num0.setText(String.valueOf(energyScales[0]));
        num1.setText(String.valueOf(energyScales[1]));
        num2.setText(String.valueOf(energyScales[2]));
        num3.setText(String.valueOf(energyScales[3]));
        num4.setText(String.valueOf(energyScales[4]));
        num5.setText(String.valueOf(energyScales[5]));
    }

    private void setBottomEnergy() {

        // Example: 4.5 energy at a price of 0.2 costs 0.90, and the CO2 value is 4.5 × 0.785 =
        // 3.5325, shown as "3.53".
        float totalCost = totalEnergy*(ps.getEnergyPrice());
        // 计算co2
        float co2 = totalEnergy*0.785f;

        // 显示总能耗值
        energyText.setText(String.format("%.2f", totalEnergy).replaceAll(",", "."));
        //显示总费用值
        this.totalCostText.setText(String.format("%.2f", totalCost).replaceAll(",", "."));

        //显示总CO2值
        this.co2Text.setText(String.format("%.2f", co2).replaceAll(",", "."));

    }

    /**
     * 信息格式化
     *
     * @param json
     * @return
     */
    protected List<Map<String,Float>> fromJson(String json){
        // Expects {"data":[{time:value}, ...]}. On a JSONException, the entries parsed before the
        // failure are returned; a value that is not numeric throws NumberFormatException, which is
        // not caught here.
        List<Map<String,Float>> list = new ArrayList<Map<String,Float>>();
        try {

            ArrayList<Float> mEnergyListValue = new ArrayList<Float>();
            ArrayList<String> mEnergyListKey = new ArrayList<String>();

            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                Map<String,Float> mEnergyMap = new HashMap<String,Float>();
                JSONObject info = data.getJSONObject(i);

                // Only the first key of each entry is read, so any further pairs in that entry are
                // dropped.
                String time = info.names().get(0).toString();
                String energyvalue = info.getString(time);
                float mEnergyListValueFloat = Float.parseFloat(energyvalue);

                mEnergyListValue.add(mEnergyListValueFloat);
                mEnergyListKey.add(time);
                mEnergyMap.put(time, mEnergyListValueFloat);

                list.add(mEnergyMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

}
