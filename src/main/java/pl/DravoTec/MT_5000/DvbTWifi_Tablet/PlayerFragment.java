/*
 * Player screen fragment that passes lifecycle callbacks to a PlayerFragmentCore and adds CAS
 * features on top. The core receives handler_PreEngineMsg. That handler consumes one message code
 * by showing a timed popup at one of nine random positions, and returns false for every other
 * code. While the fragment is resumed, a handler polls the CasMailMessageManager every five
 * seconds and sets the mail button's image from the unread count. onPause stops that polling and
 * removes the dialog close listener.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlavo.MessageHandler;
import com.fenlavo.NotifyEvent;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;
import com.fenlavo.brengine.BREngine;

import java.util.Random;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.CasMailMessageManager;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin.CustomStyleManager;

public class PlayerFragment extends Fragment{
	private static final String TAG = "PolsatDVBT";

	private PlayerFragmentCore core;
	public PlayerFragmentCore getCore(){
		return this.core;
	}
	
	public FrameLayout layFRM_PlayingNoSignal;
	public TextView text_PlayingNoSignal;
    
    /**
     * handler_PreEngineMsg is a field initializer, so it is already assigned when the constructor
     * body reads it here.
     */
    public PlayerFragment() throws Exception{
    	UniLog.FUNCTION_CALL(TAG);
    	
    	PlayerFragmentCore.Parameter param = new PlayerFragmentCore.Parameter();
    	
    	param.fragment = this;
    	param.engineMsgPreHandler = handler_PreEngineMsg;
    	
        core = new PlayerFragmentCore(param);
    }

	private MessageHandler handler_PreEngineMsg = new MessageHandler(){
		@Override
		public boolean handleMessage(Message msg) {
			// Returning true marks the message as consumed.
			boolean result = false;
			switch(msg.what){
			// CAS popup message: arg2 holds the text, arg1 the display time in seconds
			case 1009:
				displayCasPopupMessage(BREngine.getInstance().paramToString(msg.arg2), msg.arg1);
				result = true;
				break;
				
			default:
				break;
			}
			
			return result;
        }
	};
	
