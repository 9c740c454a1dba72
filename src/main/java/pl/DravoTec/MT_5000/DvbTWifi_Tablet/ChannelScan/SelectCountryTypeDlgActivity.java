/*
 * Shows a dialog-style list of channel-scan countries and starts an automatic scan for the one the
 * user checks. onCreate sets up the window and then waits 500 ms on the main thread before filling
 * the list from the channel_country_name array and wiring the Scan and Cancel buttons. Pressing
 * Scan stores the checked position in CountryFrequencyInfo.selectedCountry. It then switches the
 * character set for that country while saving the previous one, sets the Polsat scan quality and
 * launches AutoScanDlgActivity for a result. When that result arrives, the saved character set is
 * restored unless the scan reported success, and this activity finishes, passing a data flag back
 * only when the result is RESULT_OK.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ActivityToFinishListManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.CentralizedActivityFinish;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChracterSetManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.PolsatChannelFilter;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.NotVisibleSensingActivity;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class SelectCountryTypeDlgActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish
{
    private static final String TAG = "SelectCountryTypeDlgActivity";

    private ListView countrylist;
    private ArrayAdapter<String> newStringInfoArray;
    private SelectCountryListAdapter countryAdapter;
    private Button scanBtn;
    private Button cancelBtn;
    /**
     * childIntent and extra are created in initMyComponent and reused to carry the data flag in
     * onActivityResult, so they stay null until the delayed setup has run.
     */
    private Intent childIntent;
    private Bundle extra;
    private SharedPreferences prefs;
    /**
     * Character set saved by setCharacterSet before the country's set is applied;
     * restoreCharacterSet puts it back when the scan result is not RESULT_OK or its data is not 1.
     */
    private String previousCS;

    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            countryAdapter.setSelectedPosition(position);
            countryAdapter.notifyDataSetChanged();
        }

    };

    private void setPowerSavingOff()
    {
        System.gc();
        // These window flags last only while this window is shown; FLAG_KEEP_SCREEN_ON stops the
        // display from timing out during country selection.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void finishActivity()
    {
        finish();
    }

    private void setCharacterSet()
    {
        String countryNameList[] = getResources().getStringArray(R.array.channel_country_name);
        String       countryName = countryNameList[CountryFrequencyInfo.selectedCountry];
        
        if ( CountryFrequencyInfo.selectedCountry >= countryNameList.length )
        {
            UniLog.e(TAG, "Selected Country name is out of bound");
            return;
        }

        // The set returned by getCharacterSetByDefault is saved before the country's set replaces
        // it, so restoreCharacterSet can undo exactly this change.
        ChracterSetManager csManager;
        csManager = ChracterSetManager.getCharacterSetManager(this);
        previousCS = csManager.getCharacterSetByDefault();
        csManager.setCharacterSetByCountry(countryName);
    }

    private void restoreCharacterSet()
    {
        ChracterSetManager csManager;
        csManager = ChracterSetManager.getCharacterSetManager(this);
        csManager.setCharacterSet(previousCS);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);     

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DITHER);
        setFinishOnTouchOutside(false);
        
        setContentView(R.layout.select_country_type_dlg);

        // 이함수 호출해야 절전모드로 들어가지 않지.
        setPowerSavingOff();


        // Component setup runs through this Handler on the main thread 500 ms later, so until then
        // the list is empty and the buttons have no listeners. initMyComponent must run first,
        // because initMyComponentAction attaches listeners to the buttons that initMyComponent
        // looks up.
        Handler useMyDev = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    initMyComponent();
                    initMyComponentAction();
                }
                catch (Exception ex)
                {

                }
            }
        };
  
        useMyDev.sendEmptyMessageDelayed(0, 500);
        
        // Adds this activity to the list kept by ActivityToFinishListManager, which reaches it
        // through finishActivity; onDestroy removes it again.
        ActivityToFinishListManager.registerActivityToFinishList(this);
    }

    private void initMyComponent()
    {
        extra = new Bundle();
        childIntent = new Intent();
        newStringInfoArray = new ArrayAdapter<String>(SelectCountryTypeDlgActivity.this,
                android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.channel_country_name));


        scanBtn = (Button) findViewById(R.id.btn_con_scan);
        cancelBtn= (Button) findViewById(R.id.btn_con_cancel);
        countrylist = (ListView)findViewById(R.id.countryList);
        countrylist.setAdapter(newStringInfoArray);
        countrylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Position 14 is checked by default, so Scan works without a tap; the list is scrolled to
        // position 13, just above it, so the checked row is in view.
        countrylist.setItemChecked(14, true);        
        countrylist.setSelection(13);
    }

    private void initMyComponentAction()
    {
        scanBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getCheckedItemPosition returns -1 (ListView.INVALID_POSITION) when no row is
                // checked, and then the press does nothing. The position is stored before the two
                // calls below because setCharacterSet and setQualityAndStartScan both read it from
                // CountryFrequencyInfo.
                int selectedCountry = countrylist.getCheckedItemPosition();
                
                if ( selectedCountry > -1 )
                {
                    CountryFrequencyInfo.selectedCountry = selectedCountry;
                    setCharacterSet();
                    setQualityAndStartScan();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    /**
     * Handles the AutoScanDlgActivity result. A scan result of 1 passes "data"=1 on and keeps the
     * new character set. Any other value restores the previous set and passes 0. The activity
     * finishes for every result code, but sets no result unless the code is RESULT_OK; any other
     * code restores the previous set too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        UniLog.FUNCTION_START(TAG);

        super.onActivityResult(requestCode, resultCode, intent);

        if(resultCode != RESULT_OK)
        {
            restoreCharacterSet();
        }
        if(resultCode == RESULT_OK)
        {
            int data = intent.getExtras().getInt("data");
            UniLog.i(TAG, "requestCode %d, data %d", requestCode, data );

            if ( data == 1 )
            {
                extra.putInt("data", 1);
                childIntent.putExtras(extra);
                setResult(RESULT_OK, childIntent);
            }
            else
            {
                restoreCharacterSet();
                extra.putInt("data", 0);
                childIntent.putExtras(extra);
                setResult(RESULT_OK, childIntent);
            }
        }

        UniLog.FUNCTION_RETURN(TAG);

        finish();
    }

    @Override
    protected void onResume()
    {
        UniLog.FUNCTION_START(TAG);
        super.onResume();
        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    protected void onPause()
    {
        UniLog.FUNCTION_START(TAG);
        super.onPause();
        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    protected void onStop()
    {
        UniLog.FUNCTION_START(TAG);
        super.onStop();
        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    protected void onDestroy()
    {
        UniLog.FUNCTION_START(TAG);
        super.onDestroy();
        
        // Pairs with the registration in onCreate, so the finish list no longer holds this
        // activity once it is destroyed.
        ActivityToFinishListManager.unregisterActivityFromFinishList(this);
        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        UniLog.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Stores a fixed entry under CHMYDUMMY; nothing in this class reads it back in
        // onRestoreInstanceState.
        outState.putString("CHMYDUMMY", "dummy");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        UniLog.i(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    // This function is triggered when a button on the device is pushed.
    // Finished this activity if "back" key is triggered.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        UniLog.FUNCTION_START(TAG);

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }

        // finish() only schedules the close, so the back key still goes through the default
        // handling here, and that handler's result is what this method returns.
        boolean res = super.onKeyDown(keyCode, event);

        UniLog.FUNCTION_RETURN(TAG, res);
        return res;
    }

    protected void startScan()
    {
        Intent scanIntent = new Intent(SelectCountryTypeDlgActivity.this, AutoScanDlgActivity.class);
        // Hides this dialog while AutoScanDlgActivity runs; it stays hidden because
        // onActivityResult finishes it for every result. Request code 1 is only logged there, not
        // compared.
        setVisible(false);
        startActivityForResult(scanIntent, 1);
    }

    protected void setQualityAndStartScan()
    {
        // The instance returned here is not kept; the call only makes getInstance run before the
        // scan starts.
        BREngine.getInstance();

        // Poland scans with HIGH quality and every other country with ALL.
        if ( CountryFrequencyInfo.selectedCountry != CountryFrequencyInfo.POLAND )
        {
            PolsatChannelFilter.getInstance().setScanQuality(PolsatChannelFilter.SERVICE_QUALITY_TYPE_ALL);
            startScan();
        }
        else
        {
            PolsatChannelFilter.getInstance().setScanQuality(PolsatChannelFilter.SERVICE_QUALITY_TYPE_HIGH);
            startScan();
        }
    }
}
