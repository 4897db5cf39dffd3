package com.jb.smartkit.smartbasics.utils;

import android.view.View;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Set of utils for SmartLib
 */
public class LibUtils {
    /**
     * Builds an instance through a declared constructor taking a single View, even a private one,
     * because setAccessible lifts the access check. Every failure is rethrown as the same
     * RuntimeException without the cause attached.
     */
    public static <T> T createInstanceOf(Class<T> pClass, View view) {
        try {
            Constructor<T> constructor = pClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (NoSuchMethodException e) { // If constructor not exist
            throw new RuntimeException("Initialize instance source error");
        } catch (InvocationTargetException e) { // In constructor was thrown error
            // Only a failure thrown inside the constructor gets its stack trace printed before it
            // is replaced by the generic exception.
            e.printStackTrace();
            throw new RuntimeException("Initialize instance source error");
        } catch (InstantiationException e) { // When abstract class
            throw new RuntimeException("Initialize instance source error");
        } catch (IllegalAccessException e) { // When try take constructor
            throw new RuntimeException("Initialize instance source error");
        }
    }

    /**
     * Same as the View overload, but uses the declared no-argument constructor. A missing one, or
     * a constructor that throws, ends in the same generic RuntimeException.
     */
    public static <T> T createInstanceOf(Class<T> pClass) {
        try {
            Constructor<T> constructor = pClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) { // If constructor not exist
            throw new RuntimeException("Initialize instance source error");
        } catch (InvocationTargetException e) { // In constructor was thrown error
            throw new RuntimeException("Initialize instance source error");
        } catch (InstantiationException e) { // When abstract class
            throw new RuntimeException("Initialize instance source error");
        } catch (IllegalAccessException e) { // When try take constructor
            throw new RuntimeException("Initialize instance source error");
        }
    }


    /**
     * Get {@link ContentView} annotation with assigned layout resource
     *
     * @param object Object with {@link ContentView} annotation
     * @return {@link ContentView} annotation of the object's class
     */
    public static ContentView getLayoutRes(Object object) {
        ContentView contentView = object.getClass().getAnnotation(ContentView.class);
        if (contentView == null) {
            throw new RuntimeException("ContentView not set");
        }
        if (contentView.value() == -1) {
            throw new RuntimeException("Resource not assign to ContentView");
        }
        return contentView;
    }

    /**
     * Same checks as the instance overload, applied to a class without needing an instance of it.
     * Only the class itself is read here.
     */
    public static ContentView getLayoutRes(Class<?> clazz) {
        ContentView contentView = clazz.getAnnotation(ContentView.class);
        if (contentView == null) {
            throw new RuntimeException("ContentView not set");
        }
        if (contentView.value() == -1) {
            throw new RuntimeException("Resource not assign to ContentView");
        }
        return contentView;
    }

}
