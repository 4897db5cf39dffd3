/*
 * Runtime-kept annotation giving a screen's layout, optional toolbar id and EventBus opt-in; -1
 * marks an unset resource.
 */
package com.jb.smartkit.smartbasics.annotations;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface ContentView {

    @LayoutRes
    int value() default -1;

    @IdRes
    int toolbar() default -1;

    boolean withEventBus() default false;
}
