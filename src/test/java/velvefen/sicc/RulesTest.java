/*
 * Checks SchedulePointList and Problem directly, without starting the app. point builds a point
 * with its stop time, and show prints a list as start-stop setpoint entries ending in semicolons.
 * Lists can then be compared as text, including after an encode and decode round trip.
 */
package velvefen.sicc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import velvefen.sicc.device.boiler.plan.SchedulePoint;
import velvefen.sicc.device.boiler.plan.SchedulePointList;
import velvefen.sicc.device.problem.Problem;
import velvefen.sicc.tool.Coder;

/** The rules the jobs rest on: plan records as the protocol gives them, interval splitting, problem activity. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static SchedulePoint point(int setpoint, int start, int stop, int day) {
        SchedulePoint point = new SchedulePoint(setpoint, start, day);
        point.setTimeStop(stop);
        return point;
    }

    static String show(SchedulePointList points) {
        StringBuilder text = new StringBuilder();
        for (SchedulePoint point : points)
            text.append(point.startToString()).append('-').append(point.stopToString()).append(' ').append(point.getSetpoint()).append(';');
        return text.toString();
    }

    @Test
    public void planRecordsFollowTheProtocol() throws Exception {
        // An empty list still encodes to one four-byte record.
        assertArrayEquals(new byte[]{0x00, 0x08, 0x64, 0x00}, new SchedulePointList().encode());

        SchedulePointList points = new SchedulePointList();
        points.add(point(550, 7 * 60 + 30, 9 * 60, 0));
        points.add(point(600, 9 * 60, 10 * 60, 0));
        byte[] records = points.encode();
        // Adjoining intervals need no closing record between them; the last one is closed by a 100 record.
        assertEquals(12, records.length);
        // Each record holds the setpoint from bit 16, the day from bit 11 (day 0 appears as 1),
        // the hour from bit 6 and the minute in the lowest bits. For example, 07:30 at 550 is 550
        // << 16 | 1 << 11 | 7 << 6 | 30.
        assertEquals(550 << 16 | 1 << 11 | 7 << 6 | 30, Coder.decodeInt4B(records, 0));
        assertEquals(600 << 16 | 1 << 11 | 9 << 6, Coder.decodeInt4B(records, 4));
        // The closing record carries 100 in the setpoint field and the last stop time, 10:00.
        assertEquals(100 << 16 | 1 << 11 | 10 << 6, Coder.decodeInt4B(records, 8));

        SchedulePointList decoded = new SchedulePointList();
        // Four 0xFF bytes follow the records, yet decoding must give back exactly the two points.
        byte[] received = Arrays.copyOf(records, records.length + 4);
        Arrays.fill(received, records.length, received.length, (byte) 0xFF);
        decoded.decode(received, 0);
        assertEquals(show(points), show(decoded));
    }

    @Test
    public void aNewIntervalSplitsTheOnesItOverlaps() {
        SchedulePointList points = new SchedulePointList();
        points.add(point(500, 6 * 60, 12 * 60, 2));
        points.add(point(650, 8 * 60, 10 * 60, 2));
        // The 08:00-10:00 point cuts the 06:00-12:00 one in two, keeping 500 on both sides.
        assertEquals("06:00-08:00 500;08:00-10:00 650;10:00-12:00 500;", show(points));
        points.add(point(400, 5 * 60, 11 * 60, 2));
        // 05:00-11:00 covers the first two parts whole and trims the last to 11:00-12:00.
        assertEquals("05:00-11:00 400;11:00-12:00 500;", show(points));
        points.add(point(300, 5 * 60, 11 * 60, 3));
        // A point on day 3 leaves day 2's two points alone, so the count is three.
        assertEquals(3, points.size());
    }

    @Test
    public void aProblemIsActiveByItsFlagOrItsThreshold() {
        Problem warning = Problem.createProblem('W', 2, 3);
        warning.setCounter(2);
        // A counter of 2 is still below the threshold of 3.
        assertFalse(warning.isActive());
        warning.setCounter(3);
        // Reaching the threshold makes the problem active.
        assertTrue(warning.isActive());
        warning.setCounter(0x8001);
        assertTrue(warning.isActive());
        // The letter followed by a two-digit number.
        assertEquals("W02", warning.toSetpointString());
        // An unknown letter yields no problem.
        assertEquals(null, Problem.createProblem('X', 1, 1));
    }
}
