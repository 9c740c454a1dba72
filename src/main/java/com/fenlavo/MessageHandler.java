package com.fenlavo;

import android.os.Message;

/**
 * Sees a message before its owner does.
 *
 * @return true when the message is consumed and its owner must not handle it
 */
public interface MessageHandler {
	boolean handleMessage(Message msg);
}
