/*
 * Serializable record of one CAS mail message: an id, its text, a read flag and a receipt time in
 * epoch milliseconds. Every field stays mutable through its setter.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import com.fenlavo.PrintableObject;

import java.io.Serializable;

public class CasMailMessage extends PrintableObject implements Serializable {
	
	private static final long serialVersionUID = 3848796276671175185L;
	private int id;
	private String message;
	private boolean read;
	private long receivedAt;
	
	public CasMailMessage(int id, String msg, boolean read) {
		this.id = id;
		this.message = msg;
		this.read = read;
		// The receipt time is stamped when the object is constructed, not when it is inserted into
		// a list.
		this.receivedAt = System.currentTimeMillis();
	}

	public int getId() {
		return id;
	}

	public void setId(int val) {
		this.id = val;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String val) {
		this.message = val;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean val) {
		this.read = val;
	}

	public long getReceivedAt() {
		return receivedAt;
	}

	public void setReceivedAt(long val) {
		this.receivedAt = val;
	}

}
