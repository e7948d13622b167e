/*
 * Stand-in for the camera barcode scanner: the camera is a device and is not rebuilt. The code is
 * typed in, and the screen answers RESULT_OK with it as "SCAN_RESULT"; back cancels.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		final EditText input = (EditText) findViewById(R.id.input);
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = input.getText().toString().trim();
				if (code.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
					finish();
				}
			}
		});
	}
}
