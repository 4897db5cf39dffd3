package com.jb.smartkit.smartdatabase.annotations.datasmart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for database upgrades
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SmartVersion {
    /**
     * Each {@link SmartVersion} must connected to some version
     *
     * @return version number
     */
    int value();

    /**
     * Indicates weather method must be used in update event or downgrade event
     *
     * @return {@code true} in update event, vice versa.
     */
    boolean upgrade() default true;
}
