/*
 * Asks for a password in a dialog built from a layout found by name, with a message, an input
 * field, an OK button and a progress bar. showDialog resets the dialog to its input state, and
 * typing enables OK only while the field is non-empty. Pressing OK, once a listener is set through
 * setOKButtonListener, switches to a busy state, copies the typed text into password and then
 * calls that listener, which can read the text through getPassword. The busy state lasts until the
 * next showDialog.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class PasswordDlg extends Dialog
{
    private final String TAG = "PolsatDVBT";

    private TextView text_PasswordDlgMessage;
    private EditText edit_PasswordDlgInput;
    private Button btn_PasswordDlgOK;
    private ProgressBar pgr_PasswordDlgApply;
    /**
     * Empty until the first accepted OK press; showDialog does not clear it, so it holds the last
     * submitted text until the next one.
     */
    private String password;
    private View.OnClickListener okBtnClickListener;
    private DialogInterface.OnKeyListener onBackBtnListener;

    public PasswordDlg(Context context)
    {
        super(context);

        password = "";
        okBtnClickListener = null;
        onBackBtnListener = null;
        
        setContentView(ResourceFinder.getInstance().findResourceId("layout", "password_dlg"));
        initComponent();
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public void initComponent()
    {
        ResourceFinder resFinder = ResourceFinder.getInstance();

        text_PasswordDlgMessage = (TextView)findViewById(resFinder.findResourceId("id", "text_PasswordDlgMessage"));
        edit_PasswordDlgInput = (EditText)findViewById(resFinder.findResourceId("id", "edit_PasswordDlgInput"));
        btn_PasswordDlgOK = (Button)findViewById(resFinder.findResourceId("id", "btn_PasswordDlgOK"));
        pgr_PasswordDlgApply = (ProgressBar)findViewById(resFinder.findResourceId("id", "pgr_PasswordDlgApply"));
        
        btn_PasswordDlgOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // okBtnClickListener is read at click time, so it may be set any time after
                // construction; with none set, OK does nothing, the dialog stays editable and
                // password is not updated.
                if(okBtnClickListener != null)
                {
                    btn_PasswordDlgOK.setVisibility(View.INVISIBLE);
                    pgr_PasswordDlgApply.setVisibility(View.VISIBLE);
                    edit_PasswordDlgInput.setEnabled(false);
                    // Copied before the listener runs, so getPassword inside the listener returns
                    // this text.
                    password = edit_PasswordDlgInput.getText().toString();
                    okBtnClickListener.onClick(v);
                }
            }
        });
        
        edit_PasswordDlgInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") in showDialog, so emptying the
                // field always disables OK again.
                if(edit_PasswordDlgInput.getText().toString().length() > 0)
                {
                    btn_PasswordDlgOK.setEnabled(true);
                }
                else
                {
                    btn_PasswordDlgOK.setEnabled(false);
                }
            }
        });
    }

    public void setOKButtonListener(View.OnClickListener onClickListener)
    {
        this.okBtnClickListener = onClickListener;
    }

    public void setBackButtonListener(DialogInterface.OnKeyListener onKeyListener)
    {
        // Dialog.setOnKeyListener passes every key event to the handler, not only the back key.
        setOnKeyListener(onKeyListener);
    }
    
    public void showDialog(String title, String msg)
    {
        setTitle(title);
        text_PasswordDlgMessage.setText(msg);
        edit_PasswordDlgInput.setText("");
        btn_PasswordDlgOK.setVisibility(View.VISIBLE);
        btn_PasswordDlgOK.setEnabled(false);
        pgr_PasswordDlgApply.setVisibility(View.INVISIBLE);
        edit_PasswordDlgInput.setEnabled(true);
        // Asks for the soft keyboard for the field before the dialog itself is shown.
        EtcUtil.popupScreenKeyboard(edit_PasswordDlgInput);
        show();
    }
}
