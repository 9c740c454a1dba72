package com.fenlavo.t1data;

/**
 * Told when a list item becomes the selected one.
 */
public interface ListItemSelectedListener {
	void onSelected(Object item);
}
