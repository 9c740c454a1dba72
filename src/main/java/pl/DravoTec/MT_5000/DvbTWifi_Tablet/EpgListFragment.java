/*
 * Thin Fragment that passes each lifecycle callback to an EpgListFragmentCore, which is built in
 * the constructor from this fragment and a DvbTNowFormatter. The core creates the views. This
 * class adds the list adapter once the core has built the view, then styles the channel name and
 * date text views that the core exposes. Each override calls the framework superclass method first
 * and the core's matching method second.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.T1Honeycomb.core.EpgListFragmentCore;

import java.util.ArrayList;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.CustomStyleManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.DvbTNowFormatter;

public class EpgListFragment extends Fragment{
	private static final String TAG = "PolsatDVBT";

	private EpgListFragmentCore core;
	
	public EpgListFragmentCore getCore(){
		return this.core;
	}
	
	/**
	 * The core is built here rather than in a callback, so it is already set when any lifecycle
	 * method below runs. An exception from the core's constructor reaches whoever creates the
	 * fragment.
	 */
	public EpgListFragment() throws Exception{
		UniLog.FUNCTION_START(TAG);
		
		EpgListFragmentCore.Parameter param = new EpgListFragmentCore.Parameter();
		
		param.fragment = this;
		param.NowFormatter = DvbTNowFormatter.newInstance();
		
		core = new EpgListFragmentCore(param);
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	private void buildEpgListView()
	{
		UniLog.FUNCTION_START(TAG);
		// The adapter starts with an empty list. getActivity() is valid here because this method
		// runs only from onCreateView, while the fragment is attached.
		core.buildEpgList(new EpgListAdapter(getActivity(), new ArrayList<>()));	
		
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onAttach(Activity activity) {
		UniLog.FUNCTION_START(TAG);
		super.onAttach(activity);
		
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


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG);
		View res = core.onCreateView(inflater, container, savedInstanceState); 

		// Must run after core.onCreateView, because the list and the text views that are filled
		// and styled below belong to the view the core has just built.
		buildEpgListView();	
			
		CustomStyleManager.ApplyEpgChannelName(core.getChannelNameTextView());
		CustomStyleManager.ApplyEpgDate(core.getDateTextView());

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
