/*
 * Presents a dialog listing Wi-Fi SSIDs for the user to pick one, with OK, Refresh and
 * go-to-record-file buttons and a progress bar shown in place of Refresh while a refresh runs.
 * Callers attach button handlers, bracket a refresh with beginRefresh and endRefresh, and push new
 * names through updateSSID, which replaces the contents of the list the adapter displays. Tapping
 * a row records its name in selectedSSID and enables OK when the name is non-empty. show disables
 * OK again, so every showing needs a new pick, and the remaining setters let the caller drive the
 * buttons directly.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class SsidListDlg extends Dialog
{
    private final String TAG = "PolsatDVBT";

    /**
     * Backing list of adapterSsidList. updateSSID changes it in place, so this field must keep
     * referring to the list object the adapter was built with in initComponent, or the display and
     * the data would diverge.
     */
    private ArrayList<String> ssidNameList;

    private Context context;
    private ListView ssidList;
    private Button btnOK;
    private Button btnRefresh;
    private Button btnGotoRecordFile;
    private ProgressBar pgrRefresh;
    private ArrayAdapter<String> adapterSsidList;

    /**
     * Name from the row last tapped; reset to "" by the constructor, beginRefresh and updateSSID.
     */
    private String selectedSSID;

    public SsidListDlg(Context context)
    {
        super(context);

        ssidNameList = new ArrayList<String>();
        selectedSSID = "";
        this.context = context;
        ssidNameList = new ArrayList<String>();

        setContentView(ResourceFinder.getInstance().findResourceId("layout", "ssid_list_dlg"));
        initComponent();
    }
    
    public String getSelectedSSID()
    {
        return selectedSSID;
    }


    public void initComponent()
    {
        ResourceFinder resFinder = ResourceFinder.getInstance();
        
        adapterSsidList = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, ssidNameList);
        
        ssidList = (ListView)findViewById(resFinder.findResourceId("id", "list_ssid"));
        ssidList.setAdapter(adapterSsidList);
        ssidList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        btnOK = (Button)findViewById(resFinder.findResourceId("id", "btn_select_ssid_ok"));
        btnRefresh = (Button)findViewById(resFinder.findResourceId("id", "btn_select_ssid_refresh"));
        btnGotoRecordFile = (Button)findViewById(resFinder.findResourceId("id", "btn_goto_record_file"));
        pgrRefresh = (ProgressBar)findViewById(resFinder.findResourceId("id", "pgr_refresh"));
        setTitle(resFinder.findResourceId("string", "wifi_choose_device"));

        ssidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                UniLog.FUNCTION_CALL(TAG, "showAccessarySelectDlg - Select SsidList");
                // The position matches this list's entry because the adapter displays the same
                // list object.
                selectedSSID = ssidNameList.get(position);
                if(selectedSSID!=null && selectedSSID.length()>0)
                {
                    btnOK.setEnabled(true);
                }
            }
            
        });
    }

    public void setOKButtonListener(View.OnClickListener onClickListener)
    {
        btnOK.setOnClickListener(onClickListener);
    }
    
    public void setRefreshButtonListener(View.OnClickListener onClickListener)
    {
        btnRefresh.setOnClickListener(onClickListener);
    }
    
    public void setGotoRecordFileButtonListener(View.OnClickListener onClickListener)
    {
        btnGotoRecordFile.setOnClickListener(onClickListener);
    }
    
    public void setBackButtonListener(DialogInterface.OnKeyListener onKeyListener)
    {
        setOnKeyListener(onKeyListener);
    }
    
    public void setOnSSIDClickListener(AdapterView.OnItemClickListener listener)
    {
        // Replaces the listener set in initComponent, so after this call tapping a row no longer
        // updates selectedSSID or enables OK.
        ssidList.setOnItemClickListener(listener);
    }
    
    @Override
    public void show()
    {
        super.show();
        // Runs after super.show, so OK starts disabled on each showing; selectedSSID is left as it
        // was.
        btnOK.setEnabled(false);
    }

    public void dissmissDialog()
    {
        dismiss();
    }

    public void updateSSID(ArrayList<String> ssidNames)
    {
        // Choices are cleared first, so no row stays checked at a position that now holds a
        // different name.
        ssidList.clearChoices();
        ssidNameList.clear();
        selectedSSID = "";
            
        ssidNameList.addAll(ssidNames);
        adapterSsidList.notifyDataSetChanged();
    }
    
    public void updateSSID(CopyOnWriteArrayList<String> ssidNames)
    {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so writes to ssidNames made meanwhile
        // do not disturb the copy.
        ArrayList<String> tmpList = new ArrayList<String>();
        for(String ssid:ssidNames)
        {
            tmpList.add(ssid);
        }
        updateSSID(tmpList);
    }

    public void setOKBtnEnabled(boolean val)
    {
        btnOK.setEnabled(val);
    }
    
    public void setRefreshBtnEnabled(boolean val)
    {
        // Exactly one of the Refresh button and the progress bar is visible: true shows the
        // button, false shows the progress bar.
        btnRefresh.setVisibility((val==true)?View.VISIBLE:View.INVISIBLE);
        pgrRefresh.setVisibility((val==false)?View.VISIBLE:View.INVISIBLE);
    }
    
    public void setGotoRecordFileBtnVisibility(int val)
    {
        btnGotoRecordFile.setVisibility(val);
    }
    
    public void beginRefresh()
    {
        ssidList.setEnabled(false);
        btnOK.setEnabled(false);
        setRefreshBtnEnabled(false);
        btnGotoRecordFile.setEnabled(false);
        // Clearing the selection here means getSelectedSSID returns "" until a row is tapped after
        // the refresh.
        selectedSSID = "";
    }

    public void endRefresh()
    {
        // Re-enables only the list and Refresh; OK and the record-file button stay disabled until
        // a row is tapped or a setter enables them.
        ssidList.setEnabled(true);
        setRefreshBtnEnabled(true);
    }
    
    public void showDialog()
    {
        this.show();
    }

    public void setOKButtonEnable()
    {
        btnOK.setEnabled(true);
    }

    public void setOKButtonDisable()
    {
        btnOK.setEnabled(false);
    }

    public void setRefreshButtonEnable()
    {
        btnRefresh.setEnabled(true);
    }

    public void setRefreshButtonDisable()
    {
        btnRefresh.setEnabled(false);
    }

    public void setGotoRecordFileButtonInvisible()
    {
        // GONE, unlike INVISIBLE, also frees the button's space in the layout.
        btnGotoRecordFile.setVisibility(View.GONE);
    }

    public void setGotoRecordFileButtonVisible()
    {
        btnGotoRecordFile.setVisibility(View.VISIBLE);
        // Making the button visible also enables it, undoing a disable left by beginRefresh.
        setGotoRecrodFileButtonEnable();
    }

    public void setGotoRecrodFileButtonEnable()
    {
        btnGotoRecordFile.setEnabled(true);
    }

    public void setGotoRecrodFileButtonDisable()
    {
        btnGotoRecordFile.setEnabled(false);
    }
}
