/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. A method marked with it, taking one View, handles clicks on the views with these ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
