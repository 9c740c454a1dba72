/*
 * Wraps a Bluetooth warning dialog with a check box (chkText_BluetoothWarningNoMore) and an OK
 * button, whose layout and views are looked up by name through ResourceFinder. Callers attach the
 * OK and key handlers and show the dialog with showDialog, which clears the box first. They read
 * the box afterwards through isNoMoreChecked.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class BluetoothWarningDlg extends Dialog
{
    private final String TAG = "PolsatDVBT";

    private CheckedTextView chkText_BluetoothWarningNoMore;
    private Button btn_BluetoothWarningOk;

    public BluetoothWarningDlg(Context context)
    {
        super(context);
        setContentView(ResourceFinder.getInstance().findResourceId("layout", "bluetooth_warning_dlg"));
        initComponent();
    }
    
    public boolean isNoMoreChecked()
    {
        // Returns false when the layout had no such view, instead of throwing.
        return ((chkText_BluetoothWarningNoMore==null)?false:chkText_BluetoothWarningNoMore.isChecked());
    }
    
    public void initComponent()
    {
        ResourceFinder resFinder = ResourceFinder.getInstance();
        chkText_BluetoothWarningNoMore = (CheckedTextView)findViewById(resFinder.findResourceId("id", "chkText_BluetoothWarningNoMore"));
        btn_BluetoothWarningOk = (Button)findViewById(resFinder.findResourceId("id", "btn_BluetoothWarningOk"));
        setTitle(R.string.bluetooth_warning_title);
        chkText_BluetoothWarningNoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not change its own checked state when clicked, so the
                // toggle is done here.
                chkText_BluetoothWarningNoMore.toggle();
            }
        });
    }

    public void setOKButtonListener(View.OnClickListener onClickListener)
    {
        // Guards against a layout without this button; the listener is then silently dropped.
        if(btn_BluetoothWarningOk!=null)
        {
            btn_BluetoothWarningOk.setOnClickListener(onClickListener);
        }
    }

    public void setBackButtonListener(DialogInterface.OnKeyListener onKeyListener)
    {
        setOnKeyListener(onKeyListener);
    }
    
    public void showDialog()
    {
        // Each showing starts unchecked, so isNoMoreChecked reflects only what the user did this
        // time.
        chkText_BluetoothWarningNoMore.setChecked(false);
        show();
    }
}
