/*
 * Creates objects reflectively through their declared constructors and reads the ContentView
 * annotation from objects or classes. Every failure is rethrown as an unchecked RuntimeException.
 */
package com.jb.smartkit.smartdatabase.utils;

import android.view.View;

import com.jb.smartkit.smartdatabase.annotations.ContentView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class LibUtils {
    /**
     * Needs a constructor taking exactly one View. setAccessible lets a private one be used. Every
     * reflection failure becomes the same RuntimeException, and only a throwing constructor prints
     * its stack trace first.
     */
    public static <T> T createInstanceOf(Class<T> pClass, View view){
        T result;
        try {
            Constructor<T> constructor = pClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            result = constructor.newInstance(view);
        } catch (NoSuchMethodException e){
            throw new RuntimeException("Initialize instance source error");
        } catch (InvocationTargetException e){
            e.printStackTrace();
            throw new RuntimeException("Initialize instance source error");
        } catch (InstantiationException e){
            throw new RuntimeException("Initialize instance source error");
        } catch (IllegalAccessException e){
            throw new RuntimeException("Initialize instance source error");
        }

        return result;
    }

    /**
     * Same as the View overload, but uses the constructor with no parameters.
     */
    public static <T> T createInstanceOf(Class<T> pClass){
        T result;
        try{
            Constructor<T> constructor = pClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
        } catch(NoSuchMethodException e){
            throw new RuntimeException("Initialize instance source error");
        } catch(InvocationTargetException e){
            throw new RuntimeException("Initialize instance source error");
        } catch(InstantiationException e){
            throw new RuntimeException("Initialize instance source error");
        } catch (IllegalAccessException e){
            throw new RuntimeException("Initialize instance source error");
        }

        return result;
    }

    /**
     * Reads ContentView from the object's runtime class. It throws when the annotation is absent
     * and when its value is -1, so a returned annotation always carries a value other than -1.
     */
    public static ContentView getLayoutRes(Object obj){
        ContentView contentView = obj.getClass().getAnnotation(ContentView.class);

        if(contentView == null) {
            throw new RuntimeException("ContentView not set");
        } if (contentView.value() == -1) {
            throw new RuntimeException("Resource not assign to ContentView");
        }
        return contentView;
    }

    /**
     * Same checks as the object overload, usable before any instance exists.
     */
    public static ContentView getLayoutRes(Class<?> clazz){
        ContentView contentView = clazz.getAnnotation(ContentView.class);

        if(contentView == null) {
            throw new RuntimeException("ContentView not set");
        } if (contentView.value() == -1) {
            throw new RuntimeException("Resource not assign to ContentView");
        }
        return contentView;
    }

}
