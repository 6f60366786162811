package com.app.obd.charge;

import com.app.obd.generations.DescriptionActivity;
import com.app.obd.generations.R;

/**
 * Company profile text under a title bar with a back button.
 */
public class CompanyProfile_ extends DescriptionActivity {

	@Override
	protected int getLayout() {
		return R.layout.company_profile_;
	}
}
