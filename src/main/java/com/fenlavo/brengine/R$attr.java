package com.fenlavo.brengine;

/**
 * No attribute ids are declared in this class.
 */
final class attr {
}
