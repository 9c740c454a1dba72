/*
 * Filters, renumbers and sorts a scanned channel list by a service quality setting, and keeps that
 * setting in shared preferences and in step with the engine. One shared instance holds two values:
 * the saved filter quality, and a temporary scan quality that is pushed to the engine while a scan
 * runs. After the scan, applyScanToFilterQuality makes the scan value the saved filter, or
 * rollbackFilterQuality gives the saved filter back to the engine. execute copies in vendor
 * channel numbers when any channel has one, drops channels that do not match the filter quality,
 * and sorts the rest by number into the same list.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ChannelList;

import java.util.Iterator;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class PolsatChannelFilter 
implements DataManager.ChannelFilter {

	private static final String TAG = "PolsatDVBTFF";
	
	/**
	 * The setters accept only ALL, HIGH and STANDARD; HD and any other value are stored as ALL.
	 */
	public static final int SERVICE_QUALITY_TYPE_UNDEFINED		= -1;
	public static final int SERVICE_QUALITY_TYPE_ALL			= 0;
	public static final int SERVICE_QUALITY_TYPE_HIGH			= 1;
	public static final int SERVICE_QUALITY_TYPE_STANDARD		= 2;
	public static final int SERVICE_QUALITY_TYPE_HD				= 3;
	
	
	private static final PolsatChannelFilter instance 
				= new PolsatChannelFilter();
	
	private PolsatChannelFilter(){
		
	}
	
	public static PolsatChannelFilter getInstance(){
		return instance;
	}
	
	public static final String PREF_KEY_SERIVCE_QUALITY_TYPE		=	"PREF_KEY_SERIVCE_QUALITY_TYPE";
	
	/**
	 * Stays UNDEFINED until loaded or set, and an UNDEFINED filter keeps every channel in execute.
	 */
	private int filterQuality = SERVICE_QUALITY_TYPE_UNDEFINED;
	/**
	 * UNDEFINED whenever no scan choice is pending; only setScanQuality sets it, and commit or
	 * rollback clears it.
	 */
	private int scanQuality = SERVICE_QUALITY_TYPE_UNDEFINED;
	
	public void setFilterQuality(Context ctx, int val){
		UniLog.FUNCTION_CALL(TAG, ctx, val);
		switch(val){
		case SERVICE_QUALITY_TYPE_ALL:
		case SERVICE_QUALITY_TYPE_HIGH:
		case SERVICE_QUALITY_TYPE_STANDARD:
			filterQuality = val;
			break;
		default:
			UniLog.w(TAG, "Bad argunemt setFilterQuality(%d)", val);
			filterQuality = SERVICE_QUALITY_TYPE_ALL;
			break;
		}
		// Committing a filter ends any pending scan choice, so a later applyScanToFilterQuality
		// does nothing.
		scanQuality = SERVICE_QUALITY_TYPE_UNDEFINED;
		saveFilterQuality(ctx);		
	}
	
	public int getFilterQuality(){
		UniLog.FUNCTION_CALL(TAG, filterQuality);
		return filterQuality;
	}
	
	public void loadFilterQuality(Context ctx){
		UniLog.FUNCTION_CALL(TAG, ctx);
		// The preferences file and the key share one name; with nothing stored the value is
		// UNDEFINED and the engine is left as it is.
		SharedPreferences settings =
				ctx.getSharedPreferences(PREF_KEY_SERIVCE_QUALITY_TYPE, Context.MODE_PRIVATE);
		filterQuality = settings.getInt(PREF_KEY_SERIVCE_QUALITY_TYPE, SERVICE_QUALITY_TYPE_UNDEFINED);
		UniLog.i(TAG, "loaded quality %d", filterQuality);
		if (filterQuality != SERVICE_QUALITY_TYPE_UNDEFINED)
		{
			BREngine.getInstance().setServiceType(filterQuality);
		}
	}

	public void saveFilterQuality(Context ctx){
		UniLog.FUNCTION_CALL(TAG, ctx, filterQuality);
		SharedPreferences settings =
				ctx.getSharedPreferences(PREF_KEY_SERIVCE_QUALITY_TYPE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		

		editor.putInt(PREF_KEY_SERIVCE_QUALITY_TYPE, filterQuality);
		editor.commit();
	}
	
	public void setScanQuality(int val){
		UniLog.FUNCTION_CALL(TAG, val);
		
		switch(val){
		case SERVICE_QUALITY_TYPE_ALL:
		case SERVICE_QUALITY_TYPE_HIGH:
		case SERVICE_QUALITY_TYPE_STANDARD:
			scanQuality = val;
			break;
		default:
			UniLog.w(TAG, "Bad argunemt setScanQuality(%d)", val);
			scanQuality = SERVICE_QUALITY_TYPE_ALL;
			break;
		}
		
		//BR CORE Scan Filter
		BREngine.getInstance().setServiceType(scanQuality);
	}
	
	/**
	 * Discards the scan choice and gives the engine the saved filter back, e.g. a scan with
	 * STANDARD over a saved HIGH restores HIGH.
	 */
	public void rollbackFilterQuality(){
		UniLog.FUNCTION_CALL(TAG);
		scanQuality = SERVICE_QUALITY_TYPE_UNDEFINED;
		BREngine.getInstance().setServiceType(filterQuality);
	}
	
	public int getScanQuality(){
		UniLog.FUNCTION_CALL(TAG, scanQuality);
		return scanQuality;
	}
	
	public void applyScanToFilterQuality(Context ctx){
		UniLog.FUNCTION_CALL(TAG, ctx, scanQuality);
		if ( scanQuality != SERVICE_QUALITY_TYPE_UNDEFINED){
			setFilterQuality(ctx, scanQuality);
		}
	}

	/**
	 * Stops at the first channel that carries a vendor channel number; an empty list gives false.
	 */
	private boolean isPolsatLCNUsing(ChannelList channelList){
		
		boolean res = false;
		Iterator<Channel> ch_iter = channelList.iterator();
		
		while(ch_iter.hasNext()){
			Thread.yield();
			Channel ch = ch_iter.next();
			if (ch.isVendorLogicalChannelNumberExists()){
				res = true;
				break;
			}
		}
		return res;
		
	}
	
	private void overridePolsatLCN(ChannelList channelList){

		UniLog.FUNCTION_CALL(TAG);
		
		// When any channel has a vendor number, every channel's number is replaced by its vendor
		// number, not just the numbers of channels that have one.
		if (isPolsatLCNUsing(channelList)){
			UniLog.i(TAG, "Polast's vendor LCN EXISTS.. override to defualt LCN");
			
			Iterator<Channel> ch_iter = channelList.iterator();
			
			while(ch_iter.hasNext()){
				Thread.yield();
				Channel ch = ch_iter.next();
				ch.setLogicalChannelNumber(ch.getVendorLogicalChannelNumber());
			}
			UniLog.i(TAG, "LCN override done.");
		}
		
	}
	
	// Insertion sort by LCN; channels with equal LCN keep their original order.
	private ChannelList sortChannelListByLCN(ChannelList channelList){
		
		UniLog.FUNCTION_CALL(TAG);

		ChannelList res = new ChannelList();
		Iterator<Channel> ch_iter = channelList.iterator();
		
		boolean added = false;
		
		while(ch_iter.hasNext()){
			Thread.yield();
			added =false;
			Channel ch = ch_iter.next();
			if (res.size() == 0){
				res.add(ch);
				continue;
			}
			// Inserts before the first entry with a larger number, or appends; LCNs 5, 3, 5, 1
			// build [5], [3,5], [3,5,5], [1,3,5,5].
			for (int i=0; i < res.size(); i++){
				Thread.yield();
				if (ch.getLogicalChannelNumber() 
						< res.get(i).getLogicalChannelNumber()){
					res.insert(i, ch);
					added = true;
					break;
				}
			}
			if (!added){
				res.add(ch);
			}
		}

		return res;
	}

	/**
	 * HIGH keeps vendor service types 0 and 1, STANDARD keeps type 2, and ALL, UNDEFINED or any
	 * other quality keeps every channel.
	 */
	private boolean isTargettedChannel(Channel channel, int quality){
		
		switch(quality){
		case SERVICE_QUALITY_TYPE_ALL:
			return true;
		case SERVICE_QUALITY_TYPE_HIGH:
			switch(channel.getVendorSeviceType()){
			case 0:
			case 1:
				return true;
			default:
				return false;
			}
		case SERVICE_QUALITY_TYPE_STANDARD:
			switch(channel.getVendorSeviceType()){
			case 2:
				return true;
			default:
				return false;
			}

		default:
			return true;
		}
	}
	
	public void dropUntargettedChannels(ChannelList channelList, int quality) {

		
		Iterator<Channel> ch_iter = channelList.iterator();
		
		while(ch_iter.hasNext()){
			Thread.yield();
			Channel ch = ch_iter.next();
			if (!isTargettedChannel(ch, quality)){
				UniLog.i(TAG, "Drop Channel %s", ch.getName());
				channelList.remove(ch);
				continue;
			}
			UniLog.i(TAG, "Target Channel %s", ch.getName());
		}
	}
	
	@Override
	public void execute(ChannelList channelList) {
		//Polsat's Default LCN
		UniLog.FUNCTION_START(TAG, channelList);

		// Numbers are overridden before sorting so the sort uses vendor numbers, and dropping
		// first leaves fewer channels to sort; copyFrom writes the sorted result back into the
		// caller's list.
		overridePolsatLCN(channelList);
		
		dropUntargettedChannels(channelList, filterQuality);

		channelList.copyFrom(sortChannelListByLCN(channelList));
	}
	
}
