package kr.co.brivivex.tivizen.uniapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps WifiManager to scan for SSIDs whose names start with given prefixes and to join open
 * networks. The constructor registers a receiver for scan-result and network-state broadcasts on
 * the application context, and release unregisters it.
 */
public class WifiProxy {
	private static final String TAG = "WifiProxy";
	
	private Context context;
	private WifiManager wifiMgr;
	private String[] ssidFilters;
	/**
	 * True means no scan is pending. startSSIDScan clears it and the next scan-results broadcast
	 * sets it again; results broadcasts that arrive while it is true are ignored.
	 */
	private boolean scanSSIDFinished;	
	public boolean isScanSSIDFinished() {
		return scanSSIDFinished;
	}

	/**
	 * The receiver clears and refills this list, so a copy-on-write list lets callers iterate it
	 * while that happens.
	 */
	private CopyOnWriteArrayList<String> ssidList = new CopyOnWriteArrayList<String>();

	//
	//
	// Nested class : to fetch Wi-Fi Controlled Events
	BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			//
			// 0. 로그
			UniLog.FUNCTION_CALL(TAG, "WifiProxy - Broadcast Receiver : %s", action);
			
			//
			// 1. Process Wi-Fi Scanning Result Message
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				processScanResultActionBroadcast();
				
			} //.. end of if [Process Wi-Fi Scanning Result Message]
			
			//
			// 2. Process Wi-Fi Connection Action Message
			else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				processNetworkStateChangedActionBroadcast(intent);			
				
			} //.. end of if [Process Wi-Fi Connection Action Message]
		}
	};
	
	//
	// 5. Manipulator for Wi-Fi Connection
	private String ssidToConnect = "";
	private String currentSSID 	 = "";	// Current Connected SSID 


	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//
	// Constructor
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public WifiProxy(Context context, String[] ssidFilters)
	{
		//
		// 0. set initial state
		this.context = context; 
		// Starts true so that results broadcasts before any startSSIDScan call leave ssidList
		// untouched.
		this.scanSSIDFinished = true;
		
		//
		// 1. set filter
		this.ssidFilters = new String[ssidFilters.length];
		for (int i = 0; i < ssidFilters.length; i++) {
			// Filters are stored upper-cased and the SSID is upper-cased when matching, so the
			// prefix match ignores case. A null array throws here.
			this.ssidFilters[i] = ssidFilters[i].toUpperCase();
		}
		
		//
		// 2. get wifi manager
		this.wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		//
		// 3. this class is notified by the following broadcast messages
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);		
		
		//
		// 4. make it to receive broadcast
		context.getApplicationContext().registerReceiver(wifiBroadcastReceiver, wifiFilter);
	}
	
	/** Unregisters the receiver the constructor registered. */
	public void release() {
		context.getApplicationContext().unregisterReceiver(wifiBroadcastReceiver);
	}
	
	/**
	 * Returns the live list, not a copy; its contents change after the next scan is processed.
	 */
	public CopyOnWriteArrayList<String> getSSIDList()
	{
		return ssidList;
	}
	
	
	/**
	 * Set when a scanned SSID matches only a sub filter; startSSIDScan resets it.
	 */
	private boolean ssidSubFilterTargetExist = false;
	public boolean isSsidSubFilterTargetExist() {
		return ssidSubFilterTargetExist;
	}
	public String getCurrentSSID() {
		return currentSSID;
	}

	//...... Filtering ....
	private String[] ssidSubFilters = null;
	
	private String removeQuotationMarks(String ssid)
	{
		// Scan and connection info may report SSIDs wrapped in double quotes; all comparisons here
		// use the unquoted form, e.g. "\"AP\"" becomes "AP". Quotes inside the name are removed
		// too.
		return ssid.replace("\"", "");
	}	
	
	//
	// return : true, if SSID belongs to the filters.
	private boolean isFilteredSSID(String needToSearch)
	{
		boolean found = false;

		for (int i = 0; i < this.ssidFilters.length; i++) {
			// Prefix match: filter "ABC" accepts "abc-01" but not "x-abc". An empty filter array
			// matches nothing.
			if (needToSearch.toUpperCase().startsWith(this.ssidFilters[i])) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	//
	// return : true, if SSID belongs to the sub filters.
	private boolean isSubFilteredSSID(String needToSearch)
	{
		boolean found = false;		
		
		// Null when built with the two-argument constructor, so then no SSID matches.
		if (this.ssidSubFilters != null) {
			for (int i = 0; i < this.ssidSubFilters.length; i++) {
				if (needToSearch.toUpperCase().startsWith(this.ssidSubFilters[i])) {
					found = true;
					break;
				}
			}			
		} //.. end of if
		
		return found;
	}	
	
	/**
	 * 
	* @Method : processScanResultActionBroadcast
	* @Description: Process Wi-Fi Scanning Result Message 
	 */
	private void processScanResultActionBroadcast()
	{
		UniLog.i(TAG, "SCAN RESULT BROADCAST MESSAGE DETECTED");
		
		// Only the first results broadcast after startSSIDScan is processed; later ones, including
		// scans the system starts, are ignored until the next startSSIDScan.
		if (scanSSIDFinished == false)
		{
			//
			// i. reset
			ssidList.clear();
			
			//
			// ii. find matched SSID
			for (ScanResult scanResult : wifiMgr.getScanResults()) 
			{
				String ssid = removeQuotationMarks(scanResult.SSID);
				// An SSID matching both a filter and a sub filter is listed and does not set
				// ssidSubFilterTargetExist.
				if (isFilteredSSID(ssid))
					ssidList.add(ssid);
				else if (isSubFilteredSSID(ssid))
					ssidSubFilterTargetExist = true;
			}
			
			//
			// iii. set finished
			scanSSIDFinished = true;
		}		
	}
	
	/**
	 * 
	* @Method : processNetworkStateChangedActionBroadcast
	* @Description: Process Wi-Fi Connection Action Message 
	* @param intent
	 */
	private void processNetworkStateChangedActionBroadcast(Intent intent)
	{
		// Get the NetworkInfo object from the intent.
		NetworkInfo networkInfo = (NetworkInfo)intent.getExtras().get(WifiManager.EXTRA_NETWORK_INFO);

		if (networkInfo == null)
			return;
		
		// Check the NetworkInfo state to identify the new connection (ie, connected).
		NetworkInfo.State state = networkInfo.getState();

		switch (state)
		{
			case CONNECTED:
				// currentSSID is set only once the supplicant has completed and the joined SSID
				// equals the one requested through acquireConnectSSID; any other connection leaves
				// it unchanged.
				if(wifiMgr.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED)
				{
					String connectedSSID = removeQuotationMarks(wifiMgr.getConnectionInfo().getSSID());
					if (connectedSSID.equals(ssidToConnect))
					{
						UniLog.i(TAG, "Wifi Connect Receiver Connected");
						
						currentSSID = ssidToConnect;
					}
				}

				break;	

			default:
				break;
		}		
	}	
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	
	
	
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//
	// Constructor for subFilters
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public WifiProxy(Context context, String[] ssidFilters, String[] ssidSubFilters)
	{
		//
		// 1. call default constructor
		this(context, ssidFilters);
		
		//
		// 2. set sub filter
		this.ssidSubFilters = new String[ssidSubFilters.length];
		// A null sub filter array throws here.
		for (int i = 0; i < ssidSubFilters.length; i++) {
			this.ssidSubFilters[i] = ssidSubFilters[i].toUpperCase();
		}		
	}	
	
	
	
	public boolean isInterfaceEnabled() {
		return wifiMgr.isWifiEnabled();
	}
	
	public void setInterfaceEnabled(boolean enable) {
		wifiMgr.setWifiEnabled(enable);
	}
		
	
	
	/******* Start SSID Scanning *********/
	public void startSSIDScan()
	{
		// Both flags are reset before scanning so results from an earlier scan are not reported as
		// new.
		scanSSIDFinished 		  = false;
		ssidSubFilterTargetExist  = false;
		
		try
		{
			// If can not scan, make scanSSIDFinished true, so that process can continue.
			if(wifiMgr.startScan() == false)
				scanSSIDFinished = true;
		}
		catch(Exception e1)
		{
			// If startScan fails or throws, the flag is restored so a caller polling
			// isScanSSIDFinished does not wait for a broadcast that will not come.
			scanSSIDFinished = true;
		}	
	}
	
	
	public ScanResult getScanResultOfSSID(String ssidToFind)
	{
		UniLog.FUNCTION_START(TAG);
		
		// Returns the first scan result whose unquoted SSID equals ssidToFind exactly,
		// case-sensitive, or null when none matches.
		if (wifiMgr.getScanResults() != null)
		{
			for (ScanResult scanResult : wifiMgr.getScanResults()) 
			{
				if (removeQuotationMarks(scanResult.SSID).equals(ssidToFind))
				{
					UniLog.FUNCTION_RETURN(TAG);
					return scanResult;
				}
			}
			
			UniLog.FUNCTION_RETURN(TAG);
		}
				
		return null;
	}
	
	
	public boolean isConnectedSSID(ScanResult scanResult)
	{
		UniLog.FUNCTION_START(TAG);
		
		// The result is true only when Wi-Fi is connected and its unquoted SSID equals the
		// unquoted SSID of scanResult.
		boolean result = true;

		ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		

	    if (mWifi.isConnected()){
		    if(	removeQuotationMarks(wifiMgr.getConnectionInfo().getSSID()).equals(
		    		removeQuotationMarks(scanResult.SSID)))
			{
				UniLog.FUNCTION_RETURN(TAG, true);
				result = true;
			}
			else 
			{
				UniLog.FUNCTION_RETURN(TAG, false);
				result = false;
			}
	    }
	    else
	    {
	    	UniLog.FUNCTION_RETURN(TAG, false);
	    	result = false;
	    }
		    
		return result;
	}	
	
	
	/********* to get NetworkIdFromScannedAP ************/
	private Integer getNetworkIdFromScannedAP(ScanResult scanResult)
	{
		UniLog.FUNCTION_START(TAG);
		
		//
		// 1. select matching network configuration
		boolean 		  bAlreadyRegitstered = false;
		WifiConfiguration config 		  = null;
		String 			  ssid 			  = removeQuotationMarks(scanResult.SSID);
		
		for (int i = 0; i < wifiMgr.getConfiguredNetworks().size(); i++)
		{
			if (removeQuotationMarks(wifiMgr.getConfiguredNetworks().get(i).SSID).equals(ssid))
			{
				bAlreadyRegitstered = true;
				config = wifiMgr.getConfiguredNetworks().get(i);
				break;
			}
		}
		
		//
		// 2. alloc network id
		int networkId = 0;
		if (bAlreadyRegitstered)
		{				
			networkId = config.networkId;
		}
		else
		{
			config = new WifiConfiguration();
	        config.BSSID = scanResult.BSSID;
			// WifiConfiguration takes a plain-text SSID wrapped in double quotes.
			config.SSID = "\""+ssid+"\"";

	        // NONE 보안에 대한 처리입니다
	        config.allowedAuthAlgorithms.clear();
	        config.allowedKeyManagement.clear();
	        config.allowedGroupCiphers.clear();
	        config.allowedPairwiseCiphers.clear();
	        config.allowedProtocols.clear();		        

			// Clearing the sets drops default security settings; NONE key management marks the
			// network as open.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			
			networkId = wifiMgr.addNetwork(config);
		}
		
		UniLog.FUNCTION_RETURN(TAG, "%d", networkId);
		return networkId;
	}	
	
	
	/*********** to acquire SSID Connect ************/
	public boolean acquireConnectSSID(ScanResult scanResult)
	{
		boolean result = false;

		//
		// 1. get network id
		Integer networkId = getNetworkIdFromScannedAP(scanResult);
		if (networkId != null) 
		{
			// Passing true disables the other saved networks, so the device tries to join only
			// this one.
			if (!wifiMgr.enableNetwork(networkId, true))
			{
				UniLog.e(TAG, "Cannot Connect to Selected Device");	
			}
			else
			{
				// remember the target SSID for checking connection result
				this.ssidToConnect = removeQuotationMarks(scanResult.SSID);
				// currentSSID stays empty until a network-state broadcast confirms this SSID.
				this.currentSSID   = "";		
				
				result = true;
			}
			
		} //.. end of if & else
		
		return result;
	}	
	
	public String getWifiMacAddress() {
		String ret = "";
		
		if (wifiMgr == null) {
			// Missing manager or connection info gives marker strings instead of null.
			ret = "WifiProxyNotInitialized";
		} else {
			WifiInfo winfo = wifiMgr.getConnectionInfo();
			if(winfo == null)
			{
				ret = "WifiMgrReturnsNULLInfo";
			} else {
				ret = wifiMgr.getConnectionInfo().getMacAddress();
			}	
		}
		
		return ret;
	}
}
