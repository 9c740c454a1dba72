/*
 * Gives serializable subclasses a toString made of their simple class name, a space, then the list
 * that getListToPrint returns.
 */
package com.fenlavo;

import java.io.Serializable;
import java.util.List;

/**
 * toString prints the list the subclass names.
 */
public abstract class PrintableListObject implements Serializable {
	private static final long serialVersionUID = 1L;

	protected abstract List<?> getListToPrint();

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getListToPrint();
	}
}
