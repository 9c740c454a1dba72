/*
 * Serializable, printable list of mail messages kept newest first. Every insert goes to index 0,
 * and dropOldMessages trims from the tail while the count exceeds maxItems. importFrom drains
 * another list from its oldest end, and loadFrom adopts a list read back from storage.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import com.fenlavo.PrintableListObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CasMailMessageList extends PrintableListObject implements Iterable<CasMailMessage>, Serializable {

	private static final long serialVersionUID = 38875308720568203L;
	
	protected List<CasMailMessage> list = new ArrayList<CasMailMessage>();
	/**
	 * 0 means no limit, because dropOldMessages returns at once in that case.
	 */
	private int maxItems = 0;

	@Override
	protected List<?> getListToPrint() {
		return list;
	}
	
	public List<CasMailMessage> getList() {
		return list;
	}
	
	public int getMaxItems() {
		return maxItems;
	}
	
	public CasMailMessageList(int max) {
		this.maxItems = max;
	}
	
	public CasMailMessageList() {
		this(0);
	}
	
	@Override
	public Iterator<CasMailMessage> iterator() {
		return list.iterator();
	}

	private boolean isValidIdx(int idx) {
		// Only indexes 0 to size-1 are valid. Outside that range, get returns null and remove does
		// nothing.
		return (idx >= 0 && size() > idx);
	}

	public int size() {
		return list.size();
	}

	private int getLastIndex() {
		return list.size() - 1;
	}

	public CasMailMessage get(int idx) {
		if (!isValidIdx(idx)) {
			return null;
		}
		return list.get(idx);
	}

	private CasMailMessage getLast() {
		return list.get(getLastIndex());
	}

	public void remove(int idx) {
		if (isValidIdx(idx)) {
			list.remove(idx);
		}
	}

	private void removeLast() {
		list.remove(getLastIndex());
	}

	/**
	 * The list must not be empty: on an empty list getLast asks for index -1, which throws
	 * IndexOutOfBoundsException.
	 */
	public CasMailMessage popLast() {
		CasMailMessage res = getLast();
		removeLast();
		return res;
	}

	private void dropOldMessages() {
		if (maxItems == 0) return;
		// Example: with maxItems 10, an insert that makes 11 items removes the last, oldest entry.
		while (maxItems < size()) {
			removeLast();
			Thread.yield();
		}
	}

	public boolean isExists(int id) {
		for (CasMailMessage msg : list) {
			if (msg.getId() == id) {
				return true;
			}
			Thread.yield();
		}
		return false;
	}

	// 새로운 mail 메시지를 맨 앞에 추가한다.
	public void addNewMessage(int id, String msg, boolean read) {
		if (msg == null)
			return;
		
		list.add(0, new CasMailMessage(id, msg, read));
		dropOldMessages();
	}

	// 쌓여있던 pendingMessages을 import할 때 사용한다.
	public void addMessage(CasMailMessage msg) {
		if (msg == null)
			return;
		
		list.add(0, msg);
		dropOldMessages();
	}

	public void importFrom(CasMailMessageList source) {
		// The source [c, b, a] (newest first) is popped as a, then b, then c, and each is pushed
		// to the front. This list therefore ends up starting c, b, a, ahead of its earlier items,
		// and the source ends empty.
		while (0 < source.size()) {
			addMessage(source.popLast());
			Thread.yield();
		}
		
		dropOldMessages();
	}
	
	// from file
	public void loadFrom(CasMailMessageList source) {
		if (source != null) {
			this.maxItems = source.getMaxItems();
			// The source's list object is shared rather than copied, and maxItems takes the stored
			// value. A null source leaves both untouched.
			this.list = source.getList();
		}
	}
	
	// 읽기 않은 메시지 갯수 계산
	public int getUnreadCount() {
		int res = 0;
		
		for (CasMailMessage msg : list) {
			if (msg.isRead() == false) {
				res++;
			}
			Thread.yield();
		}
		return res;
	}

}
