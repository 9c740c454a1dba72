/*
 * First-in, first-out queue of popup messages: new ones go to the end and the earliest is taken
 * from the front.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import com.fenlavo.PrintableListObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrivateMessageList
extends PrintableListObject
implements Iterable<PrivateMessage>, Serializable{

	private static final long serialVersionUID = -6098675817112510414L;
	
	/**
	 * The same list is returned for printing.
	 */
	protected List<PrivateMessage> list = new ArrayList<PrivateMessage>();

	@Override
	public Iterator<PrivateMessage> iterator() {
		return list.iterator();
	}

	@Override
	protected List<?> getListToPrint() {
		return list;
	}
	
	public void addNewMessage(PrivateMessage newItem){
		list.add(newItem);
	}
	
	/**
	 * Returns null on an empty queue, so callers check isAnyMessageLeft first.
	 */
	public PrivateMessage popEarliestMessage(){
		PrivateMessage ret = null;
		if(list.size() > 0){
			ret = list.remove(0);
		}
		return ret;
	}
	
	public boolean isAnyMessageLeft(){
		return (list.size() > 0);
	}
	
}
