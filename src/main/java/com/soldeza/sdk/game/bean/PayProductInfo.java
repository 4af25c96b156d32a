/*
 * Public string fields with no checks; being Serializable, it can travel as an intent extra.
 */
package com.soldeza.sdk.game.bean;

import java.io.Serializable;

// 游戏传给支付界面的商品与角色信息
public class PayProductInfo implements Serializable {
    public String amount;
    public String productname;
    public String userid;
    public String type;
    public String productid;
    public String key;
    public String roleid;
    public String serverid;
    public String attach;
}
