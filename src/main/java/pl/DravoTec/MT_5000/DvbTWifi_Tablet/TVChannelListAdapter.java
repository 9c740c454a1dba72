/*
 * Channel list adapter fixed to the TV list. It passes the label "TV CHANNEL" plus the TV list
 * handle and hide filter from the shared DataManager channel list.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.DataManager;

public class TVChannelListAdapter extends ChannelListAdapter {
   public TVChannelListAdapter(Context context) {
      super(context, "TV CHANNEL", DataManager.getInstance().getChannelList()
            .getTVListHandle(), DataManager.getInstance()
            .getChannelList().getTVListHideFilter());
   }
}
