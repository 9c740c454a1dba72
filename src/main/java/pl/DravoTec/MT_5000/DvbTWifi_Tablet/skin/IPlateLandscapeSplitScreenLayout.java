/*
 * Positions the IPlate view for landscape split-screen by giving it a width, a height and a left
 * margin from the LayoutManager settings, then anchoring it to the bottom-left corner of its
 * parent and making it visible.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

public class IPlateLandscapeSplitScreenLayout implements LayoutCoordinator {

	public static final IPlateLandscapeSplitScreenLayout newInstance() {
		return new IPlateLandscapeSplitScreenLayout();
	} // end newInstance()
	
	@Override
	public void ApplyLayout(View view) {
		
		if( view != null ) {
			// These RelativeLayout parameters only take effect when the view's parent is a
			// RelativeLayout.
			RelativeLayout.LayoutParams iPlateLayout = new RelativeLayout.LayoutParams(
					LayoutManager.DVBT.IPlateFragment.Landscape.SplitScreen.getWidthPx(),
					LayoutManager.DVBT.IPlateFragment.Landscape.SplitScreen.getHeightPx()
			);
			iPlateLayout.setMargins(
					LayoutManager.DVBT.IPlateFragment.Landscape.SplitScreen.getMarginLeftPx(),
					0,
					0,
					0
			);
			iPlateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iPlateLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			view.setLayoutParams(iPlateLayout);
			// Needed because IPlateLandscapeFullScreenLayout sets the view to GONE; without this a
			// view switched back from full screen would stay hidden.
			view.setVisibility(View.VISIBLE);
		}
	} // end ApplyLayout()
} // end class
