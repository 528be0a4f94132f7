/*
 * Builds the start screen of a promotions app, lays it out by screen size and orientation, and
 * starts the Promotions activity after an optional countdown. On API 23 and up, mainMethod runs
 * only once WRITE_EXTERNAL_STORAGE is granted, either at once in onCreate or later in
 * onRequestPermissionsResult. mainMethod needs SetPantalla to run first, because every size comes
 * from screenVars; it then adds the views to linearLayout1 and wires the clicks. The options menu
 * and the hidden context menu share one menu resource and almost the same handlers: each cancels
 * the countdown, then starts settings, activation, license request, about, the promotions or a
 * quit dialog. Starting promotions, by countdown or by menu, requires ls.okgo1(pref) to be true.
 */
package beltavel.apps.promosan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import beltavel.apps.beans.ScreenVars;
import beltavel.apps.promosan.CountDownAnimation.CountDownListener;

import java.io.File;
import java.util.Scanner;

public class MainPromoSan extends Activity  {

	/**
	 * Request code for the storage permission request; onRequestPermissionsResult acts only on
	 * this value.
	 */
	private static final int REQUEST = 112;
	CountDownAnimation countDownAnimation;
	ImageView imageView1;
	TextView textView1, textView2, textView3, textView4, textView5;
	LinearLayout linearLayout1;
	DisplayMetrics displayMetrics;
	LinearLayout.LayoutParams parms1, parms2;
	/**
	 * Time window for the hidden click sequence on textView3; fivect builds it and onFinish resets
	 * clickscount.
	 */
	CountDownTimer FiveClickTimer;
	SharedPreferences pref;
	/**
	 * Every gate on starting promotions or activation calls ls.okgo1 with the shared preferences.
	 */
	Security ls = new Security();
	/**
	 * Clicks counted on textView3 within the FiveClickTimer window; it drops back to 0 when the
	 * window lapses or after the menu opens.
	 */
	int clickscount = 0;
	private ScreenSetGet screensg;
	/**
	 * Set by SetPantalla from the orientation preference; mainMethod reads its width, height and
	 * orientation for every view size.
	 */
	private ScreenVars screenVars;	

