/*
 * Finds the binding class by walking the owner's superclasses and calls that class's static
 * inflate by reflection; the four-argument form falls back to the two-argument one only when the
 * three-parameter method does not exist.
 */
package com.zentalia.wiimu.common.utils;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Inflates the view binding a page or view class names as its type argument
 * (XFragment&lt;FragFooBinding&gt; inflates FragFooBinding), through the binding's static inflate.
 */
public final class BindingInflater {

    private BindingInflater() {
    }

    public static <VB extends ViewBinding> VB inflate(Class<?> owner, LayoutInflater inflater) {
        return invoke(bindingClass(owner), new Class<?>[]{LayoutInflater.class}, inflater);
    }

    public static <VB extends ViewBinding> VB inflate(Class<?> owner, LayoutInflater inflater, ViewGroup parent, boolean attach) {
        Class<?> type = bindingClass(owner);
        try {
            // Only the IllegalStateException that invoke raises for a missing method triggers the
            // fallback; errors thrown inside inflate arrive as InvocationTargetException and
            // become a RuntimeException instead.
            return invoke(type, new Class<?>[]{LayoutInflater.class, ViewGroup.class, boolean.class}, inflater, parent, attach);
        } catch (IllegalStateException noThreeArgForm) {
            // a <merge> layout's binding only has inflate(LayoutInflater, ViewGroup)
            return invoke(type, new Class<?>[]{LayoutInflater.class, ViewGroup.class}, inflater, parent);
        }
    }

    @SuppressWarnings("unchecked")
    private static <VB extends ViewBinding> VB invoke(Class<?> type, Class<?>[] params, Object... args) {
        try {
            // inflate is static, so the receiver is null.
            return (VB) type.getMethod("inflate", params).invoke(null, args);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " has no inflate method of that form", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot inflate " + type.getName(), e);
        }
    }

    private static Class<?> bindingClass(Class<?> owner) {
        // For FooFragment extends XFragment<FragFooBinding>, the first step reads
        // XFragment<FragFooBinding> and returns FragFooBinding; type variables are not Class
        // instances, so an intermediate generic class is passed over and the search goes up.
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        throw new IllegalStateException(owner.getName() + " names no view binding type");
    }
}