/*fake msg shot test lines*/
	private Handler handler_CasPopupMessageTester = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	displayCasPopupMessage("DUMMY FAKE GENERATED", 2);
        	handler_CasPopupMessageTester.sendEmptyMessageDelayed(0, 3*1000);
        }
	};
		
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
		
		// These lookups use the view the core has just returned. Until onCreateView runs, these
		// fields and btn_CasMail stay null.
		layFRM_PlayingNoSignal = (FrameLayout)res.findViewById(R.id.layFRM_PlayingNoSignal);
		text_PlayingNoSignal = (TextView)res.findViewById(R.id.text_PlayingNoSignal);
		
		btn_CasMail = (ImageButton) res.findViewById(R.id.btn_CasMail);
		btn_CasMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any pending messages are imported first, and the dialog is shown whether or not
				// there were any.
				if(msgMgr.isPendingMessageExists()){
					msgMgr.importPendingMessages();
				}
				msgMgr.displayMessageDialog();
			}
		});

            
        CustomStyleManager.ApplyPlayerNotificationChannelName(core.getViewHolder().text_PlayerNotiChannelName);
        CustomStyleManager.ApplyPlayerNotificationEtc(core.getViewHolder().text_PlayerNotiProgramNameOrEtc);
        CustomStyleManager.ApplyPlayerNotificationEtc(text_PlayingNoSignal);
		text_CasPopupMessage = (TextView)res.findViewById(R.id.text_CasPopupMessage);

		return res;
	}


	/**
	 * Assigned in onResume. onPause and the polling handler read it, so they depend on onResume
	 * having run first.
	 */
	CasMailMessageManager msgMgr;
	@Override
	public void onResume() {
		super.onResume();
		core.onResume();
		// The close listener refreshes the mail button as soon as the dialog closes instead of
		// waiting for the next poll. Polling then starts with a five-second delay.
		msgMgr = CasMailMessageManager.getInstance();
		msgMgr.setOnCloseDialog(new NotifyEvent() {
			@Override
			public Object onEvent(Object data) {
				updateCasMailMessageStatus();
				return null;
			}
		});
		postNextCasMailMessageCheck();
	}
	
	
	@Override
	public void onPause() {
		UniLog.FUNCTION_CALL(TAG);
		super.onPause();
		
		core.onPause();		
		
		// Removing the queued check ends the polling loop, because each check is reposted only
		// from inside the handler.
		stopCasMailMessageCheck();
		msgMgr.setOnCloseDialog(null); // set again in onResume

		
		
	}
	
    @Override
    public void onStop() {
		UniLog.FUNCTION_CALL(TAG);
    	
		core.onStop();
    	
        super.onStop();
    }
	
    /**
     * Overridden with an empty body and no super call, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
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
	
	
	
	/**
	 * Toggles only the no-signal frame found in onCreateView, shown here and hidden (GONE) in the
	 * method below.
	 */
	public void showPlayingWeakSignalNotification(){
		UniLog.FUNCTION_START(TAG);
		SafeCall.setVisibility(layFRM_PlayingNoSignal, View.VISIBLE);
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	public void clearPlayingWeakSignalNotification(){
		UniLog.FUNCTION_START(TAG);
		SafeCall.setVisibility(layFRM_PlayingNoSignal, View.GONE);
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	private int lastCasPopupMsgPositionIndex = -1;
	private TextView text_CasPopupMessage;
	/**
	 * 1 + nextInt(9) gives 1 to 9. The loop redraws while the value equals the last one, so two
	 * popups in a row never share a position. The starting value of -1 lets the first draw
	 * through.
	 */
	private int getNewCasPopupMessagePosition() {
		Random rnd = new Random(System.currentTimeMillis());
		int position;
		do {
			position = 1+rnd.nextInt(9);
		} while (position == lastCasPopupMsgPositionIndex);
		lastCasPopupMsgPositionIndex = position;
		UniLog.i(TAG, "CAS POPUP MESSAGE AT %d", position);
		return position;
	}

	private void changeCasPopupMessagePosition()
	{
		// The nine values form a 3x3 grid read row by row: 1 to 3 along the top, 4 to 6 in the
		// middle, 7 to 9 along the bottom, each running left, centre, right. For example, 6 gives
		// RIGHT|CENTER_VERTICAL.
		switch (getNewCasPopupMessagePosition()) {
			case 1:
				text_CasPopupMessage.setGravity(Gravity.LEFT|Gravity.TOP);
				break;
			case 2:
				text_CasPopupMessage.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
				break;
			case 3:
				text_CasPopupMessage.setGravity(Gravity.RIGHT|Gravity.TOP);
				break;
			case 4:
				text_CasPopupMessage.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				break;
			case 5:
				text_CasPopupMessage.setGravity(Gravity.CENTER);
				break;
			case 6:
				text_CasPopupMessage.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				break;
			case 7:
				text_CasPopupMessage.setGravity(Gravity.LEFT|Gravity.BOTTOM);
				break;
			case 8:
				text_CasPopupMessage.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
				break;
			case 9:
				text_CasPopupMessage.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
				break;
			}
	}
	
	private Handler casMsgEraser = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SafeCall.setVisibility(text_CasPopupMessage, View.GONE);
		}
	};
	private void displayCasPopupMessage(String msg,int durationSec) {
		// Cancelling any pending hide first gives the new popup its full duration, so the previous
		// popup's timer cannot erase it early. For example, durationSec 3 queues the hide 3000 ms
		// later.
		casMsgEraser.removeMessages(0);
		changeCasPopupMessagePosition();
		SafeCall.setText(text_CasPopupMessage, msg);
		SafeCall.setVisibility(text_CasPopupMessage, View.VISIBLE);
		casMsgEraser.sendEmptyMessageDelayed(0, durationSec*1000);
	}


	public ImageButton btn_CasMail;
	private void updateCasMailMessageStatus()
	{
		if(msgMgr.isPendingMessageExists()){
			msgMgr.importPendingMessages();
		}
		int unreadCnt = msgMgr.getUnreadCount();
		// A count of zero or below hides the button.
		if(unreadCnt<=0){
			btn_CasMail.setVisibility(View.GONE);
		}else{
			// The drawable is looked up by a name built from the count. For example, 3 unread
			// gives btn_mail_3_selector.
			btn_CasMail.setImageDrawable(ResourceFinder.getInstance().getDrawable(String.format("btn_mail_%d_selector", unreadCnt)));
			btn_CasMail.setVisibility(View.VISIBLE);
		}
	}
	
	private Handler handler_CasMailMessageCheck = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// While the dialog is showing, the refresh is skipped but the loop keeps running. The
			// close listener set in onResume refreshes the button afterwards.
			if(!msgMgr.isDialogShowing()){
				updateCasMailMessageStatus();
			}
			postNextCasMailMessageCheck();
		};
	};
	
	private void postNextCasMailMessageCheck() {
		// Removing first leaves at most one pending check, so repeated calls from onResume and
		// from each tick never start parallel loops.
		handler_CasMailMessageCheck.removeMessages(0);
		handler_CasMailMessageCheck.sendEmptyMessageDelayed(0, 5000);
	}

	private void stopCasMailMessageCheck() {
		handler_CasMailMessageCheck.removeMessages(0);
	}
}
