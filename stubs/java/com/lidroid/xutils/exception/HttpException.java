// Stand-in for xUtils 2's HttpException (no registry serves xUtils): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    /**
     * In this stub there is no exception code, so a bad status is seen only in the message (for
     * example "HTTP 404"). xUtils' HttpException gives the status through getExceptionCode.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
