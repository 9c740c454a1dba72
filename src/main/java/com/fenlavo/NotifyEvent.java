package com.fenlavo;

/**
 * A callback that is told of an event with one object and may answer with one.
 */
public interface NotifyEvent {
	Object onEvent(Object eventObject);
}
