/*
 * Holds an advertisement's display settings and counters, as parsed from API JSON or read back
 * from ADPreference. The field names keep the JSON's snake_case because Gson maps JSON keys to
 * field names.
 */
package biz.obvivio.yatu.model;

public class Advertisement {

    // 允许展示的天数
    private String day;

    // 广告图片
    private String image;

    // 图片地图
    private String img_item_map;

    // 广告URL
    private String target;

    // 展示次数限制
    private Integer limits;

    // 每天展示的次数
    private Integer times = 0;

    // 上次展示的时间
    private Long last_time = 0L;

    public String getImg_item_map() {
        return img_item_map;
    }

    /**
     * This setter and the ones down to setTarget return this so calls can be chained; setTimes and
     * setLast_time return void.
     */
    public Advertisement setImg_item_map(String img_item_map) {
        this.img_item_map = img_item_map;
        return this;
    }

    public Integer getLimits() {
        return limits;
    }

    public Advertisement setLimits(Integer limits) {
        this.limits = limits;
        return this;
    }

    public String getDay() {
        return day;
    }

    public Advertisement setDay(String day) {
        this.day = day;
        return this;
    }

    public String getImage() {
        return image;
    }

    public Advertisement setImage(String image) {
        this.image = image;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public Advertisement setTarget(String target) {
        this.target = target;
        return this;
    }

    /**
     * times and last_time start at 0, not null. Gson builds the object through the implicit
     * no-argument constructor, so those values remain when the JSON omits them. limits has no
     * initial value and may be null.
     */
    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Long getLast_time() {
        return last_time;
    }

    public void setLast_time(Long last_time) {
        this.last_time = last_time;
    }
}
