/*
 * Checks DBManager's message table through AppTestSupport's blocking helpers. Duplicate inserts
 * collapse to one row, reads and deletes stay within a box and the logged-in user, and the job
 * queue answers every call when many threads enqueue at once. setUp stores the user id preference
 * because the queries filter by it.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicInteger;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    @Before
    public void setUp() {
        AppTestSupport.reset();
        CommonUtil.setPrefID(AppTestSupport.USER);
    }

    @Test
    public void aMessageReceivedTwiceIsStoredOnceAndOtherUsersRowsStayApart() {
        DB_tb_msg_IBean message = AppTestSupport.message("N0001", "0000000001", "20261201093000", "a");
        DB_tb_msg_IBean other = AppTestSupport.message("N0001", "0000000002", "20261201103000", "b");
        other.setId_t("someone");
        // The second bean repeats the first's arguments, so it shares seq and unicseq; the third
        // belongs to another user. The box list and the new-message count both come out as 1, so
        // the repeat was dropped and the other user's row not counted.
        AppTestSupport.insert(message, AppTestSupport.message("N0001", "0000000001", "20261201093000", "a"), other);

        assertEquals(1, AppTestSupport.dbQuery("selectGetMessageList", "N0001").size());
        assertEquals("1", AppTestSupport.dbQuery("selectGetNewMsg").get(0).get("newMsg"));
        assertEquals("1", AppTestSupport.dbQuery("selectTestSelectAll").get(0).get("newMsg"));
    }

    @Test
    public void readAndDeleteQueriesKeepToTheirBoxAndUser() {
        AppTestSupport.insert(
                AppTestSupport.message("N0001", "0000000001", "20261201093000", "a"),
                AppTestSupport.message("N0002", "0000000002", "20261201103000", "b"));

        // Marking N0001 read leaves only N0002's message unread, so the count stays at 1 of the 2
        // rows.
        assertEquals(Boolean.TRUE, AppTestSupport.dbCall("updateReadNoti", "N0001"));
        assertEquals("1", AppTestSupport.dbQuery("selectGetNewMsg").get(0).get("newMsg"));
        // getMethod resolves a job-type string to the Method of that name.
        assertEquals("selectGetNewMsg", DBManager.getInstance().getMethod("selectGetNewMsg").getName());

        // DeleteNoti takes the user and the box, leaving one row. After DeleteAllMsg for the user,
        // the table query returns null rather than an empty list.
        assertEquals(Boolean.TRUE, AppTestSupport.dbCall("DeleteNoti", AppTestSupport.USER, "N0002"));
        assertEquals(1, AppTestSupport.dbQuery("selectTestSelectAll").size());
        AppTestSupport.dbCall("DeleteAllMsg", AppTestSupport.USER);
        assertNull(AppTestSupport.dbQuery("selectTestSelectAll"));
    }

    @Test
    public void callsQueuedFromManyThreadsAtOnceAllRun() throws Exception {
        AtomicInteger answered = new AtomicInteger();
        DBManager.getInstance().setListener((requestId, type, data) -> {
            // All calls share id 777, so the listener only counts answers. 16 threads of 100 calls
            // must reach exactly 1600; a lost call, or one answered twice, would step past or
            // never reach the count, and idleUntil would time out.
            if (requestId == 777) answered.incrementAndGet();
            return null;
        });
        Thread[] callers = new Thread[16];
        for (int i = 0; i < callers.length; i++) {
            callers[i] = new Thread(() -> {
                for (int j = 0; j < 100; j++) DBManager.getInstance().call(777, "selectGetNewMsg", null);
            });
            callers[i].start();
        }
        for (Thread caller : callers) caller.join();

        AppTestSupport.idleUntil(() -> answered.get() == 1600);
    }
}
