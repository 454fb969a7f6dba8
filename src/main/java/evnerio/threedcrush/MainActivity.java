/*
 * Main menu screen for the game: it loads the board settings (NOCOLS, NCTD, NOROWS, SZ, spelling
 * flag) from the "evnerio.threedcrush.prev" preferences, shows progress and difficulty for that
 * setting combination, and launches GameActivity in high-score or level mode. Progress, ratings
 * and high scores are stored in separate preference files whose names end in getGameParasString(),
 * so each combination such as "5-4-3" keeps its own records. onCreate and onResume both reload
 * settings before any display method runs, because those methods read the fields directly.
 * checkSettings gates play and every settings change, and turns any non-default combination back
 * into the defaults.
 */
package evnerio.threedcrush;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

/**
 * Also declares itself a NumberPicker listener, but the level picker built in playGameLev uses its
 * own anonymous listener, which also refreshes the rating texts.
 */
public class MainActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener{

	private int NOCOLS;
	private int NCTD;
	private int NOROWS;
	private int SZ;
	private boolean uk;
	private int highScore;
	/**
	 * Levels counted as cleared by setGameInfo; shown on screen and copied into the share text and
	 * analytics event.
	 */
	private int cleared;
	private int level;
	private int maxLevel;
	private int gameMode;
	public Dialog d;
	/**
	 * Rating of level maxLevel-1, read by setGameInfo; onCreate uses it to pick the share button
	 * image.
	 */
	private int prevRating = 0;

	public static final boolean deluxe = false;
	private FirebaseAnalytics mFirebaseAnalytics;

	public static final String P_NOCOLS = "evnerio.threedcrush.NOCOLS";
	public static final String P_NOROWS = "evnerio.threedcrush.NOROWS";
	public static final String P_NCTD = "evnerio.threedcrush.NCTD";
	public static final String P_SZ = "evnerio.threedcrush.SZ";
	public static final String P_UK = "evnerio.threedcrush.UK";
	public static final String P_LEVEL = "evnerio.threedcrush.LEVEL";
	public static final String P_HIGHSCORE = "evnerio.threedcrush.HIGHSCORE";
	public static final String P_PREVSCORE = "evnerio.threedcrush.PREVSCORE";
	public static final String P_MODE = "evnerio.threedcrush.MODE";
	public static final String P_MAXLEVEL = "evnerio.threedcrush.MAXLEVEL";

	public static final String P_MIN_DISTANCE_UP = "evnerio.threedcrush.MIN_DISTANCE_UP";
	public static final String P_MIN_DISTANCE_DOWN = "evnerio.threedcrush.MIN_DISTANCE_DOWN";
	public static final String P_MIN_DISTANCE_X = "evnerio.threedcrush.MIN_DISTANCE_X";
	public static final String P_DELUXE = "evnerio.threedcrush.DELUXE";

	/**
	 * Kept as fields so checkSettings can hold the features dialog it built and showed.
	 */
	AlertDialog.Builder builder;
	AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		ImageView heading = (ImageView) findViewById(R.id.heading);
		heading.setImageResource(R.drawable.heading);

		ImageView but_puz = (ImageView) findViewById(R.id.but_play_puzzle);
		but_puz.setImageResource(R.drawable.play_puzzle);

