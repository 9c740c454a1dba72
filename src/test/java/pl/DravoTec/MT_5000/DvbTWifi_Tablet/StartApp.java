package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import pl.DravoTec.MT_5000.DvbTWifi_Tablet.Connect.PasswordDlg;

/**
 * Starts the app as Android would: the launcher's SplashActivity, then each activity it starts,
 * against the engine stand-in and a copy of stubs/receiver. It prints every screen reached; where
 * the receiver asks for a new password, it types one as the user would.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		new Receiver(Files.createTempDirectory("receiver").toFile());
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int step = 0; step < 4 && screen != null; step++) {
			Receiver.idle(2000);
			System.out.println("screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
			Dialog dlg = ShadowDialog.getLatestDialog();
			if (step == 0 && dlg instanceof PasswordDlg) {
				System.out.println("dialog: " + ((TextView) dlg.findViewById(R.id.text_PasswordDlgMessage)).getText() + " - typing 0000");
				((EditText) dlg.findViewById(R.id.edit_PasswordDlgInput)).setText("0000");
				dlg.findViewById(R.id.btn_PasswordDlgOK).performClick();
				Receiver.idle(2000);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}
}
