/*
 * FIRST lives as long as the class loader, so the first call that lists a class records its static
 * values and every later call restores them.
 */
package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric keeps one class loader for the whole run, so the SDKs' singletons and static state
 * outlive a test. This puts the given classes' static fields back as they were when first seen,
 * as a new app process would have them.
 */
public final class Statics {

	private static final Map<Field, Object> FIRST = new HashMap<>();

	public static void fresh(Class<?>... classes) {
		try {
			for (Class<?> type : classes) {
				for (Field field : type.getDeclaredFields()) {
					int mod = field.getModifiers();
					// Final fields can't be set and are skipped, as are synthetic ones.
					if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
						continue;
					}
					field.setAccessible(true);
					if (FIRST.containsKey(field)) {
						field.set(null, FIRST.get(field));
					} else {
						// Values are recorded in the first test that lists the class, before that
						// test changes them; restoring puts back the same object, so an object
						// mutated in place stays mutated.
						FIRST.put(field, field.get(null));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
