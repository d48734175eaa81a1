/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. A field marked with it gets the view with that id when ViewUtils.inject runs.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
