package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

/**
 * Activity 종료 처리를 위한 Interface.
 */
public interface CentralizedActivityFinish {
	/**
	 * Implemented by activities that can be told to finish from a central place.
	 */
	public void finishActivity();
}
