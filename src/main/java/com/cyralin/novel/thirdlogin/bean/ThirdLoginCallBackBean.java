/*
 * Read-only reply of the thirdLogin call, with a nested ResultBean; it has only getters, so its
 * values come from the deserializer filling its fields.
 */
package com.cyralin.novel.thirdlogin.bean;

/**
 * 第三方登录结果：code 0 成功（result 中有手机号即已绑定），-2/-4 需改昵称后重新绑定，10 需重新绑定手机
 */
public class ThirdLoginCallBackBean {
    private int code;
    private String msg;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String uid;
        private String userName;
        private String phone;
        /**
         * getM_token returns this field unchanged.
         */
        private String m_token;

        public String getUid() {
            return uid;
        }

        public String getUserName() {
            return userName;
        }

        public String getPhone() {
            return phone;
        }

        public String getM_token() {
            return m_token;
        }
    }
}
