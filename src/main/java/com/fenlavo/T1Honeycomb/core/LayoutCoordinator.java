package com.fenlavo.T1Honeycomb.core;

import android.view.View;

/**
 * Places one part of the main screen for one orientation and screen mode.
 */
public interface LayoutCoordinator {
	void ApplyLayout(View view);
}
