/*
 * Channel list adapter for radio. It passes the superclass a label string plus the radio list
 * handle and hide filter from DataManager's channel list.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.DataManager;

public class RadioChannelListAdapter extends ChannelListAdapter{

	
	public RadioChannelListAdapter(Context context){
		super(context, "RADIO CHANNEL", 
				DataManager.getInstance().getChannelList().getRadioListHandle(),
				DataManager.getInstance().getChannelList().getRadioListHideFilter() );
	}
	
}
