package com.fenlavo.T1Honeycomb.core;

/**
 * The splash's core. The splash of this app runs its own steps, so nothing is held here.
 */
public class SplashActivityCore {
}
