/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. Form fields of a POST, sent URL-encoded in UTF-8.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A new entity on each call, so the body can be read and then sent. */
    public HttpEntity getEntity() {
        return new StringEntity(encode(), ContentType.APPLICATION_FORM_URLENCODED);
    }

    private String encode() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] param : bodyParams) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
                if (param[1] != null) {
                    body.append(URLEncoder.encode(param[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
