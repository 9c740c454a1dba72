/*
 * Places the view along the right edge of a RelativeLayout and shows it. The width is
 * LayoutManager's landscape split-screen width, the height fills the parent, and a top margin
 * equals the action bar height. A null view is ignored.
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
public class RightSideLandscapeSplitScreenLayout implements LayoutCoordinator {

	public static final RightSideLandscapeSplitScreenLayout newInstance() {
		return new RightSideLandscapeSplitScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View re) {
		if (re != null) {
			// New params start with no rules, so only ALIGN_PARENT_RIGHT applies and earlier
			// alignment is dropped.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutManager.DVBT.RightSide.Landscape.SplitScreen.getWidthPx(), RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);
			re.setLayoutParams(rl);
			// The view is made visible here, after its params are set.
			re.setVisibility(RelativeLayout.VISIBLE);
		}		
	}	
}
