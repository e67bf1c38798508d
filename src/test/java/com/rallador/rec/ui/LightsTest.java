package com.rallador.rec.ui;

import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.text;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.settle;
import static com.rallador.rec.Flows.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.rallador.rec.AppReset;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.Flows;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.custom.verticalprogressbar.VerticalSeekBar;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PIRInfo;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.ui.widget.RangeSeekBar;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Dimmers (D8), PIR spot lights (D4) and bulbs (D9) on their detail screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightsTest {
    private static final String DIMMER = "ACCF23A10003", BULB = "ACCF23A10004", SPOT = "ACCF23A10005";

    @Rule
    public final AppReset reset = new AppReset();

    private static StandInDevice standIn(String mac) {
        return NetworkLibStandIn.get().device(mac);
    }

    /** Logs in and opens the device's detail screen as the main screen's row does. */
    private static <T extends Activity> ActivityController<T> open(String mac, Class<T> type) {
        MainActivity main = Flows.logInWithDevices();
        Device device = DeviceCache.getInstance().getDevice(mac);
        // Devices of type D9 go through the bulb starter; every other type goes through the socket
        // detail starter with 0 as its third argument.
        if ("D9".equals(device.getDeviceType())) {
            PageManager.startBulbDetailAct(main, device);
        } else {
            PageManager.startSocketDetailAct(main, device, 0);
        }
        // The started intent's class is checked before the activity is built, so a wrong route
        // fails here with a clear message instead of at the cast to T.
        Intent intent = Screens.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric's setup() takes the activity through create, start and resume. awaitDevices
        // is called after it, so callers assert on what the screen shows once it returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Flows.awaitDevices();
        return controller;
    }

    /** A finger down at the first point, moved through the others and lifted at the last. */
    private static void touch(View view, float[]... points) {
        // The first point is always DOWN and the last is UP when there are two or more points,
        // with MOVE in between. With exactly one point only DOWN is sent, because the i == 0 case
        // is checked first.
        for (int i = 0; i < points.length; i++) {
            finger(view, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, points[i]);
        }
    }

    private static void finger(View view, int action, float[] point) {
        // Down time and event time are the same, with no meta state; the event is recycled once it
        // has been dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs everything posted to the main looper after each event, so click and change
        // callbacks finish before the next event or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a seek bar where its value is progress. */
    private static void slide(SeekBar bar, int progress) {
        // This is the track width between the paddings. For example, with width 332, padding 16 on
        // each side, max 100 and progress 50, the track is 300 and x = 16 + 150 = 166.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * progress / bar.getMax();
        // DOWN and UP land on the same point at mid-height, which makes a tap with no drag.
        touch(bar, new float[] {x, bar.getHeight() / 2f}, new float[] {x, bar.getHeight() / 2f});
    }

    /** The device image is drawn in colour (the light is on), not grey. */
    private static boolean inColour(ImageView image) {
        // The cast assumes the image holds a BitmapDrawable. The pixel is taken at the horizontal
        // centre, a quarter of the way down.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4);
        // A grey pixel has equal red, green and blue channels, so (128,128,128) gives false and
        // (255,200,0) gives true. A fully transparent pixel also reads as grey.
        return Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c);
    }

    private static float[] barPoint(VerticalSeekBar bar, int percent) {
        // 100% is at the top of the vertical bar. With height 400, 60% gives y = 160, and 0% gives
        // 400, which is the bottom edge.
        return new float[] {bar.getWidth() / 2f, bar.getHeight() * (100 - percent) / 100f};
    }

    private static float[] rangePoint(RangeSeekBar bar, int value) {
        // The ends of the range bar are taken to be inset by a fixed 12 dp thumb radius. At
        // density 2 the radius is 24; with width 648, value 30 gives x = 24 + 600 × 0.3 = 204.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        return new float[] {radius + (bar.getWidth() - 2 * radius) * value / 100f, bar.getHeight() / 2f};
    }

    // ---- dimmer

    @Test
    public void dimmerBarStepsAndPresetsSetTheLevel() {
        SocketDetailActivity detail = open(DIMMER, SocketDetailActivity.class).get();
        assertEquals("60%", text(detail, R.id.progressText));

        VerticalSeekBar bar = detail.findViewById(R.id.verticalSeekBar);
        touch(bar, barPoint(bar, 60), barPoint(bar, 45), barPoint(bar, 30));
        assertEquals(30, standIn(DIMMER).level);
        assertEquals("30%", text(detail, R.id.progressText));

        // Each up or down step moves the level by 5: 30 becomes 35, and two downs then take it to
        // 25.
        click(detail, R.id.up);
        assertEquals(35, standIn(DIMMER).level);
        click(detail, R.id.down);
        click(detail, R.id.down);
        assertEquals(25, standIn(DIMMER).level);
        assertEquals("25%", text(detail, R.id.progressText));

        // The third preset sends 80 and becomes the checked button.
        click(detail, R.id.dimmer_custom3);
        assertEquals(80, standIn(DIMMER).level);
        assertTrue(((CompoundButton) detail.findViewById(R.id.dimmer_custom3)).isChecked());
        assertEquals("80%", text(detail, R.id.progressText));
        // the light stays on in its range
        assertTrue(standIn(DIMMER).on[0]);
        // Sending a preset leaves the on flag and the 10 to 90 range as they were.
        assertEquals(10, standIn(DIMMER).minLevel);
        assertEquals(90, standIn(DIMMER).maxLevel);

        // a level the dimmer reports later (set at the wall) shows on the bar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        standIn(DIMMER).level = 45;
        NetworkLibStandIn.get().report(DIMMER);
        // The report reaches the screen asynchronously, so the test waits for the text instead of
        // asserting at once.
        idleUntil(() -> "45%".equals(text(detail, R.id.progressText)));
    }

    @Test
    public void customPresetIsEditedSavedAndUsed() {
        SocketDetailActivity detail = open(DIMMER, SocketDetailActivity.class).get();
        // The first preset starts at 20%.
        assertEquals("20%", text(detail, R.id.dimmer_custom1));

        click(detail, R.id.btn_custom);
        // The custom editor replaces the main layout: one becomes VISIBLE and the other GONE.
        View custom = detail.findViewById(R.id.customDimerView);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rootLayout).getVisibility());
        assertEquals("20%", text(detail, R.id.customText1));
        // A tap at slider progress 34 shows as 35%, so the shown preset is not the raw progress;
        // this assertion pins that mapping.
        slide((SeekBar) detail.findViewById(R.id.customSeekBar1), 34);
        assertEquals("35%", text(detail, R.id.customText1));
        // Saving closes the editor, shows the main layout again and writes the new value onto the
        // preset button, which then sends 35.
        click(detail, R.id.customSave);

        assertEquals(View.GONE, custom.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rootLayout).getVisibility());
        assertEquals("35%", text(detail, R.id.dimmer_custom1));
        click(detail, R.id.dimmer_custom1);
        assertEquals(35, standIn(DIMMER).level);

        // a cancelled edit keeps the saved preset
        click(detail, R.id.btn_custom);
        // The editor reopens at the saved 35%; a later slide to 70 followed by cancel must leave
        // the button at 35%.
        assertEquals("35%", text(detail, R.id.customText1));
        slide((SeekBar) detail.findViewById(R.id.customSeekBar1), 70);
        click(detail, R.id.customCancel);
        assertEquals("35%", text(detail, R.id.dimmer_custom1));
    }

    @Test
    public void dimmerStepsStopAtTheEnds() {
        // Set before the screen opens, so the screen starts at 97; one up step then stops at 100
        // instead of 102.
        standIn(DIMMER).level = 97;
        SocketDetailActivity detail = open(DIMMER, SocketDetailActivity.class).get();
        click(detail, R.id.up);
        assertEquals(100, standIn(DIMMER).level);
        int sent = NetworkLibStandIn.get().received(7).size();
        click(detail, R.id.up);
        assertEquals(sent, NetworkLibStandIn.get().received(7).size());

        // released at the bottom the bar goes back to 1: the dimmer is never sent 0
        VerticalSeekBar bar = detail.findViewById(R.id.verticalSeekBar);
        touch(bar, barPoint(bar, 20), barPoint(bar, 0));
        assertEquals(1, standIn(DIMMER).level);
        assertEquals(1, bar.getProgress());
        assertEquals("1%", text(detail, R.id.progressText));
        // A down step at 1 sends nothing.
        sent = NetworkLibStandIn.get().received(7).size();
        click(detail, R.id.down);
        assertEquals(sent, NetworkLibStandIn.get().received(7).size());
        // An up followed by two downs still ends at 1, so the lower limit also holds after
        // stepping back up.
        click(detail, R.id.up);
        click(detail, R.id.down);
        click(detail, R.id.down);
        assertEquals(1, standIn(DIMMER).level);
    }

    @Test
    public void dimmerPictureSwitchesItOffAndOnKeepingLevelAndRange() {
        SocketDetailActivity detail = open(DIMMER, SocketDetailActivity.class).get();
        ImageView image = detail.findViewById(R.id.device_image);
        // Each tap on the picture must add exactly one message under 7, so two taps add 2.
        int sent = NetworkLibStandIn.get().received(7).size();
        click(detail, R.id.device_image);
        assertFalse(standIn(DIMMER).on[0]);
        // The picture is redrawn asynchronously, so the test waits for the grey and then the
        // colour image.
        idleUntil(() -> !inColour(image));
        click(detail, R.id.device_image);
        assertTrue(standIn(DIMMER).on[0]);
        idleUntil(() -> inColour(image));
        // one dimmer command a tap, with the level and range it had
        assertEquals(sent + 2, NetworkLibStandIn.get().received(7).size());
        // Switching off and on again leaves the level at 60 and the range at 10 to 90.
        assertEquals(60, standIn(DIMMER).level);
        assertEquals(10, standIn(DIMMER).minLevel);
        assertEquals(90, standIn(DIMMER).maxLevel);
    }

    // ---- dimmer range

    /** Opens the dimmer setting from the detail screen's menu; the detail screen goes to the back. */
    private static ShadowActivity.IntentForResult openDimmerSetting(ActivityController<SocketDetailActivity> detail) {
        // The toolbar action opens a popup window; its dimmer entry is clicked from the
        // application's latest popup.
        Toolbar toolbar = detail.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_img, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dimmer).performClick();
        // The setting screen must be started for a result; a plain start would give null here.
        ShadowActivity.IntentForResult started = shadowOf(detail.get()).getNextStartedActivityForResult();
        assertEquals(DimmerSettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // The detail screen is paused and stopped, as the platform does when another activity
        // covers it.
        detail.pause().stop();
        return started;
    }

    /** The setting screen has finished: its result goes back to the detail screen, which comes to the front. */
    private static void backToDetail(ActivityController<SocketDetailActivity> detail,
            ShadowActivity.IntentForResult started, DimmerSettingActivity setting) {
        // The setting screen must already be finishing before its result is read.
        assertTrue(setting.isFinishing());
        ShadowActivity shadow = shadowOf(setting);
        // The result is delivered before restart and resume, in the same order as the platform,
        // which calls onActivityResult before onResume.
        shadowOf(detail.get()).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        detail.restart().start().resume();
        Flows.awaitDevices();
    }

    /** Drags the min thumb 10 → 30 and the max thumb 90 → 70, pausing as a finger does. */
    private static void moveRange(DimmerSettingActivity setting) throws InterruptedException {
        // DOWN at 10, MOVE to 20, a pause, then MOVE to 30 on the minimum thumb.
        RangeSeekBar range = setting.findViewById(R.id.rangeSeekbar);
        finger(range, MotionEvent.ACTION_DOWN, rangePoint(range, 10));
        finger(range, MotionEvent.ACTION_MOVE, rangePoint(range, 20));
        // Thread.sleep blocks for real time; under Robolectric's paused looper the SystemClock
        // times given to the events do not move with it.
        Thread.sleep(250);
        finger(range, MotionEvent.ACTION_MOVE, rangePoint(range, 30));
        // the device follows while the thumb moves
        assertEquals(30, standIn(DIMMER).minLevel);
        finger(range, MotionEvent.ACTION_UP, rangePoint(range, 30));
        // The maximum thumb is dragged from 90 through 80 to 70 in a single touch.
        touch(range, rangePoint(range, 90), rangePoint(range, 80), rangePoint(range, 70));
        assertEquals(70, standIn(DIMMER).maxLevel);
    }

    @Test
    public void dimmerRangeIsDrivenLiveAndSaved() throws Exception {
        ActivityController<SocketDetailActivity> detail = open(DIMMER, SocketDetailActivity.class);
        ShadowActivity.IntentForResult started = openDimmerSetting(detail);
        // The launch must use the detail screen's own request code, so the result is routed back
        // to it.
        assertEquals(detail.get().REQUEST_CODE, started.requestCode);
        DimmerSettingActivity setting = Robolectric.buildActivity(DimmerSettingActivity.class, started.intent).setup().get();

        moveRange(setting);
        click(setting, R.id.btn_save);
        idleUntil(() -> setting.isFinishing());
        // Saving returns the flag extra as true.
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("flag", false));
        backToDetail(detail, started, setting);

        assertEquals(30, standIn(DIMMER).minLevel);
        assertEquals(70, standIn(DIMMER).maxLevel);
        assertEquals(70, DeviceCache.getInstance().getDevice(DIMMER).getDimmerMaxValue());

        // saved again untouched: the screen closes and the range stays
        DimmerSettingActivity again = Robolectric.buildActivity(DimmerSettingActivity.class,
                openDimmerSetting(detail).intent).setup().get();
        // Saving with nothing moved still finishes the screen and leaves the maximum at 70.
        click(again, R.id.btn_save);
        idleUntil(again::isFinishing);
        assertEquals(70, standIn(DIMMER).maxLevel);
    }

    @Test
    public void dimmerRangeCancelAndResetRestoreTheOldRange() throws Exception {
        ActivityController<SocketDetailActivity> detail = open(DIMMER, SocketDetailActivity.class);
        ShadowActivity.IntentForResult started = openDimmerSetting(detail);
        DimmerSettingActivity setting = Robolectric.buildActivity(DimmerSettingActivity.class, started.intent).setup().get();

        moveRange(setting);
        // Reset puts the range back to 10 to 90 and the level back to 60 without closing the
        // screen.
        click(setting, R.id.tv_reset);
        assertFalse(setting.isFinishing());
        assertEquals(10, standIn(DIMMER).minLevel);
        assertEquals(90, standIn(DIMMER).maxLevel);
        assertEquals(60, standIn(DIMMER).level);

        moveRange(setting);
        click(setting, R.id.btn_cancel);
        assertEquals(10, standIn(DIMMER).minLevel);
        assertEquals(90, standIn(DIMMER).maxLevel);
        assertEquals(60, standIn(DIMMER).level);
        // The default passed here is true, so the check passes only if the result carries the flag
        // set to false.
        assertFalse(shadowOf(setting).getResultIntent().getBooleanExtra("flag", true));
        backToDetail(detail, started, setting);

        // Back on the detail screen the level shows 60% again, and the cached minimum is still 10.
        idleUntil(() -> "60%".equals(text(detail.get(), R.id.progressText)));
        assertEquals(10, DeviceCache.getInstance().getDevice(DIMMER).getDimmerMinValue());
    }

    // ---- spot light

    @Test
    public void spotLightModeAndPanicFromTheDetailScreen() {
        // The spot light opens as OFF, with the manual button disabled.
        SocketDetailActivity detail = open(SPOT, SocketDetailActivity.class).get();
        assertEquals(string(R.string.label_OFF), text(detail, R.id.lightState));
        assertFalse(detail.findViewById(R.id.manualBtn).isEnabled());

        // Each tap on the state label moves pirMode on: 1 shows ON and 2 shows auto. The manual
        // button is enabled only after the second tap.
        click(detail, R.id.lightState);
        assertEquals(1, standIn(SPOT).pirMode);
        idleUntil(() -> string(R.string.label_ON).equals(text(detail, R.id.lightState)));
        click(detail, R.id.lightState);
        assertEquals(2, standIn(SPOT).pirMode);
        idleUntil(() -> string(R.string.label_spot_light_auto).equals(text(detail, R.id.lightState)));
        idleUntil(() -> detail.findViewById(R.id.manualBtn).isEnabled());

        // Panic follows the checkbox: checked sends 1 and unchecked sends 0.
        click(detail, R.id.mPanic);
        assertEquals(1, standIn(SPOT).panicMode);
        assertTrue(((CheckBox) detail.findViewById(R.id.mPanic)).isChecked());
        click(detail, R.id.mPanic);
        assertEquals(0, standIn(SPOT).panicMode);
        assertFalse(((CheckBox) detail.findViewById(R.id.mPanic)).isChecked());
    }

    @Test
    public void spotLightSensorSettingsAreSentReadBackAndRefreshed() {
        // Sensor values are set before opening, so the screen must read them back from the device.
        StandInDevice spot = standIn(SPOT);
        spot.pirMode = 2;
        // Duration 1800, lux 500, dusk 150 and time 6 should appear as slider steps 5, 3, 4 and 5,
        // matching the tables in sensorSliderStepsMapToTheDeviceValues.
        spot.sensor.fluentPut("sensorMode", 1).fluentPut("sensorLux", 500).fluentPut("sensorSensitivity", 2)
                .fluentPut("sensorDuration", 1800).fluentPut("sensorDusk", 150).fluentPut("sensorTime", 6);
        SocketDetailActivity detail = open(SPOT, SocketDetailActivity.class).get();

        // read back when the screen opens
        View manual = detail.findViewById(R.id.manualLayout);
        // The screen reads the values asynchronously, so the test waits for one slider and then
        // checks the rest.
        idleUntil(() -> ((SeekBar) detail.findViewById(R.id.seekbar_duration)).getProgress() == 5);
        assertEquals(View.VISIBLE, manual.getVisibility());
        assertEquals(3, ((SeekBar) detail.findViewById(R.id.seekbar_lux)).getProgress());
        assertEquals(2, ((SeekBar) detail.findViewById(R.id.seekbar_sensitivity)).getProgress());
        assertEquals(4, ((SeekBar) detail.findViewById(R.id.seekbar_dusk)).getProgress());
        assertEquals(5, ((SeekBar) detail.findViewById(R.id.seekbar_on_time)).getProgress());

        // a slider sends every setting
        slide((SeekBar) detail.findViewById(R.id.seekbar_duration), 3);
        // Duration step 3 sends 300 s, and lux 500 and time 6 are sent again unchanged.
        assertEquals(300, spot.sensor.getIntValue("sensorDuration"));
        assertEquals(500, spot.sensor.getIntValue("sensorLux"));
        assertEquals(6, spot.sensor.getIntValue("sensorTime"));
        // Dusk step 7 sends 500.
        slide((SeekBar) detail.findViewById(R.id.seekbar_dusk), 7);
        assertEquals(500, spot.sensor.getIntValue("sensorDusk"));

        // pull to refresh reads them again
        spot.sensor.put("sensorLux", 50);
        float top = manual.getHeight() / 4f, x = manual.getWidth() / 2f, pull = 200 * manual.getResources().getDisplayMetrics().density;
        touch(manual, new float[] {x, top}, new float[] {x, top + pull / 4}, new float[] {x, top + pull},
                new float[] {x, top + pull});
        // After the refresh, lux 50 shows as step 1.
        idleUntil(() -> ((SeekBar) detail.findViewById(R.id.seekbar_lux)).getProgress() == 1);

        // auto mode sends the fixed defaults
        click(detail, R.id.autoBtn);
        // Auto mode sends mode 0 with duration 60 and lux 25; going back to manual sends mode 1
        // and shows the manual layout again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.autoLayout).getVisibility());
        assertEquals(0, spot.sensor.getIntValue("sensorMode"));
        assertEquals(60, spot.sensor.getIntValue("sensorDuration"));
        assertEquals(25, spot.sensor.getIntValue("sensorLux"));
        click(detail, R.id.manualBtn);
        assertEquals(1, spot.sensor.getIntValue("sensorMode"));
        assertEquals(View.VISIBLE, manual.getVisibility());
    }

    @Test
    public void sensorSliderStepsMapToTheDeviceValues() {
        // slider step -> value the spot light keeps, for lux, duration (s), dusk and on time (h)
        int[][] lux = {{0, 25}, {1, 50}, {2, 250}, {3, 500}, {4, 1000}, {5, 255}};
        // Each row pairs a slider step with the device value for it; every row is checked in both
        // directions.
        int[][] duration = {{0, 5}, {1, 30}, {2, 60}, {3, 300}, {4, 600}, {5, 1800}, {6, 2700}, {7, 3600}, {8, 4200}};
        int[][] dusk = {{0, 25}, {1, 50}, {2, 75}, {3, 100}, {4, 150}, {5, 200}, {6, 350}, {7, 500}};
        int[][] onTime = {{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 6}, {6, 8}, {7, 255}};
        // A new PIRInfo is made for each case, so no value carries over from the previous one.
        for (int[] c : lux) {
            PIRInfo info = new PIRInfo();
            info.setProgressLux(c[0]);
            assertEquals(c[1], info.getSensorLux());
            assertEquals(c[0], info.getProgressLux());
        }
        for (int[] c : duration) {
            PIRInfo info = new PIRInfo();
            info.setProgressDuration(c[0]);
            assertEquals(c[1], info.getSensorDuration());
            assertEquals(c[0], info.getProgressDuration());
        }
        for (int[] c : dusk) {
            PIRInfo info = new PIRInfo();
            info.setProgressDusk(c[0]);
            assertEquals(c[1], info.getSensorDusk());
            assertEquals(c[0], info.getProgressDusk());
        }
        for (int[] c : onTime) {
            PIRInfo info = new PIRInfo();
            info.setProgressOnTime(c[0]);
            assertEquals(c[1], info.getSensorTime());
            assertEquals(c[0], info.getProgressOnTime());
        }
        // a value no step stands for shows as the first step; a step past the end changes nothing
        PIRInfo info = new PIRInfo();
        // None of these four values appears in its table.
        info.setSensorLux(7);
        info.setSensorDuration(45);
        info.setSensorDusk(60);
        info.setSensorTime(5);
        // The four progress getters are checked together as a single sum.
        assertEquals(0, info.getProgressLux() + info.getProgressDuration() + info.getProgressDusk() + info.getProgressOnTime());
        // Duration has steps 0 to 8, so step 9 leaves the earlier 45.
        info.setProgressDuration(9);
        assertEquals(45, info.getSensorDuration());
    }

    @Test
    public void spotLightSettingSetsBrightnessAndWhite() {
        // pirMode 2 with sensorMode 1 opens the screen on the manual layout.
        StandInDevice spot = standIn(SPOT);
        spot.pirMode = 2;
        spot.sensor.put("sensorMode", 1);
        SocketDetailActivity detail = open(SPOT, SocketDetailActivity.class).get();
        idleUntil(() -> detail.findViewById(R.id.manualLayout).getVisibility() == View.VISIBLE);

        // The brightness row first shows a confirmation dialog. The assertion message prints the
        // dialog text if the expected message is missing.
        click(detail, R.id.layout_brightness);
        assertTrue(Flows.dialogText(), Flows.dialogText().contains(string(R.string.label_spot_light_dimming_msg)));
        // the confirm dialog's single OK button
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        SpotLightSettingActivity setting = Flows.next(SpotLightSettingActivity.class);
        // the light stays on while it is set
        assertEquals(1, spot.pirMode);

        slide((SeekBar) setting.findViewById(R.id.seekbar_brightness), 50);
        assertEquals(70, spot.level);
        assertTrue(spot.on[0]);
        // each tap after the light's answer to the last one, as a hand does (the screen takes the
        // answered device on the library's thread)
        Flows.awaitDevices();
        // Warm white sends temperature 20 and pure white sends 80, and neither changes the level
        // of 70.
        click(setting, R.id.warmWhite);
        assertEquals(20, spot.temp);
        Flows.awaitDevices();
        click(setting, R.id.pureWhite);
        assertEquals(80, spot.temp);
        assertEquals(70, spot.level);

        // Every ImageButton child of the toolbar is clicked; this is how the navigation button is
        // reached without an id.
        Toolbar toolbar = setting.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // After leaving, pirMode is back to 2 and the setting screen is finishing.
        settle();
        assertEquals(2, spot.pirMode);
        assertTrue(setting.isFinishing());
        // the sensor page shows the new brightness (from 20)
        idleUntil(() -> ((SeekBar) detail.findViewById(R.id.seekbar_light_brightness)).getProgress() == 50);
    }

    // ---- bulb

    @Test
    public void bulbSwitchesAndFollowsTheSliders() {
        // The bulb opens at 4100K and 80%, with a grey picture because it is off.
        BulbDetailActivity bulb = open(BULB, BulbDetailActivity.class).get();
        idleUntil(() -> "4100K".equals(text(bulb, R.id.colorTemperature)));
        assertEquals("80%", text(bulb, R.id.brightness));

        ImageView image = bulb.findViewById(R.id.mDeviceImage);
        assertFalse(inColour(image));
        // Each picture tap switches on[0], and the picture turns colour or grey to match.
        click(bulb, R.id.mDeviceImage);
        assertTrue(standIn(BULB).on[0]);
        idleUntil(() -> inColour(image));
        click(bulb, R.id.mDeviceImage);
        assertFalse(standIn(BULB).on[0]);
        idleUntil(() -> !inColour(image));

        // Moving a slider sends the value and updates its label. Brightness 50 shows 50%;
        // temperature 60 shows 4800K and leaves the bulb on.
        slide((SeekBar) bulb.findViewById(R.id.brightnessPicker), 50);
        assertEquals(50, standIn(BULB).level);
        assertEquals("50%", text(bulb, R.id.brightness));
        slide((SeekBar) bulb.findViewById(R.id.colorPicker), 60);
        assertEquals(60, standIn(BULB).temp);
        assertEquals("4800K", text(bulb, R.id.colorTemperature));
        assertTrue(standIn(BULB).on[0]);

        // values the bulb reports show on the sliders
        standIn(BULB).level = 30;
        // A reported level of 30 moves both the label and the slider's progress.
        NetworkLibStandIn.get().report(BULB);
        idleUntil(() -> "30%".equals(text(bulb, R.id.brightness)));
        assertEquals(30, ((SeekBar) bulb.findViewById(R.id.brightnessPicker)).getProgress());
    }

    @Test
    public void colourTemperatureSliderShowsKelvin() {
        BulbDetailActivity bulb = open(BULB, BulbDetailActivity.class).get();
        SeekBar picker = bulb.findViewById(R.id.colorPicker);
        // 50 K steps from 2700 K to 6500 K; each band of five slider steps has its own size
        int[][] cases = {{0, 2700}, {1, 2700}, {3, 2750}, {37, 4000}, {40, 4100}, {97, 6350}, {100, 6500}};
        // Examples: steps 0 and 1 both give 2700, step 3 gives 2750, step 37 gives 4000 and step
        // 100 gives 6500.
        for (int[] c : cases) {
            // Progress set from code, not by touch, must still update the kelvin text.
            picker.setProgress(c[0]);
            assertEquals(c[1] + "K", text(bulb, R.id.colorTemperature));
        }
    }

    @Test
    public void bulbPresetColoursAndTheCustomColour() {
        BulbDetailActivity bulb = open(BULB, BulbDetailActivity.class).get();
        // Each row is a preset button's id name, the value it sends as both level and temperature,
        // and the kelvin it shows.
        String[][] presets = {{"readColor", "20", "3450K"}, {"sleepColor", "50", "4450K"}, {"cinemaColor", "80", "5550K"}};
        for (String[] p : presets) {
            // The ids are looked up by name at run time.
            click(bulb, bulb.getResources().getIdentifier(p[0], "id", bulb.getPackageName()));
            int value = Integer.parseInt(p[1]);
            // The preset's name is the assertion message, so a failure shows which preset it was.
            assertEquals(p[0], value, standIn(BULB).level);
            assertEquals(p[0], value, standIn(BULB).temp);
            assertEquals(p[2], text(bulb, R.id.colorTemperature));
            assertEquals(value + "%", text(bulb, R.id.brightness));
        }

        // the heart keeps the sliders' values as the custom colour
        slide((SeekBar) bulb.findViewById(R.id.brightnessPicker), 65);
        slide((SeekBar) bulb.findViewById(R.id.colorPicker), 30);
        click(bulb, R.id.customBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(bulb, R.id.readColor);
        assertEquals(20, standIn(BULB).level);
        click(bulb, R.id.customColor);
        assertEquals(65, standIn(BULB).level);
        assertEquals(30, standIn(BULB).temp);
    }

    @Test
    public void bulbSwitchesBetweenTheLightPanelAndTheTimerTabs() {
        BulbDetailActivity bulb = open(BULB, BulbDetailActivity.class).get();
        View dimmer = bulb.findViewById(R.id.dimmerLayout);
        View timers = bulb.findViewById(R.id.bulbTimerLayout);
        TabLayout tabs = bulb.findViewById(R.id.tab_layout_main);
        assertEquals(View.VISIBLE, dimmer.getVisibility());
        // The timer list is hidden by a height of 0, not by its visibility.
        assertEquals(0, timers.getLayoutParams().height);

        // countdown, anti-theft, timer tabs: each shows its list, read from the bulb
        int[][] tabQueries = {{1, 20}, {2, 17}, {0, 14}};
        for (int[] t : tabQueries) {
            // The click goes to the parent of the tab's custom view, which is the tab's own view.
            // A tab counts as opened only if the dimmer is gone, the list has a height and the
            // count for its kind has grown.
            int before = NetworkLibStandIn.get().received(t[1]).size();
            ((View) tabs.getTabAt(t[0]).getCustomView().getParent()).performClick();
            settle();
            assertEquals(View.GONE, dimmer.getVisibility());
            assertTrue(timers.getLayoutParams().height != 0);
            assertTrue(NetworkLibStandIn.get().received(t[1]).size() > before);
        }
        // The timer tab, opened last, labels the add row as adding a timer.
        assertEquals(string(R.string.label_add_timer), text(bulb, R.id.addLabel));

        // Each press of openDimmerLayout switches the dimmer panel. While it is shown the timer
        // list is collapsed to a height of 0.
        click(bulb, R.id.openDimmerLayout);
        assertEquals(View.VISIBLE, dimmer.getVisibility());
        assertEquals(0, timers.getLayoutParams().height);
        click(bulb, R.id.openDimmerLayout);
        assertEquals(View.GONE, dimmer.getVisibility());

        click(bulb, R.id.openDimmerLayout);
        // the tab already chosen brings its timers back
        ((View) tabs.getTabAt(0).getCustomView().getParent()).performClick();
        // Pressing the tab that is already selected must also bring the timers back; settle lets
        // that handling run before the checks.
        settle();
        assertEquals(View.GONE, dimmer.getVisibility());
        assertTrue(timers.getLayoutParams().height != 0);
    }
}
