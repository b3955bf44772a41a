/*
 * Read-only reply bean with flat fields and only getters, returned by both registerWithPhone and
 * checkNickname in ApiService.
 */
package com.cyralin.novel.thirdlogin.bean;

/**
 * 第三方账号用手机号注册（重新绑定）的结果：code 0/10 成功，5 数据失效，14 验证码错误；
 * 昵称检查也用它，userName 为可用的昵称
 */
public class ThirdLoginRegisterBean {
    private int code;
    private String msg;
    private String uid;
    private String userName;
    private String phone;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }
}
