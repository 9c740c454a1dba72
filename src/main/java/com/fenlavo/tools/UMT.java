/*
 * Wraps a native library behind a lazily created single instance: the first getInstance loads
 * "stlport_shared" and then "um" before building the object. Each public UMT_ method forwards its
 * arguments to a matching native method and returns its int result unchanged, except that
 * UMT_NetworkUse first turns its boolean into 1 or 0. The int constants are grouped by range, so
 * codes from different groups never collide.
 */
package com.fenlavo.tools;

public class UMT
{
	/*****************************************************************
	 *                    Value for UMT 							*
	 *****************************************************************/
	public static final int ERROR              = -1;
    public static final int OK                 =  0;
    /**
     * Example of the ranges: TVAPP_OPEN is 1 while AUDIO_ON is 1001, so the two can be told apart.
     */
    public static final int TVAPP_OPEN		 =  1;
    public static final int TVAPP_CLOSE		 =  2;
    
    public static final int CHANNEL_LOAD	 =  101;
    public static final int END_TIME		 =  102;

	public static final int AUDIO_ON		 =  1001;
	public static final int AUDIO_OFF		 =  1002;
	
	public static final int SCREEN_NORMAL = 1011;
    public static final int SCREEN_FULL = 1012;
	public static final int FOREGROUND =	1021;
    public static final int BACKGROUND =	1022;


	/**
	 * Native methods are bound only once the libraries are loaded, so calling this on an object
	 * not obtained through getInstance can throw UnsatisfiedLinkError.
	 */
	public int UMT_Start( String strUmtPath, String strSerialNumber)
	{
		return ndkUmtStart(strUmtPath, strSerialNumber);
	}
	public int UMT_Event( int nUmtLib, String umtKey, String umtValue)
	{
		return ndkUmtEvent(nUmtLib, umtKey, umtValue);
	}
	public int UMT_End()
	{
		return ndkUmtEnd();		
	}
	public int UMT_Upload(String strAddress, String strAppName)
	{
		return ndkUmtUpload(strAddress, strAppName);
	}
	public int UMT_NetworkUse (boolean bValue)
	{
		int nFlag = 0;
		// true becomes 1; false keeps 0.
		if( bValue == true)	nFlag = 1;
		return ndkUmtNetworkUse(nFlag);
	}
	/*****************************************************************
	 *                    Singleton                              *
	 *****************************************************************/
	private static UMT _instance = null;

	public static UMT getInstance()
	{
		if (_instance == null)
		{
			// stlport_shared is loaded before um. The instance is assigned only after both loads
			// succeed, so a failed load leaves _instance null and the next call tries again.
			System.loadLibrary("stlport_shared");
			System.loadLibrary("um");
			_instance = new UMT();
		}

		return _instance;
	}
	/*****************************************************************
	 *                    Native methods                              *
	 *****************************************************************/
	protected native int ndkUmtStart(String strUmtPath, String strSerialNumber); 		// 시작
	protected native int ndkUmtEvent(int nUmtLib, String umtKey, String umtValue);	// 데이터 입력
	protected native int ndkUmtEnd(); 											// 종료	
	protected native int ndkUmtUpload(String strAddress, String strAppName);// 전송
	protected native int ndkUmtNetworkUse (int nFlag);

}
