/*
 * Checks that resources built into the test app match R, both by direct inflation and through
 * ResourceFinder lookups by type and name. It also checks how DAB label bytes read under three
 * table indexes, and how a channel name with a logical channel number reads.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.t1data.Channel;
import com.fenlavo.util.StringConvert;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void resourcesBuiltByAaptMatchRJavaByIdAndByName() {
		View splash = LayoutInflater.from(ctx).inflate(R.layout.splash, null);
		assertNotNull(splash.findViewById(R.id.text_SplashSSID));
		// ResourceFinder has to be initialized with the resources and the package name before
		// getInstance is used.
		ResourceFinder.initInstance(ctx.getResources(), ctx.getPackageName());
		ResourceFinder rf = ResourceFinder.getInstance();
		assertEquals(R.layout.password_dlg, rf.findResourceId("layout", "password_dlg"));
		assertEquals(R.id.edit_PasswordDlgInput, rf.findResourceId("id", "edit_PasswordDlgInput"));
		assertEquals("Sunday", rf.getStringArray("day_of_week")[0]);
		assertEquals(ctx.getString(R.string.caption_cas_error), rf.getString("caption_cas_error"));
		// An unknown name gives 0 rather than an exception.
		assertEquals(0, rf.findResourceId("layout", "no_such_layout"));
	}

	@Test
	public void labelsAndDuplicatedChannelsReadAsShown() {
		byte[] label = { (byte) 0x82, (byte) 0xff }; // 0xff is past every table's last entry
		// The same bytes under three table indexes. Tables 0 and 1 give the same first character
		// and table 2 gives another; the out-of-range byte becomes the replacement character
		// U+FFFD.
		assertEquals("\u00e9\ufffd", StringConvert.DabByteToString(0, label));
		assertEquals("\u00e9\ufffd", StringConvert.DabByteToString(1, label));
		assertEquals("\u0629\ufffd", StringConvert.DabByteToString(2, label));
		T1ChannelInfo info = T1ChannelInfo.createChannelInfo(null, "TVP 1");
		info.logicalChannelNumber = 7;
		// With the flag true, the logical channel number goes in brackets before the name: 7 and
		// "TVP 1" give "[7] TVP 1".
		assertEquals("[7] TVP 1", new Channel(info, true).getName());
	}
}
