/*
 * Styles TextViews, and one LinearLayout background, for channel lists, file lists, EPG, IPlate,
 * player and splash views. Each public Apply method runs the same steps: set a base typeface, set
 * a text size in density-independent pixels, then set a text colour together with a shadow
 * setting. Because the screen elements share the private colour and size helpers, changing one
 * helper restyles every element that calls it. The class has no fields, so calls keep no state
 * between them and may come in any order or be repeated; their only effect is on the view passed
 * in.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.skin;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

/**
 * Every method is static, so callers use it as CustomStyleManager.ApplyX(view) and never create an
 * instance.
 */
public final class CustomStyleManager {

	// Various styling helpers used by the public Apply* methods
	private static void StyleBackGround( LinearLayout viewToManage, int resId ) {
		// Replaces the whole background with the given drawable resource, so resId must be an
		// R.drawable id.
		viewToManage.setBackgroundResource( resId );
	}
	
	private static void StyleBaseFont( TextView viewToManage ) {
		// Sets the normal default typeface, which also clears any bold typeface a reused view kept
		// from an earlier style.
		viewToManage.setTypeface( Typeface.DEFAULT );
	}
	
	private static void StyleBaseFontBold( TextView viewToManage ) {
		viewToManage.setTypeface( Typeface.DEFAULT_BOLD );
	}
	
	private static void setFontSizeInDP( TextView viewToManage, int size ) {
		// COMPLEX_UNIT_DIP multiplies the size by the display density, so 20 becomes 40 px at
		// density 2.0, and the system font-scale setting does not enlarge it.
		viewToManage.setTextSize( TypedValue.COMPLEX_UNIT_DIP, size );
	}
	
