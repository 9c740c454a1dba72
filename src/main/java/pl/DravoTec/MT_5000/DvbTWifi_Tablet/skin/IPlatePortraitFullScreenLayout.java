package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

/**
 * Provides instances of {@link com.fenlavo.T1Honeycomb.core.LayoutCoordinator} for
 * portrait mode and full screen video.
 *
 */
public class IPlatePortraitFullScreenLayout implements LayoutCoordinator {

	public static final IPlatePortraitFullScreenLayout newInstance() {
		return new IPlatePortraitFullScreenLayout();
	}

	@Override
	public void ApplyLayout(View re) {
		// In full screen portrait this view is hidden; GONE also frees the space it took in the
		// parent.
		if (re != null) {
			re.setVisibility(View.GONE);
		}
	}
}
