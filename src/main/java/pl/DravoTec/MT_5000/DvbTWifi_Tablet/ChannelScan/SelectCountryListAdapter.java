/*
 * Adapter that gives one row per country name and checks the radio button only on the row at
 * selectedPosition. Rows reuse convertView when one is supplied. A null array yields an empty
 * list.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class SelectCountryListAdapter extends BaseAdapter 
{
	LayoutInflater inflater;
	int layout;
	String [] countryList;
	/**
	 * -1 matches no position, so no row is checked until setSelectedPosition is called.
	 */
	int selectedPosition = -1; 
	
	public SelectCountryListAdapter(Context context, int layout, String [] objects)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.countryList = objects;		
	}
	
	/**
	 * Only stores the index; rows reflect it the next time getView binds them.
	 */
	public void setSelectedPosition(int pos){
		selectedPosition = pos;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null )
		{
			convertView = inflater.inflate(layout, parent,false);
		}
		TextView countryNameText = (TextView)convertView.findViewById(R.id.countryName);
		RadioButton countrySelected = (RadioButton)convertView.findViewById(R.id.countrySelected);
		
		countryNameText.setText((String)getItem(position));
		// Both branches set the radio button, because a recycled row may still show the checked
		// state of the row it last held.
		if(position == selectedPosition){
			countrySelected.setChecked(true);
		}else{
			countrySelected.setChecked(false);
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return countryList != null ? countryList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an exception.
		return countryList != null && countryList.length > position ? countryList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
