/*
 * Singleton that keeps CAS mail messages in two lists, each saved as a file under savePath.
 * Incoming messages collect in a pending list, and the dialog shows a second list, the store.
 * initInstance must run first: until then getInstance returns null, and initInstance also loads
 * both files. importPendingMessages moves everything pending into the store and saves both files.
 * displayMessageDialog pages through the store newest first, marks each viewed message read, saves
 * the store and fires onCloseDialog on OK.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.fenlavo.NotifyEvent;

import java.io.File;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

public class CasMailMessageManager {
	private static final String TAG = "PolsatDVBT";
	private static final String messageStoreFilename = "CasMessageStore.dat";
	private static final String pendingMessagesFilename = "CasPendingMessages.dat";

	/**
	 * The store is capped at ten, but loadFrom replaces the cap with the value saved in the file.
	 */
	private CasMailMessageList messageStore = new CasMailMessageList(10); 
	/**
	 * The pending list is unbounded (max 0).
	 */
	private CasMailMessageList pendingMessages = new CasMailMessageList();
	
	private Context ctx;
	private File savePath;
	private AlertDialog dlg;
	private String titlePrefix;
	private String n_of_m;
	
	/**
	 * currentViewIdx is the store index on screen, where 0 is the newest. The three typeBtn fields
	 * hold the AlertDialog button slot used for each role.
	 */
	private int currentViewIdx;
	private int typeBtnPrev;
	private int typeBtnNext;
	private int typeBtnOK;
	
	private NotifyEvent onCloseDialog;
	
	private boolean dlgShowing = false;
	
	private static CasMailMessageManager instance = null;
	
	public static void initInstance(Context ctx, File savePath) {
		if (instance == null) {
			instance = new CasMailMessageManager(ctx, savePath);
			instance.load();
		}
	}
	
	public static CasMailMessageManager getInstance() {
		return instance;
	}
	
	private String getMessageStoreFilename() {
		return savePath.getAbsolutePath() + File.separator + messageStoreFilename;
	}
	
	private String getPendingMessagesFilename() {
		return savePath.getAbsolutePath() + File.separator + pendingMessagesFilename;
	}
	
	private CasMailMessageManager(Context ctx, File savePath) {
		this.ctx = ctx;
		this.savePath = savePath;
		titlePrefix = ctx.getString(R.string.caption_mail_message);
		n_of_m = ctx.getString(R.string.caption_n_of_m);
		
		// The slot for each role depends on the platform version: Previous and OK swap between the
		// NEGATIVE and POSITIVE slots, while Next stays NEUTRAL.
		if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
	    	typeBtnPrev = DialogInterface.BUTTON_NEGATIVE;
	    	typeBtnNext = DialogInterface.BUTTON_NEUTRAL;
	    	typeBtnOK = DialogInterface.BUTTON_POSITIVE;
	    } else {
	    	typeBtnPrev = DialogInterface.BUTTON_POSITIVE;
	    	typeBtnNext = DialogInterface.BUTTON_NEUTRAL;
	    	typeBtnOK = DialogInterface.BUTTON_NEGATIVE;
	    }
	}
	
	public void setOnCloseDialog(NotifyEvent val) {
		this.onCloseDialog = val;
	}
	
	private void load() {
		loadMessageStore();
		loadPendingMessages();
	}
	
	private void loadMessageStore() {
		// If the load yields null, loadFrom ignores it and the list keeps its current contents.
		messageStore.loadFrom((CasMailMessageList)EtcUtil.loadFromFile(getMessageStoreFilename()));
	}
	
	private void saveMessageStore() {
		EtcUtil.saveToFile(getMessageStoreFilename(), messageStore);
	}
	
	private void loadPendingMessages() {
		pendingMessages.loadFrom((CasMailMessageList)EtcUtil.loadFromFile(getPendingMessagesFilename()));
	}
	
	private void savePendingMessages() {
		EtcUtil.saveToFile(getPendingMessagesFilename(), pendingMessages);
	}
	
	public void pushNewPendingMessage(int id, String message, boolean read) {
		UniLog.FUNCTION_START(TAG, id, message, read);
		
		// A null message returns before anything is logged or written.
		if (message == null) {
			return;
		}
		
		UniLog.i(TAG, "A new pending Message - %d, %s, %b", id, message, read);
		pendingMessages.addNewMessage(id, message, read);
		
		savePendingMessages();
		
		UniLog.i(TAG, "######### IRD Mail Message Pending Status #########");
		UniLog.i(TAG, "Total %d", pendingMessages.size());
		UniLog.i(TAG, "Items : " + pendingMessages.toString());
		UniLog.i(TAG, "###################################################");
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	public void importPendingMessages() {
		UniLog.FUNCTION_START(TAG);
		
		// Returning early here avoids rewriting both files when nothing is pending.
		if (pendingMessages.size() == 0) {
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		UniLog.i(TAG, "Import pending ird messages to store.");
		
		// The import empties the pending list. Both files are saved so the pending file also
		// records that; otherwise a reload would restore the imported messages as pending again.
		messageStore.importFrom(pendingMessages);
		saveMessageStore();		
		savePendingMessages();
		
		UniLog.i(TAG, "######### IRD Mail Message Store Status #########");
		UniLog.i(TAG, "Total %d", messageStore.size());
		UniLog.i(TAG, "Items : " + messageStore.toString());
		UniLog.i(TAG, "#################################################");
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	/**
	 * Clears both lists in memory, then overwrites both files.
	 */
	public void clearAllItems(){
		messageStore.getList().clear();
		pendingMessages.getList().clear();
		
		saveMessageStore();		
		savePendingMessages();
	}
	
	public int getUnreadCount() {
		return messageStore.getUnreadCount();
	}
	
	public boolean isPendingMessageExists() {
		return (pendingMessages.size() > 0);
	}
	
	public boolean isDialogShowing() {
		return dlgShowing;
	}
	
	//---------------------------------------------------------------------------------
	// Display stored mail messages
	//---------------------------------------------------------------------------------
	private void distroyDialog() {
		// The dialog is dismissed only while it is showing; the dlg reference itself is kept.
		if (dlg != null && dlg.isShowing())
			dlg.dismiss();
	}

	private void createDialog() {
		distroyDialog();
		
		dlg = new AlertDialog.Builder(ctx).create();
		// The dialog cannot be cancelled, so OK is the only path that resets dlgShowing and calls
		// onCloseDialog.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		
		// Previous and Next get null listeners here. Their real View click listeners are set in
		// showMessage after the dialog is shown, which replaces the buttons' own handlers, so
		// paging does not close the dialog.
		dlg.setButton(typeBtnPrev, ctx.getString(R.string.caption_previous),
				(DialogInterface.OnClickListener) null);
		dlg.setButton(typeBtnNext, ctx.getString(R.string.caption_next),
				(DialogInterface.OnClickListener) null);
		dlg.setButton(typeBtnOK, ctx.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						distroyDialog();
						dlgShowing = false;
						if (onCloseDialog != null) {
							onCloseDialog.onEvent(null);
						}
					}
				});
	}

	public void displayMessageDialog() {
		if (messageStore.size() > 0) {
			// Nothing happens when the store is empty, so showMessage(0) always has an item to
			// display.
			dlgShowing = true;
			createDialog();
			showMessage(0);
		}
	}

	private void showMessage(int viewIndex) {
		int size = messageStore.size();
		
		currentViewIdx = viewIndex;
		CasMailMessage data = messageStore.get(viewIndex);
		data.setRead(true);
		
		// Numbering counts from the oldest message. With 3 messages, index 0 is shown as 3 and
		// index 2 as 1.
		dlg.setTitle(String.format("%s (%d %s %d)", titlePrefix, size - viewIndex, n_of_m, size));			
		dlg.setMessage(data.getMessage());
		dlg.show();
		
		//set para event
		Button btnPrev = dlg.getButton(typeBtnPrev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous moves to a higher index, toward older messages, and stops at the last
				// one.
				if (messageStore.size() - 1 > currentViewIdx) {
					showMessage(currentViewIdx + 1);
				}
			}
		});

		Button btnNext = dlg.getButton(typeBtnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				// Next moves toward index 0, the newest message.
				if (currentViewIdx != 0) {
					showMessage(currentViewIdx - 1);
				}
			}
		});

		//set button visual effect
		if (size == 0) {
			//nothing to show
			return;
		} else if (size == 1) {
			// The enabled states follow the click guards. For example, with 3 messages, index 0
			// enables only Previous and index 2 enables only Next.
			btnPrev.setEnabled(false);
			btnNext.setEnabled(false);
		} else if (viewIndex == 0) {
			btnPrev.setEnabled(true);
			btnNext.setEnabled(false);
		} else if (viewIndex == (size - 1)) {
			btnPrev.setEnabled(false);
			btnNext.setEnabled(true);
		} else {
			btnPrev.setEnabled(true);
			btnNext.setEnabled(true);
		}
		
		// Saves the store so the read flag set above survives a restart.
		saveMessageStore();			
	}
}