		but_puz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playGameLev(v);
			}
		});

		ImageView but_hs = (ImageView) findViewById(R.id.but_play_highscore);
		but_hs.setImageResource(R.drawable.play_highscore);

		but_hs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playGameHS(v);
			}
		});


		// Settings must be loaded first: every following call reads NOCOLS, NCTD, NOROWS or uk.
		// setNumberColours and setCrushNumber each call setGameInfo too, so it runs three times
		// here.
		setupParameters();
		setColorText();
		setNumberColours();
		setCrushNumber();
		setDropRows();
		setGameInfo();

		// prevRating is only valid after setGameInfo above has run. Rating 0 and ratings 7 to 9
		// share the same image; for example 4 selects shareb and 13 or more selects sharee.
		ImageView share_but = (ImageView) findViewById(R.id.but_share);
		if (prevRating==0)
		{
			share_but.setImageResource(R.drawable.sharec);
		}else if(prevRating==1){
			share_but.setImageResource(R.drawable.sharea);
		}
		else
			if(prevRating<=6){
			share_but.setImageResource(R.drawable.shareb);
		}else if(prevRating<=9){
			share_but.setImageResource(R.drawable.sharec);
		}else if(prevRating<=12){
				share_but.setImageResource(R.drawable.shared);
			}else
				share_but.setImageResource(R.drawable.sharee);
		
		// These settings rows start hidden.
		LinearLayout lin;
		lin = (LinearLayout) findViewById(R.id.lin_number_cols);
		lin.setVisibility(View.GONE);
		
		lin = (LinearLayout) findViewById(R.id.lin_crush_number);
		lin.setVisibility(View.GONE);

		
		lin = (LinearLayout) findViewById(R.id.lin_diff);
		lin.setVisibility(View.GONE);
		
		lin = (LinearLayout) findViewById(R.id.lin_default);
		lin.setVisibility(View.GONE);

		ImageView heading_deluxe = (ImageView) findViewById(R.id.icon_deluxe);
		heading_deluxe.setImageResource(R.drawable.icon3dcrushdeluxe);
		heading_deluxe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkSettings(false);
			}
		}); 
		TextView txt_delux = (TextView) findViewById(R.id.delux_text);
		txt_delux.setText("3D Crush Deluxe");
		
		txt_delux.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkSettings(false);
			}
		}); 
		
		ImageView but_install = (ImageView) findViewById(R.id.install);
		but_install.setImageResource(R.drawable.install);
		// Picks one of three store targets once, at creation: the isKindle() variant, the
		// market-scheme intent when the store package is installed, or a browser link otherwise.
		if(isKindle()){
			but_install.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					installDeluxeKindle(v);
				}
			});
		}else{
			if(appInstalledOrNot("com.android.vending")){
				but_install.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						installDeluxe(v);
					}
				});
			}else{
				but_install.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						installDeluxeWeb(v);
					}
				});
			}

		}

		ImageView dotcom = (ImageView) findViewById(R.id.drhoweycom);
		dotcom.setImageResource(R.drawable.drhoweydotcom);
		
		dotcom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uriUrl = Uri.parse("http://www.threedcrush.example");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});

		// double tap on the colours label toggles between UK and US spelling
		findViewById(R.id.number_cols).setOnTouchListener(new View.OnTouchListener() {

			// Only double taps are acted on; the flag flip is saved at once and the label text
			// refreshed.
			private GestureDetector gestureDetector = new GestureDetector( MainActivity.this, new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onDoubleTap( final MotionEvent e ) {
					if(uk)
					{
						uk = false;
					}else{
						uk = true;
					}
					saveParas();
					setColorText();
					return super.onDoubleTap( e );
				}
			});
			
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				gestureDetector.onTouchEvent( event );
				// Returning true consumes every touch on the label so the detector sees the whole
				// gesture.
				return true;
			}
		} );
    }
	/**
	 * Because && binds before ||, this is true when both manufacturer and model match, or whenever
	 * the model name starts with "KF" regardless of manufacturer.
	 */
	public static boolean isKindle(){
		return Build.MANUFACTURER.equals("Amazon")
				&& Build.MODEL.equals("Kindle Fire")
				|| Build.MODEL.startsWith("KF");
	}
	public void setColorText()
	{
		TextView tv = (TextView) findViewById(R.id.number_cols);
		
		if(uk)
		{
			tv.setText(R.string.num_cols);
		}else{
			tv.setText(R.string.num_cols_us);
		}
	}
	public void setNumberColours(){
		TextView tv = (TextView) findViewById(R.id.num_cols);
		// setGameInfo is rerun because the preference file names it reads depend on NOCOLS.
		tv.setText(Integer.toString(NOCOLS));
		//it's used in setGameInfo
		setGameInfo();
	}
	
	public void setCrushNumber(){
    	TextView tv = (TextView) findViewById(R.id.crush_num);
    	tv.setText(Integer.toString(NCTD));
		//it's used in setGameInfo
		setGameInfo();
    	
	}
	public void setDropRows(){
	}

	/**
	 * Rebuilds the progress and difficulty display for the current combination. It reads three
	 * preference files keyed by getGameParasString(): "prev…" for the highest level reached,
	 * "rate…" for per-level ratings keyed by the level number as text, and "hs…" for the high
	 * score.
	 */
	public void setGameInfo(){
		// Refreshes level and maxLevel first; prevRating below depends on maxLevel.
		setupMaxLevel();
		
		//cleared
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				 "evnerio.threedcrush.prev"+getGameParasString(), MODE_PRIVATE);
		 int mLevel = sharedPref.getInt("evnerio.threedcrush.MAXLEVEL", 0);

		 // Level 1 counts once if it has any rating, and each reached level above 2 counts one
		 // more. For example, a stored MAXLEVEL of 5 with level 1 rated gives 1 + 3 = 4.
		 cleared=0;

		sharedPref = getApplicationContext().getSharedPreferences(
				"evnerio.threedcrush.rate"+getGameParasString(), MODE_PRIVATE);
		int rating = sharedPref.getInt(Integer.toString(1), 0);
		if(rating>0)
		{
			cleared++;
		}
		if(mLevel>2){
			cleared+=(mLevel-2);
		}

		TextView tv = (TextView) findViewById(R.id.levs);
		tv.setText(Integer.toString(cleared));

		 //rate
		this.prevRating = sharedPref.getInt(Integer.toString(this.maxLevel-1), 0);
		
		
		SharedPreferences sharedPrefsHS = getApplicationContext().getSharedPreferences(
				 "evnerio.threedcrush.hs"+getGameParasString(), MODE_PRIVATE);

		 // The high score is stored under the key "20" in the "hs…" file; 0 when nothing is
		 // stored.
		 highScore = sharedPrefsHS.getInt(Integer.toString(20), 0);

		tv = (TextView) findViewById(R.id.thehighscore);
		tv.setText(Integer.toString(highScore));

		TextView difficulty_view = (TextView) findViewById(R.id.diff1);
		
		
		
		// Colour scale for the difficulty dots: below big, red ramps up from small; above big,
		// green ramps down towards max; exactly big leaves both at 255.
		int big = 25;
		int small = 6;
		float zValue = 0;
		float max = 90;
		
		// This simplifies to (NCTD+1)*NOCOLS. The defaults 5 colours and crush 4 give 25, so red
		// and green stay 255 (yellow). 2 and 2 give 6, so red is 0 (green). 9 and 9 give 90, so
		// green is 0 (red).
		zValue = ((NCTD-1)*NOCOLS)+(NOCOLS*2);
		
		int red = 255;
		int green = 255;
		int blue = 0;
		if(zValue<big)
		{
			red = (int) (255f*((zValue-small)/(big-small)));	
		}else if(zValue>big){
			// For example, 6 colours with crush 4 give zValue 30, so green = 255 - (int)(255*5/65)
			// = 255 - 19 = 236.
			green = 255-(int) (255f*((zValue-big)/(max-big)));
		}
		
		// Clamping keeps Color.rgb inside 0 to 255 for values outside small to max.
		if(red>255)
		{
			red = 255;
		}else if(red<0)
		{
			red = 0;
		}
		if(green>255)
		{
			green = 255;
		}else if(green<0){
			green = 0;
		}
		final char PiS = (char)9679;
		String sPiS = String.valueOf(Character.toChars(PiS));
		difficulty_view.setText(sPiS);
		difficulty_view.setTextColor(Color.rgb(red, green, blue));
		
		difficulty_view = (TextView) findViewById(R.id.diff3);
		difficulty_view.setText(sPiS);
		difficulty_view.setTextColor(Color.rgb(red, green, blue));

		difficulty_view = (TextView) findViewById(R.id.diff2);
		
		// Picks one of eleven labels by zValue band; the defaults (25) land on diff4 and 6 colours
		// with crush 4 (30) on diff5.
		if(zValue<=10){
			difficulty_view.setText(" "+getString(R.string.diff1)+" ");
		}
		else if(zValue<=15){
			difficulty_view.setText(" "+getString(R.string.diff2)+" ");
		}else if(zValue<=20){
			difficulty_view.setText(" "+getString(R.string.diff3)+" ");
		}
		else if(zValue<=25){
			difficulty_view.setText(" "+getString(R.string.diff4)+" ");
		}
		else if(zValue<=30){
			difficulty_view.setText(" "+getString(R.string.diff5)+" ");
		}else if(zValue<=35){
			difficulty_view.setText(" "+getString(R.string.diff6)+" ");
		}else if(zValue<=40){
			difficulty_view.setText(" "+getString(R.string.diff7)+" ");
		}else if(zValue<=49){
			difficulty_view.setText(" "+getString(R.string.diff8)+" ");
		}		
		else if(zValue<=62){
			difficulty_view.setText(" "+getString(R.string.diff9)+" ");
		}

		else if(zValue<=79){
			difficulty_view.setText(" "+getString(R.string.diff10)+" ");
		}else{
			difficulty_view.setText(" "+getString(R.string.diff11)+" ");
		}
		
	}
	/**
	 * Restores the default combination and refreshes the display, but does not save it; saveParas
	 * or playGame persist it later.
	 */
	public void reset(){
		NOCOLS = 5;
		NCTD = 4;
		NOROWS = 3;
		setNumberColours();
		setCrushNumber();
		setDropRows();
		setGameInfo();
	}
	public void reset(View view)
	{
		this.reset();
	}
	/**
	 * Reloads everything because another screen, such as a game just played, may have changed the
	 * stored progress.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		setupParameters();
		setColorText();
		setNumberColours();
		setCrushNumber();
		setDropRows();
		setGameInfo();
	}
	/**
	 * Writes the settings and spelling flag to the shared "prev" file that setupParameters reads;
	 * SZ is not written here. commit() saves synchronously before returning.
	 */
	public void saveParas(){
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				  "evnerio.threedcrush.prev",MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("evnerio.threedcrush.NOCOLS", NOCOLS);
		editor.putInt("evnerio.threedcrush.NCTD", NCTD);
		editor.putInt("evnerio.threedcrush.NOROWS", NOROWS);
		editor.putBoolean("evnerio.threedcrush.UK", uk);

		editor.commit();
		
	}


	
	/**
	 * Reads this combination's last played and highest levels. A stored maxLevel of 0, or none,
	 * means no progress, so the picker offers levels 1 and 2 and starts at 1; level is then
	 * clamped so it never exceeds maxLevel.
	 */
	public void setupMaxLevel()
	{
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				 "evnerio.threedcrush.prev"+getGameParasString(), MODE_PRIVATE);
		this.level = sharedPref.getInt("evnerio.threedcrush.LEVEL", 1);
		this.maxLevel = sharedPref.getInt("evnerio.threedcrush.MAXLEVEL", 0);
		if(maxLevel==0){
			maxLevel = 2;
			level = 1;
		}
		if(this.level>maxLevel){
			level=maxLevel;
		}
		
	}
	public void setupParameters()
	{
       	SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
    			 "evnerio.threedcrush.prev",MODE_PRIVATE);
   		this.NOCOLS = sharedPref.getInt("evnerio.threedcrush.NOCOLS", 5);
   		this.NCTD = sharedPref.getInt("evnerio.threedcrush.NCTD", 4);
   		this.NOROWS = sharedPref.getInt("evnerio.threedcrush.NOROWS", 3);
        this.SZ = sharedPref.getInt("evnerio.threedcrush.SZ", 14);

        // On first run the spelling flag comes from the locale: only the exact locale "en_US"
        // selects US spelling, anything else such as "en_GB" or "fr_FR" selects UK. "ukIsSet"
        // records that this was done so later runs, and double-tap changes, use the stored flag.
        boolean b = sharedPref.getBoolean("ukIsSet", false);
        if(!b){
            String s = Locale.getDefault().toString();
            if(s.equals("en_US")){
                this.uk = false;
            }else{
                this.uk = true;
            }
          	SharedPreferences.Editor editor = sharedPref.edit();
           	editor.putBoolean("evnerio.threedcrush.UK", this.uk);
           	editor.putBoolean("ukIsSet", true);
			editor.commit();
        }else{
            this.uk = sharedPref.getBoolean("evnerio.threedcrush.UK", false);
        }
        
   		// Must come after the settings above, since setupMaxLevel builds its preference name from
   		// them.
   		this.setupMaxLevel();
	}
	public void playGameHS(View view)
	{
		if(checkSettings(true))
		{
			// Mode 1 starts the high-score game at the current level; playGameLev uses mode 2.
			gameMode = 1;		
			playGame();
		}
		
	}
	public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		level = newVal;
	}
	/**
	 * Allows play only for the default combination of 5 colours and crush 4; NOROWS is not
	 * checked. With play false the check never passes, so the settings buttons and the deluxe icon
	 * always land in the failure branch.
	 */
	public boolean checkSettings(boolean play)
	{
		boolean isOK;
		if(play && NOCOLS == 5 && NCTD == 4)
		{
			isOK = true;
		}else{
			isOK = false;
		}
		if(!isOK)
		{
			// Any non-default settings are reset to defaults before the dialog is shown.
			reset();
			
			this.builder = new AlertDialog.Builder(this, R.style.MenuDialogStyle);
			
			String tit = getString(R.string.deluxe_features);
			
			builder.setTitle(tit);

			final char PiS = (char)9679;
			String sPiS = String.valueOf(Character.toChars(PiS));
			
			String msg = "";
			msg += sPiS + "  ";
			if(uk){
				msg += getString(R.string.any_cols_uk);
			}else{
				msg += getString(R.string.any_cols_us);
			}
			msg += "\n\n";
			msg += sPiS +"  "+getString(R.string.any_crush)+"\n\n";
			
			msg += sPiS +"  "+getString(R.string.no_ads)+"\n\n";

			msg += sPiS +"  "+getString(R.string.lev_data)+"\n\n";
			msg += sPiS +"  "+getString(R.string.cheaper);
			
			builder.setMessage(msg);
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			
			dialog 	= builder.create();
			// Not cancelable, so only the OK button closes the features dialog.
			dialog.setCancelable(false);
			dialog.show();
		}
		return isOK;
	}
	public void playGameLev(View view)
	{

		// custom dialog
		if(checkSettings(true)) {
			// Stored in field d because setRatingTextView and the start button look up views
			// through it.
			d = new Dialog(this, R.style.PickLevDialog);

			d.setTitle(R.string.level);

			d.setContentView(R.layout.puzzle_level);

			NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
			np.setMinValue(1);
			// The picker offers 1 to maxLevel, the highest reached level stored for this
			// combination (at least 2).
			np.setMaxValue(maxLevel);
			np.setValue(this.level);
			// Called after setContentView so the rating views inside d exist.
			this.setRatingTextView(this.level);
			np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					setRatingTextView(newVal);
					level = newVal;
				}
			});
			Button b1 = (Button) d.findViewById(R.id.button1);
			b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					// Dismisses the picker first; level already holds the picked value from the
					// change listener.
					gameMode = 2;
					playGame();
				}
			});


			d.show();
		}
	
	}
	/**
	 * Fills the picker dialog with the rating for levelVal, a face image chosen by the same bands
	 * as the share button, and the ratings of the levels before and after. The neighbours wrap
	 * around: with maxLevel 4, the level before 1 is 4 and the level after 4 is 1.
	 */
	public void setRatingTextView(int levelVal)
	{
		TextView tv = (TextView) d.findViewById(R.id.rating);
		NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				"evnerio.threedcrush.rate"+getGameParasString(), MODE_PRIVATE);
		int ratingInt = sharedPref.getInt(Integer.toString(levelVal), 0);
		String rating = intToRating(ratingInt);
		
		tv.setText(rating);

		ImageView iv = (ImageView) d.findViewById(R.id.smiley);

		if (ratingInt==0)
		{
			iv.setImageResource(R.drawable.facewithoutmouth_1f636);
		}else if(ratingInt==1){
			iv.setImageResource(R.drawable.smilingfacewithsunglasses_1f60e);
		}
		else
			if(ratingInt<=6){
				iv.setImageResource(R.drawable.grinningfacewithsmilingeyes_1f601);
			}else if(ratingInt<=9){
				iv.setImageResource(R.drawable.grinningface_1f600);
			}else if(ratingInt<=12){
				iv.setImageResource(R.drawable.smilingfacewithopenmouth_1f603);
			}else
				iv.setImageResource(R.drawable.relievedface_1f60c);

		
		tv = (TextView) d.findViewById(R.id.ratingpre);
		int ratingPreInt;
		if(levelVal==1){
			ratingPreInt = sharedPref.getInt(Integer.toString(this.maxLevel), 0);
		}else{
			ratingPreInt = sharedPref.getInt(Integer.toString(levelVal-1), 0);
		}
		// When the wheel does not wrap, level 1 has no previous level, so its text is blanked.
		if(levelVal==1 && !np.getWrapSelectorWheel())
		{
			tv.setText("");
		}else{
			tv.setText(intToRating(ratingPreInt));
		}
		
		int levPost = levelVal+1;
		if(levPost>this.maxLevel)
		{
			levPost = 1;
		}
		
		tv = (TextView) d.findViewById(R.id.ratingpost);
		int ratingPost;
		ratingPost = sharedPref.getInt(Integer.toString(levPost), 0);
		// Likewise the top level has no next level unless the wheel wraps.
		if(levelVal==this.maxLevel && !np.getWrapSelectorWheel())
		{
			tv.setText("");
		}else{
			tv.setText(intToRating(ratingPost));
		}


	}
	/**
	 * Key suffix for per-combination preference files, for example "5-4-3" for the defaults.
	 */
	public String getGameParasString()
	{
		return NOCOLS+"-"+NCTD+"-"+NOROWS;
		
	}
	/**
	 * Turns a stored rating number into a letter grade, three grades per letter: 1 → "A+", 2 →
	 * "A", 3 → "A-", 4 → "B+". 0 gives "?", and ratings of 79 and above are capped at letter "Z".
	 */
	public String intToRating(int rating){
		String retn = "?";

		if(rating!=0) {
			int num = (rating - 1) / 3;
			int val = 65 + num;
			if (val <= 90) {
				retn = Character.toString((char) val);
			} else {
				retn = "Z";
			}
			int rem = rating % 3;

			if (rem == 1) {
				retn += "+";
			} else if (rem == 0) {
				retn += "-";
			}
		}
		return retn;
	}
	
	public void numColsNeg(View view)
	{
		if(checkSettings(false))
		{
			// Colours are kept between 2 and 9; at a bound the value is left unchanged but the
			// display is still refreshed.
			if(NOCOLS>2)
			{
				NOCOLS--;
			}
			setNumberColours();
		}
	}	
	public void numColsPos(View view)
	{
		if(checkSettings(false))
		{
			if(NOCOLS<9)
			{
				NOCOLS++;
			}
			setNumberColours();
		}
	}	
	public void crushNumNeg(View view)
	{
		if(checkSettings(false))
		{
			// Crush number is kept between 2 and 9.
			if(NCTD>2)
			{
				NCTD--;
			}
			setCrushNumber();
		}
	}	
	public void crushNumPos(View view)
	{
		if(checkSettings(false))
		{
			if(NCTD<9)
			{
				NCTD++;
			}
			setCrushNumber();
		}
	}	
	public void dropRowsNeg(View view)
	{
		if(checkSettings(false))
		{
			// NOROWS is kept between 2 and 6; setDropRows has an empty body, so nothing on screen
			// changes.
			if(NOROWS>2)
			{
				NOROWS--;
			}
			setDropRows();
		}
	}	
	public void dropRowsPos(View view)
	{
		if(checkSettings(false))
		{
			if(NOROWS<6)
			{
				NOROWS++;
			}
			setDropRows();
		}
	}
	/**
	 * Saves settings, then records the starting level under "playing" and sets "firstGame" in the
	 * same "prev" file before GameActivity starts. Both writes use commit(), so they are on disk
	 * before the intent is sent.
	 */
	public void playGame()
	{
		this.saveParas();
		SharedPreferences sharedPrefe = getSharedPreferences(
				"evnerio.threedcrush.prev", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefe.edit();
		editor.putInt("playing", this.level);
		editor.putBoolean("firstGame", true);
		editor.commit();
		
        Intent intent = new Intent(this, GameActivity.class);
 		// GameActivity receives settings, mode and level through the extras named by the P_
 		// constants.
 		intent.putExtra(P_NOCOLS, NOCOLS);        		
 		intent.putExtra(P_NCTD, NCTD);        		
 		intent.putExtra(P_NOROWS, NOROWS); 
 		intent.putExtra(P_SZ, SZ); 
 		intent.putExtra(P_MODE, gameMode);
 		intent.putExtra(P_LEVEL, this.level);
		intent.putExtra(P_DELUXE, deluxe);

		startActivity(intent);
	}

	/**
	 * Builds the share text from cleared and highScore as last set by setGameInfo. The "NOCOLS"
	 * and "NCTD" tokens inside the string resources are replaced with the current values, and the
	 * spelling flag picks which colours resource is used.
	 */
	public String getBoast(){
		String boast = "3D Crush: " + getString(R.string.levels_cleared) + " = " + Integer.toString(this.cleared) + "; " +
				getString(R.string.high_score) + " = " +Integer.toString(this.highScore);
		if(this.uk){
			boast+=" ("+getString(R.string.cols_uk).replace("NOCOLS",Integer.toString(this.NOCOLS));
		}else{
			boast+=" ("+getString(R.string.cols_us).replace("NOCOLS",Integer.toString(this.NOCOLS));
		}

		boast+=" &  "+getString(R.string.crush_num3).replace("NCTD",Integer.toString(this.NCTD))+").";
		if(isKindle()){
			boast+=" https://www.amazon.co.uk/3D-Crush/dp/B077G31BJF/";
		}else{
			boast+=" https://play.google.com/store/apps/details?id=evnerio.threedcrush";
		}
		boast+=" #3dcrush";
		boast += " " + getString(R.string.great);

		return boast;

	}
	public void shareStoryButton(View view){

		shareStory();
	}
	/**
	 * Logs a "share" analytics event with the same two numbers, then opens the system chooser for
	 * plain-text sending.
	 */
	public void shareStory(){
		Bundle params = new Bundle();
		params.putString("high_score", Integer.toString(this.highScore));
		params.putString("cleared", Integer.toString(this.cleared));
		mFirebaseAnalytics.logEvent("share", params);


		String shareText = getBoast();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_scores)));

	}
	public void installDeluxe(View view){
		this.installDeluxe();
	}
	/**
	 * Uses the market: scheme; onCreate wires this only when the store package is found.
	 */
	public void installDeluxe(){
		final String appPackageName = "evnerio.threedcrushdeluxe";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appPackageName));
		startActivity(intent);

	}
	public void installDeluxeWeb(View view){
		this.goToUrl("http://play.google.com/store/apps/details?id=evnerio.threedcrushdeluxe");
	}
	public void installDeluxeKindle(View view){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("amzn://apps/android?asin=" + "B077CSPF9Z"));
		startActivity(intent);

	}
	public void goToUrl (String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	/**
	 * Presence test: getPackageInfo succeeds only when the package is installed, and
	 * NameNotFoundException maps to false.
	 */
	public boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
}
