/*
 * Base for reply types that add a data field. Both checks compare status with string equality, so
 * a null status is neither success nor tms_error.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * Envelope shared by the server's replies: status "0" is success, "tms_error" asks the client to
 * retry with the server time t (ms) it has just been sent.
 */
public class BaseBean implements Serializable {
    /**
     * Protected so that subclasses can read it directly.
     */
    protected String status;
    private String message;
    private long t;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getT() {
        return t;
    }

    public boolean isSuccess() {
        return "0".equals(status);
    }

    public boolean isTmsError() {
        return "tms_error".equals(status);
    }
}
