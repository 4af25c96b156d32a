/*
 * Plain holder for a saved account with no checks; OptionsAdapter uses getUser as each row's text.
 */
package com.soldeza.sdk.game.util;

// 历史账号：用户名、密码、登录类型
public class UserInfo {
    private String user;
    private String password;
    private String type;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
