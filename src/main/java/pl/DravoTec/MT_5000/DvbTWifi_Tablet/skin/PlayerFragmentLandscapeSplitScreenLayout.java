/*
 * Sizes the player view for landscape split screen. It gets a fixed width and height from
 * LayoutManager, pinned to the parent's top-left corner and pushed below the action bar by a top
 * margin. Inside it, the video parent container spans the full width at LayoutManager's video
 * parent height, pinned to the top. The view is then shown. The tag must hold a
 * PlayerFragmentCore.ViewHolder, and a null view is ignored.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;

/**
 * Provides instances of {@link com.fenlavo.T1Honeycomb.core.LayoutCoordinator} for
 * landscape mode and split screen video.
 *
 */
public class PlayerFragmentLandscapeSplitScreenLayout implements LayoutCoordinator {

	public static final PlayerFragmentLandscapeSplitScreenLayout newInstance() {
		return new PlayerFragmentLandscapeSplitScreenLayout();
	}	
	
    @Override
    public void ApplyLayout(View re) {
		if (re != null) {
			// The tag is read first; a tag of another type makes this cast throw before any params
			// change.
			PlayerFragmentCore.ViewHolder vh = (PlayerFragmentCore.ViewHolder) re.getTag();
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutManager.DVBT.PlayerFragment.Landscape.SplitScreen.getWidthPx(), LayoutManager.DVBT.PlayerFragment.Landscape.SplitScreen.getHeightPx());
			rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// A top margin of the action bar height keeps the player box below it; the other
			// margins are zero.
			rl.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);
			re.setLayoutParams(rl);
			// The container height is a separate LayoutManager value, so it can differ from the
			// player view's height.
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutManager.DVBT.PlayerFragment.Landscape.SplitScreen.getVideoParentHeightPx());
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			vh.layFRM_VideoScreenParent.setLayoutParams(rl);
			re.setVisibility(RelativeLayout.VISIBLE);
		}
    }	
}
