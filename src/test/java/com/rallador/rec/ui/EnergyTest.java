package com.rallador.rec.ui;

import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.text;
import static com.rallador.rec.Flows.find;
import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.string;
import static com.rallador.rec.Flows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.rallador.rec.AppReset;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.Flows;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.sdk.widget.line.Line;
import com.rallador.rec.sdk.widget.line.LineGraph;
import com.rallador.rec.sdk.widget.line.LinePoint;
import com.rallador.rec.utils.PreferenceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** An energy plug's live power, its real-time, 24 h, 30 days and year tabs, the energy rate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnergyTest {
    @Rule
    public final AppReset reset = new AppReset();

    private static final String WASHER = "ACCF23A10008";

    /**
     * Set by openEnergy or by the live power test; tab() reads it, so it works only after one of
     * them.
     */
    private ActivityController<EnergyMainActivity> energy;

    private static StandInDevice washer() {
        return NetworkLibStandIn.get().device(WASHER);
    }

    /** Logs in and opens the washing machine's detail screen as its row on the main screen does. */
    private SocketDetailActivity openWasher() {
        MainActivity main = Flows.logInWithDevices();
        // Uses the same PageManager entry as the main screen's row; the start is picked up from
        // Screens by startNext.
        PageManager.startSocketDetailAct(main, DeviceCache.getInstance().getDevice(WASHER), 0);
        return startNext(SocketDetailActivity.class).get();
    }

    /** Opens the energy screen from the detail screen's power label. */
    private EnergyMainActivity openEnergy() {
        SocketDetailActivity screen = openWasher();
        // The power label must be visible before click can reach R.id.energy.
        idleUntil(() -> screen.energyView.isShown());
        click(screen, R.id.energy);
        energy = startNext(EnergyMainActivity.class);
        return energy.get();
    }

    private static <T extends android.app.Activity> ActivityController<T> startNext(Class<T> type) {
        // A one-slot array lets the lambda hand back the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Screens.nextStarted()) != null);
        // Fails at once if the app started some other screen.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Building from the app's own intent passes on its extras; setup() runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Selects a tab of the energy screen and returns its page. */
    private View tab(int position) {
        // Positions used here: 0 real-time, 1 the 24 h chart, 2 the 30 days chart, 3 the year
        // chart.
        energy.get().mTabLayout.getTabAt(position).select();
        Fragment page = ((FragmentPagerAdapter) energy.get().mViewPager.getAdapter()).getItem(position);
        return page.getView();
    }

    /** The lines the chart of a page holds (what it draws). */
    @SuppressWarnings("unchecked")
    private static List<Line> lines(View page) {
        try {
            // LineGraph keeps its lines in a private field named lines; if that field is renamed,
            // the reflective read fails with IllegalStateException.
            Field field = LineGraph.class.getDeclaredField("lines");
            field.setAccessible(true);
            return (List<Line>) field.get(page.findViewById(R.id.energy_graph));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The y value drawn for the point with this name, of the chart's only line. */
    private static float pointAt(View page, String name) {
        List<Line> lines = lines(page);
        // Each chart here draws one line, so a second line fails the test instead of being
        // searched.
        assertEquals(1, lines.size());
        for (LinePoint p : lines.get(0).getPoints()) {
            if (name.equals(p.getName())) {
                return p.getY();
            }
        }
        throw new AssertionError("no point " + name);
    }

    /** The chart, drawn as on screen, shows its line's colour in its top tenth (the highest reading). */
    private static boolean lineDrawnNearTheTop(View page) {
        View graph = page.findViewById(R.id.energy_graph);
        // The graph must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // Scans rows 0 to height / 10 − 1, for a 400 px graph rows 0 to 39, where the highest
        // point lands when the axis top equals it.
        for (int y = 0; y < bitmap.getHeight() / 10; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact ARGB match against the line colour, so blended edge pixels don't count;
                // one matching pixel is enough.
                if (bitmap.getPixel(x, y) == 0xFF2E9E5B) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives a reading time amount units of field before now at minute 30; a negative hourOfDay
     * keeps the current hour. At 14:05, ago(HOUR_OF_DAY, 1, -1) is 13:30 today and
     * ago(DAY_OF_MONTH, 3, 12) is 12:30 three days back.
     */
    private static long ago(int field, int amount, int hourOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, -amount);
        if (hourOfDay >= 0) {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        }
        if (field == Calendar.MONTH) {
            // The 15th keeps a month-back reading well inside its month, whatever day today is.
            cal.set(Calendar.DAY_OF_MONTH, 15);
        }
        // Minute 30 puts the time inside its hour instead of on an hour boundary.
        cal.set(Calendar.MINUTE, 30);
        return cal.getTimeInMillis();
    }

    /** The name the chart writes under the point amount hours, days or months (field) ago. */
    private static String name(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, -amount);
        if (field == Calendar.HOUR_OF_DAY) {
            // Hour 9 gives "09:00", the label of that hour's point.
            return String.format("%02d:00", cal.get(field));
        }
        if (field == Calendar.MONTH) {
            // Indexes month_array with Calendar's 0-based month number.
            return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.month_array)[cal.get(field)];
        }
        // Days are the plain day of month, such as "7", without padding.
        return String.valueOf(cal.get(field));
    }

    @Test
    public void livePowerFollowsThePlugOnTheDetailScreenAndTheRealTimeTab() {
        SocketDetailActivity screen = openWasher();
        // 460 W is the plug's reading while on; the label shows two decimals and the unit.
        idleUntil(() -> "460.00 W".equals(screen.energyView.getText().toString()) && screen.energyView.isShown());

        click(screen, R.id.device_image);
        idleUntil(() -> !washer().on[0]);
        idleUntil(() -> "0.00 W".equals(screen.energyView.getText().toString()));
        click(screen, R.id.device_image);
        idleUntil(() -> washer().on[0]);
        idleUntil(() -> "460.00 W".equals(screen.energyView.getText().toString()));

        click(screen, R.id.energy);
        energy = startNext(EnergyMainActivity.class);
        assertEquals("Washing machine", ((TextView) energy.get().findViewById(R.id.toolbarTitle)).getText());
        View page = tab(0);
        assertEquals("460.00", text(page, R.id.power_value));
        // Current is power over voltage times power factor: 460 / (230.0 × 0.920) = 2.1739, shown
        // as 2.174 A.
        assertEquals("2.174 A", text(page, R.id.current_value));
        assertEquals("230.0 V", text(page, R.id.voltage_value));
        assertEquals("0.920", text(page, R.id.power_factor_vallue));
        assertEquals("50.0 Hz", text(page, R.id.frequency_value));

        // switched off at the plug: the next poll of the detail screen underneath shows it here
        washer().setOn(0, false);
        // With the plug off, power, current and power factor drop to zero while the voltage stays
        // at 230.0.
        idleUntil(() -> "0.00".equals(text(page, R.id.power_value)));
        assertEquals("0.000 A", text(page, R.id.current_value));
        assertEquals("230.0 V", text(page, R.id.voltage_value));
        assertEquals("0.000", text(page, R.id.power_factor_vallue));
    }

    @Test
    public void chartTabsDrawTheCloudsReadingsWithTotalAndCost() throws Exception {
        // Price 0.2 per kWh with unit index 0, the "$" that the cost label shows below.
        new PreferenceUtil(RuntimeEnvironment.getApplication()).setEnergyPrice(0.2f, 0);
        // Two readings one and three hours back feed the 24 h tab, two three and ten days back the
        // 30 days tab, two two and five months back the year tab.
        cloud().addEnergyReading(WASHER, ago(Calendar.HOUR_OF_DAY, 1, -1), 0.2);
        cloud().addEnergyReading(WASHER, ago(Calendar.HOUR_OF_DAY, 3, -1), 0.35);
        cloud().addEnergyReading(WASHER, ago(Calendar.DAY_OF_MONTH, 3, 12), 4.0);
        cloud().addEnergyReading(WASHER, ago(Calendar.DAY_OF_MONTH, 10, 12), 2.5);
        cloud().addEnergyReading(WASHER, ago(Calendar.MONTH, 2, 12), 60.0);
        cloud().addEnergyReading(WASHER, ago(Calendar.MONTH, 5, 12), 45.5);
        // the names under the points of those readings
        String[] hours = {name(Calendar.HOUR_OF_DAY, 0), name(Calendar.HOUR_OF_DAY, 1), name(Calendar.HOUR_OF_DAY, 3)};
        String threeDaysAgo = name(Calendar.DAY_OF_MONTH, 3);
        String[] months = {name(Calendar.MONTH, 2), name(Calendar.MONTH, 5)};
        openEnergy();

        View day = tab(1);
        idleUntil(() -> !lines(day).isEmpty());
        // The current hour has no reading and is drawn at 0; kWh per hour are drawn in W, so 0.2
        // becomes 200.
        assertEquals(0f, pointAt(day, hours[0]), 0.001);
        assertEquals(200f, pointAt(day, hours[1]), 0.001);
        assertEquals(350f, pointAt(day, hours[2]), 0.001);
        // num5 is the axis top label and equals the highest point, 350.
        assertEquals("350.00", text(day, R.id.num5));
        assertEquals("W", text(day, R.id.chartUnit).trim());
        // Total 0.2 + 0.35 = 0.55 kWh, costing 0.55 × 0.2 = 0.11.
        assertEquals("0.55", text(day, R.id.energy_value));
        assertEquals("0.11", text(day, R.id.cost_value));
        assertEquals(string(R.string.cost) + " ($)", text(day, R.id.labelCost));
        // With the axis top at the highest reading, the 350 point is drawn in the chart's top
        // tenth.
        assertTrue(lineDrawnNearTheTop(day));
        Screens.savePng(energy.get(), new File("target/energy-24h.png"));

        View month = tab(2);
        idleUntil(() -> !lines(month).isEmpty());
        // The total 7.05 = 4.0 + 2.5 + today's 0.55, so the hourly readings count here too; the
        // cost is 7.05 × 0.2 = 1.41.
        assertEquals(4f, pointAt(month, threeDaysAgo), 0.001);
        assertEquals("4.00", text(month, R.id.num5));
        // Day points are in kWh, while the 24 h tab uses W.
        assertEquals("kWh", text(month, R.id.chartUnit));
        assertEquals("7.05", text(month, R.id.energy_value));
        assertEquals("1.41", text(month, R.id.cost_value));

        View year = tab(3);
        idleUntil(() -> !lines(year).isEmpty());
        assertEquals(60f, pointAt(year, months[0]), 0.001);
        assertEquals(45.5f, pointAt(year, months[1]), 0.001);
        assertEquals("60.00", text(year, R.id.num5));
        // Year total 112.55 = 60 + 45.5 + 7.05, costing 22.51.
        assertEquals("112.55", text(year, R.id.energy_value));
        assertEquals("22.51", text(year, R.id.cost_value));

        // back on the 24 h tab later: the chart is drawn again, from the cloud's new readings only
        cloud().addEnergyReading(WASHER, ago(Calendar.HOUR_OF_DAY, 0, -1), 0.1);
        View again = tab(1);
        // 0.65 = 0.55 + 0.1 shows every reading is counted once, and the current hour's point
        // rises from 0 to 100 W.
        idleUntil(() -> "0.65".equals(text(again, R.id.energy_value)));
        assertEquals(100f, pointAt(again, hours[0]), 0.001);
    }

    @Test
    public void energyRateIsSavedAndUsedForTheCost() {
        // With no price saved in this test, the cost reads 0.00 until one is saved.
        cloud().addEnergyReading(WASHER, ago(Calendar.HOUR_OF_DAY, 1, -1), 2.0);
        openEnergy();
        View day = tab(1);
        idleUntil(() -> "2.00".equals(text(day, R.id.energy_value)));
        assertEquals("0.00", text(day, R.id.cost_value));

        // The toolbar's item_img action starts the rate screen; the energy screen is paused and
        // stopped as when a screen covers it.
        energy.get().mToolbar.getMenu().performIdentifierAction(R.id.item_img, 0);
        energy.pause().stop();
        ActivityController<EnergyRateActivity> rate = startNext(EnergyRateActivity.class);
        EnergyRateActivity screen = rate.get();
        type(screen, R.id.edit, "0.35");
        find(screen.getWindow().getDecorView(), "€").performClick();
        assertEquals("€", ((TextView) screen.findViewById(R.id.unit_price)).getText());
        // rightText saves and finishes; price and unit index are then read back from preferences,
        // where € is index 1.
        click(screen, R.id.rightText);
        assertTrue(screen.isFinishing());
        PreferenceUtil ps = new PreferenceUtil(screen);
        assertEquals(0.35f, ps.getEnergyPrice(), 0);
        assertEquals(1, ps.getEnergyUnit());

        // Once back through restart and resume, the screen shows € and 2.00 × 0.35 = 0.70.
        energy.restart().resume();
        assertEquals(string(R.string.cost) + " (€)", text(day, R.id.labelCost));
        assertEquals("0.70", text(day, R.id.cost_value));

        // opened again, the screen shows what was saved
        screen = Robolectric.buildActivity(EnergyRateActivity.class).setup().get();
        assertEquals("0.35", ((TextView) screen.findViewById(R.id.edit)).getText().toString());
        assertEquals("€", ((TextView) screen.findViewById(R.id.unit_price)).getText());
    }

    @Test
    public void anEmptyOrInvalidPriceIsRefusedAndNothingIsSaved() {
        // A price and unit index 2 set beforehand, so unchanged preferences after the loop show
        // that nothing was written.
        new PreferenceUtil(RuntimeEnvironment.getApplication()).setEnergyPrice(0.2f, 2);
        // Empty, blank, a lone dot, two dots and a negative number, each typed into a fresh rate
        // screen.
        String[] prices = {"", "  ", ".", "1.2.3", "-1"};
        for (String price : prices) {
            EnergyRateActivity screen = Robolectric.buildActivity(EnergyRateActivity.class).setup().get();
            type(screen, R.id.edit, price);
            click(screen, R.id.rightText);
            // The typed price is the assertion message, naming the input that got through.
            assertTrue(price, dialogText().contains(string(R.string.tip_invalid_price)));
            assertFalse(price, screen.isFinishing());
        }
        PreferenceUtil ps = new PreferenceUtil(RuntimeEnvironment.getApplication());
        assertEquals(0.2f, ps.getEnergyPrice(), 0);
        assertEquals(2, ps.getEnergyUnit());
    }
}
