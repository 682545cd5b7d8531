/*
 * Checks that KSLog writes to the Android log only while its static FLAG is true, and that
 * printHex dumps a byte array as rows of sixteen bytes with a hex column and a text column;
 * Robolectric's ShadowLog captures what was logged.
 */
package com.selvetra.kslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSLogTest {

    @After
    public void reset() {
        // FLAG is static and outlives each test, so it is cleared here; otherwise a test that set
        // it would make the next one log.
        KSLog.FLAG = false;
    }

    @Test
    public void logsOnlyWhenFlagIsSet() {
        KSLog.d("ks", "hidden");
        assertTrue(ShadowLog.getLogsForTag("ks").isEmpty());

        KSLog.FLAG = true;
        KSLog.e("ks", "shown");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ks");
        assertEquals(1, logs.size());
        assertEquals("shown", logs.get(0).msg);
    }

    @Test
    public void printHexDumpsRowsOfSixteenBytes() {
        KSLog.FLAG = true;
        // The dump goes under the "selvetra" tag, not the key passed in. The 18 bytes give a
        // header naming the key and length, then a full row of 16 at index 3 and a row of the last
        // 2 at index 4.
        KSLog.printHex("key", "0123456789abcdefXY".getBytes());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("selvetra");
        assertEquals("> [key] 18byte", logs.get(0).msg);
        assertTrue(logs.get(3).msg.startsWith("> 30:31:32:33:34:35:36:37:38:39:61:62:63:64:65:66:"));
        assertTrue(logs.get(3).msg.endsWith("0123456789abcdef"));
        assertTrue(logs.get(4).msg.startsWith("> 58:59:"));
        assertTrue(logs.get(4).msg.endsWith("XY"));
    }
}
