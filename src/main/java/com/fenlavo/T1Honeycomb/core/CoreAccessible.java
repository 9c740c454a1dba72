package com.fenlavo.T1Honeycomb.core;

/**
 * An app part that is driven by a core object.
 */
public interface CoreAccessible {
	Object getCore();
}
