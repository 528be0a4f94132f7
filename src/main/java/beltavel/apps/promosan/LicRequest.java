/*
 * Shows this installation's identifier as selectable text, so it can be copied. Security.deviceId
 * creates and stores that identifier on first use. The button sends the same identifier as plain
 * text through the system chooser, with the licence-request string as subject.
 */
package beltavel.apps.promosan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the identifier that activation keys are made for and hands a licence request that carries
 * it to an app that sends it (e-mail or other).
 */
public class LicRequest extends Activity {

	String deviceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the same preferences file Activate uses, so the identifier shown here is the one
		// a key is checked against.
		deviceid = new Security().deviceId(getSharedPreferences("beltavel.apps.promosan_preferences", MODE_PRIVATE));
		LinearLayout linearLayout1 = new LinearLayout(this);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		TextView textView1 = new TextView(this);
		textView1.setText(getString(R.string.deviceid) + "\n" + deviceid);
		textView1.setTextIsSelectable(true);
		linearLayout1.addView(textView1);
		Button button1 = new Button(this);
		button1.setText(R.string.sendrequest);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SEND with text/plain lets any app that accepts shared text take the
				// request, and the chooser asks the user which app.
				Intent request = new Intent(Intent.ACTION_SEND);
				request.setType("text/plain");
				request.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.licencereq));
				request.putExtra(Intent.EXTRA_TEXT, getString(R.string.deviceid) + " " + deviceid);
				startActivity(Intent.createChooser(request, getString(R.string.licencereq)));
			}
		});
		linearLayout1.addView(button1);
		setContentView(linearLayout1);
	}
}
