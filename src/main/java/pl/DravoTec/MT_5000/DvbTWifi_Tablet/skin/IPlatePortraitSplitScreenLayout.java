/*
 * Gives the view a fixed-size box in a RelativeLayout, using LayoutManager's portrait split-screen
 * width, height and top margin for this view, then makes it visible. The box sits at the parent's
 * top, centred horizontally. A null view is left alone.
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
public class IPlatePortraitSplitScreenLayout implements LayoutCoordinator {

	/**
	 * Each call returns a new, stateless object.
	 */
	public static final IPlatePortraitSplitScreenLayout newInstance() {
		return new IPlatePortraitSplitScreenLayout();
	}

    @Override
    public void ApplyLayout(View re) {
		if (re != null) {
			// New params start with no rules, so any alignment set earlier by another layout is
			// dropped and only the two rules below apply.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutManager.DVBT.IPlateFragment.Portrait.SplitScreen.getWidthPx(), LayoutManager.DVBT.IPlateFragment.Portrait.SplitScreen.getHeightPx());
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl.setMargins(0, LayoutManager.DVBT.IPlateFragment.Portrait.SplitScreen.getMarginTopPx(), 0, 0);
			// The top margin is the only margin; left, right and bottom stay zero.
			re.setLayoutParams(rl);
			re.setVisibility(RelativeLayout.VISIBLE);
		}
    }
}
