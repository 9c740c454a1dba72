/*
 * Fills each row of a scan result list with a found channel's type and name. It reuses a recycled
 * row when the list passes one, or else inflates the layout given at construction.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

/**
 * Rows of the channels a scan has found: the channel type and name.
 */
class AutoScanChannelListAdapter extends ArrayAdapter<MyChannelInfo> {
	/**
	 * Kept because getView does its own inflation and must use the same layout the superclass was
	 * given.
	 */
	private final int layoutResId;

	public AutoScanChannelListAdapter(Context context, int layoutResId, List<MyChannelInfo> items) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachToRoot is false because the list view adds the returned row itself.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		MyChannelInfo info = getItem(position);
		((TextView) row.findViewById(R.id.channelType)).setText(info.channelType);
		((TextView) row.findViewById(R.id.channelName)).setText(info.channelName);
		return row;
	}
}
