/*
 * Changes an existing view's RelativeLayout params in place. The width fills the parent, the
 * height becomes LayoutManager's portrait split-screen height, and a top margin equals the action
 * bar height. Visibility is not touched, and a null view is ignored.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

/**
 * Provides instances of {@link com.fenlavo.T1Honeycomb.core.LayoutCoordinator} for
 * portrait mode and split screen video.
 *
 */
public class LeftSideShieldPortraitSplitScreenLayout implements LayoutCoordinator {

	public static final LeftSideShieldPortraitSplitScreenLayout newInstance() {
		return new LeftSideShieldPortraitSplitScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View re) {
		if (re != null) {
			// The current params are reused, so rules set earlier remain; the view must already
			// hold RelativeLayout.LayoutParams, or this cast throws.
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) re.getLayoutParams();
			rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			rl.height = LayoutManager.DVBT.LeftSideShield.Portrait.SplitScreen.getHeightPx();
			rl.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);
			re.setLayoutParams(rl);
		}		
	}
}
