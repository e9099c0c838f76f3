/*
 * Checks QueryHistory paging over 45 rows made by FragmentHistoryTest.rows, which the checks take
 * as ascending by date, so row 44 is the newest.
 */
package biz.obvivio.yatu.io;

import static biz.obvivio.yatu.view.fragment.FragmentHistoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.entity.History;

import java.util.List;

import org.junit.Test;

public class QueryHistoryTest extends AppTestBase {

    @Test
    public void pagesOfTwentyRunNewestFirstAndEndEmpty() throws Exception {
        List<History> rows = rows(45);
        QueryHistory history = QueryHistory.getInstance().session(app);

        // Pages count from 1, 20 rows each: page 1 is rows 44 down to 25, page 2 starts at row 24,
        // page 3 holds the last 5, rows 4 down to 0.
        List<History> first = history.page(1);
        assertEquals(20, first.size());
        assertEquals(rows.get(44).getId(), first.get(0).getId());
        for (int i = 1; i < first.size(); i++) {
            assertTrue(first.get(i - 1).getDate().after(first.get(i).getDate()));
        }
        assertEquals(rows.get(24).getId(), history.page(2).get(0).getId());
        List<History> third = history.page(3);
        assertEquals(5, third.size());
        assertEquals(rows.get(0).getId(), third.get(4).getId());
        assertTrue(history.page(4).isEmpty());
    }
}
