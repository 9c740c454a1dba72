/*
 * Builds a toString of the form "Name [a=1, b=null]" by reflection over the runtime class's own
 * declared instance fields; inherited fields are not listed.
 */
package com.fenlavo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * toString prints the class name and every instance field.
 */
public abstract class PrintableObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" [");
		String sep = "";
		for (Field f : getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			try {
				f.setAccessible(true);
				// An unreadable field is skipped, and sep changes only after a field is written,
				// so no stray comma appears.
				sb.append(sep).append(f.getName()).append('=').append(f.get(this));
				sep = ", ";
			} catch (Exception e) {
			}
		}
		return sb.append(']').toString();
	}
}
