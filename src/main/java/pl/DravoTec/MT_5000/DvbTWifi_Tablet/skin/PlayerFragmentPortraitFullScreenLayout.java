/*
 * Makes the player view and its video parent container fill their parents, both with
 * CENTER_VERTICAL and no margins, then shows the player view. The view's tag must hold a
 * PlayerFragmentCore.ViewHolder whose layFRM_VideoScreenParent is resized. A null view is ignored.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;

/**
 * Provides instances of {@link com.fenlavo.T1Honeycomb.core.LayoutCoordinator} for
 * portrait mode and fullscreen video.
 *
 */
public class PlayerFragmentPortraitFullScreenLayout implements LayoutCoordinator {

	public static final PlayerFragmentPortraitFullScreenLayout newInstance() {
		return new PlayerFragmentPortraitFullScreenLayout();
	}	

	@Override
    public void ApplyLayout(View re) {
		if (re != null) {
			// A tag of another type makes this cast throw before the view is changed; a null tag
			// fails later, when vh is used.
			PlayerFragmentCore.ViewHolder vh = (PlayerFragmentCore.ViewHolder) re.getTag();
			// New params carry no rules, so alignment and margins left by any earlier layout are
			// cleared.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			rl.setMargins(0, 0, 0, 0);
			re.setLayoutParams(rl);
			// The container gets its own params object instead of sharing rl, which now belongs to
			// the player view.
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			vh.layFRM_VideoScreenParent.setLayoutParams(rl);
			re.setVisibility(RelativeLayout.VISIBLE);
		}
    }

}
