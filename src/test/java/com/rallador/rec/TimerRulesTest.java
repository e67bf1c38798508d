package com.rallador.rec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.LatestTimerInfo;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.utils.DateTimeUtil;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timer rules the detail screen and the device rows rest on: weekday bits, next timer, countdowns. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {
    @Rule
    public final AppReset reset = new AppReset();

    private static final String MAC = "ACCF23A10001";

    private static LatestTimerInfo point(int index, int type, int pin, int openState, int repeat, int hour,
            int minute, int activated) {
        LatestTimerInfo info = new LatestTimerInfo();
        info.setIndex(index);
        info.setType(type);
        info.setMac(MAC);
        info.setPinIndex(pin);
        info.setOpenState(openState);
        info.setRepeat(repeat);
        info.setHour(hour);
        info.setMinute(minute);
        info.setActivated(activated);
        return info;
    }

    @Test
    public void weekdayBitsPutMondayInBitZeroAndSundayFirstInText() {
        String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        Object[][] cases = {
                // Mon..Sun chosen, repeat byte, text
                {new boolean[]{true, false, true, false, false, false, false}, 0x05, "Mon, Wed"},
                {new boolean[]{false, false, false, false, false, false, true}, 0x40, "Sun"},
                {new boolean[]{true, false, false, false, false, true, true}, 0x61, "Sun, Mon, Sat"},
                {new boolean[]{true, true, true, true, true, true, true}, 0x7f, "Sun, Mon, Tue, Wed, Thu, Fri, Sat"},
                {new boolean[7], 0x00, ""},
        };
        for (Object[] c : cases) {
            byte repeat = DateTimeUtil.getFlagByte((boolean[]) c[0]);
            assertEquals(c[1], (int) repeat);
            assertEquals(c[2], DateTimeUtil.getRepeatDays(repeat, days));
        }
        // the check flag is the top bit
        assertEquals((byte) 0x81, DateTimeUtil.getFlagByte(new boolean[]{true, false, false, false, false, false, false}, true));
    }

    @Test
    public void theNextTimerIsTodaysEarliestActiveOneAfterNow() {
        int today = 1 << (LocalDate.now().getDayOfWeek().getValue() - 1);
        int otherDays = 0x7f & ~today;
        LatestTimerUtil timers = LatestTimerUtil.getInstance();
        timers.addTimer(point(1, 0, 0, 255, today, 18, 0, 1));
        timers.addTimer(point(1, 0, 0, 0, today, 19, 0, 1));
        timers.addTimer(point(2, 0, 0, 255, otherDays, 10, 30, 1)); // not today: dropped
        timers.addTimer(point(3, 0, 0, 255, 0, 12, 0, 0));          // one-off, switched off
        timers.addTimer(point(4, 0, 0, 0, 0, 9, 15, 1));            // one-off, kept
        timers.addTimer(point(1, 1, 0, 0, 0, 11, 0, 1));            // a countdown
        timers.addTimer(point(5, 0, 1, 255, today, 9, 30, 1));      // the other pin

        Object[][] cases = {
                // now, expected switch (255 on, 0 off), type and hour of the next timer (null: none)
                {8, 0, new int[]{0, 0, 9}},
                {9, 15, new int[]{0, 1, 11}},    // not the one at exactly this time
                {11, 0, new int[]{255, 0, 18}},  // the switched-off one at 12:00 is skipped
                {18, 30, new int[]{0, 0, 19}},
                {19, 0, null},
        };
        for (Object[] c : cases) {
            LatestTimerInfo next = timers.getLastedTimerByMacIndex(MAC, 0, (int) c[0], (int) c[1]);
            int[] want = (int[]) c[2];
            if (want == null) {
                assertNull(next);
            } else {
                assertArrayEquals(c[0] + ":" + c[1], want, new int[]{next.getOpenState(), next.getType(), next.getHour()});
            }
        }
        assertEquals(9, timers.getLastedTimerByMacIndex(MAC, 1, 8, 0).getHour());

        // switching timer 4 off takes it out; a new countdown list drops the old countdown only
        Device device = new Device();
        device.setMacAddr(MAC);
        device.setDeviceType("D1");
        Timer off = new Timer();
        off.setIndex(4);
        off.setStartHour(0xff);
        off.setStartMinute(0xff);
        off.setStopHour(9);
        off.setStopMinute(15);
        off.setbActivated(0);
        timers.updateLatestTimerInfo(off, device, 0);
        assertEquals(11, timers.getLastedTimerByMacIndex(MAC, 0, 8, 0).getHour());
        timers.clearTimerList(MAC, 0, 1);
        assertEquals(18, timers.getLastedTimerByMacIndex(MAC, 0, 8, 0).getHour());
    }

    @Test
    public void countdownTimesSplitIntoHoursAndMinutes() {
        assertEquals(5100, DateTimeUtil.getCountDownOffset(1, 25));
        Object[][] cases = {
                // seconds left, hours, minutes, the row's "later" text
                {5100L, 1L, 25L, "01 : 25"},
                {1799L, 0L, 29L, "00 : 29"},
                {7200L, 2L, 0L, "02 : 00"},
                {59L, 0L, 0L, ""},
        };
        for (Object[] c : cases) {
            long[] split = DateTimeUtil.calculateCountDownOffset((long) c[0]);
            assertArrayEquals(new long[]{(long) c[1], (long) c[2]}, split);
            assertEquals(c[3], DateTimeUtil.formatTimer(split[0], split[1]));
        }
        // the rows subtract hour and minute apart: 2 h and -15 min is 1 h 45 min
        assertEquals("01 : 45", DateTimeUtil.formatTimer(2, -15));
    }
}
