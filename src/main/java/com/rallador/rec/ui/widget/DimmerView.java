/*
 * Shows three seek bars for the custom dimmer percentages. init takes the device from DeviceCache
 * by MAC, falling back to the device passed in, fills the bars and hides the third one for
 * childType 1. Save reads the bars back into presets before it stores and posts them, while cancel
 * posts presets exactly as init loaded them. init must run before either button is pressed,
 * because save uses device, mac and activity.
 */
package com.rallador.rec.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DimmerCustomEvent;
import com.rallador.rec.bus.DimmerCustomResult;
import com.rallador.rec.entity.Device;
import com.rallador.rec.utils.PreferenceUtil;

/**
 * Edits the custom dimmer presets (1 to 100 %). A device of childType 1 keeps two presets itself:
 * save writes them to the cached device and sends them with its current dimmer state. Other
 * devices keep three presets in preferences by MAC. Save and cancel both end with a
 * DimmerCustomResult on the bus, which closes this view.
 */
public class DimmerView extends LinearLayout {

    /**
     * Index i of seekBars, texts and presets always refers to the same preset.
     */
    private SeekBar[] seekBars = new SeekBar[3];
    private TextView[] texts = new TextView[3];
    private View customLayout3;

    private Activity activity;
    private Device device;
    private String mac;
    /**
     * Holds the values init loaded until save overwrites them with the bar positions; postResult
     * always posts this array.
     */
    private int[] presets = new int[3];

    public DimmerView(Context context) {
        this(context, null);
    }

    public DimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_dimmer_view, this, true);
        seekBars[0] = (SeekBar) findViewById(R.id.customSeekBar1);
        seekBars[1] = (SeekBar) findViewById(R.id.customSeekBar2);
        seekBars[2] = (SeekBar) findViewById(R.id.customSeekBar3);
        texts[0] = (TextView) findViewById(R.id.customText1);
        texts[1] = (TextView) findViewById(R.id.customText2);
        texts[2] = (TextView) findViewById(R.id.customText3);
        customLayout3 = findViewById(R.id.customLayout3);

        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Bar 0..99 stands for 1..100 %.
            seekBars[i].setMax(99);
            seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Also fires on programmatic changes, so setProgress(49) in init shows 50%.
                    texts[index].setText((progress + 1) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        findViewById(R.id.customCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel posts the presets unchanged from init, so the receiver gets the stored
                // values back.
                postResult();
            }
        });
        findViewById(R.id.customSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void init(Activity activity, DimmerCustomEvent event, Device device) {
        this.activity = activity;
        // The event's MAC takes priority; device supplies the MAC only when the event has none, so
        // device must be non-null in that case.
        this.mac = event.getMac() != null ? event.getMac() : device.getMacAddr();
        Device cached = DeviceCache.getInstance().getDevice(mac);
        // The cached device is preferred, so save writes its presets into the object the cache
        // holds.
        this.device = cached != null ? cached : device;

        if (this.device.childType == 1) {
            presets[0] = this.device.getDimmerCustomPercent1();
            presets[1] = this.device.getDimmerCustomPercent2();
            // The third preset still comes from the event, even though its row is hidden and save
            // does not store it for this type.
            presets[2] = event.getCustomProgress3();
            customLayout3.setVisibility(GONE);
        } else {
            presets[0] = event.getCustomProgress1();
            presets[1] = event.getCustomProgress2();
            presets[2] = event.getCustomProgress3();
            customLayout3.setVisibility(VISIBLE);
        }
        for (int i = 0; i < 3; i++) {
            // Out-of-range values are clamped for display only, so 0 shows 1% and 150 shows 100%,
            // while presets keeps the raw value.
            int value = Math.max(1, Math.min(100, presets[i]));
            seekBars[i].setProgress(value - 1);
            texts[i].setText(value + "%");
        }
    }

    private void save() {
        for (int i = 0; i < 3; i++) {
            // Progress 0..99 becomes 1..100; for example, progress 74 saves 75.
            presets[i] = seekBars[i].getProgress() + 1;
        }
        if (device.childType == 1) {
            device.setDimmerCustomPercent1(presets[0]);
            device.setDimmerCustomPercent2(presets[1]);
            // The presets travel with a dimmer command, which keeps the current state.
            NetLibApi.getInstance().controlDimmer(device, 0, device.getOpenState()[0] ? 255 : 0,
                    device.getDimmerProgress(), device.getDimmerMinValue(), device.getDimmerMaxValue());
        } else {
            // For devices that are not childType 1, all three presets are stored under this MAC.
            PreferenceUtil ps = new PreferenceUtil(activity);
            ps.setDimmerProgress1(mac, presets[0]);
            ps.setDimmerProgress2(mac, presets[1]);
            ps.setDimmerProgress3(mac, presets[2]);
        }
        // The post comes after storing, so the result carries the values just saved.
        postResult();
    }

    private void postResult() {
        DimmerCustomResult result = new DimmerCustomResult();
        result.setCustomProgress1(presets[0]);
        result.setCustomProgress2(presets[1]);
        result.setCustomProgress3(presets[2]);
        BusProvider.getInstance().post(result);
    }
}
