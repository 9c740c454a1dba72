/*
 * Fragment for the info plate. It passes lifecycle callbacks to an IPlateFragmentCore created in
 * the constructor. After the core builds the view, it applies custom styles to the start-time,
 * end-time, channel-name, program and synopsis text views that the core exposes. Most callbacks
 * log through FUNCTION_CALL together with their arguments.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.T1Honeycomb.core.IPlateFragmentCore;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.CustomStyleManager;

public class IPlateFragment extends Fragment{
	private static final String TAG = "PolsatDVBT";
	
	private IPlateFragmentCore core;
	
	public IPlateFragmentCore getCore(){
		return this.core;
	}
	
	
	public IPlateFragment() throws Exception{		
		UniLog.FUNCTION_CALL(TAG);
		
		IPlateFragmentCore.Parameter param = new IPlateFragmentCore.Parameter();
		
		param.fragment = this;
        
		core = new IPlateFragmentCore(param);
	}

	@Override
	public void onAttach(Activity activity) {
		UniLog.FUNCTION_CALL(TAG, activity);
		super.onAttach(activity);
		
		core.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_CALL(TAG, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		core.onCreate(savedInstanceState);

	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		UniLog.FUNCTION_CALL(TAG, inflater, container, savedInstanceState);
		View res = core.onCreateView(inflater, container, savedInstanceState); 
		
        // Start and end times share one style. These getters are read only after core.onCreateView
        // has built the view they come from.
        CustomStyleManager.ApplyIPlateTime(core.getStartTimeTextView());
        CustomStyleManager.ApplyIPlateTime(core.getEndTimeTextView());
        CustomStyleManager.ApplyIPlateChName(core.getChNameTextView());
        CustomStyleManager.ApplyIPlateProgram(core.getProgramTextView());
        CustomStyleManager.ApplyIPlateSynopsis(core.getSynopsisTextView());


		return res;
	}


	@Override
	public void onPause() {
		UniLog.FUNCTION_CALL(TAG);
		
		// Here the core pauses before the framework superclass, the reverse of the order used in
		// the other callbacks.
		core.onPause();		
		
		super.onPause();

		
		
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
