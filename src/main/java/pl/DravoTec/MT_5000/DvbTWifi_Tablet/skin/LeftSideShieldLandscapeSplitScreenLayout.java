/*
 * Changes an existing view's RelativeLayout params in place. The width becomes LayoutManager's
 * landscape split-screen width, the height fills the parent, and a top margin equals the action
 * bar height. Visibility is not touched, and a null view is ignored.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

/**
 * Provides instances of {@link com.fenlavo.T1Honeycomb.core.LayoutCoordinator} for
 * landscape mode and split screen video.
 *
 */
public class LeftSideShieldLandscapeSplitScreenLayout implements LayoutCoordinator {

	public static final LeftSideShieldLandscapeSplitScreenLayout newInstance() {
		return new LeftSideShieldLandscapeSplitScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View re) {
		if (re != null) {
			// The current params are reused, so rules set earlier remain; the view must already
			// hold RelativeLayout.LayoutParams, or this cast throws.
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) re.getLayoutParams();
			rl.width = LayoutManager.DVBT.LeftSideShield.Landscape.SplitScreen.getWidthPx();
			rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			rl.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);
			// Setting the params again makes the view lay out with the changed values.
			re.setLayoutParams(rl);
		}		
	}
}
