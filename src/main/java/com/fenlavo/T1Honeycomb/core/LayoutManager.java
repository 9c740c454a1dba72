/*
 * Holds the screen size and action bar height in static fields and works out from them the pixel
 * size of each main-screen part, grouped by part, orientation and split screen. init must run
 * before the getters, and again after each configuration change; until then the fields hold 1280
 * by 800 with no action bar. Every landscape size follows from the player width and its 16:9
 * height. Portrait sizes stack the action bar, player and iPlate from the top, and the rest goes
 * to the right side.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Pixel sizes of the main screen's parts, worked out from the screen the activity has now. The
 * player keeps a 16:9 video area: beside the lists (three fifths of the width) in landscape,
 * above them across the width in portrait; the iPlate takes the room under the player.
 */
public final class LayoutManager {
	/**
	 * Defaults that are used only until init overwrites them with the activity's display metrics.
	 */
	private static int screenWidthPx = 1280;
	private static int screenHeightPx = 800;
	private static int actionBarHeightPx = 0;

	private LayoutManager() {
	}

	/**
	 * Takes the screen size and the action bar height of the activity's theme; call it again when
	 * the configuration changes.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidthPx = dm.widthPixels;
		screenHeightPx = dm.heightPixels;
		TypedValue tv = new TypedValue();
		// resolveAttribute returns false when the theme defines no actionBarSize, and then the bar
		// counts as zero; otherwise the dimension is converted with the same metrics, so it is in
		// real pixels.
		actionBarHeightPx = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
				? TypedValue.complexToDimensionPixelSize(tv.data, dm) : 0;
	}

	public static int getActionBarHeightPx() {
		return actionBarHeightPx;
	}

	private static int landscapePlayerWidth() {
		// Integer division truncates: 1280 gives 768, and 1366 gives 4098 / 5 = 819.
		return screenWidthPx * 3 / 5;
	}

	private static int landscapePlayerHeight() {
		// Capped by the height under the action bar. A 1280 by 800 screen with a 56-pixel bar
		// gives min(432, 744) = 432, but on a wide, short screen the cap wins and the box is no
		// longer 16:9.
		return Math.min(landscapePlayerWidth() * 9 / 16, screenHeightPx - actionBarHeightPx);
	}

	private static int portraitPlayerHeight() {
		// Full width at 16:9 with no cap against the height, e.g. 800 wide gives 450.
		return screenWidthPx * 9 / 16;
	}

	private static int portraitIPlateHeight() {
		// A sixth of the whole height, e.g. 1280 high gives 213.
		return screenHeightPx / 6;
	}

	public static final class DVBT {
		public static final class PlayerFragment {
			public static final class Landscape {
				public static final class SplitScreen {
					public static int getWidthPx() {
						return landscapePlayerWidth();
					}

					public static int getHeightPx() {
						return landscapePlayerHeight();
					}

					public static int getVideoParentHeightPx() {
						return landscapePlayerHeight();
					}
				}
			}

			public static final class Portrait {
				public static final class SplitScreen {
					public static int getWidthPx() {
						return screenWidthPx;
					}

					public static int getHeightPx() {
						return portraitPlayerHeight();
					}

					public static int getVideoParentHeightPx() {
						return portraitPlayerHeight();
					}
				}
			}
		}

		public static final class IPlateFragment {
			public static final class Landscape {
				public static final class SplitScreen {
					public static int getWidthPx() {
						return landscapePlayerWidth();
					}

					public static int getHeightPx() {
						// The height left under the player: 800 - 56 - 432 = 312 in the example
						// above, clamped at zero.
						return Math.max(0, screenHeightPx - actionBarHeightPx - landscapePlayerHeight());
					}

					public static int getMarginLeftPx() {
						return 0;
					}
				}
			}

			public static final class Portrait {
				public static final class SplitScreen {
					public static int getWidthPx() {
						return screenWidthPx;
					}

					public static int getHeightPx() {
						return portraitIPlateHeight();
					}

					public static int getMarginTopPx() {
						// Sits directly under the action bar and the player, e.g. 56 + 450 = 506.
						return actionBarHeightPx + portraitPlayerHeight();
					}
				}
			}
		}

		public static final class LeftSideShield {
			public static final class Landscape {
				public static final class SplitScreen {
					public static int getWidthPx() {
						return landscapePlayerWidth();
					}
				}
			}

			public static final class Portrait {
				public static final class SplitScreen {
					public static int getHeightPx() {
						// Covers the action bar, player and iPlate together: 56 + 450 + 213 = 719
						// on an 800 by 1280 portrait screen.
						return actionBarHeightPx + portraitPlayerHeight() + portraitIPlateHeight();
					}
				}
			}
		}

		public static final class RightSide {
			public static final class Landscape {
				public static final class SplitScreen {
					public static int getWidthPx() {
						// Computed as a difference so that the two widths add up exactly to the
						// screen width even when three fifths truncates.
						return screenWidthPx - landscapePlayerWidth();
					}
				}
			}

			public static final class Portrait {
				public static final class SplitScreen {
					public static int getWidthPx() {
						return screenWidthPx;
					}

					public static int getHeightPx() {
						// The right side takes what the shield leaves, e.g. 1280 - 719 = 561, or
						// zero if the shield is taller than the screen.
						return Math.max(0, screenHeightPx - LeftSideShield.Portrait.SplitScreen.getHeightPx());
					}
				}
			}
		}
	}
}
