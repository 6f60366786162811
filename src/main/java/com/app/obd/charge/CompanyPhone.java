/*
 * Shows a phone number with a call button; pressing the button dials the displayed number straight
 * away.
 */
package com.app.obd.charge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.obd.generations.R;

public class CompanyPhone extends Activity implements View.OnClickListener{
	private Button phone;
	private TextView number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_phone);
		initView();
	}
	public void initView(){
		phone = (Button) findViewById(R.id.dadianhua);
		number = (TextView) findViewById(R.id.phone_number);
		// The activity itself is the click listener and tells its buttons apart by view id in
		// onClick.
		phone.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dadianhua:
			// The text is trimmed, so a shown value such as " 123 " becomes the URI "tel:123".
			String numbe = number.getText().toString().trim();
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse((new StringBuilder("tel:")).append(numbe).toString()));  
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
