/*
 * Supplies channel list rows to a list view. Row building and data binding are delegated to
 * ChannelListAdapterCore, and this class adds only the skin's text styles and the selection
 * highlight. The constructor hands the same channel list to both the ArrayAdapter and the core,
 * and getCore exposes the core through CoreAccessible.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.T1Honeycomb.core.ChannelListAdapterCore;
import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.t1data.Channel;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.CustomStyleManager;

public class ChannelListAdapter extends ArrayAdapter<Channel> implements CoreAccessible
{
	private final String TAG = "PolsatDVBT";
	
	private ChannelListAdapterCore core;
	
	/**
	 * The hide filter goes only to the core, together with this adapter as parentAdapter, so the
	 * core decides what each position shows.
	 */
	protected ChannelListAdapter(Context context, String listName, List<Channel> channelList, List<Boolean> hideFilter)					
	{
		super(context, R.layout.channel_list_item, channelList);
		UniLog.FUNCTION_START(TAG);

		ChannelListAdapterCore.Parameter param = new ChannelListAdapterCore.Parameter();
		param.context = context;
		param.parentAdapter = this;
		param.channelList = channelList;
		param.hideFilter = hideFilter;
		param.listName = listName; 
		
		core = new ChannelListAdapterCore(param);
	
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public Object getCore()
	{
		return core ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		ChannelListAdapterCore.GetViewRes res =  core.getView(position, convertView, parent);
		
		// When the core returns null, no row view is produced and the styling below is skipped.
		if (res == null ) 
		{
			UniLog.e(TAG, "core getView() returns null") ;
			return null ;
		}
		
		// Styles are applied to the holder's text views on every call, for new and recycled rows
		// alike.
		CustomStyleManager.ApplyChannelListChNo(res.holder.text_ChListChannelNo) ;
		CustomStyleManager.ApplyChannelListChName(res.holder.text_ChListChannelName) ;
		CustomStyleManager.ApplyChannelListPresentTime(res.holder.text_ChListPresentEventStart); 
		CustomStyleManager.ApplyChannelListPresent(res.holder.text_ChListPresentEvent);
		CustomStyleManager.ApplyChannelListFollowTime(res.holder.text_ChListFollowEventStart); 		
		CustomStyleManager.ApplyChannelListFollow(res.holder.text_ChListFollowEvent);		
		
		// The highlight is set on recycled and new rows alike. Resource 0 clears an earlier
		// highlight on a recycled row.
		if ( res.viewListItem != null)
		{
			if (res.isSelected == false)
			{
				res.viewListItem.setBackgroundResource(0);
			}
			else
			{
				res.viewListItem.setBackgroundResource(R.drawable.list_01_hl_now);
			}
		}
		
		return res.viewListItem ;
	}	
}
