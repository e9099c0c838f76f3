/*
 * Time helpers built on utilcode TimeUtils, each comparing a value against the current clock.
 */
package biz.obvivio.yatu.utils;

import android.util.Log;

import com.blankj.utilcode.util.TimeUtils;

public class Date {

    /**
     * 判断时间是否超时
     */
    public static Boolean timeOut (String timeStr) {

        // 目标时间戳
        Long dayTs = TimeUtils.string2Millis(timeStr, "yyyy-MM-dd HH:mm:ss");

        // 当前时间戳
        Long curTs = TimeUtils.getNowMills();

        Log.i("test", "dayTs:" + dayTs + " curTs:" + curTs);

        // True only when now is strictly later than the parsed time; equal milliseconds count as
        // not yet expired.
        return curTs > dayTs;
    }

    /**
     * 判断日期是否一样
     */
    public static Boolean sameDate (String dateStr) {

        return TimeUtils.isToday(dateStr);

    }

    /**
     * 当前时间戳与参数的差值(毫秒数)
     */
    public static Long TsDiff (Long secondTs) {

        Long firstTs = TimeUtils.getNowMills();

        // Positive when secondTs is in the past: now 10000 and secondTs 4000 give 6000. A null
        // argument throws when it is unboxed.
        Long diffTs = firstTs - secondTs;

        return diffTs;

    }

}
