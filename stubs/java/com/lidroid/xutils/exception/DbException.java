/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. A database operation of DbUtils failed.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
