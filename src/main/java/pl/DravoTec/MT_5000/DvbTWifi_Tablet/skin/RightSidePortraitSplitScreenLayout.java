/*
 * Places the view at the bottom of a RelativeLayout, centred horizontally with no margins, and
 * shows it. Its width and height come from LayoutManager's portrait split-screen values. A null
 * view is ignored.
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
public class RightSidePortraitSplitScreenLayout implements LayoutCoordinator {

	public static final RightSidePortraitSplitScreenLayout newInstance() {
		return new RightSidePortraitSplitScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View re) {
		if (re != null) {
			// New params start with no rules, so any earlier alignment is dropped and only the
			// bottom and centring rules apply.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutManager.DVBT.RightSide.Portrait.SplitScreen.getWidthPx(), LayoutManager.DVBT.RightSide.Portrait.SplitScreen.getHeightPx());
			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// All margins are zero, so the view sits right on the parent's bottom edge.
			rl.setMargins(0, 0, 0, 0);
			re.setLayoutParams(rl);
			re.setVisibility(RelativeLayout.VISIBLE);
		}		
	}	
}