	private static void setFontColor_Orange01( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFFFF7300 );
		// A shadow radius of 0 removes the shadow layer. Each non-glow colour helper does this so
		// that a view restyled from a glow colour loses its old shadow.
		viewToManage.setShadowLayer( 0, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray01( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFFDCDCDC );
		viewToManage.setShadowLayer( 0, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray01Glow( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFFDCDCDC );
		// A 3.5 radius with zero x and y offsets spreads the shadow evenly around the glyphs
		// instead of shifting it to one side.
		viewToManage.setShadowLayer( 3.5f, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray02( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFF8C8C8C );
		viewToManage.setShadowLayer( 0, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray03( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFF787878 );
		viewToManage.setShadowLayer( 0, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray04( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFF646464 );
		viewToManage.setShadowLayer( 0, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray05( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFF5A5A5A );
		viewToManage.setShadowLayer( 0, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray06( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFF323232 );
		viewToManage.setShadowLayer( 3.5f, 0, 0, 0xFF000000 );
	}
	
	private static void setFontColor_Gray07( TextView viewToManage ) {
		viewToManage.setTextColor( 0xFFB4B4B4 );
		viewToManage.setShadowLayer( 3.5f, 0, 0, 0xFF000000 );
	}
	
	/**
	 * This method and ApplyChannelListChNoPlaying have no null check, unlike the Apply methods
	 * after them, so the caller must pass a non-null view or a NullPointerException follows.
	 */
	public static void ApplyChannelListChNo( TextView viewToManage ) {
		
		StyleBaseFont( viewToManage );
		
		setFontSizeInDP( viewToManage, 20 );
		setFontColor_Orange01( viewToManage );
		
	}
	
	/**
	 * Sets the same font, size and colour as ApplyChannelListChNo, so the number looks the same
	 * whether or not the channel is playing.
	 */
	public static void ApplyChannelListChNoPlaying( TextView viewToManage ) {
		
		StyleBaseFont( viewToManage );
		
		setFontSizeInDP( viewToManage, 20 );
		setFontColor_Orange01( viewToManage );
		
	}
	public static void ApplyChannelListBackGround(LinearLayout viewToManage) {
		
		// From here to the end of the class each Apply method ignores a null view, so a caller can
		// pass a lookup result that found nothing without checking it first.
		if( viewToManage != null ) {
			StyleBackGround( viewToManage, R.drawable.list_01_hl_now );
		}
	}

	public static void ApplyChannelListChName(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
	
	/**
	 * Time labels use 14 dp while the matching programme labels use 16 dp, so the time reads as
	 * the smaller, secondary line.
	 */
	public static void ApplyChannelListPresentTime(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			setFontSizeInDP( viewToManage, 14 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	public static void ApplyChannelListPresent(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	/**
	 * The Follow labels use Gray05 while the FollowPlaying variants use Gray03, so in the channel
	 * list only the colour of the next-programme text marks the playing row.
	 */
	public static void ApplyChannelListFollowTime(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 14 );
			setFontColor_Gray05( viewToManage );
			
		}
	}
	
	public static void ApplyChannelListFollowTimePlaying(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 14 );
			setFontColor_Gray03( viewToManage );
			
		}
	}
	
	public static void ApplyChannelListFollow(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray05( viewToManage );
			
		}
	}
	
	public static void ApplyChannelListFollowPlaying(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray03( viewToManage );
			
		}
	}
	
	public static void ApplyFileListProgramName(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
	
	/**
	 * Each Selected FileList method sets exactly the same values as its unselected partner, so
	 * selection makes no visible change through this class.
	 */
	public static void ApplyFileListProgramNameSelected(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
	
	public static void ApplyFileListChName(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	public static void ApplyFileListChNameSelected(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	public static void ApplyFileListTime(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	public static void ApplyFileListTimeSelected(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	/**
	 * StyleBaseFontBold runs after StyleBaseFont and replaces its typeface, so the label ends up
	 * bold, at 26 dp, in orange.
	 */
	public static void ApplyEpgChannelName(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			StyleBaseFontBold( viewToManage );
			
			setFontSizeInDP( viewToManage, 26 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
	
	public static void ApplyEpgDate(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	/**
	 * The splitter uses the same 20 dp size as ApplyEpgDate so the two stay aligned on one line,
	 * but it takes the Gray04 colour.
	 */
	public static void ApplyEpgDateSplitter(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Gray04( viewToManage );
			
		}
	}
	
	/**
	 * The Present and Follow start-time methods set identical values, and the program and synopsis
	 * pairs below match each other the same way.
	 */
	public static void ApplyEpgStartTimePresent(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
	
	public static void ApplyEpgProgramPresent(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	public static void ApplyEpgSynopsisPresent(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray03( viewToManage );
			
		}
	}
	
	public static void ApplyEpgStartTimeFollow(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
	
	public static void ApplyEpgProgramFollow(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	public static void ApplyEpgSynopsisFollow(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray03( viewToManage );
			
		}
	}
	
	/**
	 * Bold like ApplyEpgChannelName, but at 16 dp with Gray05.
	 */
	public static void ApplyIPlateTime(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			StyleBaseFontBold( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray05( viewToManage );
			
		}
	}
	
	public static void ApplyIPlateChName(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
	
	public static void ApplyIPlateProgram(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	public static void ApplyIPlateSynopsis(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Gray03( viewToManage );
			
		}
	}
	
	/**
	 * The only Apply method that uses the glowing Gray01 variant, with a 3.5 shadow radius, which
	 * keeps the caption readable over video.
	 */
	public static void ApplyPlayerRecordingTimeCaption(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Gray01Glow( viewToManage );
			
		}
	}
	
	/**
	 * At 26 dp this matches ApplyEpgChannelName as the largest size any Apply method sets; the
	 * sizes used in this class are 14, 16, 20 and 26.
	 */
	public static void ApplyPlayerNotificationChannelName(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 26 );
			setFontColor_Gray02( viewToManage );
			
		}
	}
	
	public static void ApplyPlayerNotificationEtc(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 20 );
			setFontColor_Gray01( viewToManage );
			
		}
	}
	
	/**
	 * Uses orange at 16 dp; no other Apply method pairs that colour with that size except the EPG
	 * start-time methods.
	 */
	public static void ApplySplashSSID(TextView viewToManage) {
		
		if( viewToManage != null ) {
			
			StyleBaseFont( viewToManage );
			
			setFontSizeInDP( viewToManage, 16 );
			setFontColor_Orange01( viewToManage );
			
		}
	}
		
}
