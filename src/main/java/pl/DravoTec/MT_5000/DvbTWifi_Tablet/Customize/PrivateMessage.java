/*
 * Serializable holder for one popup message text and its two timings in seconds, queued and shown
 * by the message manager.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import com.fenlavo.PrintableObject;

import java.io.Serializable;

public class PrivateMessage extends PrintableObject
implements Serializable {

	private static final long serialVersionUID = 5246636653112185836L;
	
	/**
	 * The manager clamps both timings to zero or more, and zero means that timer is not started.
	 */
	private int forceDisplaySec;
	private int autoCloseSec;
	private String message;
	
	public PrivateMessage(int forceDisplaySec, int autoCloseSec,
			String message) {
		super();
		this.forceDisplaySec = forceDisplaySec;
		this.autoCloseSec = autoCloseSec;
		this.message = message;
	}

	public int getForceDisplaySec() {
		return forceDisplaySec;
	}

	public void setForceDisplaySec(int forceDisplaySec) {
		this.forceDisplaySec = forceDisplaySec;
	}

	public int getAutoCloseSec() {
		return autoCloseSec;
	}

	public void setAutoCloseSec(int autoCloseSec) {
		this.autoCloseSec = autoCloseSec;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