	/**
	 * The permission check runs only on API 23 and up, where runtime permissions exist; older
	 * versions go straight to mainMethod. Only the storage permission is checked before requesting
	 * both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpromosan);
		linearLayout1 = findViewById(R.id.linearLayout1);
		pref = getSharedPreferences("beltavel.apps.promosan_preferences",MODE_PRIVATE);
		if (Build.VERSION.SDK_INT >= 23) {
			final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.SYSTEM_ALERT_WINDOW };
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(PERMISSIONS, REQUEST);
			} else {
				mainMethod();
			}

		} else {
			mainMethod();
		}
	}

	/**
	 * Must run once per activity instance, because it appends new views to linearLayout1 rather
	 * than replacing them. onCreate and onRequestPermissionsResult call it on separate paths, so
	 * it runs at most once.
	 */
	public void mainMethod() {

		SetPantalla();
		// Centrar horizontalmente los elementos
		linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
		//Cargar elementos
		if (isHdmiSwitchSet()) {
			// The HDMI branch gives larger fractions of getFheight than the built-in display
			// branch below. Only the LANDSCAPE and PORTRAIT constants have cases, and the listener
			// and visibility code after the switch expects these views to have been created here.
			switch (screenVars.getOrientation()) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:

				imageView1 = new ImageView(this);
				// Each size is a fraction of getFheight, cast to int. With a height of 1080, the
				// logo is 432 px tall, textView1 is 108 px tall, and its text size is 0.08 × 1080
				// = 86.4, in sp because setTextSize takes a bare float.
				parms2 = new LinearLayout.LayoutParams(screenVars.getIwidth(),(int)(0.4f*screenVars.getFheight()));
				imageView1.setLayoutParams(parms2);
				imageView1.setScaleType(ScaleType.FIT_CENTER);
				imageView1.setImageDrawable(getResources().getDrawable(R.drawable.japlogo1));
				linearLayout1.addView(imageView1);

				textView1 = new TextView(this);
				textView1.setHeight((int)(0.1f*screenVars.getFheight()));
				textView1.setWidth(screenVars.getIwidth());
				textView1.setTextColor(Color.BLUE);
				textView1.setGravity(Gravity.CENTER);
				textView1.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView1.setText(getResources().getString(R.string.promosan));
				textView1.setTextSize(0.08f*screenVars.getFheight());
				linearLayout1.addView(textView1);

				textView2 = new TextView(this);
				textView2.setHeight((int)(0.025f*screenVars.getFheight()));
				textView2.setWidth(screenVars.getIwidth());
				textView2.setGravity(Gravity.CENTER);
				textView2.setText(getResources().getString(R.string.version));
				textView2.setTextSize(0.02f*screenVars.getFheight());
				linearLayout1.addView(textView2);

				textView3 = new TextView(this);
				textView3.setHeight((int)(0.08f*screenVars.getFheight()));
				textView3.setWidth(screenVars.getIwidth());
				textView3.setGravity(Gravity.CENTER);
				textView3.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView3.setText(getResources().getString(R.string.instructions));
				textView3.setTextSize(0.02f*screenVars.getFheight());
				linearLayout1.addView(textView3);

				textView4 = new TextView(this);
				textView4.setHeight((int)(0.05f*screenVars.getFheight()));
				textView4.setWidth(screenVars.getIwidth());
				textView4.setTextColor(Color.BLUE);
				textView4.setGravity(Gravity.CENTER);
				textView4.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView4.setText(getResources().getString(R.string.autoinitpromos));
				textView4.setTextSize(0.02f*screenVars.getFheight());
				linearLayout1.addView(textView4);

				textView5 = new TextView(this);
				textView5.setHeight((int)(0.1f*screenVars.getFheight()));
				textView5.setWidth(screenVars.getIwidth());
				textView5.setTextColor(Color.RED);
				textView5.setGravity(Gravity.CENTER);
				textView5.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView5.setText("");
				textView5.setTextSize(0.08f*screenVars.getFheight());
				linearLayout1.addView(textView5);

				break;
			// Portrait on HDMI keeps the 0.4 logo but uses a taller title (0.2) and halves the
			// text factors used in landscape.
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:

				imageView1 = new ImageView(this);
				parms2 = new LinearLayout.LayoutParams(screenVars.getIwidth(),(int)(0.4f*screenVars.getFheight()));
				imageView1.setLayoutParams(parms2);
				imageView1.setScaleType(ScaleType.FIT_CENTER);
				imageView1.setImageDrawable(getResources().getDrawable(R.drawable.japlogo1));
				linearLayout1.addView(imageView1);

				textView1 = new TextView(this);
				textView1.setHeight((int)(0.2f*screenVars.getFheight()));
				textView1.setWidth(screenVars.getIwidth());
				textView1.setTextColor(Color.BLUE);
				textView1.setGravity(Gravity.CENTER);
				textView1.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView1.setText(getResources().getString(R.string.promosan));
				textView1.setTextSize(0.04f*screenVars.getFheight());
				linearLayout1.addView(textView1);

				textView2 = new TextView(this);
				textView2.setHeight((int)(0.025f*screenVars.getFheight()));
				textView2.setWidth(screenVars.getIwidth());
				textView2.setGravity(Gravity.CENTER);
				textView2.setText(getResources().getString(R.string.version));
				textView2.setTextSize(0.01f*screenVars.getFheight());
				linearLayout1.addView(textView2);

				textView3 = new TextView(this);
				textView3.setHeight((int)(0.08f*screenVars.getFheight()));
				textView3.setWidth(screenVars.getIwidth());
				textView3.setGravity(Gravity.CENTER);
				textView3.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView3.setText(getResources().getString(R.string.instructions));
				textView3.setTextSize(0.01f*screenVars.getFheight());
				linearLayout1.addView(textView3);

				textView4 = new TextView(this);
				textView4.setHeight((int)(0.05f*screenVars.getFheight()));
				textView4.setWidth(screenVars.getIwidth());
				textView4.setTextColor(Color.BLUE);
				textView4.setGravity(Gravity.CENTER);
				textView4.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView4.setText(getResources().getString(R.string.autoinitpromos));
				textView4.setTextSize(0.01f*screenVars.getFheight());
				linearLayout1.addView(textView4);

				textView5 = new TextView(this);
				textView5.setHeight((int)(0.08f*screenVars.getFheight()));
				textView5.setWidth(screenVars.getIwidth());
				textView5.setTextColor(Color.RED);
				textView5.setGravity(Gravity.CENTER);
				textView5.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView5.setText("");
				textView5.setTextSize(0.05f*screenVars.getFheight());
				linearLayout1.addView(textView5);

				break;
			}
		} else {
			// Built-in display: the fractions are much smaller; for example, landscape title text
			// is 0.03 × height, against 0.08 on HDMI.
			switch (screenVars.getOrientation()) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:

				imageView1 = new ImageView(this);
				parms2 = new LinearLayout.LayoutParams(screenVars.getIwidth(),(int)(0.4f*screenVars.getFheight()));
				imageView1.setLayoutParams(parms2);
				imageView1.setScaleType(ScaleType.FIT_CENTER);
				imageView1.setImageDrawable(getResources().getDrawable(R.drawable.japlogo1));
				linearLayout1.addView(imageView1);

				textView1 = new TextView(this);
				textView1.setHeight((int)(0.15f*screenVars.getFheight()));
				textView1.setWidth(screenVars.getIwidth());
				textView1.setTextColor(Color.BLUE);
				textView1.setGravity(Gravity.CENTER);
				textView1.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView1.setText(getResources().getString(R.string.promosan));
				textView1.setTextSize(0.03f*screenVars.getFheight());
				linearLayout1.addView(textView1);

				textView2 = new TextView(this);
				textView2.setHeight((int)(0.03f*screenVars.getFheight()));
				textView2.setWidth(screenVars.getIwidth());
				textView2.setGravity(Gravity.CENTER);
				textView2.setText(getResources().getString(R.string.version));
				textView2.setTextSize(0.009f*screenVars.getFheight());
				linearLayout1.addView(textView2);

				textView3 = new TextView(this);
				textView3.setHeight((int)(0.025f*screenVars.getFheight()));
				textView3.setWidth(screenVars.getIwidth());
				textView3.setGravity(Gravity.CENTER);
				textView3.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView3.setText(getResources().getString(R.string.instructions));
				textView3.setTextSize(0.007f*screenVars.getFheight());
				linearLayout1.addView(textView3);

				textView4 = new TextView(this);
				textView4.setHeight((int)(0.06f*screenVars.getFheight()));
				textView4.setWidth(screenVars.getIwidth());
				textView4.setTextColor(Color.BLUE);
				textView4.setGravity(Gravity.CENTER);
				textView4.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView4.setText(getResources().getString(R.string.autoinitpromos));
				textView4.setTextSize(0.008f*screenVars.getFheight());
				linearLayout1.addView(textView4);

				textView5 = new TextView(this);
				textView5.setHeight((int)(0.08f*screenVars.getFheight()));
				textView5.setWidth(screenVars.getIwidth());
				textView5.setTextColor(Color.RED);
				textView5.setGravity(Gravity.CENTER);
				textView5.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView5.setText("");
				textView5.setTextSize(0.02f*screenVars.getFheight());
				linearLayout1.addView(textView5);

				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:

				imageView1 = new ImageView(this);
				// Portrait on the built-in display is the only case that shrinks the logo to 0.3
				// of the height, leaving room for the 0.25 title below it.
				parms2 = new LinearLayout.LayoutParams(screenVars.getIwidth(),(int)(0.3f*screenVars.getFheight()));
				imageView1.setLayoutParams(parms2);
				imageView1.setScaleType(ScaleType.FIT_CENTER);
				imageView1.setImageDrawable(getResources().getDrawable(R.drawable.japlogo1));
				linearLayout1.addView(imageView1);

				textView1 = new TextView(this);
				textView1.setHeight((int)(0.25f*screenVars.getFheight()));
				textView1.setWidth(screenVars.getIwidth());
				textView1.setTextColor(Color.BLUE);
				textView1.setGravity(Gravity.CENTER);
				textView1.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView1.setText(getResources().getString(R.string.promosan));
				textView1.setTextSize(0.025f*screenVars.getFheight());
				linearLayout1.addView(textView1);

				textView2 = new TextView(this);
				textView2.setHeight((int)(0.025f*screenVars.getFheight()));
				textView2.setWidth(screenVars.getIwidth());
				textView2.setGravity(Gravity.CENTER);
				textView2.setText(getResources().getString(R.string.version));
				textView2.setTextSize(0.007f*screenVars.getFheight());
				linearLayout1.addView(textView2);

				textView3 = new TextView(this);
				textView3.setHeight((int)(0.08f*screenVars.getFheight()));
				textView3.setWidth(screenVars.getIwidth());
				textView3.setGravity(Gravity.CENTER);
				textView3.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView3.setText(getResources().getString(R.string.instructions));
				textView3.setTextSize(0.008f*screenVars.getFheight());
				linearLayout1.addView(textView3);

				textView4 = new TextView(this);
				textView4.setHeight((int)(0.05f*screenVars.getFheight()));
				textView4.setWidth(screenVars.getIwidth());
				textView4.setTextColor(Color.BLUE);
				textView4.setGravity(Gravity.CENTER);
				textView4.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView4.setText(getResources().getString(R.string.autoinitpromos));
				textView4.setTextSize(0.005f*screenVars.getFheight());
				linearLayout1.addView(textView4);

				textView5 = new TextView(this);
				textView5.setHeight((int)(0.08f*screenVars.getFheight()));
				textView5.setWidth(screenVars.getIwidth());
				textView5.setTextColor(Color.RED);
				textView5.setGravity(Gravity.CENTER);
				textView5.setTypeface(Typeface.SERIF, Typeface.BOLD);
				textView5.setText("");
				textView5.setTextSize(0.02f*screenVars.getFheight());
				linearLayout1.addView(textView5);

				break;
			}

		}
		// A long press on the title opens Preferencias with request code 0, the same code the
		// settings menu item uses, so onActivityResult handles both.
		textView1.setOnLongClickListener(new OnLongClickListener() {          
			@Override
			public boolean onLongClick(View v) {

				Intent preferencesIntent = new Intent(getApplicationContext(), Preferencias.class);
				MainPromoSan.this.startActivityForResult(preferencesIntent, 0);

				return true;
			}
		});

		// The timer must exist before the click listener below calls cancel and start on it.
		fivect(600);
		/*
		 * onClick listener
		 * 
		 */


		View.OnClickListener onClick_Show_Contextmenu = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting the 600 ms timer on each click means the count survives only while
				// each click comes less than 600 ms after the one before.
				clickscount++;
				FiveClickTimer.cancel();
				FiveClickTimer.start();
				// The menu opens on the fourth counted click. Clicks at 0, 400, 900 and 1300 ms
				// open it; a 700 ms gap lets the timer finish, resetting the count so the next
				// click counts as 1.
				if(clickscount == 4){
					openContextMenu(v);
					clickscount = 0;
				}
			}
		};
		textView3.setOnClickListener(onClick_Show_Contextmenu);
		// Registration is what lets openContextMenu show a menu for textView3; the listener above
		// supplies the trigger.
		registerForContextMenu(textView3);

		// The countdown label and its caption start hidden; they are shown only when the countdown
		// actually starts.
		textView4.setVisibility(View.GONE);
		textView5.setVisibility(View.GONE);

		//Create a new folder if imagepath doesn't exist
		File folder = new File(Environment.getExternalStorageDirectory()+"/"+pref.getString("imagepath", "Imgssanpromo"));
		// The folder sits under external storage, named by the imagepath preference with
		// Imgssanpromo as the default. The toast appears only when mkdirs succeeds; a failure
		// leaves no message.
		if(!folder.exists())
		{
			if (folder.mkdirs()){
				Toast.makeText(this,"New Folder Created", Toast.LENGTH_SHORT).show();  
			}
		}   

		/*
		 * Countdown
		 * 
		 */
		countDownAnimation = new CountDownAnimation(textView5, 5);
		// The countdown is created with textView5 and 5. When it ends, it hides both countdown
		// views, then applies the same gate as the initprom menu item.
		countDownAnimation.setCountDownListener(new CountDownListener() {
			@Override
			public void onCountDownEnd(CountDownAnimation animation) {
				textView4.setVisibility(View.GONE);
				textView5.setVisibility(View.GONE);
				// Promotions is started only if ls.okgo1 passes and Promotions.active is false, so
				// a running Promotions is not started a second time.
				if (ls.okgo1(pref)){
					if(!Promotions.active){
						Intent promotionsIntent = new Intent(MainPromoSan.this, Promotions.class);
						startActivity(promotionsIntent);    	
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(),getResources().getText(R.string.devicenotactivated).toString() , Toast.LENGTH_SHORT).show();
				}
			}
		});  

		// autoinit defaults to true, so with no saved preference the countdown starts right away.
		if(pref.getBoolean("autoinit",true)){
			textView4.setVisibility(View.VISIBLE);
			textView5.setVisibility(View.VISIBLE);
			countDownAnimation.start();
		}


	}

	/**
	 * Request code 0 comes back from Preferencias, by long press or by settings item. SetPantalla
	 * re-reads the orientation into screenVars, but the views built in mainMethod keep their
	 * sizes. The countdown restarts if autoinit is on.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case 0:
			SetPantalla();
			if(pref.getBoolean("autoinit",true)){
				textView4.setVisibility(View.VISIBLE);
				textView5.setVisibility(View.VISIBLE);
				countDownAnimation.start();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		// Back opens a confirmation dialog instead of closing the activity. Returning true
		// consumes the key, so only the yes button calls finish; no does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)  
			.setIcon(android.R.drawable.ic_dialog_alert)  
			.setTitle(R.string.quit)  
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();  
				}  
			})  
			.setNegativeButton(R.string.nom,null)
			.show();
			return true;
		}  
		return super.onKeyDown(keyCode, event);  
	}
	/**
	 * Starts Promotions directly, with neither the ls.okgo1 check nor the Promotions.active check
	 * used elsewhere.
	 */
	public void LaunchPromos() {

		Intent promotionsIntent = new Intent(this, Promotions.class);
		startActivity(promotionsIntent);

	}

	/**
	 * The timer is built but not started here; each click on textView3 starts it. Its ticks do
	 * nothing; only onFinish matters, clearing clickscount.
	 */
	public void fivect(long milis){
		FiveClickTimer = new CountDownTimer(milis,100) {       
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				clickscount = 0;
			}
		}; 
	}

	/**
	 * Returns true only when the HDMI switch state file holds a first integer above 0.
	 */
	private boolean isHdmiSwitchSet() {
		File switchFile = new File("/sys/devices/virtual/switch/hdmi/state");
		// Tries the virtual device path first, then the class path; if neither exists, the Scanner
		// throws and the catch returns false.
		if (!switchFile.exists()) {
			switchFile = new File("/sys/class/switch/hdmi/state");
		}
		try {
			// Any failure, such as a missing file, a non-integer first token or a read error, ends
			// in the catch and counts as no HDMI.
			Scanner switchFileScanner = new Scanner(switchFile);
			int switchValue = switchFileScanner.nextInt();
			switchFileScanner.close();
			return (switchValue > 0);
		} catch (Exception e) {
			return false;
		}    
	} 

	/**
	 * Replaces screensg and screenVars each time it is called; mainMethod and onActivityResult
	 * depend on it for current values.
	 */
	public void SetPantalla() {
		//Setea la pantalla
		screensg = new ScreenSetGet(this);
		// The orientation preference defaults to HORIZONTAL when it has never been saved.
		screenVars = screensg.SetScreenOrientation(pref.getString("orientation", "HORIZONTAL")); 

	}

	/**
	 * Set at construction to the activity itself; the permission-denied toast uses it.
	 */
	private Context mContext = this;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST:
			// Only grantResults[0] is checked, which matches WRITE_EXTERNAL_STORAGE, the first
			// entry in the request. Denial shows a toast and closes the activity, so mainMethod
			// never runs.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mainMethod();
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.permnotgranted), Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_promo_san, menu);
		return true;
	}

	/**
	 * Any menu choice first cancels the countdown and hides its views, so auto-start cannot fire
	 * while a menu action runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		countDownAnimation.cancel();
		textView4.setVisibility(View.GONE);
		textView5.setVisibility(View.GONE);

		Intent intent;

		switch(item.getItemId()) { 
		case R.id.activation:
			// If ls.okgo1 already passes, it only confirms by toast; otherwise it opens Activate.
			if (ls.okgo1(pref)){
				Toast.makeText(getApplicationContext(),getResources().getText(R.string.deviceactivated).toString(), Toast.LENGTH_SHORT).show();
			}
			else
			{
				intent = new Intent(this, Activate.class);
				startActivity(intent);
			}
			break;
		case R.id.licencereq:
			//License Request
			intent = new Intent(this, LicRequest.class);
			startActivity(intent);

			break;
		case R.id.action_settings:
			intent = new Intent(this, Preferencias.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.about:
			intent = new Intent(this, AcercaDe.class);
			startActivity(intent);
			break;
		// Restarts the countdown rather than opening Promotions at once; the countdown end
		// callback makes the final okgo1 and active check.
		case R.id.initprom:
			//Start
			if (ls.okgo1(pref)){
				if(!Promotions.active){
					countDownAnimation.start();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(),getResources().getText(R.string.devicenotactivated).toString() , Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.exit:
			//Exit App
			new AlertDialog.Builder(this)  
			.setIcon(android.R.drawable.ic_dialog_alert)  
			.setTitle(R.string.quit)  
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {  
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();  
				}  
			})  
			.setNegativeButton(R.string.nom,null)
			.show();
			break;
		}
		// Returning false for every item, handled or not, leaves further dispatch to the
		// framework.
		return false;
	}

	/**
	 * Mirrors onOptionsItemSelected for the hidden menu opened from textView3. The only difference
	 * is that settings also cancels FiveClickTimer, so a pending reset cannot fire while
	 * Preferencias is open.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		countDownAnimation.cancel();
		textView4.setVisibility(View.GONE);
		textView5.setVisibility(View.GONE);
		Intent intent;

		switch(item.getItemId()) { 
		case R.id.activation:
			if (ls.okgo1(pref)){
				Toast.makeText(getApplicationContext(),getResources().getText(R.string.deviceactivated).toString(), Toast.LENGTH_SHORT).show();
			}
			else
			{
				intent = new Intent(this, Activate.class);
				startActivity(intent);
			}
			break;
		case R.id.licencereq:
			//License Request
			intent = new Intent(this, LicRequest.class);
			startActivity(intent);
			break;
		case R.id.action_settings:
			// The null check guards the cancel, although mainMethod creates the timer before this
			// menu can be registered.
			if(FiveClickTimer != null){
				FiveClickTimer.cancel();
			}
			intent = new Intent(this, Preferencias.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.about:
			intent = new Intent(this, AcercaDe.class);
			startActivity(intent);
			break;
		case R.id.initprom:
			//Start
			if (ls.okgo1(pref)){
				if(!Promotions.active){
					countDownAnimation.start();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(),getResources().getText(R.string.devicenotactivated).toString() , Toast.LENGTH_SHORT).show();	
			}
			break;
		case R.id.exit:
			//Exit App
			new AlertDialog.Builder(this)  
			.setIcon(android.R.drawable.ic_dialog_alert)  
			.setTitle(R.string.quit)  
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {  
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();  
				}  
			})  
			.setNegativeButton(R.string.nom,null)
			.show();
			break;
		}
		return false;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Inflating the options menu resource here gives both menus the same item IDs, which is
		// why both handlers switch on the same cases.
		inflater.inflate(R.menu.main_promo_san, menu);
	}
}
