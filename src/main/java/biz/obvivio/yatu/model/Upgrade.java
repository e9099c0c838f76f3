/*
 * Version check reply: where to download the package and its integer version code, both read-only.
 */
package biz.obvivio.yatu.model;

// 版本升级
public class Upgrade {

    // 安装包地址
    private String resurl;

    // 版本号
    private int ver_code;

    public String getResurl() {
        return resurl;
    }

    public int getVer_code() {
        return ver_code;
    }
}
