/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. The answer to a request that succeeded.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /**
     * Only the body is kept here; xUtils's ResponseInfo also carries the status code and the
     * headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
