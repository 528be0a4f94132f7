/*
 * Builds a key screen in code: a label, a one-line field and a button that passes the trimmed text
 * to activar. activar refuses an empty key. Otherwise it stores the key under activationkey and
 * asks Security.okgo1 to check what was stored, and it closes the screen only when that check
 * passes.
 */
package beltavel.apps.promosan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The user types the activation key; a key is stored and checked, an empty one is refused.
 */
public class Activate extends Activity {

	EditText editText1;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the same preferences file that Security reads, so the key written here is the
		// one okgo1 checks.
		pref = getSharedPreferences("beltavel.apps.promosan_preferences", MODE_PRIVATE);
		LinearLayout linearLayout1 = new LinearLayout(this);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		TextView textView1 = new TextView(this);
		textView1.setText(R.string.activationkey);
		linearLayout1.addView(textView1);
		editText1 = new EditText(this);
		editText1.setSingleLine(true);
		linearLayout1.addView(editText1);
		Button button1 = new Button(this);
		button1.setText(R.string.activation);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activar(editText1.getText().toString().trim());
			}
		});
		linearLayout1.addView(button1);
		setContentView(linearLayout1);
	}

	public void activar(String key) {
		if (key.length() == 0) {
			Toast.makeText(this, R.string.emptykey, Toast.LENGTH_LONG).show();
			return;
		}
		// commit writes before returning, so okgo1 on the next line reads this key. A key that
		// fails the check stays stored all the same.
		pref.edit().putString("activationkey", key).commit();
		if (new Security().okgo1(pref)) {
			Toast.makeText(this, R.string.deviceactivated, Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, R.string.invalidkey, Toast.LENGTH_LONG).show();
		}
	}
}
