/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills the target's @ViewInject fields from root, creates its @Injection fields (one instance per
 * class in one call, each injected from the same root in turn; a field that already holds an
 * object keeps it and has its views bound again) and binds the target's @OnClick methods. An id
 * that root lacks leaves the field null and the click unbound.
 */
public class ViewUtils {
	private static final String TAG = "ViewUtils";

	/** Sets the activity's @ContentView layout, then injects it against its window. */
	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object target, View root) {
		injectFields(target, root, new HashMap<Class<?>, Object>());
		bindClicks(target, root);
	}

	private static boolean isOwnClass(Class<?> c) {
		return c != null && c != Object.class && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java.");
	}

	private static void injectFields(Object o, View root, Map<Class<?>, Object> made) {
		try {
			for (Class<?> c = o.getClass(); isOwnClass(c); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject vi = field.getAnnotation(ViewInject.class);
					if (vi != null) {
						field.setAccessible(true);
						View v = root.findViewById(vi.value());
						if (v != null && !field.getType().isInstance(v)) {
							Log.e(TAG, c.getName() + "." + field.getName() + " is a " + field.getType().getName()
									+ ", but the view of its id is a " + v.getClass().getName());
							continue;
						}
						field.set(o, v);
					} else if (field.isAnnotationPresent(Injection.class)) {
						field.setAccessible(true);
						Object dep = field.get(o);
						if (dep == null) {
							dep = made.get(field.getType());
						}
						if (dep == null) {
							Constructor<?> ctor = field.getType().getDeclaredConstructor();
							ctor.setAccessible(true);
							dep = ctor.newInstance();
						}
						field.set(o, dep);
						if (!made.containsKey(dep.getClass())) {
							made.put(dep.getClass(), dep);
							injectFields(dep, root, made);
						}
					}
				}
			}
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("injection into " + o.getClass().getName() + " failed", e);
		}
	}

	private static void bindClicks(final Object target, View root) {
		for (Class<?> c = target.getClass(); isOwnClass(c); c = c.getSuperclass()) {
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View v = root.findViewById(id);
					if (v == null) {
						continue;
					}
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								method.invoke(target, view);
							} catch (InvocationTargetException e) {
								throw rethrow(e.getCause());
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}

	private static RuntimeException rethrow(Throwable t) {
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		return new RuntimeException(t);
	}
}
