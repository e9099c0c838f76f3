/*
 * One compression record as the DAO maps it: an id that stays null until insert assigns the row
 * id, the image URI, the time, and the compressed size in bytes.
 */
package biz.obvivio.yatu.entity;

import java.util.Date;

// 压缩记录
public class History {

    /**
     * A Long rather than a long, so null can mark a record not yet inserted; HistoryDao.hasKey
     * tests exactly that.
     */
    private Long id;

    // 图片 URI
    private String uri;

    // 压缩时间
    private Date date;

    // 压缩后大小(字节)
    private long asize;

    public History() {
    }

    public History(Long id, String uri, Date date, long asize) {
        this.id = id;
        this.uri = uri;
        this.date = date;
        this.asize = asize;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getAsize() {
        return asize;
    }

    public void setAsize(long asize) {
        this.asize = asize;
    }
}
