package com.app.obd.charge;

import com.app.obd.generations.DescriptionActivity;
import com.app.obd.generations.R;

/**
 * Version introduction text under a title bar with a back button.
 */
public class VersionIntroduce extends DescriptionActivity {

	@Override
	protected int getLayout() {
		return R.layout.version_introduce;
	}
}
