/*
 * Carries a donation entry's QR image location, readable through a getter only.
 */
package biz.obvivio.yatu.model;

// 捐赠
public class Payment {

    // 二维码图片
    private String image;

    public String getImage() {
        return image;
    }
}
