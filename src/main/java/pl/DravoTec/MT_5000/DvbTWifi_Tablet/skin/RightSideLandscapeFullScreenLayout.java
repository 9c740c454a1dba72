package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

/**
 * Provides instances of {@link com.fenlavo.T1Honeycomb.core.LayoutCoordinator} for
 * landscape mode and fullscreen video.
 *
 */
public class RightSideLandscapeFullScreenLayout implements LayoutCoordinator {

	public static final RightSideLandscapeFullScreenLayout newInstance() {
		return new RightSideLandscapeFullScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View re) {
		// In full screen landscape this view is hidden; GONE also frees the space it took in the
		// parent.
		if (re != null) {
			re.setVisibility(View.GONE);
		}		
	}
}
