/*
 * Shows promotions full-screen in a grid that changes on a timer, and answers a typed code with a
 * timed price dialog. onCreate reads preferences and fetches the promotion list over HTTP into the
 * static Promodatalist. It then starts a loader thread that saves each promotion's media file
 * under the external-storage image folder, and a Timer whose ticks post to handler1 on the main
 * thread. On each tick handler1 rebuilds the header, the cell grid, the footer and the entry box,
 * but the tick is skipped while any cell video is playing. A UDP listener thread answers every
 * datagram and reloads the list on the UI thread. The "masterindx" preference carries the next
 * promotion to show from one refresh to the next.
 */
package beltavel.apps.promosan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import beltavel.apps.beans.PromoObj;
import beltavel.apps.beans.ScreenVars;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements OnInitListener so the text-to-speech engine that onActivityResult creates reports
 * back to onInit on this same instance.
 */
public class Promotions extends Activity implements
		TextToSpeech.OnInitListener  {

	/**
	 * Stays null unless the "voice" preference is on and the voice-data check passes, so every use
	 * of it first checks for null.
	 */
	private TextToSpeech talker;
	SharedPreferences pref;
	SharedPreferences.Editor prefed;
	/**
	 * Set by saveImage to choose the final extension of a download: true gives ".mp4", false gives
	 * ".png".
	 */
	private static boolean vidimg;
	
	/**
	 * True from onStart until onPause, onDestroy or a confirmed quit. It is static so it can be
	 * read without an instance.
	 */
	public static boolean active = false;

	TextView textView1, textView2, textView3, textView4, textView5, textView6,
			textView7, textView8, textView9;
	private Handler handler1 = null, handler2;
	private Timer tRefreshScreen = null;
	private DatagramSocket dsUDP = null;
	/**
	 * Shared list of promotions. GetSanPromoList clears and refills it on the UI thread and
	 * handler1 reads it, while StartImgLdr works on its own copy.
	 */
	private static List<PromoObj> Promodatalist = new ArrayList<PromoObj>();
	/**
	 * Working values of the static synchronized saveImage. Being static fields, they are shared by
	 * all calls, and the method's lock keeps one download's values from mixing with another's.
	 */
	private static URL url;
	private static String downloadUrl;
	private static File currentFile;
    private static File newFile;
    /**
     * Append-only log in the image folder, written by writeToFile from both the UI thread and the
     * UDP thread.
     */
    private static File logfile;
    /**
     * Number of 100 ms polls saveImage still allows while it waits for a video link to be
     * extracted.
     */
    private static int countdown;
    private String codefile,filedir,filepathi,filepathv;
    private Animation slideLeft, slideRight;
    private AlphaAnimation anim1,anim11;
    private ScaleAnimation anim2,anim3,anim4,anim12,anim13,anim14;
    private RotateAnimation anim15;
    /**
     * Fractions of the screen height for the header text, the footer text and the code entry box;
     * the grid gets what is left.
     */
    private float hdrpct = 0.12f;
    private float ftrpct = 0.12f;
    private float etvpct = 0.02f;
    /**
     * Cell size in pixels, computed again on every refresh from the screen size, the grid shape
     * and the header and footer that are in use.
     */
    private int anchocelda,alturacelda,valturacelda,vanchocelda;
    private int columns,rows,totalviews;
    private int vancho, valtura, vancho1, valtura1,vancho3,valtura3;
	LinearLayout verifllo1;
	LayoutParams parms1, parms2;
    EditText editText1;
    LinearLayout linearLayout1;
	private static PromoObj promoObj1;
	private ScreenSetGet screensg;
	private ScreenVars screenVars;
	private static View.OnKeyListener vokl;
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	DecimalFormat df = new DecimalFormat("0.00");
	Float tempts1, tempts2, tempts3;
	private InputMethodManager imm;
	/**
	 * In-memory copy of the "masterindx" preference, which is the position of the next promotion
	 * to place in a cell.
	 */
	private int masterindx = 0;
	/**
	 * Selects the header and footer effect, anim1 to anim4. It advances once per refresh and wraps
	 * from 4 back to 1.
	 */
	private int animindx = 1;
	/**
	 * Highest cell effect number; randomNum wraps back to 1 once it passes this value.
	 */
	private int maxanims = 5;
	private int previdtime = 0;
	/**
	 * Next cell effect number, 1 to 5. It steps once per media cell rather than being drawn at
	 * random, unless the "imgeffect" preference fixes it.
	 */
	private int randomNum;
	/**
	 * Copy-on-write list because the Timer thread iterates it to test isPlaying while handler1
	 * clears and fills it on the main thread.
	 */
	private List<VideoView> videoViewList = new CopyOnWriteArrayList<VideoView>();
	private int prepvdur = 0;
	private int videodur = 0;
	/**
	 * Created by mytime and started right after the dialog is shown; it dismisses the result
	 * dialog when the configured seconds run out.
	 */
	private CountDownTimer showDataTimer;
	private AlertDialog alertDialog;
	
	private MediaPlayer auxmp1;

	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}
	
    /**
     * Speaks the fixed text as soon as the engine calls back, without looking at status;
     * QUEUE_FLUSH drops anything already queued.
     */
    @Override
	public void onInit(int status) {
        String texto1 = "Hola amigos, bienvenidos a mi peque\ufffdo demo de s\ufffdntesis de voz.";
        talker.speak(texto1,TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Releases the speech engine, the refresh timer and the UDP socket. Closing the socket makes
     * the listener thread's blocking receive throw, which ends its loop through the catch and
     * finally blocks.
     */
    @Override
    public void onDestroy() {
        if (talker != null) {
            talker.stop();
            talker.shutdown();
        }
        if(tRefreshScreen!=null) {
        	tRefreshScreen.cancel();
        	tRefreshScreen.purge();
        	tRefreshScreen = null;
        }
        if (dsUDP != null) {
            dsUDP.close();
        }
		active = false;
        super.onDestroy();
    }
	

    /**
     * Stops the refresh timer so the screen is not rebuilt while the activity is paused. A
     * cancelled Timer cannot be scheduled again, so onResume makes a new one.
     */
    @Override
	public void onPause() {
		if(tRefreshScreen!=null) {
        	tRefreshScreen.cancel();
        	tRefreshScreen.purge();
        	tRefreshScreen = null;
        }
		active = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreate has already set the timer by the time the first onResume runs, so this check
		// prevents a second timer. Only a resume after onPause cleared the field starts a new one.
		if(tRefreshScreen==null) {
			// The period is the "promotime" setting in seconds times 1000, so "10" gives 10000 ms.
			// scheduleAtFixedRate needs a positive period, so the setting must parse to at least
			// 1.
			StartTimerRefreshScreen(0,checkint(pref.getString("promotime","10"))* 1000);
		}
	}

	/**
	 * The steps run in this order because handler1 relies on screenVars, pref and the animations.
	 * The timer's first tick has zero delay and posts to handler1, so handler1 must exist before
	 * StartTimerRefreshScreen is called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.promotions);
		linearLayout1 = findViewById(R.id.linearLayout1);
        // The preferences must be loaded before SetPantalla, which reads the "orientation"
        // setting.
        pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
		SetPantalla();
		logfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+pref.getString("imagepath","Imgssanpromo")+"/LogComsSan.txt");
		// createFileOnDevice writes a first line only when the folder can be written. Otherwise no
		// file is made, and each later writeToFile call just prints its IOException.
		if(!logfile.exists()) {
            try {
                createFileOnDevice(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		// Pretend there is no hardware menu key so the overflow menu is shown
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch(Exception ex) {
		}
		// Fills Promodatalist with status "1" before the first refresh and starts the media
		// loader; the UDP reload passes "0" instead.
		GetSanPromoList("1");
        // anim1 fades in over 3 s. setFillAfter keeps the view at its end state instead of
        // snapping back when the animation ends.
        anim1 = new AlphaAnimation(0F , 1.0F );
        anim1.setFillAfter(true);
        anim1.setRepeatCount(0);
        anim1.setDuration(3000);

        // Squeezes the width to zero around the centre in 1.5 s. The one REVERSE repeat opens it
        // back out, so the whole effect takes 3 s.
        anim2 = new ScaleAnimation( 1.0F, 0.0F,
                1.0F, 1.0F,
                Animation.RELATIVE_TO_SELF,
                0.5F,
                Animation.RELATIVE_TO_SELF,
                0.5F);
        anim2.setFillAfter(true);
        anim2.setRepeatCount(1);
        anim2.setRepeatMode(Animation.REVERSE);
        anim2.setDuration(1500);

        // Only the x axis scales, from zero with its pivot at the left edge, so the view widens
        // from the left over 3 s.
        anim3 = new ScaleAnimation( 0.0F, 1.0F,
                1.0F, 1.0F,
                Animation.RELATIVE_TO_SELF,
                0.0F,
                Animation.RELATIVE_TO_SELF,
                1.0F);
        anim3.setFillAfter(true);
        anim3.setRepeatCount(0);
        anim3.setDuration(3000);

        // Grows both axes from zero about the centre over 3 s.
        anim4 = new ScaleAnimation( 0.0F, 1.0F,
                0.0F, 1.0F,
                Animation.RELATIVE_TO_SELF,
                0.5F,
                Animation.RELATIVE_TO_SELF,
                0.5F);
        anim4.setFillAfter(true);
        anim4.setRepeatCount(0);
        anim4.setDuration(3000);

        // Cells use their own animation objects, anim11 to anim15; anim11 is the same fade as
        // anim1 but lasts 4 s.
        anim11 = new AlphaAnimation(0F , 1.0F );
        anim11.setFillAfter(true);
        anim11.setRepeatCount(0);
        anim11.setDuration(4000);

        // anim12 to anim14 repeat the shapes and timings of anim2 to anim4 for the cells.
        anim12 = new ScaleAnimation( 1.0F, 0.0F,
                1.0F, 1.0F,
                Animation.RELATIVE_TO_SELF,
                0.5F,
                Animation.RELATIVE_TO_SELF,
                0.5F);
        anim12.setFillAfter(true);
        anim12.setRepeatCount(1);
        anim12.setRepeatMode(Animation.REVERSE);
        anim12.setDuration(1500);

        anim13 = new ScaleAnimation( 0.0F, 1.0F,
                1.0F, 1.0F,
                Animation.RELATIVE_TO_SELF,
                0.0F,
                Animation.RELATIVE_TO_SELF,
                1.0F);
        anim13.setFillAfter(true);
        anim13.setRepeatCount(0);
        anim13.setDuration(3000);

        anim14 = new ScaleAnimation( 0.0F, 1.0F,
                0.0F, 1.0F,
                Animation.RELATIVE_TO_SELF,
                0.5F,
                Animation.RELATIVE_TO_SELF,
                0.5F);
        anim14.setFillAfter(true);
        anim14.setRepeatCount(0);
        anim14.setDuration(3000);

        // One full turn about the centre in 0.5 s; the linear interpolator keeps the speed
        // constant.
        anim15 = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim15.setInterpolator(new LinearInterpolator());
        anim15.setFillAfter(true);
        anim15.setRepeatCount(0);
        anim15.setDuration(500);
        randomNum = 1;

		// Runs on the main thread for each timer message and throws away and rebuilds the whole
		// screen: optional header, a columns-by-rows grid of cells, optional footer, then the code
		// entry box.
		handler1 = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Cleared before new cells are built so the timer only checks the videos now on
				// screen; the old views leave the screen at removeAllViews.
				videoViewList.clear();
				// The preferences are read again on every refresh, so changed settings show up on
				// the next tick.
				pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
				previdtime = checkint(pref.getString("promotime","10"))*1000;
				linearLayout1.removeAllViews();
				// Starts from the full height and takes away each strip that is in use. With both
				// header and footer: 1 - 0.12 - 0.12 - 0.02 = 0.74 of the height goes to the grid.
				float dataheight = 1;
				if(pref.getString("promoprefixdesc","").length()!=0) {
					dataheight = dataheight - hdrpct;
				}
				if(pref.getString("promosufixdesc","").length()!=0) {
					dataheight = dataheight - ftrpct;
				}
				dataheight = dataheight - etvpct;
				masterindx = pref.getInt("masterindx",0);
				GridLayout gridLayout1 = new GridLayout(Promotions.this);
				columns = checkint(pref.getString("promocolumns","1"));
				rows = checkint(pref.getString("promorows","1"));
				// Example: Fwidth 1920 with 3 columns gives 640 px cells; Fheight 1080 times 0.74
				// over 2 rows is 399.6, cut to 399 px.
				anchocelda = (int)(screenVars.getFwidth() / columns);
				alturacelda = (int)((screenVars.getFheight()*dataheight) / rows);
				gridLayout1.setColumnCount(columns);
				gridLayout1.setRowCount(rows);
				gridLayout1.setBackgroundColor(Color.parseColor("#000000"));
				// One cell per grid slot. Cells are filled from the list in order, so the same
				// promotion can appear twice when the list is shorter than the grid.
				totalviews = (columns * rows);
				if(pref.getString("promoprefixdesc","").length()!=0) {
					TextView textView1 = new TextView(Promotions.this);
					LayoutParams textView1Pars = new LayoutParams(
							screenVars.getIwidth(),
							(int)(screenVars.getIheight()*hdrpct));
					textView1.setLayoutParams(textView1Pars);
					textView1.setText(pref.getString("promoprefixdesc", ""));
					textView1.setTextSize(Float.valueOf(pref.getString("promoprefixsize", "50")));
					textView1.setTextColor(Color.parseColor(pref.getString("promoprefixcolor", "BLACK")));
					textView1.setBackgroundColor(Color.parseColor(pref.getString("promoprefixbackcolor", "WHITE")));
					textView1.setTypeface(Typeface.SERIF, Typeface.BOLD);
					textView1.setGravity(Gravity.CENTER);
					// The header and the footer both use animindx in the same refresh, so they
					// play the same effect.
					switch (animindx) {
						case 1:
							textView1.startAnimation(anim1);
							break;
						case 2:
							textView1.startAnimation(anim2);
							break;
						case 3:
							textView1.startAnimation(anim3);
							break;
						case 4:
							textView1.startAnimation(anim4);
							break;
					}
					linearLayout1.addView(textView1);
				}
				for (int i=0; i<totalviews; i++) {
					// Read again on every pass because the previous pass committed the advanced
					// index at the end of the loop.
					masterindx = pref.getInt("masterindx",0);
					// Wraps an index the list has outgrown. For example, after a reload shrinks
					// the list to 4 entries, a stored 7 restarts at 0.
					if(masterindx >= Promodatalist.size()) {
						masterindx = 0;
					}
					// White cell container. With dividers on, its 2 px padding shows the divider
					// colour as a border around the contents.
					LinearLayout linearLayout2 = new LinearLayout(Promotions.this);
					LayoutParams linearLayout2Pars = new LayoutParams(anchocelda,alturacelda);
					linearLayout2.setOrientation(LinearLayout.VERTICAL);
					linearLayout2.setLayoutParams(linearLayout2Pars);
					linearLayout2.setGravity(Gravity.CENTER);
					linearLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					if(pref.getBoolean("promodividers",true)) {
						linearLayout2.setPadding(2,2,2,2);
						linearLayout2.setBackgroundColor(Color.parseColor(pref.getString("promodividerscolor","BLACK")));
					}
					// With an empty list the cells stay blank containers. At the end of the pass
					// the index goes to 1, and since 1 >= 0 it is reset to 0.
					if (Promodatalist.size() > 0) {
						// The media file is found by the promotion code in the image folder. A
						// ".png" is used when present, otherwise an ".mp4"; with neither, the cell
						// shows text only.
						codefile = Promodatalist.get(masterindx).getCode();
						filedir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+pref.getString("imagepath","Imgssanpromo")+"/";
						filepathi = filedir+codefile + ".png";
						filepathv = filedir+codefile + ".mp4";
						File filei = new File(filedir, codefile + ".png");
						File filev = new File(filedir, codefile + ".mp4");
						VideoView videoView1 = null;
						ImageView imageView1 = null;
						if (filei.exists()) {
							imageView1 = new ImageView(Promotions.this);
							LayoutParams imageView1Pars = null;
							// The media takes half the cell: the left half in landscape and the
							// top half in portrait. Any other orientation leaves the image with
							// default parameters.
							switch (screenVars.getOrientation()) {
								case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
									imageView1Pars = new LayoutParams(linearLayout2Pars.width / 2, linearLayout2Pars.height);
									break;
								case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
									imageView1Pars = new LayoutParams(linearLayout2Pars.width, linearLayout2Pars.height / 2);
									break;
							}
							if (imageView1Pars !=null) {
								imageView1Pars.gravity = Gravity.CENTER;
								imageView1.setLayoutParams(imageView1Pars);
							}
							imageView1.setBackgroundColor(Color.parseColor("#ffffff"));
							// The bitmap is decoded from disk again on every refresh; saveImage
							// replaces the file in place, so new images appear on the next tick.
							Bitmap bitmap = BitmapFactory.decodeFile(filepathi);
							BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
							imageView1.setImageDrawable(bitmapDrawable);
						} else if (filev.exists()) {
							// The video gets the same half-cell size as an image, and its tag
							// keeps the file path.
							videoView1 = new VideoView(Promotions.this);
							switch (screenVars.getOrientation()) {
								case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
									videoView1.setLayoutParams( new FrameLayout.LayoutParams(
											linearLayout2Pars.width/2,
											linearLayout2Pars.height));
									break;
								case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
									videoView1.setLayoutParams( new FrameLayout.LayoutParams(
											linearLayout2Pars.width,
											linearLayout2Pars.height/2));
									break;
							}
							videoView1.setScaleX(0.99f);
								videoView1.setScaleY(1.0f);
							videoView1.setVideoPath(filepathv);
							videoView1.setTag(filepathv);
							// Playback starts at once. Because the view is added to videoViewList,
							// timer ticks are skipped until no listed video is playing any more.
							videoView1.start();
							videoViewList.add(videoView1);
						}
						if(imageView1!=null || videoView1!=null) {
							// If "imgeffect" is non-zero, every cell gets that one effect.
							// Otherwise effects rotate: with randomNum 5 a cell spins with anim15,
							// then randomNum becomes 6 and wraps to 1. randomNum only advances for
							// media cells while the fade option is on.
							if(pref.getBoolean("imgfadeineffect",true)) {
								if(checkint(pref.getString("imgeffect","0")) != 0) {
									randomNum = checkint(pref.getString("imgeffect","0"));
								}
									switch (randomNum)  {
										case 1:
											if (imageView1 != null) {
												imageView1.startAnimation(anim11);
											} else {
												videoView1.startAnimation(anim11);
											}
											break;
										case 2:
											if (imageView1 != null) {
												imageView1.startAnimation(anim12);
											} else {
												videoView1.startAnimation(anim12);
											}
											break;
										case 3:
											if (imageView1 != null) {
												imageView1.startAnimation(anim13);
											} else {
												videoView1.startAnimation(anim13);
											}
											break;
										case 4:
											if (imageView1 != null) {
												imageView1.startAnimation(anim14);
											} else {
												videoView1.startAnimation(anim14);
											}
											break;
										case 5:
											if (imageView1 != null) {
												imageView1.startAnimation(anim15);
											} else {
												videoView1.startAnimation(anim15);
											}
											break;
									}
								randomNum++;
								if(randomNum == (maxanims+1)) {
									randomNum = 1;
								}
							}
						}
						// The description reads: the code and a line break when "showcode" is on,
						// then the prefix and a space, the description, and a space and the
						// suffix. For example, prefix "A", description "B" and suffix "C" give "A
						// B C".
						TextView textView2 = new TextView(Promotions.this);
						String wstr = "";
						if(pref.getBoolean("showcode",false)) {
							wstr = Promodatalist.get(masterindx).getCode() + "\n";
						}
						if(Promodatalist.get(masterindx).getPrefixDesc().length()>0) {
							wstr = wstr + Promodatalist.get(masterindx).getPrefixDesc() + " ";
						}
						wstr = wstr + Promodatalist.get(masterindx).getDesc();
						if(Promodatalist.get(masterindx).getSufixDesc().length()>0) {
							wstr = wstr + " " + Promodatalist.get(masterindx).getSufixDesc();
						}
						textView2.setText(wstr);
						textView2.setTextColor(Color.parseColor(pref.getString("promodesccolor", "BLACK")));
						textView2.setTextSize(Float.valueOf(pref.getString("promodescsize", "40")));
						textView2.setBackgroundColor(Color.parseColor(pref.getString("promodescbackcolor", "WHITE")));
						textView2.setTypeface(Typeface.SERIF, Typeface.BOLD);
						textView2.setGravity(Gravity.CENTER);

						TextView textView3 = new TextView(Promotions.this);
						String wstr1 = "";
						// The price text is the price prefix, then the price picked by
						// "promoprice" (0 to 4 for price 1 to 5), then a space and the suffix. A
						// zero price is left out. addcurr drops the leading space, so price1 12.5
						// becomes "$12.50" directly after the prefix.
						if(Promodatalist.get(masterindx).getPrefixPrice().length()>0) {
							wstr1 = Promodatalist.get(masterindx).getPrefixPrice();
						}
						switch(checkint(pref.getString("promoprice","0"))) {
							case 0:
								if(Promodatalist.get(masterindx).getPrice1()!=0) {
									wstr1 = wstr1 + addcurr(" " + Promodatalist.get(masterindx).getPrice1());
								}
								break;
							case 1:
								if(Promodatalist.get(masterindx).getPrice2()!=0) {
									wstr1 = wstr1 + addcurr(" " + Promodatalist.get(masterindx).getPrice2());
								}
								break;
							case 2:
								if(Promodatalist.get(masterindx).getPrice3()!=0) {
									wstr1 = wstr1 + addcurr(" " + Promodatalist.get(masterindx).getPrice3());
								}
								break;
							case 3:
								if(Promodatalist.get(masterindx).getPrice4()!=0) {
									wstr1 = wstr1 + addcurr(" " + Promodatalist.get(masterindx).getPrice4());
								}
								break;
							case 4:
								if(Promodatalist.get(masterindx).getPrice5()!=0) {
									wstr1 = wstr1 + addcurr(" " + Promodatalist.get(masterindx).getPrice5());
								}
								break;
						}
						if(Promodatalist.get(masterindx).getSufixPrice().length()>0) {
							wstr1 = wstr1 + " " + Promodatalist.get(masterindx).getSufixPrice();
						}
						textView3.setText(wstr1);
						textView3.setTextColor(Color.parseColor(pref.getString("promopricecolor", "BLACK")));
						textView3.setTextSize(Float.valueOf(pref.getString("promopricesize", "70")));
						textView3.setBackgroundColor(Color.parseColor(pref.getString("promopricebackcolor", "WHITE")));
						textView3.setTypeface(Typeface.SERIF, Typeface.BOLD);
						textView3.setGravity(Gravity.CENTER);

						// In landscape the cell is horizontal, with the media on the left and a
						// half-width column holding both texts. In portrait the media sits above
						// the two texts.
						switch (screenVars.getOrientation()) {
							case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
								linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
								if (imageView1 != null) {
									linearLayout2.addView(imageView1);
								} else if (videoView1 != null) {
									linearLayout2.addView(videoView1);
								}
								LinearLayout linearLayout3 = new LinearLayout(Promotions.this);
								LayoutParams linearLayout3Pars = new LayoutParams(anchocelda/2,alturacelda);
								linearLayout3.setLayoutParams(linearLayout3Pars);
								linearLayout3.setOrientation(LinearLayout.VERTICAL);
								linearLayout3.setGravity(Gravity.CENTER);
								linearLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
								linearLayout3.addView(textView2);
								linearLayout3.addView(textView3);
								linearLayout2.addView(linearLayout3);
								break;
							case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
								linearLayout2.setOrientation(LinearLayout.VERTICAL);
								if (imageView1 != null) {
									linearLayout2.addView(imageView1);
								} else if (videoView1 != null) {
									linearLayout2.addView(videoView1);
								}
								linearLayout2.addView(textView2);
								linearLayout2.addView(textView3);
								break;
						}
					}
					// The index is advanced and committed after every cell, so the next refresh
					// continues where this one stopped. For example, with 5 promotions and a 2x2
					// grid, one refresh shows 0-3 and the next shows 4, 0, 1, 2.
					gridLayout1.addView(linearLayout2);
					masterindx = masterindx + 1;
					if (masterindx >= Promodatalist.size()) {
						masterindx = 0;
					}
					// commit writes synchronously, so the value the next pass reads back is
					// already stored.
					prefed = pref.edit();
					prefed.putInt("masterindx", masterindx);
					prefed.commit();
				}
				linearLayout1.addView(gridLayout1);
				if(pref.getString("promosufixdesc","").length()!=0) {
					TextView textView4 = new TextView(Promotions.this);
					LayoutParams textView4Pars = new LayoutParams(
							screenVars.getIwidth(),
							(int)(screenVars.getIheight()*ftrpct));
					textView4.setLayoutParams(textView4Pars);
					textView4.setText(pref.getString("promosufixdesc", ""));
					textView4.setTextSize(Float.valueOf(pref.getString("promosufixsize", "50")));
					textView4.setTextColor(Color.parseColor(pref.getString("promosufixcolor", "BLACK")));
					textView4.setBackgroundColor(Color.parseColor(pref.getString("promosufixbackcolor", "WHITE")));
					textView4.setTypeface(Typeface.SERIF, Typeface.BOLD);
					textView4.setGravity(Gravity.CENTER);
					switch (animindx) {
						case 1:
							textView4.startAnimation(anim1);
							break;
						case 2:
							textView4.startAnimation(anim2);
							break;
						case 3:
							textView4.startAnimation(anim3);
							break;
						case 4:
							textView4.startAnimation(anim4);
							break;
					}
					linearLayout1.addView(textView4);
				}
				// The entry box is made again on each refresh, with a 1 sp text size in a strip 2%
				// of the screen high. It takes focus so typed characters and the Enter key reach
				// the listener below.
				editText1 = new EditText(Promotions.this);
				LayoutParams editText1Pars = new LayoutParams(
						screenVars.getIwidth(),
						(int)(screenVars.getIheight()*etvpct));
				editText1.setLayoutParams(editText1Pars);
				editText1.setGravity(Gravity.CENTER);
				editText1.setVisibility(View.VISIBLE);
				editText1.setTextColor(Color.parseColor(pref.getString("colorcode", "BLACK")));
				editText1.setBackgroundColor(Color.parseColor(pref.getString("colorcodeback", "WHITE")));
				editText1.setSingleLine(true);
				editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1);
				editText1.setText("");
				editText1.requestFocus();
				linearLayout1.addView(editText1);
				// Moves the header and footer to the next effect, wrapping from 4 back to 1.
				animindx = animindx + 1;
				if (animindx == 5) {
					animindx =1;
				}
				// Only the Enter key's ACTION_UP starts a lookup, so one key press sends one
				// request. Other keys return false and reach the box as normal typing.
				vokl = new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
							if (editText1.getId() == v.getId()) {
								pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
								// If the previous result is still on screen, its countdown is
								// cancelled and the dialog closed before the new lookup, so only
								// one dialog is ever open.
								if (alertDialog != null && alertDialog.isShowing()) {
									showDataTimer.cancel();
									alertDialog.dismiss();
								}

								// Sends the trimmed code to the server from the preferences. When
								// this returns true, the product values are read through
								// rutinas_comunicacion; when false, its mensaje is shown as a
								// toast.
								if (rutinas_comunicacion.postInfoChecVerif(
										"http://" + pref.getString("server", "promoftp.example:6002"), "1",
										editText1.getText().toString().trim(),
										"",
										false)) {
									// Speaks the returned "mens_oferta" text only when voice is
									// enabled, the engine exists and the text is not empty.
									if (pref.getBoolean("voice", false) && talker != null) {
										if (!rutinas_comunicacion.regresa_valor("mens_oferta").equals("")) {
											talker.speak(rutinas_comunicacion.regresa_valor("mens_oferta"), TextToSpeech.QUEUE_FLUSH, null);
										}
									}
									AlertDialog.Builder adb = new AlertDialog.Builder(Promotions.this);
									// setformat must run before setView because it builds
									// verifllo1 again with the new lookup's values.
									setformat(Promotions.this, checkint(pref.getString("formatlist", "0")));
									adb.setView(verifllo1);
									alertDialog = adb.create();
									alertDialog.show();
									// Size and background are set after show, so they apply to a
									// window that already exists. The dialog takes 90% of the
									// visible frame: 1920x1080 gives 1728x972.
									alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(pref.getString("backcol","BLACK"))));
									Rect displayRectangle = new Rect();
									Window window = getWindow();
									window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
									alertDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.9f));
									// "timesp" is the number of seconds the dialog stays up. A
									// value that is not a number shows a toast and falls back to
									// 4, giving a 4000 ms countdown.
									long val = 4;
									try {
										val = Long.parseLong(pref.getString("timesp", "4"));
									} catch (NumberFormatException e) {
										Toast.makeText(Promotions.this, R.string.parerror, Toast.LENGTH_LONG).show();
									}
									// mytime creates showDataTimer, so it must be called before
									// start.
									mytime(val * 1000);
									showDataTimer.start();
								} else {
									Toast.makeText(Promotions.this,rutinas_comunicacion.mensaje,Toast.LENGTH_SHORT).show();
								}
								// Empties the box and takes focus back so the next code starts
								// clean; returning true consumes the Enter key.
								editText1.setText("");
								editText1.requestFocus();
								return true;
							}
						}
						return false;
					}
				};
				editText1.setOnKeyListener(vokl);
			}
        };
        // Shows the String carried in a message's obj as a long toast on the main thread.
        handler2 = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				String merror = (String)message.obj;
				Toast.makeText(Promotions.this,merror,Toast.LENGTH_LONG).show();
			}
        };

		// Asks the system to check voice data; the answer arrives in onActivityResult with request
		// code 0.
		if(pref.getBoolean("voice",false)) {
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, 0);
		}
		StartTimerRefreshScreen(0,checkint(pref.getString("promotime","10"))* 1000);
		writeToFile(logfile,"Antes on create ");
		// Listens on "serversocketport", 7000 by default. The log lines before and after show
		// whether the call came back.
		StartServerUdp(checkint(pref.getString("serversocketport", "7000")));
		writeToFile(logfile,"Despues on create ");
	}

	/**
	 * When voice data passes the check, the engine is created with this activity as its init
	 * listener. Otherwise the installer is opened, and talker stays null for this run.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				talker = new TextToSpeech(this, this);
			} 
			else {
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	/**
	 * Replaces the tRefreshScreen field with a new Timer, so callers check for null first to avoid
	 * two timers. Its run executes on the Timer's own thread, and only a Message crosses over to
	 * the main thread.
	 */
	public void StartTimerRefreshScreen(int idelay,int period) {
		tRefreshScreen= new Timer();
		tRefreshScreen.scheduleAtFixedRate(new TimerTask() {
			public void run() {
					// Only refresh the screen when no video is playing
					Boolean isvidon = false;
					// Stops looking at the first playing video; one playing video is enough to
					// skip this tick.
					for (VideoView it: videoViewList){
						if(it.isPlaying()) {
							isvidon = true;
							break;
						}
					}
					if(!isvidon) {
						// The obj text is not read by handler1. Any message sent to handler1
						// triggers a rebuild.
						Message msg = Message.obtain();
						msg.obj = "Refresh Screen";
						msg.setTarget(handler1);
						msg.sendToTarget();
					}
			}
		}, idelay, period);
	}

	/**
	 * The list is cleared first, so a failed request leaves it empty until the next successful
	 * reload. Each "Registro" element becomes one PromoObj; missing or non-numeric prices become
	 * 0.0 through getdvalue, and the time of loading comes from gfdate. A successful load starts a
	 * new media loader over the new list.
	 */
	public void GetSanPromoList(String status) {
    	Promodatalist.clear();
		if (rutinas_comunicacion.postInfoChec(
				"http://"+pref.getString("server","promoweb.example:6002"),
                status, "0", pref.getString("promosangroup","1"),true,"1")) {
			String respuesta = rutinas_comunicacion.res_xml;
			Document doc = rutinas_comunicacion.XMLfromString(respuesta);
			NodeList nodes = doc.getElementsByTagName("Registro");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				promoObj1 = new PromoObj(rutinas_comunicacion.getValue(e,"codigo"),
						rutinas_comunicacion.getValue(e,"descripcion"),
						rutinas_comunicacion.getValue(e,"mensaje"),
						rutinas_comunicacion.getValue(e,"pref_desc"),
						rutinas_comunicacion.getValue(e,"suf_desc"),
						rutinas_comunicacion.getValue(e,"pref_precio"),
						rutinas_comunicacion.getValue(e,"suf_precio"),
						getdvalue(rutinas_comunicacion.getValue(e,"precio1"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"precio2"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"precio3"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"precio4"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"precio5"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"rup_p1"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"rup_p2"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"rup_p3"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"rup_p4"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"rup_p5"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"apartirde_1"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"preciorup_1"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"apartirde_2"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"preciorup_2"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"apartirde_3"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"preciorup_3"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"apartirde_4"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"preciorup_4"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"apartirde_5"),0.0),
						getdvalue(rutinas_comunicacion.getValue(e,"preciorup_5"),0.0),
						rutinas_comunicacion.getValue(e,"imagen"),
						gfdate()
				);
				Promodatalist.add(promoObj1);
			}
			StartImgLdr();
		} else {
			// The failure message is posted to the UI thread, so this path also works when called
			// off the main thread.
			runOnUiThread(new Runnable() {
                public void run() {
                	Toast.makeText(Promotions.this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG )
                	.show();
    			}
    		});
		}
	}

	/**
	 * A background thread owns the socket and blocks in receive. For each datagram it logs, shows
	 * a toast, replies "ok" to the sender's address and port, and reloads the list on the UI
	 * thread. The payload is only written to the log in the finally block.
	 */
	private void StartServerUdp(int puerto) {
		 Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The 1000-byte buffer is reused for every packet; a longer datagram is cut to
                // 1000 bytes by DatagramPacket.
                byte[] rec = new byte[1000];
                String datosRec="";
                try {

                    dsUDP = new DatagramSocket(puerto);
                    dsUDP.setReuseAddress(true);
                    // The loop only ends when receive or send throws, for example after onDestroy
                    // closes the socket. The finally block then logs the last payload and closes
                    // the socket.
                    for(;;){
                    writeToFile(logfile,"OK aviso antes de recibir: "+gfdate());
                    //Recibimos el paquete a traves del mediod manejador
                    DatagramPacket dppeticion = new DatagramPacket(rec, rec.length);
                    // e indicamos donde lo tiene que dejar.
                    dsUDP.receive(dppeticion);

                    // Una vez recibimos el paquete, leemos los datos
                    datosRec = new String(rec, 0, dppeticion.getLength());
                    writeToFile(logfile,"OK UDP aviso recibido: "+gfdate());
                    runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Promotions.this, "OK recibido: "+gfdate(), Toast.LENGTH_SHORT).show();
                            }
                    });
                    // Una vez recibida los datos, enviamos una respuesa.
                        String datosEnv = "ok";
                        // Preparamos la respuesta de DatagramPacket con datosEnv.getBytes y preparamos la vuelta con dppeticion.getAddress() al puerto desde donde enviaron la peticion dppeticion.getPort()
                    DatagramPacket respuesta = new DatagramPacket(datosEnv.getBytes(), datosEnv.length(), dppeticion.getAddress(), dppeticion.getPort());
                    // Enviamos la respuesta por el socket.
                    dsUDP.send(respuesta);
                    writeToFile(logfile,"OK aviso de cambio recibido del SAN: "+gfdate());
                    runOnUiThread(new Runnable() {
                            public void run() {
                                GetSanPromoList("0");
                            }
                    });
                    }
                }

                catch (IOException e) {
                    e.printStackTrace();
                    writeToFile(logfile,"Error: " + e.getMessage());
                }
                finally {

                    if (dsUDP!= null) {
                        writeToFile(logfile,"Datos recibidos: " + datosRec);
                        dsUDP.close();
                    }
                }
            }
        });
		writeToFile(logfile,"Antes start ");
        thread.start();
		writeToFile(logfile,"Despues start");
	}
	
	/**
	 * Works on a snapshot because a UDP-triggered reload can clear Promodatalist while this thread
	 * is still running. Each reload starts another loader, and the synchronized saveImage makes
	 * overlapping downloads run one at a time.
	 */
	private void StartImgLdr() {
		// The loader's own copy of the list, as the UI thread reloads the list
		final List<PromoObj> imglist = new ArrayList<PromoObj>(Promodatalist);
	    Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
                int imgptr = 0;
                // An empty snapshot does nothing. Otherwise the loop visits each index once and
                // breaks after the last one.
                if (imglist.size() > 0) {
                    for (;;) {
                        if(imglist.get(imgptr).getImgURL().length()>0) {
                        	String imageUrl = imglist.get(imgptr).getImgURL();
                            // Replaces the "_DIR_HTTPSAN" placeholder with the configured server,
                            // so stored links follow the current server setting.
                            imageUrl = imageUrl.replace("_DIR_HTTPSAN","http://"+
                                    pref.getString("server","promoweb.example:6002"));
                            try {
                                String imgDir = Environment.getExternalStorageDirectory().toString()
                                    	+"/"+pref.getString("imagepath","Imgssanpromo");
                                String extSD = imgDir+"/"
                                        +imglist.get(imgptr).getCode();
                                // Only codes that resolve inside the image folder are used. A code
                                // such as "../x" would point outside and is skipped.
                                if (isInsideDir(new File(imgDir), new File(extSD))) {
                                    File fileanti = new File(extSD+".png");
                                    File fileantv = new File(extSD+".mp4");
                                    // A URL longer than one character is downloaded. Exactly "0"
                                    // deletes both media files for the code. Any other
                                    // one-character value leaves the files as they are.
                                    if (imageUrl.length() > 1) {
                                        saveImage(imageUrl, extSD,Promotions.this,pref);
                                    } else if (imageUrl.equals("0")) {
                                        fileanti.delete();
                                        fileantv.delete();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        imgptr++;
                        if (imgptr >= imglist.size()) {
                            break;
                        }
                    }

                }
            }
        });
        thread.start();
	}
	
	/**
	 * Pads with spaces or cuts data to exactly cols characters: just 0 aligns left and 1 aligns
	 * right. Example: ("12.50", 8, 1) gives "   12.50". Any other just returns "".
	 */
	public String fitStringXCols(String data, int cols,int just) {
		String resp="";
		String aux1="";
		for(int i=0; i < cols; i++) {
			aux1= aux1+" ";
		}
		switch(just) {
			case 0: if( data.length() > cols) {
				resp = data.substring(0,cols);
			} 
				else {
					resp = data + aux1.substring(0,aux1.length()-data.length());
					}
			break;
			case 1: if( data.length() > cols) {
				resp = data.substring(0,cols);
			} 
				else {
					resp = aux1.substring(0,aux1.length()-data.length()) + data;
					}
			break;
		}
		return(resp);
	}
	
	/**
	 * Commas become dots, then Integer.parseInt runs, so "10" gives 10 while "1,5" becomes "1.5"
	 * and fails. Any text that does not parse gives 0; a null argument throws
	 * NullPointerException.
	 */
	public int checkint(String myns) {
		String s = myns.replace (',', '.');
	    int myNum = 0;
	    try {
	        myNum = Integer.parseInt(s);
	    } catch(NumberFormatException nfe) {
	    }
	    return myNum;		
	}

    /**
     * Parses with Double.parseDouble and returns def on NumberFormatException. A null val throws
     * NullPointerException from parseDouble, which this catch does not handle.
     */
    public Double getdvalue(String val,Double def) {
		Double resp=0.0;
		try{
			resp = Double.parseDouble(val);
		}
		catch ( NumberFormatException nfe){
			resp = def;
		}
		return(resp);
	}

	/**
	 * Formats the value as US currency, so "1234.5" shows "$1,234.50". Text that does not parse
	 * leaves the view unchanged and prints the error.
	 */
	public void setcurr(TextView v, String value) {
		try{
			float temp = Float.valueOf(value);

			v.setText(nf.format(temp));
		}
		catch (NumberFormatException nfe) {
			System.out.println("Nfe:"+nfe.getMessage());
		}
	}

	/**
	 * Same US currency formatting as setcurr, but it returns the text; text that does not parse
	 * gives "".
	 */
	public String addcurr(String value) {
		String ans="";
		try{
			float temp = Float.valueOf(value);

			ans = nf.format(temp);
		}
		catch (NumberFormatException nfe) {
			System.out.println("Nfe:"+nfe.getMessage());
		}
		return ans;
	}

	/**
	 * Formats the current time, then splits it into a date part (the first 11 characters, ending
	 * in a space) and hours, minutes and seconds. It pads each of these to two digits and joins
	 * them with colons.
	 */
	private static String gfdate() {
		String mydate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
	    String fecha = mydate.substring(0,11);
	    String time = mydate.split("\\ ")[1];
	    String hora = time.split("\\:")[0];
	    String minuto = time.split("\\:")[1];
	    String segundo = time.split("\\:")[2];
    	if(hora.length()==1) {
    		hora = "0" + hora;
    	}
    	if(minuto.length()==1) {
    		minuto = "0" + minuto;
    	}
    	if(segundo.length()==1) {
    		segundo = "0" + segundo;
    	}
	    mydate = fecha + hora + ":" + minuto + ":"+ segundo;
		return mydate;
	}

	/**
	 * Reads the first integer from the HDMI switch state file, trying the second path when the
	 * first is missing. A value above 0 gives true; a missing file or non-numeric content gives
	 * false.
	 */
	private boolean isHdmiSwitchSet() {
		File switchFile = new File("/sys/devices/virtual/switch/hdmi/state");
		if(!switchFile.exists()) {
			switchFile = new File("/sys/class/switch/hdmi/state");
		}
		try {
			Scanner switchFileScanner = new Scanner(switchFile);
			int switchValue = switchFileScanner.nextInt();
			switchFileScanner.close();
			if(switchValue > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Takes the download URL from one of three sources. A URL on the configured server is used as
	 * is. A short video link is resolved through YouTubeExtractor. Any other URL is used directly.
	 * The bytes are written to destinationFile without an extension, then renamed over the ".mp4"
	 * or ".png" file.
	 */
	public static synchronized void saveImage(String imageUrl, String destinationFile, Context lctx, SharedPreferences prf) throws IOException {
		if(imageUrl.contains(prf.getString("server","promoweb.example:6002"))){
			url = new URL(imageUrl);
			vidimg = false;
		}
		else if(imageUrl.contains("https://youtu.be")) {
			downloadUrl = "";
		    new YouTubeExtractor(lctx) {
		        @Override
		        public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
		            if (ytFiles != null) {
		                // Takes the stream stored under format key 18 from the extraction result.
		                int itag = 18;
		                downloadUrl = ytFiles.get(itag).getUrl();
		            }
		        }
			}.extract(imageUrl, true, true);
			// Wait up to about 3 seconds for the extraction to deliver a URL
			countdown = 30;
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				countdown=countdown-1;
			} while (downloadUrl.length() == 0 && countdown > 0);
			// If no link arrived within the wait, downloadUrl is still "" and new URL throws
			// MalformedURLException. That is an IOException, so the loader skips the entry.
			url = new URL(downloadUrl);
			vidimg = true;
	    	}
		else 	{
			url = new URL(imageUrl);
			vidimg = false;
		}
		// Copies the stream in 32 KB blocks until read returns -1. The nested finally blocks close
		// both streams even when the copy fails.
		InputStream is = url.openStream();
		try {
			OutputStream os = new FileOutputStream(destinationFile);
			try {
				byte[] b = new byte[32768];
				int length;
				while ((length = is.read(b)) != -1) {
					os.write(b, 0, length);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
		// Only extracted video links become ".mp4"; every other download is saved as ".png",
		// whatever its content.
		if (vidimg) {
			currentFile = new File(destinationFile + ".mp4");
		} else {
			currentFile = new File(destinationFile + ".png");
		}
		newFile = new File(destinationFile);
		// The old file is deleted first because File.renameTo may fail when the target exists,
		// depending on the platform.
		if (currentFile.exists()) {
			currentFile.delete();
		}
		rename(newFile,currentFile);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
	 * separator stops a sibling such as "Imgssanpromo2" from matching "Imgssanpromo".
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns false when the parent is missing, the source is missing or the rename fails;
	 * saveImage ignores the result.
	 */
	private static boolean rename(File from, File to) {
				return from.getParentFile().exists() && from.exists() && from.renameTo(to);
	}
	
	/**
	 * Measures the view with its width capped at the display width and its height unconstrained,
	 * so the result is the height the content wants at that width. Devices before HONEYCOMB_MR2
	 * use the older getWidth.
	 */
	public static int getViewHeight(View view) {
	    WindowManager wm = (WindowManager) view.getContext()
		      .getSystemService(Context.WINDOW_SERVICE);
		  Display display = wm.getDefaultDisplay();
		  int deviceWidth = 0;

		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Point size = new Point();
		    display.getSize(size);
		    deviceWidth = size.x;
		  } else {
		    deviceWidth = display.getWidth();
		  }

		  int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
		      View.MeasureSpec.AT_MOST);
		  int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
		      View.MeasureSpec.UNSPECIFIED);

		  view.measure(widthMeasureSpec, heightMeasureSpec);
		  return view.getMeasuredHeight();
	}

	/**
	 * Same measurement as getViewHeight, returning the width the content wants, up to the display
	 * width.
	 */
	public static int getViewWidth(View view) {
	    WindowManager wm = (WindowManager) view.getContext()
	      .getSystemService(Context.WINDOW_SERVICE);
	  Display display = wm.getDefaultDisplay();
	  int deviceWidth = 0;

	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	    Point size = new Point();
	    display.getSize(size);
	    deviceWidth = size.x;
	  } else {
	    deviceWidth = display.getWidth();
	  }

	  int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
	      View.MeasureSpec.AT_MOST);
	  int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
	      View.MeasureSpec.UNSPECIFIED);
	  view.measure(widthMeasureSpec, heightMeasureSpec);
	  return view.getMeasuredWidth();
	}

	/**
	 * Creates or appends to the log only when the folder can be written; a missing folder gives
	 * false, so nothing is written. The time is written without zero padding, as "9:5:3".
	 */
	private void createFileOnDevice(Boolean append) throws IOException {
		/*
		 * Function to initially create the log file and it also writes the time
		 * of creation to file.
		 */
		File Root = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+pref.getString("imagepath","Imgssanpromo")+ "/");
		if (Root.canWrite()) {
			File LogFile = new File(Root, "LogComsSan.txt");
			FileWriter LogWriter = new FileWriter(LogFile,append);
			BufferedWriter out = new BufferedWriter(LogWriter);
			Date date = new Date();
			out.write("Logged at"+String.valueOf(date.getHours()+ ":" +date.getMinutes()+ ":" +date.getSeconds()+"\n"));
			out.close();
		}
	}

	/**
	 * Opens, appends one line and closes on every call, so each message reaches the file right
	 * away. An IOException is only printed, so logging never stops the caller.
	 */
	public void writeToFile(File lfl, String message) {

		/*
		 * Function to write the message to log file passed as parameter.
		 */
		try {
			FileWriter LogWriter = new FileWriter(lfl,true);
			BufferedWriter out = new BufferedWriter(LogWriter);
			out.write(message+"\n");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the "orientation" preference and keeps the returned ScreenVars, which supplies every
	 * size and orientation that handler1 and setformat use.
	 */
	public void SetPantalla() {
		screensg = new ScreenSetGet(this);
		screenVars = screensg.SetScreenOrientation(pref.getString("orientation","HORIZONTAL"));
	}
	
	
	/**
	 * Back opens a confirmation dialog instead of leaving. Yes stops the refresh timer and
	 * finishes the activity; No just closes the dialog. Returning true consumes the key so the
	 * default finish does not run, while other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.quit)
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yesm,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(tRefreshScreen!=null) {
					        	tRefreshScreen.cancel();
					        	tRefreshScreen.purge();
					        	tRefreshScreen = null;
					        }
							active=false;
							Promotions.this.finish();
						}
					}).setNegativeButton(R.string.nom, null)
					.show();
					return true;
		}
		
		return super.onKeyDown(keyCode, event);
		}

	/**
	 * Builds the dialog content from the last lookup's values in rutinas_comunicacion. Format 0
	 * shows one price. Format 1 shows the retail price and the wholesale price from a minimum
	 * quantity. Format 2 adds unit and extended price. Format 3 shows a five-row price table. The
	 * views are kept in fields so setcolors, settsize and mytime can reach them.
	 */
	public void setformat(Context ctx, int format) {
		String aux1;
		pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
		aux1 = "";
		verifllo1 = new LinearLayout(ctx);
		// All rows share these parameters with weight 1, so they split the dialog height equally.
		parms2 = new LayoutParams(screenVars.getIwidth(),screenVars.getIheight());
		parms2.weight = 1;
		parms2.gravity = Gravity.CENTER;	
		verifllo1.setLayoutParams(parms2);
		verifllo1.setOrientation(LinearLayout.VERTICAL);
		textView1 = new TextView(ctx);
		textView1.setGravity(Gravity.CENTER);
		textView1.setText(pref.getString("prodmess","Producto"));
		textView2 = new TextView(ctx);
		textView2.setGravity(Gravity.CENTER);
		if(pref.getBoolean("pvshowcode",false)) {
			aux1 = rutinas_comunicacion.codigo+"\n";
		} 
		aux1 = aux1+rutinas_comunicacion.descripcion;
		textView2.setText(aux1);
		switch(format) {
		case 0:	textView3 = new TextView(ctx);
				textView3.setGravity(Gravity.CENTER);
				// Integer.parseInt throws on a "preciovf1" value that is not a number, unlike
				// checkint.
				switch(Integer.parseInt(pref.getString("preciovf1","0"))) {
					case 0:	setcurr(textView3,rutinas_comunicacion.regresa_valor("precio1").trim());
					break;
					case 1:	setcurr(textView3,rutinas_comunicacion.regresa_valor("precio2").trim());
					break;
					case 2:	setcurr(textView3,rutinas_comunicacion.regresa_valor("precio3").trim());
					break;
					case 3:	setcurr(textView3,rutinas_comunicacion.regresa_valor("precio4").trim());
					break;
					case 4:	setcurr(textView3,rutinas_comunicacion.regresa_valor("precio5").trim());
					break;
				}
		break;
		case 1: textView3 = new TextView(ctx);
				textView3.setGravity(Gravity.CENTER);
                textView4 = new TextView(ctx);
				textView4.setGravity(Gravity.CENTER);
                textView5 = new TextView(ctx);
				textView5.setGravity(Gravity.CENTER);
                textView6 = new TextView(ctx);
				textView6.setGravity(Gravity.CENTER);
                textView3.setText(pref.getString("retailmess","Menudeo"));
                setcurr(textView4,f23pa());
                // With the default texts and a quantity of "12", the line reads "Mayoreo Desde 12
                // Piezas". The quantity comes from f23apad, which matches the price chosen by
                // f23pb.
                aux1 = pref.getString("wholesalem","Mayoreo")+" "+pref.getString("frommes","Desde")+" "+f23apad()+" "+pref.getString("piecesv","Piezas");
                textView5.setText(aux1);
                setcurr(textView6,f23pb());
				break;
		case 2:  textView3 = new TextView(ctx);
				textView3.setGravity(Gravity.CENTER);
                textView4 = new TextView(ctx);
				textView4.setGravity(Gravity.CENTER);
                textView5 = new TextView(ctx);
				textView5.setGravity(Gravity.CENTER);
                textView6 = new TextView(ctx);
				textView6.setGravity(Gravity.CENTER);
                textView7 = new TextView(ctx);
				textView7.setGravity(Gravity.CENTER);
                textView8 = new TextView(ctx);
				textView8.setGravity(Gravity.CENTER);
                textView9 = new TextView(ctx);
				textView9.setGravity(Gravity.CENTER);
                textView3.setText(pref.getString("retailmess","Menudeo"));
                setcurr(textView4,f23pa());
                aux1 = pref.getString("wholesalem","Mayoreo")+" "+pref.getString("frommes","Desde")+" "+f23apad()+" "+pref.getString("piecesv","Piezas");
                textView5.setText(aux1);
                textView6.setText(pref.getString("unitpricev","Precio Unitario"));
                setcurr(textView7,f23pb());
                textView8.setText(pref.getString("extpricev","Precio Extendido"));
                // Extended price is unit price times quantity: "9.5" and "12" give "114.0", which
                // setcurr shows as "$114.00".
                setcurr(textView9, pext(f23pb(),f23apad()));
				break;
		case 3:  textView3 = new TextView(ctx);
				textView3.setGravity(Gravity.CENTER);
				textView4 = new TextView(ctx);
				textView4.setGravity(Gravity.CENTER);
				textView5 = new TextView(ctx);
				textView5.setGravity(Gravity.CENTER);
				textView6 = new TextView(ctx);
				textView6.setGravity(Gravity.CENTER);
				textView7 = new TextView(ctx);
				textView7.setGravity(Gravity.CENTER);
				textView8 = new TextView(ctx);
				textView8.setGravity(Gravity.CENTER);
				aux1 = "   "+pref.getString("frommes","Desde")+"     "+pref.getString("unitpricev","Precio Unitario")+"     "+pref.getString("extpricev","Precio Extendido");
				textView3.setText(aux1);
				// Each table row puts the quantity with two decimals right-aligned in 10 columns,
				// then two currency values right-aligned in 24 and 28 columns. For example, a
				// quantity of "12" becomes "     12.00".
				aux1 =	fitStringXCols(df.format(getdvalue(rutinas_comunicacion.regresa_valor("apartirde_1"),0.0)),10,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("precio1"),0.0)),24,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("preciorup1"),0.0)),28,1);
				textView4.setText(aux1);
				aux1 =	fitStringXCols(df.format(getdvalue(rutinas_comunicacion.regresa_valor("apartirde_2"),0.0)),10,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("precio2"),0.0)),24,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("preciorup2"),0.0)),28,1);
				textView5.setText(aux1);
				aux1 =	fitStringXCols(df.format(getdvalue(rutinas_comunicacion.regresa_valor("apartirde_3"),0.0)),10,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("precio3"),0.0)),24,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("preciorup3"),0.0)),28,1);
				textView6.setText(aux1);
				aux1 =	fitStringXCols(df.format(getdvalue(rutinas_comunicacion.regresa_valor("apartirde_4"),0.0)),10,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("precio4"),0.0)),24,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("preciorup4"),0.0)),28,1);
				textView7.setText(aux1);
				aux1 =	fitStringXCols(df.format(getdvalue(rutinas_comunicacion.regresa_valor("apartirde_5"),0.0)),10,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("precio5"),0.0)),24,1)+" "+fitStringXCols(nf.format(getdvalue(rutinas_comunicacion.regresa_valor("preciorup5"),0.0)),28,1);
				textView8.setText(aux1);
				break;
		}
		// Colours and sizes are applied after the views for this format exist and before they are
		// added to the layout.
		setcolors(format);
		settsize(format);
		verifllo1.addView(textView1, parms2);
		verifllo1.addView(textView2, parms2);
		verifllo1.addView(textView3, parms2);
		switch (format) {
			case 1: verifllo1.addView(textView4, parms2);
				verifllo1.addView(textView5, parms2);
				verifllo1.addView(textView6, parms2);
				break;
			case 2: verifllo1.addView(textView4, parms2);
				verifllo1.addView(textView5, parms2);
				verifllo1.addView(textView6, parms2);
				verifllo1.addView(textView7, parms2);
				verifllo1.addView(textView8, parms2);
				verifllo1.addView(textView9, parms2);
				break;
			case 3: verifllo1.addView(textView4, parms2);
				verifllo1.addView(textView5, parms2);
				verifllo1.addView(textView6, parms2);
				verifllo1.addView(textView7, parms2);
				verifllo1.addView(textView8, parms2);
				break;
		}
		// Gives focus back to the entry box so the next code goes there while the dialog is up.
		editText1.requestFocus();
	}

	/**
	 * Returns the product as text, for example "9.5" and "12" give "114.0". If either side does
	 * not parse or is zero, the result is "0.0".
	 */
	public String pext(String prec, String mult) {
		float fprec  = 0;
		float fmult  = 0;
		float fresult = 0;
		try{
			fprec = Float.valueOf(prec);
		}
		catch ( NumberFormatException nfe){
			System.out.println("Nfe:"+nfe.getMessage());
			fprec = 0;
		}
		try{
			fmult = Float.valueOf(mult);
		}
		catch ( NumberFormatException nfe){
			System.out.println("Nfe:"+nfe.getMessage());
			fmult = 0;
		}
		if(fprec!=0 && fmult!=0) {
			fresult = fprec * fmult;
		}
		return ""+fresult;
	}
	/**
	 * "precioaf23" 0 to 4 picks price 1 to 5 of the last lookup, trimmed. Any other number gives
	 * "", and a value that is not a number throws.
	 */
	public String f23pa() {
		String pricea="";
		pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
			switch(Integer.parseInt(pref.getString("precioaf23","0"))) {
				case 0:	pricea = rutinas_comunicacion.regresa_valor("precio1").trim();
					break;
				case 1:	pricea = rutinas_comunicacion.regresa_valor("precio2").trim();
					break;
				case 2:	pricea = rutinas_comunicacion.regresa_valor("precio3").trim();
					break;
				case 3:	pricea = rutinas_comunicacion.regresa_valor("precio4").trim();
					break;
				case 4:	pricea = rutinas_comunicacion.regresa_valor("precio5").trim();
					break;
			}
		return pricea;
	}

	/**
	 * Same choice as f23pa but keyed by "preciobf23", which defaults to "1" and so to price 2.
	 */
	public String f23pb() {
		String priceb="";
		pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
			switch(Integer.parseInt(pref.getString("preciobf23","1"))) {
				case 0:	priceb = rutinas_comunicacion.regresa_valor("precio1").trim();
					break;
				case 1:	priceb = rutinas_comunicacion.regresa_valor("precio2").trim();
					break;
				case 2:	priceb = rutinas_comunicacion.regresa_valor("precio3").trim();
					break;
				case 3:	priceb = rutinas_comunicacion.regresa_valor("precio4").trim();
					break;
				case 4:	priceb = rutinas_comunicacion.regresa_valor("precio5").trim();
					break;
			}
	return priceb;		
	}

	/**
	 * Uses the same "preciobf23" key as f23pb, so the quantity always belongs to the same tier as
	 * price b; by default that is "apartirde_2".
	 */
	public String f23apad() {
        String apad="";
        pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
            switch (Integer.parseInt(pref.getString("preciobf23", "1"))) {
                case 0:
                    apad = rutinas_comunicacion.regresa_valor("apartirde_1").trim();
                    break;
                case 1:
                    apad = rutinas_comunicacion.regresa_valor("apartirde_2").trim();
                    break;
                case 2:
                    apad = rutinas_comunicacion.regresa_valor("apartirde_3").trim();
                    break;
                case 3:
                    apad = rutinas_comunicacion.regresa_valor("apartirde_4").trim();
                    break;
                case 4:
                    apad = rutinas_comunicacion.regresa_valor("apartirde_5").trim();
                    break;
            }
        return apad;
    }

	/**
	 * The product and description lines use "prodcol" and every other line uses "datacol". The
	 * layout background uses "backcol", and alpha is set to fully opaque.
	 */
	public void setcolors(int fmt) {
		switch(fmt) {
		case 0: textView1.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView2.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView3.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			break;
		case 1: textView1.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView2.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView3.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView4.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView5.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView6.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			break;
		case  2: textView1.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView2.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView3.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView4.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView5.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView6.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView7.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView8.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView9.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			break;
		case  3: textView1.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView2.setTextColor(Color.parseColor(pref.getString("prodcol","WHITE")));
			textView3.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView4.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView5.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView6.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView7.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			textView8.setTextColor(Color.parseColor(pref.getString("datacol","WHITE")));
			break;
		}
		verifllo1.setBackgroundColor(Color.parseColor(pref.getString("backcol","BLACK")));
		verifllo1.setAlpha(1.0F);
	}

	/**
	 * With "textsizedef" off, each format uses its built-in sizes; with it on, the sizes come from
	 * the preferences. Sizes are in sp, and a preference value that is not a number makes
	 * Float.parseFloat throw.
	 */
	public void settsize(Integer format) {
		pref = getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
		switch(format) {
		case 0: if(!pref.getBoolean("textsizedef",false)) {
				tempts1 = 8F;
				tempts2 = 5F;
				tempts3 = 20F;
			}
			else {
				tempts1 = Float.parseFloat(pref.getString("prodmsize","8"));
				tempts2 = Float.parseFloat(pref.getString("descmsiz","5"));
				tempts3 = Float.parseFloat(pref.getString("datamsize","20"));
			}
			textView1.setTextSize(tempts1);
			textView2.setTextSize(tempts2);
			textView3.setTextSize(tempts3);
			break;
		case 1: if(!pref.getBoolean("textsizedef",false)) {
					tempts1 = 8F;
					tempts2 = 5F;
					tempts3 = 9F;
			}
			else {
				tempts1 = Float.parseFloat(pref.getString("prodmsize","8"));
				tempts2 = Float.parseFloat(pref.getString("descmsiz","5"));
				tempts3 = Float.parseFloat(pref.getString("datamsize","9"));				
			}
			textView1.setTextSize(tempts1);
			textView2.setTextSize(tempts2);
			textView3.setTextSize(tempts3);
			textView4.setTextSize(tempts3);
			textView5.setTextSize(tempts3);
			textView6.setTextSize(tempts3);
			break;
		case  2: if(!pref.getBoolean("textsizedef",false)) {
					tempts1 = 6F;
					tempts2 = 4F;
					tempts3 = 9F;
			}
			else {
				tempts1 = Float.parseFloat(pref.getString("prodmsize","6"));
				tempts2 = Float.parseFloat(pref.getString("descmsiz","4"));
				tempts3 = Float.parseFloat(pref.getString("datamsize","9"));				
			}
			textView1.setTextSize(tempts1);
			textView2.setTextSize(tempts2);
			textView3.setTextSize(tempts3);
			textView4.setTextSize(tempts3);
			textView5.setTextSize(tempts3);
			textView6.setTextSize(tempts3);
			textView7.setTextSize(tempts3);
			textView8.setTextSize(tempts3);
			textView9.setTextSize(tempts3);
			break;
		case  3: if(!pref.getBoolean("textsizedef",false)) {
					tempts1 = 6F;
					tempts2 = 4F;
					tempts3 = 9F;
			}
			else {
				tempts1 = Float.parseFloat(pref.getString("prodmsize","6"));
				tempts2 = Float.parseFloat(pref.getString("descmsiz","4"));
				tempts3 = Float.parseFloat(pref.getString("datamsize","9"));				
			}
			textView1.setTextSize(tempts1);
			textView2.setTextSize(tempts2);
			textView3.setTextSize(tempts3);
			textView4.setTextSize(tempts3);
			textView5.setTextSize(tempts3);
			textView6.setTextSize(tempts3);
			textView7.setTextSize(tempts3);
			textView8.setTextSize(tempts3);
			break;
		}
	}

	/**
	 * Only creates the countdown; the caller must start it. When it finishes, it blanks the dialog
	 * texts and dismisses the dialog. Right away it also empties the entry box, hides the soft
	 * keyboard and gives the box focus again.
	 */
	public void mytime(long t) {
			showDataTimer = new CountDownTimer(t,1000) {
		         	public void onTick(long millisUntilFinished) {}
		         	public void onFinish(){
		         	
		        	 textView1.setText("");
		             textView2.setText("");
		             textView3.setText("");
		             if(textView4 != null) { textView4.setText(""); }
		             if(textView5 != null) { textView5.setText(""); }
		             if(textView6 != null) { textView6.setText(""); }
		             if(textView7 != null) { textView7.setText(""); }
		             if(textView8 != null) { textView8.setText(""); }
		        	 alertDialog.dismiss();
		         }
		    }; 
			editText1.setText("");
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			editText1.requestFocus();
		}

}
