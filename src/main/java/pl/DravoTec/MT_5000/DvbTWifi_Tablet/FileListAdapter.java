/*
 * List adapter for recorded programs, with the row work split between a FileListAdapterCore and
 * this class. The core binds a row and returns its state flags (selected, playing, paused,
 * watched, watch completed) with a holder of the row's child views. getView then picks the status
 * icon, text styles and row background from those flags. The superclass and the core each receive
 * the list returned by DataManager's record file list.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.T1Honeycomb.core.FileListAdapterCore;
import com.fenlavo.t1data.FileProgram;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.CustomStyleManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.DvbTRecFileTimeInfoFormatter;

public class FileListAdapter extends ArrayAdapter<FileProgram> implements CoreAccessible{
	private final String TAG = "PolsatDVBT";
	private FileListAdapterCore core;

	@Override
	public Object getCore(){
		return this.core;
	}
	
	public FileListAdapter(Context context){
		// The layout id is passed to ArrayAdapter, but getView below returns the row view built by
		// the core, so the superclass's own row inflation is not used.
		super(context, R.layout.file_list_item, DataManager.getInstance().getRecordFileList().getList() );
		UniLog.FUNCTION_START(TAG);
		
		FileListAdapterCore.Parameter param = new FileListAdapterCore.Parameter();
		
		param.context = context;
		param.adapter = this;
		param.fileList = DataManager.getInstance().getRecordFileList().getList();
		param.timeInfoFormatter = DvbTRecFileTimeInfoFormatter.newInstance();
		
		core = new FileListAdapterCore(param);
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A null result is logged, and null is returned as the row view.
		FileListAdapterCore.GetViewRes res = core.getView(position, convertView, parent);

		if( res == null ){
			UniLog.e(TAG, "core getView() returns null");
			return null;
		}
		
		// Unselected row: the icon is cleared (resource 0) once watching is completed, otherwise
		// it shows the watching or not-watched icon. Plain styles are applied and the background
		// is removed, which matters because convertView may be a recycled row that was last drawn
		// as selected.
		if(!res.isSelected)
		{
			if(res.isWatchCompleted) res.holder.img_FileListStatus.setImageResource(0);
			else if(res.isWatched) res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_watching);
			else res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_not_watched);		
			CustomStyleManager.ApplyFileListProgramName(res.holder.text_FileListProgramName);
			CustomStyleManager.ApplyFileListChName(res.holder.text_FileListChannelName);
			CustomStyleManager.ApplyFileListTime(res.holder.text_FileListTimeInfo);
			if( res.viewListItem != null ){
				res.viewListItem.setBackgroundResource(0);	
			}
		}
		else
		{
			// Selected row: a play or pause icon, or none, plus the highlighted text styles and
			// background.
			if(res.isPlaying) res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_play);
			else if(res.isPaused) res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_pause);
			else res.holder.img_FileListStatus.setImageResource(0);		
			CustomStyleManager.ApplyFileListProgramNameSelected(res.holder.text_FileListProgramName);
			CustomStyleManager.ApplyFileListChNameSelected(res.holder.text_FileListChannelName);
			CustomStyleManager.ApplyFileListTimeSelected(res.holder.text_FileListTimeInfo);
			if( res.viewListItem != null ){
				res.viewListItem.setBackgroundResource(R.drawable.list_01_hl_now);	
			}

		}
		return res.viewListItem;
	}
	
	
}
