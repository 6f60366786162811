/*
 * Checks that the voice switch and speaker chosen on the voice settings screen are saved through
 * ConfigTools and reloaded into Constants at the next login.
 */
package com.app.obd.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.app.obd.AppRun;
import com.app.obd.generations.R;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the voice settings chosen in the settings are kept and read again at the next login. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	@Before
	public void setUp() {
		AppRun.begin();
	}

	@Test
	public void voiceSwitchAndSpeakerAreKeptForTheNextLogin() {
		Activity main = AppRun.login("demo", "123456");
		main.findViewById(R.id.mycenter_layout).performClick();
		Activity settings = AppRun.next(main, 1000);
		settings.findViewById(R.id.voice_layout).performClick();
		Activity voice = AppRun.next(settings, 1000);
		assertEquals(VoiceSettingActivity.class, voice.getClass());
		voice.findViewById(R.id.image_voice_switch).performClick();
		// After turning voice off and picking the male speaker, "voice_state" is saved as false
		// and "speaker" as "1".
		voice.findViewById(R.id.speaker_male).performClick();
		assertFalse(ConfigTools.getConfigValue("voice_state", true));
		assertEquals("1", ConfigTools.getConfigValue("speaker", "0"));

		// The in-memory values and MessageManager's client list are reset first, so after the
		// second login the asserted values can only come from the saved config.
		Constants.voice_state = true;
		Constants.speaker = "0";
		MessageManager.getClientList().clear();
		AppRun.login("demo", "123456");
		assertFalse(Constants.voice_state);
		assertEquals("1", Constants.speaker);
	}
}
