/*
 * Builds the about screen in code, with no layout file. A vertical, centred LinearLayout holds the
 * logo, the app name and the version string under it, and becomes the content view.
 */
package beltavel.apps.promosan;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * About screen: logo, name and version.
 */
public class AcercaDe extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linearLayout1 = new LinearLayout(this);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		linearLayout1.setGravity(Gravity.CENTER);
		ImageView imageView1 = new ImageView(this);
		imageView1.setImageResource(R.drawable.japlogo1);
		linearLayout1.addView(imageView1);
		TextView textView1 = new TextView(this);
		textView1.setText(R.string.promosan);
		// A size of 30 (sp for this setter) makes the name larger than the version line, which
		// keeps the default size.
		textView1.setTextSize(30);
		linearLayout1.addView(textView1);
		TextView textView2 = new TextView(this);
		textView2.setText(R.string.version);
		linearLayout1.addView(textView2);
		setContentView(linearLayout1);
	}
}
