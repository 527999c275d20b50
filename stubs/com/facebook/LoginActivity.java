/*
 * Stand-in for Facebook's login screen, started for a result. It shows the app id and the asked
 * permissions with Allow (android.R.id.button1) and Cancel (android.R.id.button2). Allow asks
 * GraphService for a new token, or adds the permissions to the token passed in EXTRA_TOKEN, and
 * returns RESULT_OK with the token; Cancel returns RESULT_CANCELED; a refused token returns
 * RESULT_FIRST_USER.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {

	public static final String EXTRA_APP_ID = "com.facebook.APP_ID";
	public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
	public static final String EXTRA_TOKEN = "com.facebook.TOKEN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String appId = getIntent().getStringExtra(EXTRA_APP_ID);
		final String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		final String token = getIntent().getStringExtra(EXTRA_TOKEN);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("App " + appId + " asks for: " + TextUtils.join(", ", permissions));
		layout.addView(text);
		Button allow = new Button(this);
		allow.setId(android.R.id.button1);
		allow.setText("Allow");
		allow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String issued = token;
				if (token == null) {
					issued = GraphService.login(appId, permissions);
				} else if (!GraphService.grant(token, permissions)) {
					setResult(RESULT_FIRST_USER);
					finish();
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, issued));
				finish();
			}
		});
		layout.addView(allow);
		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
