/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only GET and POST exist here; xUtils's HttpMethod also lists PUT, DELETE, HEAD and other
     * verbs.
     */
    public enum HttpMethod {
        GET, POST
    }
}
