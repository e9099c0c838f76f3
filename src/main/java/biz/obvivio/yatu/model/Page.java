/*
 * The records list starts empty rather than null on a newly constructed page.
 */
package biz.obvivio.yatu.model;

import java.util.ArrayList;

// 分页数据
public class Page<T> {

    private ArrayList<T> records = new ArrayList<>();

    public ArrayList<T> getRecords() {
        return records;
    }
}
