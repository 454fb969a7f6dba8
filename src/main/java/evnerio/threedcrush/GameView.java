package evnerio.threedcrush;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameView extends View {

	private int NOCOLS, NCTD, NOROWS, SZ;
	/**
	 * Static, so setParameters changes this flag for every GameView instance.
	 */
	private static boolean deluxe = false;
	private boolean firstGame = true, sound = true;
	private boolean playNextLevelNow = false,play10MoreSpinsNow = false;
	private int gameMode, level, endNoSpins = 0;
	private boolean rewardFailedToLoad = true, rewardVideoPlayed = false, interSitAdFailed = false, uk = false;
	private Bitmap space;
	int lap;

	AlertDialog.Builder builder;
	AlertDialog dialog;
	private Canvas can;
	private int col, gridCol, dropDist, highScore, revealj;
	private long startTime, endTime, startTextTime, startGreatTime;
	private boolean levelComplete;
	private float scaleX, scaleY;
	private float bottomLeftX, bottomLeftY, topRightX, topRightY;
	private float x1, x2, y1, y2, xx, yy, zz;
	private boolean leadingShown = false;
	private Bitmap[] bitmaps = new Bitmap[18];
	private String roundArrowText = new String(Character.toChars(8634));
	private int faceSize = 20;
	private int greatSize = 100;
	private int gameLogoSize = 100;
	private String rating = "";
	private Paint headerPaint = new Paint();
	private boolean backgroundSetup = false;
	private boolean menuShown = false;
	private float[] posCubeX0 = new float[6];
	private float[] cubeWidthX = new float[6];
	float mProgress = 0.0f;
	private int maxScInt = 1;
	private boolean[][][] dropCubes = new boolean[6][6][16];
	private boolean plotDropCube = true;
	private int rowj = 0;
	private boolean[][][] cubesToShrink = new boolean[6][6][8];
	private int shrinkSize = 1;
	private Handler handler = new Handler();
	private int FRAME_RATE = 20;
	private boolean somethingHappening = false;
	private boolean movingCubeSideWays = false;
	private boolean moveRight = false;
	private boolean movingCubesDown = false;
	private ArrayList<Integer> cubesWaves = new ArrayList<>();
	private boolean cubesToDrop = false;
	private boolean checkCubes = false;
	private boolean shrinkCubes = false;
	private int cas = 0;
	private int totalShrinkCount = 0;
	private boolean cubesMovedDown = false;
	private boolean rotate = false;
	private boolean mayRotate = false;
	private boolean rotateAndDrop = false;
	private boolean updateScoreNow = false;
	private boolean scoreWasUpdated = false;
	private boolean canScore = false;
	private boolean drawingText = false;
	private boolean drawingGreat = false;
	private boolean stackTooFull = false;
	private boolean onTarget = true;
	private ArrayList<Integer> textPosX = new ArrayList<>();
	private ArrayList<Integer> textPosY = new ArrayList<>();
	private ArrayList<Long> textTime = new ArrayList<>();
	private ArrayList<String> text = new ArrayList<>();
	private ArrayList<Integer> textCol = new ArrayList<>();
	private int shrinkCol = 1;
	private ArrayList<Integer> textGreatPos = new ArrayList<>();
	private ArrayList<Long> greatTime = new ArrayList<>();
	private ArrayList<Integer> greatNum = new ArrayList<>();
	private boolean gameOver = false;
	private boolean continueQuestion = false;
	private boolean gameOverFirstTime = true;
	private boolean gameOverDialogDone = false;
	private float xd = 1.0f, yd = 1.0f, zd = 1.0f;
	private int GRDROT = 45;
	private float rotateStep = 0.0f;
	private float rotateStepStep = 8.0f;
	private int rotateAmount = 90;
	private float targetRotateTime = 2000.0f;
	private float dropStepRotate = 1.0f;
	private float dropDistRotate = 1.0f;
	private int[][][] tempStack = new int[6][6][16];
	private boolean reveal = false;
	private boolean revealup = false;
	private boolean revealdown = false;
	V3D_f[] vtx = new V3D_f[4];
	int[] drwfc = new int[3];
	Paint wallpaint = new Paint();
	Path wallpath = new Path();
	V3D_f pt = new V3D_f();
	float[] mat3 = new float[4];
	CUBE cube = new CUBE();
	float movedown = 1.0f;
	CUBE cubenext = new CUBE();
	private int randomSeed = 1;
	private int[][] sideArrayX = new int[6][4];
	private int[][] sideArrayY = new int[6][4];
	private int[][] sideArrayZ = new int[6][4];
	private int[][][] stack = new int[6][6][16];
	private int[][][] stackToDrop = new int[6][6][16];
	private float[][] cammat = {{1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f},
			{0.0f, 0.0f, 0.0f, 1.0f}};
	private int score = 0;
	private int noCol = 0;
	private int xGridCentre = 0;
	private int yGridCentre = -128;
	private int zGridCentre = 280;
	private boolean canDropCubes = true;
	private boolean canSetupNextCube = true;
	private int noTurns = 20;
	private int initNoTurns = 20;
	private int extendedNoTurns = 0;
	private boolean canUpdateDropStep = false;
	private ArrayList<Integer> highScores = new ArrayList<>();
	private ArrayList<Integer> prevScores = new ArrayList<>();
	private ArrayList<Integer> currentScores = new ArrayList<>();
	private ArrayList<Float> targetScores = new ArrayList<>();
	private boolean newHighScore = false;
	private boolean betterPrevScore = false;
	private Map<Integer, Integer> palArray = new HashMap<>();
	float[] tempPt = new float[4];
	float[][] cubeFacesX = new float[1728][4];
	float[][] cubeFacesY = new float[1728][4];
	float[][] cubeFacesZ = new float[1728][4];
	int[] cubeFacesCol = new int[1728];
	private int dropStep = 16;
	private float targetDropTime = 500.0f;
	private int dropHeightCubes = 0;
	private int[][][] puzzleStack = new int[6][6][16];
	private int puzzleStackNo = 0;
	private int noPuzzleCubes = 0;
	private int check = 0;
	private int puzzleType = 0;
	private int currentNo = 0;
	private int targetNo = 0;
	private int initPuzzleScoreNo = 0;
	// Redraws the view while an animation or on-screen text is in progress.
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (GameView.this.somethingHappening || GameView.this.drawingText || GameView.this.drawingGreat) {
				GameView.this.postInvalidate();
			}
		}
	};
	private Typeface scoresTypeFace, chokoPlainTypeFace, chokoShadowTypeFace, chokoHiTypeFace;

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The array starts with nulls, so each entry is allocated before any use.
		for (int k=0; k<4; k++) vtx[k] = new V3D_f();
		wallpaint.setStyle(Paint.Style.FILL);
		scoresTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/scores.ttf");
		chokoPlainTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/chokoplain.ttf");
        	chokoShadowTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/chokoshadow.ttf");
        	chokoHiTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(),"fonts/chokohighlight.ttf");
        	// The gradient spans the first 80 pixels vertically; CLAMP keeps the end colour below
        	// that.
        	Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f, 80f, Color.parseColor("#66ff99"),Color.parseColor("#00b33c"),Shader.TileMode.CLAMP);
		
		headerPaint.setShader(shader);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		// setupGame runs before setParameters can be called, so the fields that method sets still
		// hold their defaults here.
		setupGame();
	}

	public GameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameView(Context context) {
		this(context, null);
	}

	public void setParameters(int nocols, int nctd, int norows, int sz, int mode, int lvl, boolean deluxeFlag, boolean firstGameFlag){
		NOCOLS = nocols;
		NCTD = nctd;
		NOROWS = norows;
		SZ = sz;
		gameMode = mode;
		level = lvl;
		deluxe = deluxeFlag;
		firstGame = firstGameFlag;
		// The same preferences file is used by saveSound, so the "sound" key read here is the one
		// written there.
		SharedPreferences sharedPref = getContext().getSharedPreferences("evnerio.threedcrush.prev", Context.MODE_WORLD_WRITEABLE);
		uk = sharedPref.getBoolean("evnerio.threedcrush.UK", false);
		sound =  sharedPref.getBoolean("sound",true);
	}
	public void saveSound(){
		SharedPreferences sharedPrefsPrev = getContext().getApplicationContext().getSharedPreferences("evnerio.threedcrush.prev", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor ed = sharedPrefsPrev.edit();
		ed.putBoolean("sound",sound);
		// commit writes synchronously on the calling thread.
		ed.commit();
	}
	private float screenWidth, screenHeight;

	public float getScreenHeaderY() {
		return scoreHeaderY;
	}

	public float getCornerX() {
		return cornerX;
	}

	private float cornerX;
	private boolean isDisplaySet = false;

	public void setIsDisplaySet(boolean isSet) {
		isDisplaySet = isSet;

	}

	/**
	 * Requires can to be assigned already; its size drives every value computed below.
	 */
	public void setupDisplay() {
		screenWidth = can.getWidth();
		screenHeight = can.getHeight();

		cornerX = screenWidth * 0.8f;
		int theWidth = can.getWidth();

		// In landscape, theWidth switches to the height, so sizes below follow the shorter side.
		if (screenWidth < screenHeight) {
			faceSize = (int) (screenWidth / 20f + 0.5);
		} else {
			faceSize = (int) (screenWidth / 30f + 0.5);
			theWidth = can.getHeight();

		}

		Bitmap greatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.great);
		// greatSize is kept between a third of the shorter side and the whole of it. With a 1080
		// side, a 200-wide bitmap gives 360, 500 gives 500, and 1500 gives 1080.
		if (greatBitmap.getWidth() <= theWidth) {
			if (greatBitmap.getWidth() < theWidth / 3) {
				greatSize = theWidth / 3;
			} else {
				greatSize = greatBitmap.getWidth();
			}
		} else {
			greatSize = theWidth;
		}
		// Only the width was needed, so the decoded bitmap is released at once.
		greatBitmap.recycle();

		gameLogoSize = theWidth / 3;

		// Compute perspective.
		int xv = -220;
		int yv = 45;
		int zv = 250;
		// With xv = -220 and yv = 45, thetay is about -0.201 rad and costhy about 0.980. Cosine is
		// even, so the negative sign does not change costhy.
		float thetay = (float) Math.atan((float) yv / xv);
		costhy = (float) Math.cos(thetay);
		scaleX = screenWidth / 280f;
		scaleY = screenHeight / 480f;

		// Both axes take the smaller scale so the 280 x 480 layout keeps its aspect ratio. For
		// example, 1080 x 1920 gives 3.857 and 4.0, so both become 3.857.
		if (scaleX < scaleY) scaleY = scaleX;
		else scaleX = scaleY;

		ez = zv;
		// ey is chosen so that a point at height yGridCentre and depth zGridCentre - 96 projects
		// to 95% of the screen height. The ez * y / (z * costhy) term cancels the projection's dz1
		// * y term, so yout = 0.95 * screenHeight.
		ey = 0.95f * screenHeight / scaleY + ez * yGridCentre / ((zGridCentre - 96) * costhy);

		// Projected start position and width of each cube column.
		for (int j = 0; j < 6; j++) {
			// Column j sits at depth 280 - (3 - j) * 32, so j = 0 is 184 and j = 5 is 344. The two
			// x values are one 32-unit cube apart.
			persp_project_f(xGridCentre - 96, 0.0F, zGridCentre - (3 - j) * 32);
			float x1 = xout;
			persp_project_f(xGridCentre - 64, 0.0F, zGridCentre - (3 - j) * 32);
			float x2 = xout;
			posCubeX0[j] = x1;
			cubeWidthX[j] = x2 - x1;
		}

		scoreHeaderY = 0.1f * screenHeight;


		isDisplaySet = true;
		// Portrait puts the grid centre at mid-width; landscape moves it to the left quarter,
		// leaving the right half for the lower-left-to-upper-right area.
		if (screenWidth <= screenHeight) {
			xOffset = screenWidth * 0.5f;
			bottomLeftX = screenWidth * 0.05f;
			bottomLeftY = invY(screenHeight * 0.5f);
			topRightX = screenWidth * 0.95f;
			// The top edge sits at 12.5% of the screen height, just below the 10% score header.
			topRightY = invY(scoreHeaderY * 1.25f);
		} else {
			xOffset = screenWidth * 0.25f;
			bottomLeftX = screenWidth * 0.5f;
			bottomLeftY = invY(screenHeight * 0.95f);
			topRightX = screenWidth * 0.95f;
			topRightY = invY(scoreHeaderY * 1.25f);

		}

		setupFaceImages();
		setupBackgroundImage();
	}

	private float xout, yout, zout, ey, ez, costhy, xOffset = 0.0f;

	// Projects a 3D point to screen coordinates, storing the result in xout and yout.
	public void persp_project_f(float x, float y, float z) {
		float dz1;
		// z must be non-zero, or the float division gives infinite or NaN coordinates. The column
		// depths used here run from 184 to 344.
		dz1 = ez / (costhy * z);
		xout = scaleX * (costhy * dz1 * x) + xOffset;
		yout = scaleY * (ey - dz1 * y);
	}

	private Bitmap bm_A, bm_E, bm_D, bm_smiley, bm_frown, bm_lose, bm_win, bm_game_logo, bm_blank, bm_D2, bm_lose2, bm_winD, bm_winE, bm_winC;

	private float scoreHeaderY;

	/**
	 * Clears both reveal directions, not only revealup.
	 */
	public void setRevealUpFalse() {
		revealup = false;
		revealdown = false;
	}

	private FirebaseAnalytics mFirebaseAnalytics;

}
