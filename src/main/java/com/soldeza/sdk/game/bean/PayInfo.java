/*
 * Holds one pay method's type, icon address, display name and is_wap flag, all filled through
 * setters; is_wap can be set but has no getter.
 */
package com.soldeza.sdk.game.bean;

// 服务器允许的一种支付方式
public class PayInfo {
    private String pay_type;
    private String pay_image;
    private String pay_name;
    private String is_wap;

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_image() {
        return pay_image;
    }

    public void setPay_image(String pay_image) {
        this.pay_image = pay_image;
    }

    public String getPay_name() {
        return pay_name;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public void setIs_wap(String is_wap) {
        this.is_wap = is_wap;
    }
}
