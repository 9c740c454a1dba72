/*
 * Fragment for the channel tabs. It wraps a FunctionalTabFragmentCore set up with a TV tab, a
 * radio tab and no file tab, and passes each lifecycle callback to it. The core is built in
 * onAttach rather than in the constructor, because getString needs an attached fragment to reach
 * its resources. onCreateView lets the core build the view, then gives it one adapter for TV
 * channels and one for radio channels.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.T1Honeycomb.core.FunctionalTabFragmentCore;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class FunctionalTabFragment extends Fragment{
	private static final String TAG = "PolsatDVBT";

	private FunctionalTabFragmentCore core;
	
	public FunctionalTabFragmentCore getCore(){
		return this.core;
	}
	
	public void createCore() throws Exception{
		UniLog.FUNCTION_START(TAG);
		
		FunctionalTabFragmentCore.Parameter param = new FunctionalTabFragmentCore.Parameter();
		
		param.fragment = this;
		// Tab titles are padded with spaces on both sides: four for TV, three for radio.
		param.tabNameTV = "    " + this.getString(R.string.tab_title_tv) + "    ";
		param.useRadioTab = true;
		param.tabNameRadio = "   " + this.getString(R.string.tab_title_radio) + "   ";
		param.useFileTab = false;
		
		core = new FunctionalTabFragmentCore(param);
					
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onAttach(Activity activity) {
		UniLog.FUNCTION_START(TAG);
		super.onAttach(activity);
		
		try
		{
			// If building the core throws, the stack trace is printed and onAttach returns early,
			// so core stays null and core.onAttach is skipped.
			createCore();
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
			core.onAttach(activity);

		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG);
		super.onCreate(savedInstanceState);
		
		core.onCreate(savedInstanceState);

		UniLog.FUNCTION_RETURN(TAG);
	}


	private void buildChannelListView()
	{
		UniLog.FUNCTION_START(TAG);
		
		// Each list gets its own adapter. getActivity() is valid here because this method runs
		// only from onCreateView.
		core.buildTVChannelList(new TVChannelListAdapter(getActivity()));
		core.buildRadioChannelList(new RadioChannelListAdapter(getActivity()));		
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG);
		
		View res = core.onCreateView(inflater, container, savedInstanceState); 

		
		buildChannelListView();

		
		
		UniLog.FUNCTION_RETURN(TAG, res);
		
		return res;
	}


	@Override
	public void onPause() {
		UniLog.FUNCTION_START(TAG);
		super.onPause();
		core.onPause();		
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onDestroyView() {
		UniLog.FUNCTION_START(TAG);
		super.onDestroyView();
		
		core.onDestroyView();
		
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onDestroy() {
		UniLog.FUNCTION_START(TAG);
		super.onDestroy();
		
		core.onDestroy();
		
		UniLog.FUNCTION_RETURN(TAG);
	}

}
