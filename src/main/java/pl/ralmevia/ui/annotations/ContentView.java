/*
 * Runtime-visible annotation carrying one int value, which is -1 when omitted.
 */
package pl.ralmevia.ui.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value() default -1;
}
