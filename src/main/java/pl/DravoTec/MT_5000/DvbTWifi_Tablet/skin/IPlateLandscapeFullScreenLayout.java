package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

/**
 * In full-screen landscape the plate is only hidden, never resized. A null view is ignored.
 */
public class IPlateLandscapeFullScreenLayout implements LayoutCoordinator {

	public static final IPlateLandscapeFullScreenLayout newInstance() {
		return new IPlateLandscapeFullScreenLayout();
	} // end newInstance()
	
	@Override
	public void ApplyLayout(View view) {
		
		if( view != null ) {
			view.setVisibility(View.GONE); // 전체화면에서는 아무것도 안 그려준다.
		}
	} // end ApplyLayout()
} // end class
