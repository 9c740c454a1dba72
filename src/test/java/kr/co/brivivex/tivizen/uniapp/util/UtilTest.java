package kr.co.brivivex.tivizen.uniapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Customize.CasMailMessageList;
import pl.DravoTec.MT_5000.DvbTWifi_Tablet.R;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void resourcesBuiltByAaptMatchRJavaByIdAndByName() {
		View splash = LayoutInflater.from(ctx).inflate(R.layout.splash, null);
		assertNotNull(splash.findViewById(R.id.text_SplashSSID));
		ResourceFinder.initInstance(ctx.getResources(), ctx.getPackageName());
		ResourceFinder rf = ResourceFinder.getInstance();
		assertEquals(R.layout.password_dlg, rf.findResourceId("layout", "password_dlg"));
		assertEquals(R.id.edit_PasswordDlgInput, rf.findResourceId("id", "edit_PasswordDlgInput"));
		assertEquals("Sunday", rf.getStringArray("day_of_week")[0]);
		assertEquals(ctx.getString(R.string.caption_cas_error), rf.getString("caption_cas_error"));
		assertEquals(0, rf.findResourceId("layout", "no_such_layout"));
	}

	@Test
	public void savedObjectsLoadBackAndAMissingFileLoadsNull() throws Exception {
		File f = new File(tmp.getRoot(), "mail.dat");
		assertNull(EtcUtil.loadFromFile(f.getPath()));
		assertEquals(true, EtcUtil.saveToFile(f.getPath(), new CasMailMessageList(5)));
		assertEquals(5, ((CasMailMessageList) EtcUtil.loadFromFile(f.getPath())).getMaxItems());
	}

	@Test
	public void logLinesWhoseFormatDoesNotFitTheirArgumentsDoNotThrow() {
		UniLog.setUseInfoLog(true);
		UniLog.setUseErrorLog(true);
		UniLog.setUseTraceLog(true);
		try {
			UniLog.e("T", "Param build error -", "message");
			UniLog.i("T", "quality %d", "high");
			UniLog.FUNCTION_CALL("T", "onResult %d", 20);
		} finally {
			UniLog.setUseInfoLog(false);
			UniLog.setUseErrorLog(false);
			UniLog.setUseTraceLog(false);
		}
	}
}
