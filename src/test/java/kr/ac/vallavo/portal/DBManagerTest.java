package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.reset();
        CommonUtil.setPrefID(AppTestSupport.USER);
        DBManager.getInstance().setListener((id, type, data) -> {
            results.add(new Object[]{id, type, data});
            return null;
        });
    }

    /** Queues a job as the app does and returns what the listeners got for it. */
    private Object call(String type, Object... args) {
        int id = 500 + results.size();
        DBManager.getInstance().call(id, type, args.length == 0 ? null : args);
        AppTestSupport.idleUntil(() -> results.stream().anyMatch(r -> (int) r[0] == id));
        return results.stream().filter(r -> (int) r[0] == id).findFirst().get()[2];
    }

    @SuppressWarnings("unchecked")
    private ArrayList<HashMap> query(String type, Object... args) {
        return (ArrayList<HashMap>) call(type, args);
    }

    @Test
    public void aMessageReceivedTwiceIsStoredOnceAndOtherUsersRowsStayApart() {
        DB_tb_msg_IBean message = AppTestSupport.message("N0001", "0000000001", "20261201093000", "a");
        DB_tb_msg_IBean other = AppTestSupport.message("N0001", "0000000002", "20261201103000", "b");
        other.setId_t("someone");
        AppTestSupport.insert(message, AppTestSupport.message("N0001", "0000000001", "20261201093000", "a"), other);

        assertEquals(1, query("selectGetMessageList", "N0001").size());
        assertEquals("1", query("selectGetNewMsg").get(0).get("newMsg"));
        assertEquals("1", query("selectTestSelectAll").get(0).get("newMsg"));
    }

    @Test
    public void readAndDeleteQueriesKeepToTheirBoxAndUser() {
        AppTestSupport.insert(
                AppTestSupport.message("N0001", "0000000001", "20261201093000", "a"),
                AppTestSupport.message("N0002", "0000000002", "20261201103000", "b"));

        assertEquals(Boolean.TRUE, call("updateReadNoti", "N0001"));
        assertEquals("1", query("selectGetNewMsg").get(0).get("newMsg"));
        assertEquals("selectGetNewMsg", DBManager.getInstance().getMethod("selectGetNewMsg").getName());

        assertEquals(Boolean.TRUE, call("DeleteNoti", AppTestSupport.USER, "N0002"));
        assertEquals(1, query("selectTestSelectAll").size());
        call("DeleteAllMsg", AppTestSupport.USER);
        assertNull(query("selectTestSelectAll"));
    }
}
