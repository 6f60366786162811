package com.app.obd.generations;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Function description of the app under a title bar with a back button; the other info screens show their own layout the same way.
 */
public class DescriptionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected int getLayout() {
		return R.layout.activity_description;
	}
}
