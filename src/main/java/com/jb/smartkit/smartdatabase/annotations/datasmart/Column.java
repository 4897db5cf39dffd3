/*
 * Marks a field as a table column: SmartDatabase numbers annotated fields for cursor reads and
 * builds each one's CREATE TABLE definition from these settings.
 */
package com.jb.smartkit.smartdatabase.annotations.datasmart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Create column in data table
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
    String value();

    boolean primaryKey() default false;

    boolean autoIncrement() default false;

    boolean notNull() default false;

    boolean unique() default false;

    // Inserted unquoted after DEFAULT; left out when empty or on a primary-key column.
    String defaultValue() default "";
}
