/*
 * Runtime-retained annotation with two integer settings defaulting to -1 and a boolean defaulting
 * to false.
 */
package com.jb.smartkit.smartdatabase.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value() default -1;

    int toolbar() default -1;

    boolean withEventBus() default false;
}
