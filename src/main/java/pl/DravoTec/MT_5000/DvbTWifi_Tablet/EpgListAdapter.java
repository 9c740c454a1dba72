/*
 * Shows a list of Program entries in an EPG list, passing row creation and data binding to an
 * EpgListAdapterCore built in the constructor. After the core returns a row, this class styles it
 * by position. Row 0 gets the "present" styles and a highlight background, and every other row
 * gets the "follow" styles with its background cleared.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.T1Honeycomb.core.EpgListAdapterCore;
import com.fenlavo.t1data.Program;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.CustomStyleManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.DvbTNowFormatter;

public class EpgListAdapter extends ArrayAdapter<Program> implements CoreAccessible {

	private final String TAG = "PolsatDVBT";

	private EpgListAdapterCore core;

	/**
	 * The same programList object goes to both ArrayAdapter and the core, so they read one shared
	 * list rather than two copies.
	 */
	public EpgListAdapter(Context context, List<Program> programList) {
		super(context, R.layout.epg_list_item, programList);

		UniLog.FUNCTION_START(TAG);

		EpgListAdapterCore.Parameter coreParam = new EpgListAdapterCore.Parameter();
		coreParam.dateSeparatorFormatter = DvbTNowFormatter.newInstance();
		coreParam.context = context;
		coreParam.parentAdapter = this;
		coreParam.programList = programList;

		this.core = new EpgListAdapterCore(coreParam);

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Returned as Object to satisfy CoreAccessible, so callers must cast it back to
	 * EpgListAdapterCore.
	 */
	@Override
	public Object getCore() {
		return core;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpgListAdapterCore.GetViewRes res = core.getView(position, convertView, parent);
		// On a null result the row is logged and null is passed on without any styling.
		if (res == null) {
			UniLog.e(TAG, "core getView() returns null");
			return null;
		}

		// Only position 0 counts as the current program; any later position is styled as a
		// following one.
		if (position == 0) {
			// -- render now program item --
			
			CustomStyleManager.ApplyEpgDateSplitter(res.holder.text_EpgListDateSeparator);
			CustomStyleManager.ApplyEpgStartTimePresent(res.holder.text_EpgListStart);

			CustomStyleManager.ApplyEpgProgramPresent(res.holder.text_EpgListEvent);
			CustomStyleManager.ApplyEpgSynopsisPresent(res.holder.text_EpgListSynopsis);

			// Recycled and freshly inflated rows both get their background set here. Both branches
			// are needed, or a reused row-0 view would carry the highlight to another position.
			if (res.viewListItem != null) {
				res.viewListItem.setBackgroundResource(R.drawable.list_01_hl_now);
			}
			
		} else {
			// -- render future program item --
			
			CustomStyleManager.ApplyEpgDateSplitter(res.holder.text_EpgListDateSeparator);
			CustomStyleManager.ApplyEpgStartTimeFollow(res.holder.text_EpgListStart);
			
			CustomStyleManager.ApplyEpgProgramFollow(res.holder.text_EpgListEvent);
			CustomStyleManager.ApplyEpgSynopsisFollow(res.holder.text_EpgListSynopsis);

			if (res.viewListItem != null) {
				// Resource id 0 removes any background drawable rather than setting one.
				res.viewListItem.setBackgroundResource(0);
			}

		}

		return res.viewListItem;

	}
}
