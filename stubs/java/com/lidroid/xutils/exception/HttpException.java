/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. A request that failed: an HTTP status of 300 or more, or an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * The status is kept only in the message here; xUtils's HttpException also holds it as a code
     * that getExceptionCode returns.
     */
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
