package com.jb.smartkit.smartdatabase.annotations.datasmart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Create table name in sqLite database
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TableName {
    // Inserted verbatim into CREATE TABLE. Every registered model needs this annotation, or
    // prepareTable throws a NullPointerException.
    String value();

    /**
     * Marks if table will generate SmartId
     *
     * @return If {@code true} then SmartId column will be create, else SmartId column wont be create
     */
    boolean useSmartId() default true;

}
