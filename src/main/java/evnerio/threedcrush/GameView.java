/*
 * Runs a 3D falling-cube matching game as a custom Android View that does both the game logic and
 * its own software 3D drawing of a 6x6 grid of cube columns. onDraw is the game loop: each frame
 * it runs at most one pending phase, picked from a chain of flags (game over, reveal, match check,
 * shrink, fall, grid spin, bonus, idle), then draws the background, score graph, stack, header and
 * overlays, and posts a Runnable that keeps redrawing while anything moves. Player input arrives
 * through doDraw, moveOneCubeDown and revealStack; these act only when idle and start a phase by
 * setting its flag. The stack, puzzleStack and tempStack arrays, the seeded generator behind
 * getRandomNo and the palette map are shared by setup, simulation and drawing. SharedPreferences
 * hold scores, ratings, levels and animation step sizes, keyed by a game-parameter string.
 */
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
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * onDraw and the dialog listeners run on the main thread, and they all read and write these fields
 * without any locking.
 */
public class GameView extends View {

	// NOCOLS: number of colours
	// NCTD: how many cubes in a line make a match
	private int NOCOLS, NCTD, NOROWS, SZ;
	/**
	 * Static, so the flag from the last setParameters call is seen by every GameView. It picks the
	 * deluxe logo, shows the colour and match-count rows in the info dialog, and skips the ad and
	 * reward paths.
	 */
	private static boolean deluxe = false;
	private boolean firstGame = true, sound = true;
	/**
	 * Set by setPlayNextLevelNow and setPlay10MoreSpinsNow, and consumed on the next game-over
	 * frame in onDraw, so the restart or the extension happens inside the drawing loop.
	 */
	private boolean playNextLevelNow = false,play10MoreSpinsNow = false;
	// gameMode: 1=high score, 2=puzzle
	private int gameMode, level, endNoSpins = 0;
	/**
	 * rewardFailedToLoad starts true, so the ten-more-spins option shows as unavailable until
	 * setRewardFailedToLoad(false) is called. rewardVideoPlayed and interSitAdFailed decide
	 * whether restartLevel restarts the activity and whether showPageAdvertOrNot shows an ad.
	 */
	private boolean rewardFailedToLoad = true, rewardVideoPlayed = false, interSitAdFailed = false, uk = false;
	/**
	 * Background image scaled to a square of the longer canvas side and randomly mirrored. It is
	 * null when every decode attempt ran out of memory; drawBackground then draws nothing.
	 */
	private Bitmap space;
	int lap;

	/**
	 * The last built dialog is kept so that restartLevel, playExtra10Spins and returnToTitleScreen
	 * can dismiss it.
	 */
	AlertDialog.Builder builder;
	AlertDialog dialog;
	/**
	 * Canvas of the current onDraw call, kept so setupDisplay and the drawing helpers can use it
	 * without a parameter; it is only meaningful during onDraw.
	 */
	private Canvas can;
	// gridCol: grid colour
	// dropDist: drop distance
	// revealj: This is the layer the reveal is working on; below 0 means none are left.
	private int col, gridCol, dropDist, highScore, revealj;
	/**
	 * startTime and endTime time a player-started fall or a spin so that dropStep and
	 * rotateStepStep can be retuned; startTextTime stamps the newest score text.
	 */
	private long startTime, endTime, startTextTime, startGreatTime;
	/**
	 * Set by checkIfGameOver when a puzzle goal is met. It makes playNextLevelReally advance the
	 * level and selects the level-cleared overlay and the rating faces.
	 */
	private boolean levelComplete;
	/**
	 * Pixels per world unit. setupDisplay makes both equal to the smaller ratio so the scene keeps
	 * its aspect.
	 */
	private float scaleX, scaleY;
	/**
	 * Score-graph corners: x in canvas pixels, y measured up from the bottom of the screen, which
	 * invY converts back to canvas y.
	 */
	private float bottomLeftX, bottomLeftY, topRightX, topRightY;
	/**
	 * xx, yy and zz are the per-frame changes gameOverUpdateStack adds to xd, yd and zd; each is
	 * reversed when its scale leaves the range 0.9 to 1.1.
	 */
	private float x1, x2, y1, y2, xx, yy, zz;
	/**
	 * Set once the leading overlay has been queued, so checkIfNewLead only shows it again after
	 * the player has fallen behind.
	 */
	private boolean leadingShown = false;
	/**
	 * Cache of the 18 overlay images: slot n-1 holds image number n as passed to addGreat.
	 * loadBitmap fills it on first use.
	 */
	private Bitmap[] bitmaps = new Bitmap[18];
	// Anticlockwise arrow.
	private String roundArrowText = new String(Character.toChars(8634));
	/**
	 * Pixel sizes recomputed by setupDisplay: the graph faces, the width of overlay images and the
	 * width of the logo.
	 */
	private int faceSize = 20;
	private int greatSize = 100;
	private int gameLogoSize = 100;
	private String rating = "";
	/**
	 * Paints the header bar with the vertical gradient built in the constructor.
	 */
	private Paint headerPaint = new Paint();
	private boolean backgroundSetup = false;
	/**
	 * Guards menuDialog so a second call cannot stack another menu while one is open; every menu
	 * choice clears it.
	 */
	private boolean menuShown = false;
	/**
	 * Projected left edge and width of the first column for each depth row, filled by
	 * setupDisplay.
	 */
	private float[] posCubeX0 = new float[6];
	private float[] cubeWidthX = new float[6];
	float mProgress = 0.0f;
	/**
	 * Top of the score graph's y axis. updateGraphMaxy only raises it; playGame and loadScores
	 * reset it.
	 */
	private int maxScInt = 1;
	// array of which cubes move down (true if a drop cube)
	private boolean[][][] dropCubes = new boolean[6][6][16];
	// plot the drop cube
	private boolean plotDropCube = true;
	/**
	 * Depth row of the next falling cube. playGame sets it to -1 so that the first setupNextCube
	 * of play gives row 0.
	 */
	private int rowj = 0;
	/**
	 * Cells marked for the current shrink animation. Only layers 0 to 7 are covered, the same
	 * range as the flood fill in markCubesToShrink.
	 */
	private boolean[][][] cubesToShrink = new boolean[6][6][8];
	// size of shrunk cubes
	private int shrinkSize = 1;
	/**
	 * Posts runnable after each frame; a Handler made with no arguments is tied to the thread that
	 * builds the view.
	 */
	private Handler handler = new Handler();
	// animation frame rate setting
	private int FRAME_RATE = 20;
	// Flag indicating whether anything is happening on game view
	private boolean somethingHappening = false;
	/**
	 * movingCubeSideWays records whether the last updateCubePos really moved the cube; moveRight
	 * holds the requested direction.
	 */
	private boolean movingCubeSideWays = false;
	private boolean moveRight = false;
	// do we need to drop cubes down
	private boolean movingCubesDown = false;
	// waves of cubes still to drop
	private ArrayList<Integer> cubesWaves = new ArrayList<>();
	// are there cubes that need to drop
	private boolean cubesToDrop = false;
	// do we need to check cubes
	private boolean checkCubes = false;
	// do we need to shrink/fade the marked cubes
	private boolean shrinkCubes = false;
	// count of matches in one go (bonus when above 1)
	private int cas = 0;
	/**
	 * Total size of all matched groups found by the latest markCubesToShrink; updateScore turns it
	 * into points or counts.
	 */
	private int totalShrinkCount = 0;
	/**
	 * Set whenever updateStackCubesDown moves a cube; playGame clears it.
	 */
	private boolean cubesMovedDown = false;
	// do we need to rotate
	private boolean rotate = false;
	// is it OK to rotate
	private boolean mayRotate = false;
	private boolean rotateAndDrop = false;
	// should update score
	private boolean updateScoreNow = false;
	// set to true if score was updated by updatescorenow
	private boolean scoreWasUpdated = false;
	// cubes are in correct final position so can add scores
	private boolean canScore = false;
	// draw the score text
	private boolean drawingText = false;
	// draw the great text
	private boolean drawingGreat = false;
	// set to true if stack gets too full
	private boolean stackTooFull = false;
	/**
	 * Whether the player is level with or ahead of the comparison line. A change of side queues
	 * the leading/trailing or on/off-target overlay, and the value picks the graph face.
	 */
	private boolean onTarget = true;
	/**
	 * Parallel lists, one entry per floating score text, kept at the same index; drawScoreText
	 * removes an entry from all five together.
	 */
	private ArrayList<Integer> textPosX = new ArrayList<>();
	private ArrayList<Integer> textPosY = new ArrayList<>();
	private ArrayList<Long> textTime = new ArrayList<>();
	private ArrayList<String> text = new ArrayList<>();
	private ArrayList<Integer> textCol = new ArrayList<>();
	/**
	 * Colour of the last matched group, used to tint its score text.
	 */
	private int shrinkCol = 1;
	/**
	 * Parallel overlay queue with greatNum: the y pixel position of each image's top edge.
	 */
	private ArrayList<Integer> textGreatPos = new ArrayList<>();
	/**
	 * Timing state per queued overlay: 0 while rising, a start timestamp while paused, 1 once the
	 * pause is over and the image leaves upwards.
	 */
	private ArrayList<Long> greatTime = new ArrayList<>();
	// the bonus number for the great text
	private ArrayList<Integer> greatNum = new ArrayList<>();
	// set to true if game is over
	private boolean gameOver = false;
	/**
	 * Set when a puzzle runs out of spins before any extension, so the game-over path offers ten
	 * more spins instead of the plain result dialog.
	 */
	private boolean continueQuestion = false;
	// first time in a while showing game over screen
	private boolean gameOverFirstTime = true;
	// set to true after game over dialog shown
	private boolean gameOverDialogDone = false;
	/**
	 * Per-axis scale factors in the game-over spin matrix, moving back and forth between about 0.9
	 * and 1.1.
	 */
	private float xd = 1.0f, yd = 1.0f, zd = 1.0f;
	// number of steps in a 90 degree grid rotation
	private int GRDROT = 45;
	// rotation progress so far
	private float rotateStep = 0.0f;
	// step we add to the rotateStep to give speed
	private float rotateStepStep = 8.0f;
	// amount to rotate
	private int rotateAmount = 90;
	// how long we want the rotation to take (millisecs)
	private float targetRotateTime = 2000.0f;
	/**
	 * Per-frame fall speed and running fall distance for cubes that drop while the grid spins;
	 * onDraw chooses the speed so the fall fits inside the spin.
	 */
	private float dropStepRotate = 1.0f;
	private float dropDistRotate = 1.0f;
	// store stack results here before revealing them
	private int[][][] tempStack = new int[6][6][16];
	// are we revealing results
	private boolean reveal = false;
	/**
	 * Direction of the current reveal step. Up hides the next front row and down restores one;
	 * with both false, onDraw restores rows until the reveal ends.
	 */
	private boolean revealup = false;
	private boolean revealdown = false;
	/**
	 * Scratch vertices, face indices, paint and path reused by every drawing helper to avoid
	 * allocating each frame; each helper overwrites them, so their values never outlast the call.
	 */
	V3D_f[] vtx = new V3D_f[4];
	int[] drwfc = new int[3];
	Paint wallpaint = new Paint();
	Path wallpath = new Path();
	V3D_f pt = new V3D_f();
	float[] mat3 = new float[4];
	/**
	 * The falling cube: i is its column, j its depth row, y its height in world units above the
	 * grid, and col its palette base.
	 */
	CUBE cube = new CUBE();
	float movedown = 1.0f;
	CUBE cubenext = new CUBE();
	/**
	 * State of the linear congruential generator behind getRandomNo and getRandomNo0. In puzzle
	 * mode it is seeded from the level, so layouts repeat.
	 */
	private int randomSeed = 1;
	/**
	 * World-space corner offsets of the six cube faces, four corners each, built from SZ in
	 * setupGame. Face 3 is the top (y = +SZ), 1 the bottom, 4 the front (z = -SZ, nearest the
	 * viewer), 0 the back, 2 the left side and 5 the right.
	 */
	private int[][] sideArrayX = new int[6][4];
	private int[][] sideArrayY = new int[6][4];
	private int[][] sideArrayZ = new int[6][4];
	// 3d array whole stack
	private int[][][] stack = new int[6][6][16];
	private int[][][] stackToDrop = new int[6][6][16];
	// Array used to store a matrix that stores the players view of grid
	private float[][] cammat = {{1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f},
			{0.0f, 0.0f, 0.0f, 1.0f}};
	// For points score
	private int score = 0;
	// number of colour cubes to drop
	private int noCol = 0;
	/**
	 * World position of the grid centre. The grid spans 96 units each way in x and z and lies at
	 * this height; cells are 32 units wide.
	 */
	private int xGridCentre = 0;
	private int yGridCentre = -128;
	private int zGridCentre = 280;
	// Whether shrinks add to the cubes to drop
	private boolean canDropCubes = true;
	/**
	 * Set when a cube is dropped and consumed by the idle branch, so the next cube is prepared
	 * once per player drop.
	 */
	private boolean canSetupNextCube = true;
	/**
	 * noTurns counts the spins left. initNoTurns is the spin count the level started with plus any
	 * bonus spins, and extendedNoTurns counts spins added by ten-spin extensions. Their sum sets
	 * the width of the graph.
	 */
	private int noTurns = 20;
	private int initNoTurns = 20;
	private int extendedNoTurns = 0;
	/**
	 * Asks for one retune of dropStep when the current player-started fall ends.
	 */
	private boolean canUpdateDropStep = false;
	// The player´s past high scores
	private ArrayList<Integer> highScores = new ArrayList<>();
	// The player´s past scores
	private ArrayList<Integer> prevScores = new ArrayList<>();
	/**
	 * currentScores gets a starting value and then one value per completed spin; targetScores
	 * holds the puzzle target line, one value per spin plus the start.
	 */
	private ArrayList<Integer> currentScores = new ArrayList<>();
	private ArrayList<Float> targetScores = new ArrayList<>();
	/**
	 * This game's result against the stored best game and against the previous game; it picks the
	 * dialog title, the overlay and the face.
	 */
	private boolean newHighScore = false;
	private boolean betterPrevScore = false;
	/**
	 * Palette: the key is a base colour plus a shade from 0 to 19, darker as the shade grows;
	 * setupGame builds it.
	 */
	private Map<Integer, Integer> palArray = new HashMap<>();
	/**
	 * Output buffer for cameraTrans.
	 */
	float[] tempPt = new float[4];
	/**
	 * Face list for the depth-sorted drawing in drawStackq: four corner coordinates and one colour
	 * per face, sized for 6x6x8 cubes times 6 faces.
	 */
	float[][] cubeFacesX = new float[1728][4];
	float[][] cubeFacesY = new float[1728][4];
	float[][] cubeFacesZ = new float[1728][4];
	int[] cubeFacesCol = new int[1728];
	// differential step for dropping squares
	private int dropStep = 16;
	// target drop time
	private float targetDropTime = 500.0f;
	// Number of cubes to drop onto
	private int dropHeightCubes = 0;
	// 3d array puzzle stack
	private int[][][] puzzleStack = new int[6][6][16];
	/**
	 * White-puzzle columns still waiting to fall; dropPuzzleStack lowers it after each column.
	 */
	private int puzzleStackNo = 0;
	/**
	 * White-cube count: in white puzzles it is the number still to clear and the value plotted on
	 * the graph.
	 */
	private int noPuzzleCubes = 0;
	/**
	 * Shared counter. It is the read position of the flood fills in markCubesToShrink and
	 * getNoSameColCubes; markCubesToShrink then leaves in it the number of grid-colour cubes that
	 * reached the grid, which updateScore reads.
	 */
	private int check = 0;
	// 1=clear white cubes, 2=reduce cube count, 3=reach score, 4=expose grid squares
	private int puzzleType = 0;
	// current number
	private int currentNo = 0;
	// target for the level
	private int targetNo = 0;
	/**
	 * Starting value of the puzzle measure, the first point of both the current line and the
	 * target line.
	 */
	private int initPuzzleScoreNo = 0;
	// Redraws the view while an animation or on-screen text is in progress.
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Without this check the loop stops once nothing moves; the input methods restart it
			// with postInvalidate.
			if (somethingHappening || drawingText || drawingGreat) {
				postInvalidate();
			}
		}
	};
	/**
	 * Fonts loaded from assets: one for scores, and three layers drawn on top of each other for
	 * the floating score text.
	 */
	private Typeface scoresTypeFace, chokoPlainTypeFace, chokoShadowTypeFace, chokoHiTypeFace;

	/**
	 * Fonts and the header gradient are created once here rather than per frame; setupGame also
	 * runs here and runs again on every restartLevel.
	 */
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		for (int k=0; k<4; k++) vtx[k] = new V3D_f();
		wallpaint.setStyle(Paint.Style.FILL);
		scoresTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/scores.ttf");
		chokoPlainTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/chokoplain.ttf");
        	chokoShadowTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/chokoshadow.ttf");
        	chokoHiTypeFace = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(),"fonts/chokohighlight.ttf");
        	// The gradient goes from the first colour at y = 0 to the second at y = 80; CLAMP
        	// keeps the second colour below that, so a taller header stays the darker shade.
        	Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f, 80f, Color.parseColor("#66ff99"),Color.parseColor("#00b33c"),Shader.TileMode.CLAMP);
		
		headerPaint.setShader(shader);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		setupGame();
	}

	public GameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameView(Context context) {
		this(context, null);
	}

	/**
	 * Must run before playGame. The match and colour counts feed the puzzle seed, the colour
	 * draws, the puzzle builders and the preference-file names; the sound and locale flags are
	 * read from stored preferences.
	 */
	public void setParameters(int nocols, int nctd, int norows, int sz, int mode, int lvl, boolean deluxeFlag, boolean firstGameFlag){
		NOCOLS = nocols;
		NCTD = nctd;
		NOROWS = norows;
		SZ = sz;
		gameMode = mode;
		level = lvl;
		deluxe = deluxeFlag;
		firstGame = firstGameFlag;
		SharedPreferences sharedPref = getContext().getSharedPreferences("evnerio.threedcrush.prev", Context.MODE_PRIVATE);
		uk = sharedPref.getBoolean("evnerio.threedcrush.UK", false);
		sound =  sharedPref.getBoolean("sound",true);
	}
	/**
	 * Saves the sound flag with commit, which writes synchronously on the calling thread.
	 */
	public void saveSound(){
		SharedPreferences sharedPrefsPrev = getContext().getApplicationContext().getSharedPreferences("evnerio.threedcrush.prev", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sharedPrefsPrev.edit();
		ed.putBoolean("sound",sound);
		ed.commit();
	}
	private float screenWidth, screenHeight;

	/**
	 * Header bottom in pixels: 10% of screen height once setupDisplay has run, 0 before that.
	 */
	public float getScreenHeaderY() {
		return scoreHeaderY;
	}

	public float getCornerX() {
		return cornerX;
	}

	private float cornerX;
	private boolean isDisplaySet = false;

	/**
	 * Passing false makes the next onDraw run setupDisplay again, rescaling every image for the
	 * new canvas size.
	 */
	public void setIsDisplaySet(boolean isSet) {
		isDisplaySet = isSet;

	}

	/**
	 * Takes every size from the current draw's canvas, so it can only run inside onDraw; the
	 * projection, graph area, faces, logo and background all depend on it.
	 */
	public void setupDisplay() {
		screenWidth = can.getWidth();
		screenHeight = can.getHeight();

		cornerX = screenWidth * 0.8f;
		int theWidth = can.getWidth();

		// On a 1080x1920 portrait canvas faceSize is (int)(54 + 0.5) = 54. Landscape divides by 30
		// and uses the shorter side, the height, for the overlay and logo widths.
		if (screenWidth < screenHeight) {
			faceSize = (int) (screenWidth / 20f + 0.5);
		} else {
			faceSize = (int) (screenWidth / 30f + 0.5);
			theWidth = can.getHeight();

		}

		Bitmap greatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.great);
		// Overlay width is at least a third of the shorter side, the image's own width if that is
		// larger, and at most the whole side. With theWidth 1080 an 800-pixel image keeps 800 and
		// a 300-pixel one grows to 360.
		if (greatBitmap.getWidth() <= theWidth) {
			if (greatBitmap.getWidth() < theWidth / 3) {
				greatSize = theWidth / 3;
			} else {
				greatSize = greatBitmap.getWidth();
			}
		} else {
			greatSize = theWidth;
		}
		greatBitmap.recycle();

		gameLogoSize = theWidth / 3;

		// Compute perspective.
		int xv = -220;
		int yv = 45;
		int zv = 250;
		// thetay = atan(45 / -220), about -0.20 rad, so costhy is about 0.98; the projection only
		// uses this cosine.
		float thetay = (float) Math.atan((float) yv / xv);
		costhy = (float) Math.cos(thetay);
		// The scene is laid out in a 280 by 480 unit area, and taking the smaller ratio fits it
		// without stretching. On 1080x1920 the ratios 3.857 and 4.0 both become 3.857.
		scaleX = screenWidth / 280f;
		scaleY = screenHeight / 480f;

		if (scaleX < scaleY) scaleY = scaleX;
		else scaleX = scaleY;

		ez = zv;
		// ey is chosen so that the grid's near edge (z = zGridCentre - 96 = 184, y = yGridCentre)
		// projects to 95% of the screen height: in yout = scaleY * (ey - dz1 * y), the second term
		// here cancels dz1 * y at that edge.
		ey = 0.95f * screenHeight / scaleY + ez * yGridCentre / ((zGridCentre - 96) * costhy);

		// Projected start position and width of each cube column.
		for (int j = 0; j < 6; j++) {
			// Only x matters for these points, so y is 0. The front edge of depth row j is at z =
			// 280 - (3 - j) * 32: 184 for row 0 and 344 for row 5.
			persp_project_f(xGridCentre - 96, 0.0F, zGridCentre - (3 - j) * 32);
			float x1 = xout;
			persp_project_f(xGridCentre - 64, 0.0F, zGridCentre - (3 - j) * 32);
			float x2 = xout;
			posCubeX0[j] = x1;
			cubeWidthX[j] = x2 - x1;
		}

		scoreHeaderY = 0.1f * screenHeight;


		isDisplaySet = true;
		// Portrait puts the graph in the band between the header and mid-screen and centres the
		// stack horizontally. Landscape centres the stack on the left quarter and puts the graph
		// in the right half.
		if (screenWidth <= screenHeight) {
			xOffset = screenWidth * 0.5f;
			bottomLeftX = screenWidth * 0.05f;
			bottomLeftY = invY(screenHeight * 0.5f);
			topRightX = screenWidth * 0.95f;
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

	/**
	 * Projection outputs. persp_project_f and cameraTrans write their results here instead of
	 * returning them, so callers must read them before the next call.
	 */
	private float xout, yout, zout, ey, ez, costhy, xOffset = 0.0f;

	// Projects a 3D point to screen coordinates, storing the result in xout and yout.
	public void persp_project_f(float x, float y, float z) {
		// Works out to xout = scaleX * ez * x / z + xOffset, so farther points (larger z) move in
		// toward xOffset. z is positive for points near the grid, which lies between 184 and 376.
		float dz1;
		dz1 = ez / (costhy * z);
		xout = scaleX * (costhy * dz1 * x) + xOffset;
		yout = scaleY * (ey - dz1 * y);
	}

	/**
	 * Graph faces scaled to faceSize by setupFaceImages; the logo is scaled to gameLogoSize.
	 */
	private Bitmap bm_A, bm_E, bm_D, bm_smiley, bm_frown, bm_lose, bm_win, bm_game_logo, bm_blank, bm_D2, bm_lose2, bm_winD, bm_winE, bm_winC;

	private float scoreHeaderY;

	/**
	 * With both directions cleared, the reveal branch of onDraw restores one row per frame and
	 * ends the reveal when no hidden row is left.
	 */
	public void setRevealUpFalse() {
		revealup = false;
		revealdown = false;
	}

	private FirebaseAnalytics mFirebaseAnalytics;
    
    
    
    /**
     * One game tick. The if/else-if chain runs at most one simulation phase per frame in priority
     * order, then redraws everything and posts the next tick FRAME_RATE ms later; phases hand work
     * to each other only through the flags they set.
     */
    @Override
    protected void onDraw(Canvas canvas){
               	
        can=canvas;

    	// setupDisplay needs the real canvas size, which is only known here.
    	if (!isDisplaySet) { 
    		setupDisplay();
    	}  
        
        
        // On the first game-over frame results are saved and overlays queued; the result dialog
        // waits until the overlay queue is empty.
        if (gameOver) {


            if (gameOverFirstTime) {
                gameOverSetup();
                if(gameMode==1){
                    if(newHighScore)
                        addGreat(15);
                    else if (betterPrevScore)
                        addGreat(16);
                }

                gameOverFirstTime=false;
            } else if (!gameOverDialogDone) {
                if (greatNum.size()==0) {  //no more great text
                    if (continueQuestion) {
                        doContinueDialog();
                    } else {
                        gameOverDialog();
                    }
                    gameOverDialogDone=true;
                }
            }
            if (playNextLevelNow) {  //we want to play next level immediately
                playNextLevelReally();
            } else if (play10MoreSpinsNow) {
                playExtra10SpinsReally();
            }
            // Spins and pulses the stack on every game-over frame; frames keep coming because game
            // over also sets somethingHappening.
            gameOverUpdateStack();
        } else if (reveal) {
        	// Hiding moves up: depth row revealj is cleared, and rows cleared earlier stay
        	// cleared, so every row in front of the chosen one is hidden.
        	if (revealup) {
        		if (revealj>=0) {
        			for (int i=0;i<6;i++) {
        				for (int k=0;k<10;k++) {
        					stack[i][revealj][k]=0;
        				}
        			}
        		}  	
        	} else if (revealdown) {
        		// Going down restores the current row, steps back one row, then switches to up so
        		// the next frame only re-clears rows still hidden. For example, with rows 0 to 2
        		// hidden, row 2 comes back and revealj becomes 1.
        		if (revealj>=0) {
        			for (int i=0;i<6;i++) {
        				for (int k=0;k<10;k++) {
        					stack[i][revealj][k]=tempStack[i][revealj][k];
        				}
        			}
        		}
        		revealj--;   
        		if (revealj<-1) {
        			revealj=-1;
        		}
        		revealdown=false;
        		revealup=true;    		
        	} else {
        		// With no direction set, the reveal unwinds, restoring one row per frame from
        		// revealj down to 0.
        		if (revealj>=0) {
        			for (int i=0;i<6;i++) {
        				for (int k=0;k<10;k++) {
        					stack[i][revealj][k]=tempStack[i][revealj][k];
        				}
        			}
        		}	
        		revealj--;
        		if (revealj<0) {
        			reveal=false;
        		}
        	}  		
    	} else if (checkCubes) {	
    		// The match search runs in its own frame after a fall settles; it may start a shrink,
    		// or leave noCol set for the spin.
    		markCubesToShrink();
    		checkCubes=false;    			
    	} else if (shrinkCubes) {	
    		// markCubesToShrink sets shrinkSize to 2 and each frame adds 2, so after five 50 ms
    		// growth frames it reaches 12; drawStack draws marked cubes at 1/shrinkSize of full
    		// size, and then the cubes are removed, the gaps start falling and points are added.
    		if (shrinkSize==12) {
    			shrinkCubes=false;
    			shrinkSize=1;
    			disappearMarkCubes();
    			movingCubesDown=true;
    			updateScore();		
    		} else {
    			shrinkSize+=2;
    		}		
    	}  else if (movingCubesDown)	{	
        	// A fall moves every floating cube one cell per cycle. dropDist runs from 1 past 32 in
        	// steps of dropStep while drawStack lowers the marked cubes by dropDist; dropDist 1
        	// marks the start of a cell step, so the floating cubes are marked again here.
        	if (dropDist==1) {   
        		// reset dropcubes
        		for (int j=5;j>=0;j--) {
        			for (int i=0;i<6;i++) {
        				for (int k=0;k<16;k++) {
        					dropCubes[i][j][k]=false;
        				}
        			}
        		}   			
        		moveCubesDown();
        	}
        	if (cubesToDrop) {	
        		dropDist+=dropStep;
            	// Example with dropStep 16: 1, 17, 33, so each cell takes two frames.
            	// checkCubesDown runs before the data moves, so a column settled by this move
            	// still gets one more frame, in which moveCubesDown finds nothing and the fall
            	// ends.
            	if (dropDist>32) {
            		dropDist=1;	
            		movingCubesDown=checkCubesDown();
            		updateStackCubesDown();
            		dropHeightCubes++;
            	}    		
        	} else {
        		if (canUpdateDropStep) {  //if there are no cubes to drop need to update dropStep
        			endTime=System.currentTimeMillis();

                    // Picks the power of two n from 1 to 32 whose predicted fall time lands just
                    // under targetDropTime. Example: a 100 ms fall over 4 cells at dropStep 16
                    // gives 12800 / (4n) - 500, which is 2700, 1100 and 300, then -100 at n = 8;
                    // -100 is closer than 300, so dropStep becomes 8. If no n gets under the
                    // target, dropStep is 32.
                    int n=1;
                    float difm=0;
                    long displayTime=endTime-startTime;
                    do {
                        // With dropHeightCubes 0 the quotient is infinite or NaN, neither of which
                        // is below zero, so dropStep ends at 32.
                        float dif=(float)(displayTime*8*dropStep)/(dropHeightCubes*n)-targetDropTime;

                        if (dif<0) {
                            if (n==1 || Math.abs(dif)<Math.abs(difm)) {
                                dropStep=n;
                            } else {
                                dropStep=n/2;
                            }
                            break;
                        }
                        difm=dif;
                        n*=2;
                    } while (n<32);
                    if (n==32) {
                        dropStep=32;
                    }
        			
        			canUpdateDropStep=false;
        		}
        		
        		if (sound) {
        			playSoundDrop();
        		}
        		movingCubesDown=false;	
        		// Queued waves run one per settled fall: a positive entry drops that many random
        		// cubes, and zero or a negative entry drops puzzle layer -entry. White puzzles
        		// instead drop their columns one at a time while puzzleStackNo is positive.
        		if (!cubesWaves.isEmpty()) { 
            		int nextColCubeNo=cubesWaves.get(0);
            		if (nextColCubeNo>0) {
            			dropRandomCubes(nextColCubeNo,false,false);		
            		} else {
            			dropPuzzleStackLayer(nextColCubeNo);	
            		}
            		cubesWaves.remove(0);			
            	} else if (puzzleStackNo>0) {
            		dropPuzzleStack();		
            	}		
                // Every settled fall is followed by a match search.
                checkCubes=true;	
		    	plotDropCube=false;
        	}  			
        } else if (rotate) {
		    // A spin turns the view 90 degrees while noCol new cubes fall. The stack data is then
		    // rotated to match, and the unrotated view is shown again.
		    if (rotateStep==0) {
		    	//rotation is starting
		    	startTime=System.currentTimeMillis();
		        // Picks the fall speed for the spin. Example at rotateStepStep 8: frames is 90 /
		        // 16 = 5.6 and 288 / 32 = 9 already covers it, so the doubled 64 is clamped back
		        // to 32. At rotateStepStep 1, frames is 45, halving stops at 4 (72 frames), and
		        // doubling gives 8.
		        float frames=rotateAmount/(2*rotateStepStep);		    
		        dropStepRotate=32;
		        while ((288/dropStepRotate)<frames) {
		        	dropStepRotate=dropStepRotate/2;
		        }
		        dropStepRotate*=2;
		        if (dropStepRotate>32) {
		        	dropStepRotate=32;
		        }
		        dropDistRotate=dropStepRotate;
		        // The new cubes go onto the lowest columns; passing rotate true keeps
		        // movingCubesDown off, so this branch runs the fall itself.
		        dropRandomCubes(noCol,true,true);
		    }
		    FRAME_RATE=1;		
	        rotateStep+=rotateStepStep;						       
	        // rotateAmount / 2 is 45 for a quarter turn, the same step count at which
	        // rotateCameraMat reaches 90 degrees, so the view has fully turned when the data is
	        // rotated.
	        if (rotateStep>=rotateAmount/2) {   
          	    rotateStackArrays();         	    
	            rotate=false;	
       	        mayRotate=false;
	            
	            // The overlay number is one less than the chain count, capped at 5: a chain of
	            // three shrinks shows image 2.
	            if (cas>1) {
	            	if (gameMode==1 || puzzleType==3) {
	            		cas--;

		            	if(cas<=5){
		                	addGreat(cas);
		                }else{
		                	addGreat(5);
		                }		            	
	            	}

	            }	  
	            cas=0;
       	        noCol=0;
           
	            movingCubesDown=checkCubesDown();
	            if (!movingCubesDown) {
	            	checkCubes=true;	
	            }
	            endTime=System.currentTimeMillis();
	            long displayTime=endTime-startTime;	
	            // Scales the spin speed by elapsed time over 2000 ms and caps it at 9. A spin that
	            // took 1000 ms at step 8 drops to step 4, so the next spin takes twice as many
	            // frames.
	            rotateStepStep=rotateStepStep*displayTime/targetRotateTime;
	            if (rotateStepStep>9) {
	            	rotateStepStep=9;
	            }
	            // Each spin uses up a turn; the score point is recorded in the idle frame that
	            // follows.
	            noTurns--;
	            updateScoreNow=true;		
	            if (sound) {
	            	playSoundSpinStop();
	            }
	        } else {
	        	// update camera mat for animation
        		rotateCameraMat();  	
	        }
	        
	        
	        // The fall during a spin has its own counters; dropDistRotate equal to dropStepRotate
	        // marks the start of a cell step.
	        if (dropDistRotate==dropStepRotate) {  			
    			// reset dropcubes	
        		for (int j=5;j>=0;j--) {
        			for (int i=0;i<6;i++) {
        				for (int k=0;k<16;k++) {
        					dropCubes[i][j][k]=false;
        				}
        			}
        		} 		
    			moveCubesDown();
	        }
	
	        if (cubesToDrop) {	
	        	// The + 0.5 rounds the float step. dropDist is what drawStack and drawStackq
	        	// subtract from the marked cubes' height.
	        	dropDistRotate+=(int)(dropStepRotate+0.5);	
	        	dropDist=(int)(dropDistRotate);
	            if (dropDist>32) {
	            	dropDist=1;
	            	updateStackCubesDown();
	            	dropDistRotate=dropStepRotate;
	            }		
	        } 	        	
        	
        } else if (noCol>0) {
            // Reached when a chain has ended with matches. The first chain after a drop starts a
            // spin; a chain after the spin only pays its bonus and clears noCol.
            if (mayRotate) {
        	    rotate=true;				 
            } else {
  	            if (cas>1) {
  	            	if (gameMode==1 || puzzleType==3) {
  	            		cas--;

  		            	if(cas<=5){
  		                	addGreat(cas);
  		                }else{
  		                	addGreat(5);
  		                }
  	            	}

        	    }	            		
	            cas=0;
	            noCol=0; 
            }
            // If the last white cube has just cleared, the spin is cancelled, and gameOverSetup
            // records the final count because updateScoreNow is set.
            if (puzzleType==1) {
            	checkIfGameOver();
            	if (levelComplete) {
                    updateScoreNow=true;
                    rotate=false;
            	} 
            }
        

        } else {	        
            // Idle frame: nothing is moving, so the falling cube is shown, spinning is re-armed,
            // any pending score point is recorded and the next cube is prepared.
            somethingHappening=false;	
        	plotDropCube=true;
            mayRotate=true;  
         	if (updateScoreNow) {   	    	
     	    	if (puzzleType==1) {
     	    		countWhiteCubes();
     	    	} else if (puzzleType==2) {
     	    		countStackCubes();  	    		
     	    	}
                else if (puzzleType==4) {
                    countExposedGridSquares();
                }
     	    	
     	    	// One point per spin goes on the graph: the score in score modes, the remaining
     	    	// white cubes in white puzzles, and currentNo otherwise.
     	    	if (gameMode==1 || puzzleType==3) {
         	    	currentScores.add(score);   	    		
     	    	} else {
     	    		if (puzzleType==1) {
     	    			currentScores.add(noPuzzleCubes);
     	    		} else {
     	    			currentScores.add(currentNo);
     	    		}	            	
     	    	}
     	    	
         	    checkIfNewLead();	
     	    	updateScoreNow=false;
     	    	scoreWasUpdated=true;
     	    	checkIfGameOver();
         	} 
            // Runs once per drop. If every column in the new cube's depth row is too high, the
            // game ends.
            if (canSetupNextCube) {
     	    	if (puzzleType==2) {
     	    		countStackCubes(); 
     	    	} else if (puzzleType==4) {
                    countExposedGridSquares();
                }  	    	
     	    	setupNextCube();
     	    	canSetupNextCube=false;
     	    	canScore=true;
     	    	if (checkIfStackTooFull()) {
     	    		somethingHappening=true;
     	    		gameOver=true;
     	    		stackTooFull=true;
     	    	}	    	    	
 	        }  	    
        }
        
        // Drawing order sets the layering: background, graph, stack, header, then floating texts
        // and overlays on top.
        drawBackground();
        drawScoreGraph();
    	// drawStackq sorts faces and applies cammat, as needed during a spin or the game-over
    	// spin; drawStack uses a fixed painter's order.
    	if (rotate && !shrinkCubes) {
    		drawStackq();
    	} else {
    		drawStack();
    	}
   	    drawScores();	
   	    
   	    if (drawingText) {
   	    	drawScoreText();
   	    }
   	    if (drawingGreat) {
   	    	drawGreatText();
   	    }
   	    
        // Every frame queues the next tick, but the runnable only redraws while something is
        // happening, so the loop goes quiet when idle.
        handler.postDelayed(runnable, FRAME_RATE);
    }   
    
    /**
     * Puzzle goals: type 2 brings the cube count down to the target, type 4 raises exposed cells
     * to the target, type 1 clears every white cube, type 3 reaches the target score. Running out
     * of spins ends any game; a puzzle's first run-out asks to continue instead.
     */
    public void checkIfGameOver() {  //check to see if level is complete or game over
		if (gameMode==2) {
			if (puzzleType==2 && currentNo<=targetNo) { 
				gameOver=true;	
				levelComplete=true;
			} else if (puzzleType==4 && currentNo>=targetNo) {
                gameOver=true;
                levelComplete=true;
            } else if (puzzleType==1 && noPuzzleCubes == 0) { 
				gameOver=true;	     
				levelComplete=true;
			} else if (puzzleType==3 && score >= targetNo) {
                gameOver=true;
                levelComplete=true;
            }	
		}
		
		if (!gameOver) {	  
			if (noTurns==0) {
				if (gameMode==2 && extendedNoTurns==0) {  
					continueQuestion=true;
					gameOver=true;	
				} else {	
					gameOver=true;					
				}			
			}	
		}	
		// Keeps frames coming so that the game-over phase in onDraw runs.
		if (gameOver) {
			somethingHappening=true;
		}
	}   
    
    // MENU DIALOG
    public void menuDialog() {
    	// The flag stops a second menu from opening on top of one already showing.
    	if (!menuShown) {
    		menuShown=true;
    			
	    	Context context=getContext();
	        String restart;
	    	if (gameMode==1) {
	    		restart=context.getString(R.string.restart);
	    	} else {
	    		restart=context.getString(R.string.restart_level);
	    	}
	    	final CharSequence[] items={restart,context.getString(R.string.main_menu),context.getString(R.string.infomation),context.getString(R.string.cancel)}; 
	    	    		
	    	AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.MenuDialogStyle);
	    	builder.setItems(items, new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog,int which) { 
		        	// Indices follow the order of items: restart, main menu, info, cancel.
		        	if (which==0)
		        	{
		        		menuShown=false;
		        		dialog.dismiss();		
		        		restartLevel();
		        	}
		
		        	else if (which==1)
		        	{
		        		menuShown=false;
		        		dialog.dismiss();	
		        		gotoMainMenu();	
		        	}
		        		
		        	else if (which==2)
		        	{
		        		menuShown=false;
		        		dialog.dismiss();
		        		showInfoDialog(true);		        			        		
		        	}	
		        	else if (which==3)
		        	{
		        		menuShown=false;
		        		dialog.dismiss();
		        	}	
		        } 
	    	}); 
	 
		    dialog = builder.create();
	        // Not cancelable, so the menu only closes through a choice, and every choice clears
	        // menuShown.
	        dialog.setCancelable(false);
		    dialog.show();
		    
    	}	
    }
    
    
    /**
     * soundButton true adds the sound radio buttons; playGame passes false for the first game's
     * help screen.
     */
    public void showInfoDialog(final boolean soundButton) {
		Context context = getContext();
		final Dialog d=new Dialog(context,R.style.PickLevDialog);
        d.setTitle(R.string.infomation);
        d.setContentView(R.layout.info);
        
        // U+25CF, a filled circle, used as the bullet on each row.
        String circle = String.valueOf(Character.toChars(0x25CF));   
        String msg;

        msg = context.getString(R.string.objective)+":  ";
        TextView tv = (TextView) d.findViewById(R.id.info_obj_text1);
        tv.setText(msg);
        if (gameMode==1) {
        	msg=context.getString(R.string.obj_score);
        }
        // Placeholders such as TARGETNO and NCTD in the string resources are replaced with the
        // live values.
        if (gameMode==2) {
        	if (puzzleType==1) {
        		msg=context.getString(R.string.obj_puzzcubes);
        	} else if (puzzleType==2) {
        		msg=context.getString(R.string.obj_nocubes).replace("TARGETNO",Integer.toString(targetNo));
        	} else if (puzzleType==3) {
        		msg=context.getString(R.string.obj_puzzscore).replace("TARGETNO",Integer.toString(targetNo));
        	} else if (puzzleType==4) {
                    msg=context.getString(R.string.obj_grid).replace("TARGETNO",Integer.toString(targetNo));
            } else {
        		msg="?";
        	}
        }
        msg += "\n";
        TextView tv1 = (TextView) d.findViewById(R.id.info_obj_text2);
        tv1.setText(msg);
                    
        TextView tv2 = (TextView) d.findViewById(R.id.info_match_circ);    
        tv2.setText(circle);        
        TextView tv3 = (TextView) d.findViewById(R.id.info_match_text);
        msg = "  "+context.getString(R.string.match_nocubes).replace("NCTD",Integer.toString(NCTD));
        tv3.setText(msg);
        
        TextView tv4 = (TextView) d.findViewById(R.id.info_cas_circ);    
        tv4.setText(circle);
        TextView tv5 = (TextView) d.findViewById(R.id.info_cas_text);
        msg = "  ";
        if (gameMode==1 || (gameMode==2 && puzzleType==3)) {
        	msg+=context.getString(R.string.bonus_hs);
        } else {
        	msg+=context.getString(R.string.bonus_puzzle);
        }
        msg += "\n";
        tv5.setText(msg);
        
        TextView tv6 = (TextView) d.findViewById(R.id.info_move_circ1);    
        tv6.setText(circle);
        TextView tv7 = (TextView) d.findViewById(R.id.info_move_circ2);    
        tv7.setText(circle);
        TextView tv8 = (TextView) d.findViewById(R.id.info_move_circ3);    
        tv8.setText(circle);
        TextView tv9 = (TextView) d.findViewById(R.id.info_move_circ4);    
        tv9.setText(circle);
        
        msg = "  "+context.getString(R.string.swipe_left);
    	TextView tv10 = (TextView) d.findViewById(R.id.info_move_text1);
        tv10.setText(msg); 
        
        msg = "  "+context.getString(R.string.swipe_right);
    	TextView tv11 = (TextView) d.findViewById(R.id.info_move_text2);
        tv11.setText(msg); 
        
        msg = "  "+context.getString(R.string.swipe_down);
    	TextView tv12 = (TextView) d.findViewById(R.id.info_move_text3);
        tv12.setText(msg); 
        
        msg = "  "+context.getString(R.string.swipe_up)+"\n";
    	TextView tv13 = (TextView) d.findViewById(R.id.info_move_text4);
        tv13.setText(msg); 
        
        
        // The colour and match-count rows only show in the deluxe version; otherwise their layouts
        // are set to GONE so they take no space.
        if (deluxe) {
            if (uk) {
                msg=context.getString(R.string.num_of_cols_uk)+": "+NOCOLS;
            } else {
                msg=context.getString(R.string.num_of_cols_us)+": "+NOCOLS;
            }

        	TextView tv14 = (TextView) d.findViewById(R.id.info_nocols_text1);
            tv14.setText(msg); 
        
        	msg = context.getString(R.string.crush_num2)+": "+NCTD;
            if (soundButton) {
                msg += "\n";
            }
        	TextView tv15 = (TextView) d.findViewById(R.id.info_crush_text1);
            tv15.setText(msg); 
        } else {
            LinearLayout ln1 = (LinearLayout)d.findViewById(R.id.info_nocols);
            ln1.setVisibility(View.GONE);
        	LinearLayout ln2 = (LinearLayout)d.findViewById(R.id.info_crush);
            ln2.setVisibility(View.GONE);
        }   

        d.setCancelable(true);
        


        if (soundButton) {
            RadioGroup rg = (RadioGroup) d.findViewById(R.id.sound);   
            if (sound) {
           	    ((RadioButton) rg.findViewById(R.id.soundon)).setChecked(true);	
                    } else {	        	
           	    ((RadioButton) rg.findViewById(R.id.soundoff)).setChecked(true);
                    } 		   
            // The listener checks children 1 and 2 of the group for the checked id, sets sound to
            // match and saves it at once.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                @Override  
                public void onCheckedChanged(RadioGroup group, int checkedId) {  
                    // find the checked button among children 1 and 2
                    for(int x = 1;x <= 2;x++){  
                        RadioButton btn = (RadioButton)group.getChildAt(x);  
                        if(btn.getId() == checkedId){                                        
                            if (btn.getId() == R.id.soundon) {
                                sound=true;
                            } else if (btn.getId() == R.id.soundoff) {
                                sound=false;
                            }
                            saveSound();
                        }  
                    }  
                }    
            }); 
        } else {
            LinearLayout ln3 = (LinearLayout)d.findViewById(R.id.soundLin);
            ln3.setVisibility(View.GONE);
        }


        Button b1= (Button)d.findViewById(R.id.infobutton);  
        b1.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) { 
                d.dismiss(); 
            }             
        });
        b1.setBackgroundColor(Color.TRANSPARENT);
	    d.show();
	}   
    
    
    // GAME OVER STUFF
    
    public void doGameOverDialogHS() {
    	// The title shows the best result, in order: new high score, better than last game, plain
    	// game over. It gets a prefix when the stack was too full.
    	Context context=getContext();
    	String playMore=context.getString(R.string.play_again);
    	final CharSequence[] items={playMore,context.getString(R.string.main_menu)};
    	AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.MenuDialogStyle);
    	String tit;
        if (newHighScore) {
        	tit = context.getString(R.string.new_hs);
        } else if (betterPrevScore) {
        	tit = context.getString(R.string.better);
        } else {
        	tit = context.getString(R.string.game_over);
        }
        if (stackTooFull) {
        	tit=context.getString(R.string.too_full)+" - "+tit;
        }
        
    	builder.setTitle(tit); 
    	builder.setItems(items, new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog,int which) { 
 	        	if (which==0) {
	        		playNextLevel();
	        	} else if (which==1) {
	        		gotoMainMenu();	
	        	}    		
	        } 
    	}); 
	 
	    dialog = builder.create();
        dialog.setCancelable(false);
	    dialog.show();   	
    }   
    
    /**
     * Offered when a puzzle first runs out of spins. The first choice only acts when a reward
     * video has loaded, and the stack keeps spinning behind the dialog.
     */
    public void doContinueDialog() {    	
    	Context context=getContext();
    	String playMore;
    	String tit;
    	if (deluxe) {
        	playMore=context.getString(R.string.play_10_more);        		
    	} else {
    		if (rewardFailedToLoad) {
                playMore=context.getString(R.string.not_available)+": \""+context.getString(R.string.earn_10_more)+"\"";
    		} else {  	         		
                playMore=context.getString(R.string.earn_10_more);     
    		}			
    	}



        tit=context.getString(R.string.out_of_spins);

    	final CharSequence[] items={playMore,context.getString(R.string.restart_level),context.getString(R.string.main_menu)};
    	AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.MenuDialogStyle); 	

    	builder.setTitle(tit); 
    	builder.setItems(items, new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog,int which) { 
	        	if (which==0 && !rewardFailedToLoad) {	        			
		            playExtra10Spins();       	            
	        	} else if (which==1) {
	        		restartLevel();	
	        	} else if(which==2) {
	        		gotoMainMenu();	
	        	}    		
	        } 
    	}); 
	 
	    dialog = builder.create();
        dialog.setCancelable(false);
	    dialog.show(); 
	    setupGameOverSpin();
    }

    /**
     * Leaves by finishing the hosting activity, so the context must be an Activity.
     */
    public void gotoMainMenu() {       
        ((Activity)getContext()).finish();
    }
    
    

    /**
     * Counts the cubes still waiting in puzzleStack, layers 0 to 9.
     */
    public int countPuzzleStackCubes() {
    	int pcubes=0;
    	for (int j0=5;j0>=0;j0--) {
			for (int i0=0;i0<6;i0++) {
				for (int k0=0;k0<10;k0++) {
					if (puzzleStack[i0][j0][k0]!=0) {
						pcubes++;
					}
				}	
			}
		}		
    	return pcubes;
    }

    /**
     * Counts grid cells whose puzzle column is empty at layer 0; this is the starting value for
     * grid puzzles.
     */
    public int countPuzzleExposedGridSquares() {
        int squares=0;
        for (int j0=5;j0>=0;j0--) {
            for (int i0=0;i0<6;i0++) {
                if (puzzleStack[i0][j0][0]==0) {
                    squares++;
                }
            }
        }
        return squares;
    }
    
    /**
     * stack is indexed [column][depth row][layer], with 0 meaning empty and layer 0 resting on the
     * grid. This sets currentNo to the number of filled cells in layers 0 to 9, the measure used
     * by type 2 puzzles.
     */
    public void countStackCubes() {    	
    	currentNo=0;
		for (int j0=5;j0>=0;j0--) {
			for (int i0=0;i0<6;i0++) {
				for (int k0=0;k0<10;k0++) {
					if (stack[i0][j0][k0]!=0) {
                        currentNo++;
					}
				}	
			}
		}	
    }
    
    /**
     * Counts grid-colour cubes in the stack into noPuzzleCubes.
     */
    public void countWhiteCubes() {    	
    	noPuzzleCubes=0;
		for (int j0=5;j0>=0;j0--) {
			for (int i0=0;i0<6;i0++) {
				for (int k0=0;k0<10;k0++) {
					if (stack[i0][j0][k0]==gridCol) {
						noPuzzleCubes++;
					}
				}	
			}
		}	
    }

    public void countExposedGridSquares() { // count the daylight visible by looking vertically down the piles
        int no = 0;
        for(int j =5;j>=0;j--) {
            for (int i = 0; i < 6; i++) {
                if(stack[i][j][0]==0) no++;
            }
        }
        currentNo = no;
    }

    /**
     * Sideways input. It is ignored while anything animates, which also keeps inputs one at a
     * time; FRAME_RATE 20 leaves 20 ms before the next tick.
     */
    public void doDraw(float x, float y, boolean right) {
        if (!somethingHappening) {
            somethingHappening = true;
            moveRight = right;
            updateCubePos();
            FRAME_RATE = 20;
            postInvalidate();
        }
    }

    public boolean isDropAllowed() { // do not allow dropping if the current pile is 7 or more cubes high
        int height = 0;
        // Height counts filled cells from layer 0 up to the first gap.
        for (int k = 0; stack[cube.i][cube.j][k]!=0; k++) {
            height++;
        }
        if(height<7) return(true);
        else return(false);
    }

    /**
     * True when all six columns of the falling cube's depth row are 7 or more cubes high, so none
     * of them accepts a drop.
     */
    public boolean checkIfStackTooFull() {
        int tooFull = 0;
        for (int i = 0; i < 6; i++) {
            int height = 0;
            for (int k = 0; stack[i][cube.j][k]!=0; k++) {
                height++;
            }
            if(height>=7) tooFull++;
        }
        if (tooFull == 6) {
            return (true);
        }
        return(false);
    }

    /**
     * Drop input. The cube is written straight into the stack at the layer of its current height
     * (y 268 gives layer 8) and then falls like any floating cube; timing starts here for the
     * dropStep retune.
     */
    public void moveOneCubeDown() {
        if (!somethingHappening && isDropAllowed()) {
            stack[cube.i][cube.j][(int) (cube.y / 32.0f)] = cube.col;
            plotDropCube = false;
            movingCubesDown = true;
            somethingHappening = true;
            FRAME_RATE = 1;
            dropDist = 1;
            canUpdateDropStep = true;
            startTime = System.currentTimeMillis();
            dropHeightCubes = 0;
            canSetupNextCube = true;
            postInvalidate();
        }
    }

    /**
     * The first call copies layers 0 to 9 into tempStack and starts hiding from the front row.
     * Later calls either hide one more row (up to row 4) or restore one. FRAME_RATE 333 keeps each
     * step on screen for a third of a second.
     */
    public void revealStack(boolean moveUp) {
        // Accepted while idle, or while a reveal is already running.
        if (!somethingHappening || reveal) {
            if (!reveal) {
                for(int j=5;j>=0;j--) {
                    for (int i = 0; i < 6; i++) {
                        for (int k = 0; k < 10; k++) {
                            tempStack[i][j][k] = stack[i][j][k];
                        }
                    }
                }
                revealj = 0;
                revealup = true;
                reveal = true;
            } else {
                if (moveUp) {
                    revealdown = false;
                    revealup = true;
                    revealj++;
                    if(revealj>4) revealj = 4;
                } else {
                    revealdown = true;
                    revealup = false;
                }
            }
            somethingHappening = true;
            FRAME_RATE = 333;
            postInvalidate();
        }
    }

    /**
     * Keeps the cube in columns 0 to 5; movingCubeSideWays is false when the cube was already at
     * the edge.
     */
    public void updateCubePos() {
        int oldPos = cube.i;
        if (!moveRight && cube.i > 0) cube.i--; else if (moveRight && cube.i < 5) cube.i++;
        movingCubeSideWays = (oldPos != cube.i);
    }

    public int getRandomNo(int maxNo) { // linear congruential generator, result in 1..maxNo
        // randomSeed stays below 134456, so the product stays under 2^31 and never overflows.
        // Example: seed 1 becomes 36532, and 36532 / 134456 * 6 + 1 = 2.63 gives 2.
        randomSeed = (randomSeed*8121 + 28411) % 134456;
        return (int) ((((float)randomSeed)/134456.0f)*maxNo + 1.0f);
    }

    public int getRandomNo0(int maxNo) { // linear congruential generator, result in 0..maxNo-1
        randomSeed = (randomSeed*8121 + 28411) % 134456;
        return (int) ((((float)randomSeed)/134456.0f)*maxNo);
    }

    /**
     * Builds #rrggbb for Color.parseColor, padding parts below 16 with a zero: (62, 62, 62) gives
     * #3e3e3e. Each part must be 0 to 255.
     */
    public String getColString(int r,int g,int b) {
        String red = Integer.toHexString(r);
        String green = Integer.toHexString(g);
        String blue = Integer.toHexString(b);
        if(r<16) red = "0"+red;
        if(g<16) green = "0"+green;
        if(b<16) blue = "0"+blue;
        return("#"+red+green+blue);
    }

    /**
     * Seeds the generator, builds the palette with hues shuffled across the colour slots, empties
     * the stack, resets the view matrix and builds the cube face offsets from SZ. In puzzle mode
     * the seed depends only on the parameters and the level, so a level's palette and layout
     * repeat.
     */
    public void setupGame() {

        if(gameMode==1) {
            noTurns = 20;
            // A negative millisecond value keeps its sign under %, so the loop after it lifts the
            // seed into 0 to 134455.
            randomSeed = ((int) System.currentTimeMillis()) % 134456;
            while (randomSeed<0) randomSeed += 134456;
            gridCol = 200;
        } else {
            // Example: NCTD 3, NOROWS 6, NOCOLS 5 and level 7 give 36507.
            randomSeed = NCTD * 10000 + NOROWS * 1000 + NOCOLS * 100 + level;
            gridCol = 220;
        }

        // Every key from 0 to 255 exists, mapped to 0 (transparent) unless set below, so getCol
        // never unboxes null for those keys.
        for(int c=0;c<256;c++) {
            palArray.put(c,0);
        }

        // dark grey shades
        for(int c=1;c<20;c++) {
            palArray.put(c,Color.parseColor(getColString(64-c*2,64-c*2,64-c*2)));
        }

        // Each hue fills 20 keys, base (slot + 1) * 20 plus shade c, with brightness falling by v
        // per shade from brt. collist marks used slots so the six hues land in six different
        // slots, bases 20 to 120.
        int c;
        int brt = 220;
        int v = 4;
        int[] collist = new int[6];
        for (c = 0; c < 6; c++) {
            collist[c] = 0;
        }
        for (int j = 5; j >= 0; j--) {
            for (int i = 0; i < 6; i++) {
                for (int k = 0; k < 10; k++) {
                    stack[i][j][k] = 0;
                }
            }
        }
        // red hue
        int col = getRandomNo0(6);
        collist[col] = 1;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + c, Color.parseColor(getColString(brt-v*c, 0, 0)));
        }
        do {
            col = getRandomNo0(6);
        } while (collist[col] == 1);
        collist[col] = 1;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + c, Color.parseColor(getColString(brt-v*c, 0, brt-v*c)));
        }
        do {
            col = getRandomNo0(6);
        } while (collist[col] == 1);
        collist[col] = 1;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + c, Color.parseColor(getColString(brt-v*c, brt-v*c, 0)));
        }
        do {
            col = getRandomNo0(6);
        } while (collist[col] == 1);
        collist[col] = 1;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + c, Color.parseColor(getColString(0, brt-v*c, 0)));
        }
        do {
            col = getRandomNo0(6);
        } while (collist[col] == 1);
        collist[col] = 1;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + c, Color.parseColor(getColString(0, 0, brt-v*c)));
        }
        do {
            col = getRandomNo0(6);
        } while (collist[col] == 1);
        collist[col] = 1;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + c, Color.parseColor(getColString(0, brt-v*c, brt-v*c)));
        }

        // Three more hues go, shuffled, into slots 0 to 2 shifted by 120, that is bases 140, 160
        // and 180; collist value 2 tracks this shuffle apart from the first.
        col = getRandomNo0(3);
        collist[col] = 2;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + 120 + c, Color.parseColor(getColString(255-(int)(1.8*c), 165-(int)(1.8*c), 0)));
        }
        do {
            col = getRandomNo0(3);
        } while (collist[col] == 2);
        collist[col] = 2;
        brt = 100;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + 120 + c, Color.parseColor(getColString(brt-(int)(1.3*c), 83-(int)(1.2*c), 83-(int)(1.2*c))));
        }
        do {
            col = getRandomNo0(3);
        } while (collist[col] == 2);
        collist[col] = 2;
        brt = 100;
        for (c = 0; c < 20; c++) {
            palArray.put((col + 1) * 20 + 120 + c, Color.parseColor(getColString(90-(int)(1.5*c), 0,               brt-(int)(1.5*c))));
        }

        for (c = 0; c < 20; c++) {
            palArray.put(200 + c, Color.parseColor(getColString(120-(int)(1.5*c), 120-(int)(1.5*c), 120-(int)(1.5*c))));
        } // grey
        for (c = 0; c < 20; c++) {
            palArray.put(220 + c, Color.parseColor(getColString(185-v*c, 195-v*c, 205-v*c)));
        } // light grey

        // Single entries for the puzzle grid colours that setupPuzzle assigns to gridCol.
        palArray.put(302,Color.parseColor("#F5F5DC"));

        palArray.put(303,Color.parseColor("#CCCCCC"));

        palArray.put(304,Color.parseColor("#FF99FF"));

        cammat[0][0] = 1.0f;
        cammat[0][1] = 0;
        cammat[0][2] = 0;
        cammat[0][3] = 0;
        cammat[1][0] = 0;
        cammat[1][1] = 1.0f;
        cammat[1][2] = 0;
        cammat[1][3] = 0;
        cammat[2][0] = 0;
        cammat[2][1] = 0;
        cammat[2][2] = 1.0f;
        cammat[2][3] = 0;
        cammat[3][0] = 0;
        cammat[3][1] = 0;
        cammat[3][2] = 0;
        cammat[3][3] = 1.0f;

        Vertex[] corner = new Vertex[8];
        for (int i = 0; i < 8; i++) {
            corner[i] = new Vertex();
        }

        // the 8 corners of the cube
        corner[0].x = -SZ;
        corner[0].y = -SZ;
        corner[0].z = -SZ;

        corner[1].x = -SZ;
        corner[1].y = SZ;
        corner[1].z = -SZ;

        corner[2].x = SZ;
        corner[2].y = SZ;
        corner[2].z = -SZ;

        corner[3].x = SZ;
        corner[3].y = -SZ;
        corner[3].z = -SZ;

        corner[4].x = -SZ;
        corner[4].y = -SZ;
        corner[4].z = SZ;

        corner[5].x = -SZ;
        corner[5].y = SZ;
        corner[5].z = SZ;

        corner[6].x = SZ;
        corner[6].y = SZ;
        corner[6].z = SZ;

        corner[7].x = SZ;
        corner[7].y = -SZ;
        corner[7].z = SZ;

        // 6 sides of the cube
        sideArrayX[0][0] = corner[4].x;
        sideArrayX[0][1] = corner[7].x;
        sideArrayX[0][2] = corner[6].x;
        sideArrayX[0][3] = corner[5].x;
        sideArrayY[0][0] = corner[4].y;
        sideArrayY[0][1] = corner[7].y;
        sideArrayY[0][2] = corner[6].y;
        sideArrayY[0][3] = corner[5].y;
        sideArrayZ[0][0] = corner[4].z;
        sideArrayZ[0][1] = corner[7].z;
        sideArrayZ[0][2] = corner[6].z;
        sideArrayZ[0][3] = corner[5].z;

        sideArrayX[1][0] = corner[0].x;
        sideArrayX[1][1] = corner[3].x;
        sideArrayX[1][2] = corner[7].x;
        sideArrayX[1][3] = corner[4].x;
        sideArrayY[1][0] = corner[0].y;
        sideArrayY[1][1] = corner[3].y;
        sideArrayY[1][2] = corner[7].y;
        sideArrayY[1][3] = corner[4].y;
        sideArrayZ[1][0] = corner[0].z;
        sideArrayZ[1][1] = corner[3].z;
        sideArrayZ[1][2] = corner[7].z;
        sideArrayZ[1][3] = corner[4].z;

        sideArrayX[2][0] = corner[0].x;
        sideArrayX[2][1] = corner[4].x;
        sideArrayX[2][2] = corner[5].x;
        sideArrayX[2][3] = corner[1].x;
        sideArrayY[2][0] = corner[0].y;
        sideArrayY[2][1] = corner[4].y;
        sideArrayY[2][2] = corner[5].y;
        sideArrayY[2][3] = corner[1].y;
        sideArrayZ[2][0] = corner[0].z;
        sideArrayZ[2][1] = corner[4].z;
        sideArrayZ[2][2] = corner[5].z;
        sideArrayZ[2][3] = corner[1].z;

        sideArrayX[3][0] = corner[1].x;
        sideArrayX[3][1] = corner[2].x;
        sideArrayX[3][2] = corner[6].x;
        sideArrayX[3][3] = corner[5].x;
        sideArrayY[3][0] = corner[1].y;
        sideArrayY[3][1] = corner[2].y;
        sideArrayY[3][2] = corner[6].y;
        sideArrayY[3][3] = corner[5].y;
        sideArrayZ[3][0] = corner[1].z;
        sideArrayZ[3][1] = corner[2].z;
        sideArrayZ[3][2] = corner[6].z;
        sideArrayZ[3][3] = corner[5].z;

        // Front face: once projected, corner 3 is top-left and corner 1 bottom-right, the pair
        // drawStack and drawcube pass to drawRect.
        sideArrayX[4][0] = corner[0].x;
        sideArrayX[4][1] = corner[3].x;
        sideArrayX[4][2] = corner[2].x;
        sideArrayX[4][3] = corner[1].x;
        sideArrayY[4][0] = corner[0].y;
        sideArrayY[4][1] = corner[3].y;
        sideArrayY[4][2] = corner[2].y;
        sideArrayY[4][3] = corner[1].y;
        sideArrayZ[4][0] = corner[0].z;
        sideArrayZ[4][1] = corner[3].z;
        sideArrayZ[4][2] = corner[2].z;
        sideArrayZ[4][3] = corner[1].z;

        sideArrayX[5][0] = corner[3].x;
        sideArrayX[5][1] = corner[7].x;
        sideArrayX[5][2] = corner[6].x;
        sideArrayX[5][3] = corner[2].x;
        sideArrayY[5][0] = corner[3].y;
        sideArrayY[5][1] = corner[7].y;
        sideArrayY[5][2] = corner[6].y;
        sideArrayY[5][3] = corner[2].y;
        sideArrayZ[5][0] = corner[3].z;
        sideArrayZ[5][1] = corner[7].z;
        sideArrayZ[5][2] = corner[6].z;
        sideArrayZ[5][3] = corner[2].z;

    }


    /**
     * Identity matrix, so drawGrid and drawStackq show the unturned grid.
     */
    public void resetCameraMat() {
        cammat[0][0] = 1.0f;
        cammat[0][1] = 0;
        cammat[0][2] = 0;
        cammat[0][3] = 0;
        cammat[1][0] = 0;
        cammat[1][1] = 1.0f;
        cammat[1][2] = 0;
        cammat[1][3] = 0;
        cammat[2][0] = 0;
        cammat[2][1] = 0;
        cammat[2][2] = 1.0f;
        cammat[2][3] = 0;
        cammat[3][0] = 0;
        cammat[3][1] = 0;
        cammat[3][2] = 0;
        cammat[3][3] = 1.0f;
    }

    /**
     * Each old scaled bitmap is recycled before it is replaced, so repeated setupDisplay calls do
     * not pile up bitmap memory.
     */
    public void setupFaceImages() {
        Bitmap image;
        if(!deluxe) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.game_heading);
        } else {
            image = BitmapFactory.decodeResource(getResources(),R.drawable.game_heading_deluxe);
        }
        if(bm_game_logo!=null) {
            bm_game_logo.recycle();
            bm_game_logo = null;
        }
        // The logo keeps a 3.75:1 width-to-height ratio: 360 wide gives 96 high.
        bm_game_logo = Bitmap.createScaledBitmap(image,gameLogoSize,(int)(gameLogoSize/3.75f),false);

        // White Smiling Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.whitesmilingface_263a);
        if(bm_smiley!=null) {
            bm_smiley.recycle();
            bm_smiley = null;
        }
        bm_smiley = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Slightly Frowning Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.slightlyfrowningface_1f641);
        if(bm_frown!=null) {
            bm_frown.recycle();
            bm_frown = null;
        }
        bm_frown = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Smiling Face With Sunglasses
        image = BitmapFactory.decodeResource(getResources(),R.drawable.smilingfacewithsunglasses_1f60e);
        if(bm_A!=null) {
            bm_A.recycle();
            bm_A = null;
        }
        bm_A = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Neutral Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.neutralface_1f610);
        if(bm_D!=null) {
            bm_D.recycle();
            bm_D = null;
        }
        bm_D = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Face With Cold Sweat
        image = BitmapFactory.decodeResource(getResources(),R.drawable.facewithcoldsweat_1f613);
        if(bm_D2!=null) {
            bm_D2.recycle();
            bm_D2 = null;
        }
        bm_D2 = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Fearful Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.fearfulface_1f628);
        if(bm_E!=null) {
            bm_E.recycle();
            bm_E = null;
        }
        bm_E = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Crying Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.cryingface_1f622);
        if(bm_lose!=null) {
            bm_lose.recycle();
            bm_lose = null;
        }
        bm_lose = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Loudly Crying Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.loudlycryingface_1f62d);
        if(bm_lose2!=null) {
            bm_lose2.recycle();
            bm_lose2 = null;
        }
        bm_lose2 = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Grinning Face with Smiling Eyes
        image = BitmapFactory.decodeResource(getResources(),R.drawable.grinningfacewithsmilingeyes_1f601);
        if(bm_win!=null) {
            bm_win.recycle();
            bm_win = null;
        }
        bm_win = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Grinning Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.grinningface_1f600);
        if(bm_winC!=null) {
            bm_winC.recycle();
            bm_winC = null;
        }
        bm_winC = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Smiling Face with Open Mouth
        image = BitmapFactory.decodeResource(getResources(),R.drawable.smilingfacewithopenmouth_1f603);
        if(bm_winD!=null) {
            bm_winD.recycle();
            bm_winD = null;
        }
        bm_winD = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Relieved Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.relievedface_1f60c);
        if(bm_winE!=null) {
            bm_winE.recycle();
            bm_winE = null;
        }
        bm_winE = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

        // Face WithOut Mouth
        image = BitmapFactory.decodeResource(getResources(),R.drawable.facewithoutmouth_1f636);
        if(bm_blank!=null) {
            bm_blank.recycle();
            bm_blank = null;
        }
        bm_blank = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        image.recycle();

    }

    /**
     * Frees and clears one cache slot; slot b holds image b + 1.
     */
    public void recycleBitmap(int b) {
        if(bitmaps[b]!=null) {
            bitmaps[b].recycle();
            bitmaps[b] = null;
        }
    }


    /**
     * Returns overlay image greatNo, which must be 1 to 18, decoding and caching it on first use.
     */
    public Bitmap loadBitmap(int greatNo) {
        Bitmap newBitmap = null;
        Bitmap bitmap;
        if (bitmaps[greatNo-1] != null) {
           bitmap = bitmaps[greatNo-1];
        } else {
            // Heights follow the artwork's proportions at a 366-pixel width; at greatSize 360 they
            // come to 59, 108, 79 and 133.
            int greatSize60 = (int)(greatSize*(60f/366f)+0.5f);
            int greatSize110 = (int)(greatSize*(110f/366f)+0.5f);
            int greatSize80 = (int)(greatSize*(80f/366f)+0.5f);
            int greatSize135 = (int)(greatSize*(135f/366f)+0.5f);
            // Images are only ever scaled down; at 366 or more they are used as decoded.
            if (greatSize < 366) {
                switch (greatNo) {
                    case 1:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.great);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo-1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize60, false);
                        break;

                    case 2:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.excellent);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize60, false);
                        break;

                    case 3:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.fandabbydozy);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize135, false);
                        break;

                    case 4:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.genius);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize60, false);
                        break;

                    case 5:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.unbelievable);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize60, false);
                        break;

                    case 6:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.supersuper);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 7:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.fantastico);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 8:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.wunderbar);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 9:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.tenmorespins);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 10:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.leading);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 11:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.trailing);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 12:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ontarget);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 13:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.offtarget);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 14:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.spinbonus);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 15:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.newhighscore);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 16:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.betterthanlasttime);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 17:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.levelcleared);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 18:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.toobad);
                        recycleBitmap(greatNo-1);
                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    default:
                        break;
                }
                // The full-size decode is freed once its scaled copy is cached.
                if (newBitmap != null) newBitmap.recycle();
            } else {
                switch (greatNo) {
                    case 1:
                        bitmaps[greatNo-1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.great);
                        break;

                    case 2:
                        bitmaps[greatNo-1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.excellent);
                        break;

                    case 3:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.fandabbydozy);
                        break;

                    case 4:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.genius);
                        break;

                    case 5:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.unbelievable);
                        break;

                    case 6:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.supersuper);
                        break;

                    case 7:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.fantastico);
                        break;

                    case 8:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.wunderbar);
                        break;

                    case 9:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.tenmorespins);
                        break;

                    case 10:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.leading);
                        break;

                    case 11:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.trailing);
                        break;

                    case 12:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ontarget);
                        break;

                    case 13:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.offtarget);
                        break;

                    case 14:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.spinbonus);
                        break;

                    case 15:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.newhighscore);
                        break;

                    case 16:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.betterthanlasttime);
                        break;

                    case 17:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.levelcleared);
                        break;

                    case 18:
                        bitmaps[greatNo - 1] = BitmapFactory.decodeResource(getResources(),
                                R.drawable.toobad);
                        break;

                    default:
                        break;

                }

            }
            bitmap = bitmaps[greatNo-1];
        }
        return bitmap;
    }

    /**
     * Picks the smallest background asset whose size bucket covers the longer screen side; 700
     * picks the 740 asset.
     */
    public void setupBackgroundImage() {
        int theHeight;
        int spaceID;
        theHeight = (int) screenHeight;
        if (screenWidth > screenHeight) theHeight = (int) screenWidth;
        if (theHeight <= 480) spaceID = R.drawable.space480;
        else if (theHeight <= 533) spaceID = R.drawable.space533;
        else if (theHeight <= 640) spaceID = R.drawable.space640;
        else if (theHeight <= 740) spaceID = R.drawable.space740;
        else spaceID = R.drawable.space;
        try {
            setupBackgroundImage2(spaceID, 1);
        } catch (OutOfMemoryError e) {
            space = null;
        }
        // retry with larger sample sizes until the image fits in memory
        int attempt = 1;
        // Tries sample sizes 1, 2, 4, 8 and 16, each halving the decoded size again, and stops at
        // the first that fits; if all fail, space stays null.
        while (attempt <= 16 && space == null) {
            System.gc();
            try {
                setupBackgroundImage2(spaceID, attempt);
            } catch (OutOfMemoryError e) {
                space = null;
            }
            attempt *= 2;
        }
    }

    /**
     * Decodes in RGB_565 at the given sample size, scales to a square of the longer canvas side so
     * it covers either orientation, then applies a random mirror transform. The intermediate
     * bitmaps are recycled.
     */
    public void setupBackgroundImage2(int spaceID, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = sampleSize;
        Bitmap backGround = BitmapFactory
                .decodeResource(getResources(),
                        spaceID, options);
        Bitmap canvasRatioBitmap = null;
        int newSize;
        if (can.getHeight() > can.getWidth()) {
            newSize = can.getHeight();
        } else {
            newSize = can.getWidth();
        }
        canvasRatioBitmap = Bitmap.createScaledBitmap(backGround,
                newSize,
                newSize,
                false);
        Matrix matrix = new Matrix();
        int ranNo = getRandomNo(4);
        if (ranNo == 0) matrix.postScale(-1,1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        else if (ranNo == 1) matrix.postScale(1,-1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        else if (ranNo == 2) matrix.postScale(-1,-1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        else matrix.postScale(1,1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        if (space != null) {
            space.recycle();
            space = null;
        }
        space = Bitmap.createBitmap(canvasRatioBitmap, 0, 0, canvasRatioBitmap.getWidth(), canvasRatioBitmap.getHeight() ,matrix,true);
        canvasRatioBitmap.recycle();
        backGround.recycle();
        backGround = null;
    }

    // Each sound's player is released once it has played.
    private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    /**
     * Each sound gets a new player that is released when playback completes. MediaPlayer.create
     * returns null when the resource cannot be prepared; the exception that follows is caught and
     * logged.
     */
    public void playSoundShrink(){
        try {
            MediaPlayer soundShrink = MediaPlayer.create(getContext(),
                    R.raw.shrink);
            soundShrink.setVolume(0.15f, 0.15f);
            soundShrink.setOnCompletionListener(releasePlayer);
            soundShrink.start();
        } catch (Exception e) {
            Log.e("soundShrink", "Exception", e);
        }
    }

    public void playSoundSpinStop(){
        try {
            MediaPlayer soundSpinStop = MediaPlayer.create(getContext(),
                    R.raw.stopspin);
            soundSpinStop.setVolume(0.05f, 0.05f);
            soundSpinStop.setOnCompletionListener(releasePlayer);
            soundSpinStop.start();
        } catch (Exception e) {
            Log.e("soundSpinStop", "Exception", e);
        }
    }

    public void playSoundDrop(){
        try {
            MediaPlayer soundDrop = MediaPlayer.create(getContext(),
                    R.raw.drop);
            soundDrop.setOnCompletionListener(releasePlayer);
            soundDrop.start();
        } catch (Exception e) {
            Log.e("soundDrop", "Exception", e);
        }
    }

    public void startGame() {
        playGame();
    }

    /**
     * Starts a game or level. It clears every phase flag and queue, prepares the first cube
     * colours, loads the comparison scores, sets up the mode's first drop and shows the help or
     * level dialog. setupGame must have run first, since the seed and the palette come from it.
     */
    public void playGame() {
        Bundle params = new Bundle();
        if (gameMode==1) {
            params.putInt("hs", 0);
        } else {
            params.putInt("level", level);
        }
        mFirebaseAnalytics.logEvent("play_level", params);
        resetCameraMat();
        leadingShown = false;
        playNextLevelNow = false;
        play10MoreSpinsNow = false;
        canScore = false;
        puzzleType = 0;
        scoreWasUpdated = true;
        initPuzzleScoreNo = 0;
        levelComplete = false;
        somethingHappening = false;
        movingCubeSideWays = false;
        moveRight = false;
        movingCubesDown = false;
        cubesWaves.clear();
        cubesToDrop = false;
        checkCubes = false;
        shrinkCubes = false;
        cas = 0;
        totalShrinkCount = 0;
        cubesMovedDown = false;
        rotate = false;
        mayRotate = false;
        rotateAndDrop = false;
        updateScoreNow = false;
        scoreWasUpdated = false;
        canDropCubes = true;
        canSetupNextCube = true;
        canUpdateDropStep = false;
        stackTooFull = false;
        onTarget = true;
        newHighScore = false;
        betterPrevScore = false;
        text.clear();
        textPosX.clear();
        textPosY.clear();
        textCol.clear();
        textTime.clear();
        drawingText = false;
        gameOverFirstTime = true;
        gameOverDialogDone = false;
        gameOver = false;
        continueQuestion = false;
        lap = 1;
        movedown = 1;
        plotDropCube = false;

        // This col is used up by the setupNextCube below, which then draws the preview colour.
        col = getRandomNo(NOCOLS) * 20;

        setupNextCube();

        // Resetting rowj makes the idle frame's setupNextCube start at row 0 with that preview
        // colour; cube.j -1 keeps the placeholder cube from being drawn until then.
        rowj = -1;
        cube.j = rowj;
        loadStepSizes();
        currentScores.clear();
        targetScores.clear();
        // puzzleType was reset to 0 above, so only high-score mode loads stored scores here;
        // setupPuzzle sets the type later.
        if (gameMode == 1 || puzzleType == 3) loadScores();
        if (gameMode == 1) {
            // High-score play starts with 12 random cubes falling and a queued wave of 12 more
            // after they settle.
            cubesWaves.add(12);
            dropRandomCubes(12, false, false);
            currentScores.add(0);
            maxScInt = highScore;
        } else if (gameMode == 2){
            maxScInt = 1;
            setupPuzzle();
        }

        initNoTurns = noTurns;
        extendedNoTurns = 0;
        updateCurrentLevel();
        if (firstGame) showInfoDialog(false);
        else nextLevelDialog();
        // score is cleared after the setup drops; those drops do not score, because canScore stays
        // false until the first cube is prepared.
        score = 0;
        firstGame = false;
        postInvalidate();
    }

    /**
     * Unboxes the palette entry, so x must be a key set in setupGame (0 to 255 or 302 to 304); any
     * other key throws a NullPointerException.
     */
    public int getCol(int x) {
        return palArray.get(x);
    }

    /**
     * Applies the top three rows of cammat as an affine transform, leaving the result in xout,
     * yout and zout.
     */
    public void cameraTrans(float px, float py, float pz) {
        for (int i = 0; i < 3; i++) {
            tempPt[i] = cammat[i][0] * px + cammat[i][1] * py
                    + cammat[i][2] * pz + cammat[i][3];
        }
        xout = tempPt[0];
        yout = tempPt[1];
        zout = tempPt[2];
    }

    /**
     * Draws the floor as a filled quad plus 7 lines each way, 32 units apart, forming the 6x6
     * cells; while rotate is set, every point goes through cammat first.
     */
    public void drawGrid() {
        int colG;
        // Puzzle mode shows the level's grid colour; high-score mode uses dark grey palette entry
        // 9.
        if (gameMode == 2) colG = getCol(gridCol);
        else colG = getCol(9);

        vtx[0].x = xGridCentre - 96;
        vtx[0].y = yGridCentre;
        vtx[0].z = zGridCentre - 96;
        vtx[1].x = xGridCentre + 96;
        vtx[1].y = yGridCentre;
        vtx[1].z = zGridCentre - 96;
        vtx[2].x = xGridCentre + 96;
        vtx[2].y = yGridCentre;
        vtx[2].z = zGridCentre + 96;
        vtx[3].x = xGridCentre - 96;
        vtx[3].y = yGridCentre;
        vtx[3].z = zGridCentre + 96;
        if (rotate) {
            for (int k = 0; k < 4; k++) {
                cameraTrans(vtx[k].x, vtx[k].y, vtx[k].z);
                vtx[k].x = xout;
                vtx[k].y = yout;
                vtx[k].z = zout;
            }
        }
        for (int k=0;k< 4;k++) {
            persp_project_f(vtx[k].x,vtx[k].y,vtx[k].z);
            vtx[k].x = xout;
            vtx[k].y = yout;
        }
        wallpaint.setColor(colG);
        wallpath.reset();
        wallpath.moveTo(vtx[0].x, vtx[0].y);
        wallpath.lineTo(vtx[1].x, vtx[1].y);
        wallpath.lineTo(vtx[2].x, vtx[2].y);
        wallpath.lineTo(vtx[3].x, vtx[3].y);

        wallpath.close();
        can.drawPath(wallpath, wallpaint);

        wallpaint.setColor(Color.parseColor("#969696"));
        wallpaint.setStyle(Paint.Style.STROKE);
        wallpaint.setStrokeWidth(4);
        for (float i=-96;i<=96;i+=32){
            pt.x = xGridCentre+i;
            pt.y = yGridCentre;
            pt.z = zGridCentre-96;
            if (rotate) {
                cameraTrans(pt.x,pt.y,pt.z);
                pt.x = xout;
                pt.y = yout;
                pt.z = zout;
            }
            persp_project_f(pt.x, pt.y, pt.z);
            float x1 = xout;
            float y1 = yout;
            pt.x = xGridCentre+i;
            pt.y = yGridCentre;
            pt.z = zGridCentre+96;
            if (rotate) {
                cameraTrans(pt.x,pt.y,pt.z);
                pt.x = xout;
                pt.y = yout;
                pt.z = zout;
            }
            persp_project_f(pt.x, pt.y, pt.z);
            float x2 = xout;
            float y2 = yout;
            can.drawLine(x1, y1, x2, y2, wallpaint);
            pt.x = xGridCentre - 96;
            pt.y = yGridCentre;
            pt.z = zGridCentre + i;
            if (rotate) {
                cameraTrans(pt.x, pt.y, pt.z);
                pt.x = xout;
                pt.y = yout;
                pt.z = zout;
            }
            persp_project_f(pt.x, pt.y, pt.z);
            x1 = xout;
            y1 = yout;
            pt.x = xGridCentre + 96;
            pt.y = yGridCentre;
            pt.z = zGridCentre + i;
            if (rotate) {
                cameraTrans(pt.x, pt.y, pt.z);
                pt.x = xout;
                pt.y = yout;
                pt.z = zout;
            }
            persp_project_f(pt.x, pt.y, pt.z);
            x2 = xout;
            y2 = yout;
            can.drawLine(x1,y1,x2,y2,wallpaint);
        }
        wallpaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Builds the target line: initNoTurns + 1 points from preTarget to target, clamped at 0.
     * Example: 40 to 20 over 20 spins gives 40, 39, ..., 20. After an extension it hands over to
     * updateTargetScores10Spins.
     */
    public void updatePuzzleTargetScores(float preTarget, int target) {
        float preTargetTemp = preTarget;
        if(extendedNoTurns>0) {
            updateTargetScores10Spins(target);
        } else {
            targetScores.clear();
            float increment = (target - preTarget)/(float)initNoTurns;
            for (int p = 0; p <= initNoTurns; p++) {
                preTarget = preTargetTemp + (p * increment);
                if (preTarget < 0) preTarget = 0;
                targetScores.add(preTarget);
            }
        }
    }

    /**
     * Pads targetScores to endNoSpins + extendedNoTurns entries, then replaces the entries after
     * index endNoSpins - 1 with a straight line from the actual score at that index to
     * finalTargetNo. Example: actual 30, target 20 and 10 extra spins give 29, 28, ..., 20.
     */
    public void updateTargetScores10Spins(int finalTargetNo) {
        //Targets after endNoSpins rise linearly from the score at endNoSpins up to finalTargetNo.

        int count=1;
        float currentTargetNo = 1;
        float increment = 1;
        int aCurScore = 0;
        int noExtend = 1;

        //fill the array up to expected number of spins (even if insufficient turns are left):
        while (targetScores.size() < endNoSpins+extendedNoTurns) {
            targetScores.add(1f);
        }
        Iterator<Float> targetIterator = targetScores.iterator();
        Iterator<Integer> curIterator = currentScores.iterator();

        while (targetIterator.hasNext()) {
            targetIterator.next();
            if (curIterator.hasNext()) {
                aCurScore = curIterator.next();
            }
            if (count == endNoSpins) {
                currentTargetNo = aCurScore;
                increment = (finalTargetNo - currentTargetNo)/extendedNoTurns;
            } else  {
                if (count>endNoSpins) {
                    float tarScore = currentTargetNo + noExtend*increment;
                    if (targetScores.size() >= count) {
                        targetScores.set(count-1, tarScore);
                    }
                    noExtend++;
                }
            }
            count++;

        }

    }

    /**
     * Reads 21 per-spin values for this parameter set's best game and previous game. With NCTD 3
     * the defaults run 0, 3, ..., 60, and highScore, the last entry, is 60.
     */
    public void loadScores() {

        //load previous high scores into arrays

        Context context = getContext();
        prevScores.clear();  //empty the array lists first
        highScores.clear();
        SharedPreferences sharedPrefsHS = context.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.hs" + getGameParasString(), Context.MODE_PRIVATE);
        //default to NCTD*i
        int i;
        for (i = 0; i <= 20; i++) {
            int sc = sharedPrefsHS.getInt(Integer.toString(i), NCTD*i);
            highScores.add(sc);
            if (i == 20) {
                highScore = sc;
            }
        }

        //load previous scores into arrays
        SharedPreferences sharedPrefsPrev = context.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev" + getGameParasString(), Context.MODE_PRIVATE);
        //default to NCTD*i
        for (i = 0; i <= 20; i++) {
            int sc = sharedPrefsPrev.getInt(Integer.toString(i), NCTD*i);
            prevScores.add(sc);
        }
        maxScInt = highScore;
    }

    /**
     * Stores this game's per-spin scores as the previous game and, only when the total beats the
     * best, as the high-score line too, logging that event for analytics.
     */
    public void saveScores() {
        Context context = getContext();
        SharedPreferences sharedPrefsPrev = context.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev" + getGameParasString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPrefsPrev.edit();
        int i = 0;
        int prevScore = 0;
        Iterator<Integer> currentIterator = currentScores.iterator();

        while (currentIterator.hasNext()) {
            prevScore = currentIterator.next();
            e.putInt(Integer.toString(i), prevScore);
            i++;
        }
        e.commit();

        // Only ever set to true here, when the score beats entry 20 of the previous game as
        // loaded. Clearing it is left to drawScoreGraph.
        if (score > prevScores.get(20)) {
            betterPrevScore = true;
        }

        if (score > highScore) {
            //Only save high scores if score > previous high score.
            SharedPreferences sharedPrefsHS = context.getApplicationContext().getSharedPreferences(
                    "evnerio.threedcrush.hs" + getGameParasString(), Context.MODE_PRIVATE);
            e = sharedPrefsHS.edit();
            Iterator<Integer> currentIter = currentScores.iterator();
            i = 0;

            while (currentIter.hasNext()) {
                e.putInt(Integer.toString(i), currentIter.next());
                i++;
            }
            e.commit();
            newHighScore = true;
            Bundle params = new Bundle();
            params.putString("score", Integer.toString(score));
            mFirebaseAnalytics.logEvent("high_score", params);
        }

    }

    /**
     * Header bar: the measure in large text, spins left after the arrow, the level number in
     * puzzle mode, three short lines on the right and the preview cubes. Positions are fractions
     * of the width and of the header height.
     */
    public void drawScores() {
        can.drawRect(0, 0, screenWidth, scoreHeaderY, headerPaint);
        wallpaint.setTextSize(scoreHeaderY * 0.6f);
        wallpaint.setTypeface(scoresTypeFace);
        if (gameMode == 1 || puzzleType==3) {
            wallpaint.setColor(Color.parseColor("#EEEEEE"));
            can.drawText(Integer.toString(score), screenWidth * 0.38f, scoreHeaderY * 0.8f, wallpaint);
        } else {
            // Types 1 and 2 also draw the goal cube icon next to their count.
            if (puzzleType == 2) {
                drawNextCube(true);
                wallpaint.setColor(Color.parseColor("#EEEEEE"));
                can.drawText(Integer.toString(currentNo), screenWidth * 0.48f, scoreHeaderY * 0.8f, wallpaint);

            } else {
                if (puzzleType == 4) {
                    wallpaint.setColor(Color.parseColor("#EEEEEE"));
                    can.drawText(Integer.toString(currentNo), screenWidth * 0.48f, scoreHeaderY * 0.8f, wallpaint);
                } else {
                    drawNextCube(true);
                    wallpaint.setColor(Color.parseColor("#EEEEEE"));
                    can.drawText(Integer.toString(noPuzzleCubes), screenWidth * 0.48f, scoreHeaderY * 0.8f, wallpaint);
                }
            }
        }
        wallpaint.setColor(Color.parseColor("#CCCCCC"));
        wallpaint.setTextSize(scoreHeaderY*0.5f);
        can.drawText(roundArrowText + Integer.toString(noTurns), screenWidth * 0.02f, scoreHeaderY*0.8f, wallpaint);
        //Show level if in level mode:
        if (gameMode == 2 ) {
            wallpaint.setTextSize(scoreHeaderY * 0.25f);
            wallpaint.setColor(Color.parseColor("#AAAAAA"));

            can.drawText(Integer.toString(level), 0*screenWidth, scoreHeaderY * .25f, wallpaint);
        }

        wallpaint.setColor(Color.parseColor("#BBBBBB"));
        can.drawLine(screenWidth * 0.85f, scoreHeaderY * .25f, screenWidth * .95f, scoreHeaderY * .25f, wallpaint);
        can.drawLine(screenWidth * 0.85f, scoreHeaderY * .5f, screenWidth * .95f, scoreHeaderY * .5f, wallpaint);
        can.drawLine(screenWidth * 0.85f, scoreHeaderY * .75f, screenWidth * .95f, scoreHeaderY * .75f, wallpaint);

        drawNextCube(false);
    }

    /**
     * Converts between bottom-up graph coordinates and canvas y; applying it twice gives the input
     * back.
     */
    public float invY(float y) {
        return screenHeight - y;
    }

    /**
     * Raises maxScInt to fit everything plotted. In high-score mode it starts at highScore and
     * only follows the live score above that; in puzzle mode it covers every current value
     * (skipped for type 1) and every rounded target.
     */
    public void updateGraphMaxy() {
        if (gameMode == 1) {
            if (score > highScore) {
                maxScInt = score;
            }  //else it remains as previous maxScInt.
            scoreWasUpdated = false;
        } else {
            if (puzzleType!=1) {
                Iterator<Integer> currentIterator = currentScores.iterator();
                while (currentIterator.hasNext()) {
                    int aScore = currentIterator.next();
                    if (aScore > maxScInt) {
                        maxScInt = aScore;
                    }
                }
            }
            Iterator<Float> targetIterator = targetScores.iterator();
            while (targetIterator.hasNext()) {
                float dScore = targetIterator.next();
                if ((int) (dScore + 0.5) > maxScInt) {
                    maxScInt = (int) (dScore + 0.5);
                }
            }
        }
    }

    public void drawBackground() {
        if (space != null) {
            can.drawBitmap(space, 0.0f, 0.0f, wallpaint);
        }
    }

    /**
     * Plots one segment per spin, x spaced by xDiv across all spins including extensions and y
     * scaled by maxScInt. High-score mode draws the previous and best games, puzzle mode the
     * target line and the red goal line; then come the live line in white, the labels and a face
     * at the end of the live line.
     */
    public void drawScoreGraph() {
        float width = (topRightX - bottomLeftX);
        float height = (topRightY - bottomLeftY);
        float graphX0 = bottomLeftX + 0.05f * width;
        float graphY0 = bottomLeftY + 0.05f * height;
        float graphXMax = bottomLeftX + 0.95f * width;
        float graphYMax = bottomLeftY + 0.95f * height;
        float graphWidth = (graphXMax - graphX0);
        float graphHeight = (graphYMax - graphY0);
        // Example: a 900-pixel-wide graph over 20 spins gives 45 pixels per spin.
        float xDiv = graphWidth / (initNoTurns + extendedNoTurns);

        float scoreNum = 0;

        float leftPos = screenWidth - gameLogoSize;
        float topPos = scoreHeaderY;
        can.drawBitmap(bm_game_logo, leftPos, topPos, wallpaint);

        if (scoreWasUpdated) {
            updateGraphMaxy();
        }

        float maxScore = maxScInt;

        wallpaint.setStyle(Paint.Style.STROKE);
        wallpaint.setStrokeWidth(4.0f);
        wallpaint.setColor(Color.parseColor("#343434")); //grey
        can.drawLine(graphX0, invY(graphY0), (graphX0+graphWidth), invY(graphY0), wallpaint);
        can.drawLine(graphX0, invY(graphY0), graphX0, invY(graphYMax), wallpaint);
        float nowScore = 0;
        float prSc = 0;
        if (gameMode == 1) {
            Iterator<Integer> prevIterator = prevScores.iterator();
            if (prevIterator.hasNext()) {
                prSc = prevIterator.next();
            }
            while (prevIterator.hasNext()) {
                nowScore = prevIterator.next();
                can.drawLine(graphX0 + scoreNum * xDiv, invY(graphY0 + (prSc / maxScore) * graphHeight),
                        graphX0 + (1 + scoreNum) * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight), wallpaint);
                prSc = nowScore;
                // At this point prSc holds prevScores at index scoreNum+1, so this compares the
                // live score with the previous game at index 20-noTurns, the spins used. For
                // example, noTurns=19 compares with entry 1.
                if (scoreNum + 1 == (20-noTurns)) {
                    //this is the score up to now for this game.
                    if (score > prSc) {
                        betterPrevScore = true;
                    } else {
                        betterPrevScore = false;
                    }
                }
                scoreNum++;
            }

            wallpaint.setColor(Color.parseColor("#00FF00")); // green
            scoreNum = 0;
            Iterator<Integer> highIterator = highScores.iterator();
            if (highIterator.hasNext()) {
                prSc = highIterator.next();
            }

            while (highIterator.hasNext()) {
                nowScore = highIterator.next();
                can.drawLine(graphX0 + scoreNum * xDiv, invY(graphY0 + (prSc / maxScore) * graphHeight),
                        graphX0 + (1 + scoreNum) * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight), wallpaint);
                prSc = nowScore;
                scoreNum++;
            }

        } else {
            wallpaint.setColor(Color.parseColor("#00FF00")); // green
            scoreNum = 0;

            Iterator<Float> targetIterator = targetScores.iterator();
            if (targetIterator.hasNext()) {
                prSc = targetIterator.next();
            }
            while (targetIterator.hasNext()) {
                nowScore = targetIterator.next();
                can.drawLine(graphX0 + scoreNum * xDiv, invY(graphY0 + (prSc / maxScore) * graphHeight),
                        graphX0 + (1 + scoreNum) * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight), wallpaint);
                prSc = nowScore;
                scoreNum++;
            }
        }

        float tarY = 0;
        if (gameMode == 2) {
            wallpaint.setColor(Color.parseColor("#FF0000")); // red
            tarY = invY(graphY0 + (targetNo / maxScore) * graphHeight);
            can.drawLine(graphX0, tarY, (graphX0+graphWidth), tarY, wallpaint);
        }

        wallpaint.setColor(Color.parseColor("#FFFFFF")); // white
        scoreNum = 0;
        //Start from the initial puzzle score when there is no further current score.
        if (puzzleType == 1 || puzzleType == 2) {
            nowScore = initPuzzleScoreNo;
        } else {
            nowScore = 0;
        }

        Iterator<Integer> currentIterator = currentScores.iterator();
        if (currentIterator.hasNext()) {
            prSc = currentIterator.next();
        }

        while (currentIterator.hasNext()) {
            nowScore = currentIterator.next();
            can.drawLine(graphX0 + scoreNum * xDiv, invY(graphY0 + (prSc / maxScore) * graphHeight),
                    graphX0 + (1 + scoreNum) * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight), wallpaint);
            prSc = nowScore;
            scoreNum++;
        }

        wallpaint.setStyle(Paint.Style.FILL);
        wallpaint.setTextSize(height * .08f);
        wallpaint.setTypeface(scoresTypeFace);
        wallpaint.setStrokeWidth(1.0f);

        can.drawText(Integer.toString(maxScInt), graphX0, invY(graphYMax), wallpaint);
        can.drawText(roundArrowText + Integer.toString(initNoTurns+extendedNoTurns), graphXMax * .95f, invY(graphY0 - (0.06f) * height), wallpaint);
        if (gameMode == 2) {
            can.drawText(Integer.toString(targetNo), graphX0, tarY, wallpaint);
        }

        //Draw a face at the end of the current score line.
        if (!gameOver)  {
            // While playing: a smiley when on target; when off target, the face depends on whether
            // spins were extended, and after an extension it grows more anxious as spins run low
            // (4 or more, 3, fewer).
            if (onTarget) {
                can.drawBitmap(bm_smiley, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
            } else if (extendedNoTurns == 0) {
                if (gameMode == 1 && betterPrevScore) {
                    can.drawBitmap(bm_D, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                } else {
                    can.drawBitmap(bm_frown, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                }
            } else if (noTurns >= 4) {
                can.drawBitmap(bm_frown, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
            } else if (noTurns >= 3) {
                can.drawBitmap(bm_D2, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
            } else {
                can.drawBitmap(bm_E, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
            }
        } else {
            // After the game: completed puzzles show a face chosen by rating letter, high-score
            // games by new best or better-than-last, and failed puzzles cry, harder after an
            // extension.
            if (levelComplete) {

                if (rating.equals("A+")){
                    can.drawBitmap(bm_A, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                }
                else if (rating.equals("A") || rating.equals("A-") || rating.equals("B+") || rating.equals("B") || rating.equals("B-"))  {
                    can.drawBitmap(bm_win, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                }
                else if (rating.equals("C") || rating.equals("C-") || rating.equals("C+")) {
                    can.drawBitmap(bm_winC, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                }
                else if (rating.equals("D") || rating.equals("D-") || rating.equals("D+")){
                    can.drawBitmap(bm_winD, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                }
                else if (rating.equals("E") || rating.equals("E-") || rating.equals("E+")){
                    can.drawBitmap(bm_winE, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                }

                else{
                    can.drawBitmap(bm_smiley, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                }
            } else {
                if (gameMode == 1) {
                    if (newHighScore) {
                        can.drawBitmap(bm_A, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);

                    } else {
                        if (betterPrevScore) {
                            can.drawBitmap(bm_win, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                        } else {
                            can.drawBitmap(bm_winC, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                        }
                    }
                } else {
                    if (extendedNoTurns == 0) {
                        can.drawBitmap(bm_lose, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);

                    } else {
                        can.drawBitmap(bm_lose2, graphX0 + scoreNum * xDiv, invY(graphY0 + (nowScore / maxScore) * graphHeight) - faceSize * 0.5f, wallpaint);
                    }
                }
            }
        }
    }

    /**
     * Compares the newest live score with the best game's score at the same spin. The leading
     * overlay is queued when the player moves ahead (or at the first spin if already ahead),
     * trailing when falling behind; onTarget remembers the side, so overlays only appear on a
     * change.
     */
    public void checkIfNewLead() {
        if (gameMode==2) {
            checkIfOnTarget();
        } else {
            int curSc = 0;
            int hs = 0;
            Iterator<Integer> currentIterator = currentScores.iterator();
            Iterator<Integer> highIterator = highScores.iterator();
            if (currentIterator.hasNext()) {
                curSc = currentIterator.next();
            }
            if (highIterator.hasNext()) {
                hs = highIterator.next();
            }
            // Both iterators advance together and stop at the last index both lists have.
            while (currentIterator.hasNext() && highIterator.hasNext()) {
                curSc = currentIterator.next();
                hs = highIterator.next();
            }
            if ((!onTarget || !leadingShown) && curSc>hs || currentScores.size()==2 && curSc>hs) {
                onTarget = true;
                addGreat(10);
                leadingShown = true;
            } else {
                if (onTarget && curSc<hs || currentScores.size()==2 && curSc<hs) {
                    onTarget = false;
                    addGreat(11);
                }
            }
        }
    }

    /**
     * Same scheme against the target line, with on- and off-target overlays; which side counts as
     * good depends on the puzzle type.
     */
    public void checkIfOnTarget() {
        int curSc = 0;
        float targetSc = 0;
        Iterator<Integer> currentIterator = currentScores.iterator();
        if (currentIterator.hasNext()) {
            curSc = currentIterator.next();
        }
        Iterator<Float> targetIterator = targetScores.iterator();
        if (targetIterator.hasNext()) {
            targetSc = targetIterator.next();
        }
        while (currentIterator.hasNext() && targetIterator.hasNext()) {
            curSc = currentIterator.next();
            targetSc = targetIterator.next();
        }
        if (puzzleType == 3 || puzzleType == 4) {
            //On target when the current score is at or above the target score.
            if ((!onTarget && curSc >= targetSc)  || currentScores.size()==2 && curSc >= targetSc){
                onTarget = true;
                addGreat(12);
            } else {
                if (onTarget && curSc < targetSc || currentScores.size()==2 && curSc < targetSc) {
                    onTarget = false;
                    addGreat(13);
                }
            }
        } else {
            //Otherwise on target when the current score is at or below the target score.
            if ((!onTarget && curSc <= targetSc )  || currentScores.size()==2 && curSc <= targetSc){
                onTarget = true;
                addGreat(12);
            } else {
                if (onTarget && curSc > targetSc || currentScores.size()==2 && curSc > targetSc) {
                    onTarget = false;
                    addGreat(13);
                }
            }
        }


    }

    /**
     * Draws a flat three-face cube icon in the header from fixed fractions of the header height:
     * the square face, then two side faces in shades +3 and +6 of the same colour.
     */
    public void drawNextCube(boolean puzzle) {

        int cubeCol;

        float topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY;
        float sTopLeftX, sTopLeftY, sTopRightX, sTopRightY, sBottomLeftX, sBottomLeftY;

        float nextCubeSize;

        // true draws the puzzle goal icon at 45% of the width; false draws the next-cube preview
        // at 80%.
        if (puzzle) {
            nextCubeSize = (0.66f * (0.8f * scoreHeaderY));

            //Top Face
            topRightX = 0.45f * screenWidth;
            topRightY = 0.9f * scoreHeaderY;

            topLeftX = topRightX - nextCubeSize;
            topLeftY = 0.9f * scoreHeaderY;

            bottomLeftX = topLeftX;
            bottomLeftY = topLeftY - nextCubeSize;

            bottomRightX = topRightX;
            bottomRightY = bottomLeftY;
            //Side Face
            sTopLeftX = topLeftX - (0.34f * nextCubeSize);
            sTopLeftY = 0.1f * scoreHeaderY;
            sTopRightX = sTopLeftX + (0.95f*nextCubeSize);
            sTopRightY = sTopLeftY;
            sBottomLeftX = sTopLeftX;
            sBottomLeftY = sTopLeftY + (0.95f*nextCubeSize);

            if (puzzleType == 2) {
                cubeCol = 200;
            } else {
                cubeCol = gridCol;
            }
        } else {
            //Draw Top Face
            nextCubeSize = (0.66f * (0.8f * scoreHeaderY));
            topRightX = 0.8f * screenWidth;
            topRightY = 0.9f * scoreHeaderY;
            topLeftX = topRightX - nextCubeSize;
            topLeftY = 0.9f * scoreHeaderY;
            bottomLeftX = topLeftX;
            bottomLeftY = topLeftY - nextCubeSize;
            bottomRightX = topRightX;
            bottomRightY = bottomLeftY;

            sTopLeftX = topLeftX - (0.34f * nextCubeSize);
            sTopLeftY = 0.1f * scoreHeaderY;
            sTopRightX = sTopLeftX + (0.95f*nextCubeSize);
            sTopRightY = sTopLeftY;
            sBottomLeftX = sTopLeftX;
            sBottomLeftY = sTopLeftY + (0.95f*nextCubeSize);

            cubeCol = col;
        }

        wallpaint.setColor(getCol(cubeCol));
        wallpath.reset();

        wallpath.moveTo(topLeftX, topLeftY);
        wallpath.lineTo(topRightX, topRightY);
        wallpath.lineTo(bottomRightX, bottomRightY);
        wallpath.lineTo(bottomLeftX, bottomLeftY);
        wallpath.close();

        can.drawPath(wallpath, wallpaint);

        //Draw right face
        cubeCol += 3;
        wallpaint.setColor(getCol(cubeCol));
        wallpath.reset();

        wallpath.moveTo(bottomLeftX, bottomLeftY);
        wallpath.lineTo(bottomRightX, bottomRightY);
        wallpath.lineTo(sTopRightX, sTopRightY);
        wallpath.lineTo(sTopLeftX, sTopLeftY);
        wallpath.close();

        can.drawPath(wallpath, wallpaint);

        //Draw left Face
        cubeCol += 3;
        wallpaint.setColor(getCol(cubeCol));
        wallpath.reset();

        wallpath.moveTo(topLeftX, topLeftY);
        wallpath.lineTo(bottomLeftX, bottomLeftY);
        wallpath.lineTo(sTopLeftX, sTopLeftY);
        wallpath.lineTo(sBottomLeftX, sBottomLeftY);

        wallpath.close();
        can.drawPath(wallpath, wallpaint);

    }

    /**
     * Queues overlay image i to rise from the bottom edge; drawGreatText shows the queue one image
     * at a time.
     */
    public void addGreat(Integer i) {
        greatNum.add(i);
        textGreatPos.add((int)screenHeight);
        greatTime.add(0l);
        drawingGreat = true;
    }

    /**
     * Places a floating score text at a random point in the middle 60% of the width, between 50%
     * and 90% of the height. It uses java.util.Random, so the seeded game generator is not
     * advanced.
     */
    public void addText(String someText, int textColour) {
        text.add(someText);

        Random r = new Random();
        int x = r.nextInt((int)(screenWidth*0.6f)) + (int)(screenWidth*0.2f);
        int y = r.nextInt((int)(screenHeight*0.4f)) + (int)(screenHeight*0.5f);

        textPosX.add(x);
        textPosY.add(y);
        textCol.add(textColour);
        drawingText = true;

        startTextTime = System.currentTimeMillis();
        textTime.add(startTextTime);

    }

    /**
     * Each text grows over its first second, holds at header height until 3 s, shrinks to nothing
     * by 4 s and is then removed. It is drawn three times: plain font, shadow font in shade + 19,
     * and highlight font.
     */
    public void drawScoreText() {
        long endTextTime;
        if (!text.isEmpty()) {

            endTextTime = System.currentTimeMillis();

            wallpaint.setTextSize(scoreHeaderY * 0.6f);
            wallpaint.setColor(Color.parseColor("#FFFFFF"));
            long diff;
            Iterator<String> textIterator;
            textIterator = text.iterator();

            Iterator<Integer> textPosXIterator;
            textPosXIterator = textPosX.iterator();

            Iterator<Integer> textPosYIterator;
            textPosYIterator = textPosY.iterator();

            Iterator<Integer> textColIterator;
            textColIterator = textCol.iterator();

            Iterator<Long> textTimeIterator;
            textTimeIterator = textTime.iterator();

            int i = 0;

            Random r = new Random();
            int delX, delY, x, y;

            delX = (int) (scoreHeaderY * 0.6f * 0.10f);
            delY = (int) (scoreHeaderY * 0.6f);

            List<Integer> toDel = new ArrayList<>();

            while (textIterator.hasNext()) {
                String someText = textIterator.next();
                x = textPosXIterator.next();
                y = textPosYIterator.next();
                int tCol = textColIterator.next();
                Long time = textTimeIterator.next();

                diff = endTextTime - time;

                float textSize;

                if (diff < 1000) {
                    textSize = (scoreHeaderY * 1f) * (diff/1000f);
                } else if (diff > 3000 && diff < 4000){
                    textSize = (scoreHeaderY * 1f)* ((4000-diff)/1000f);
                } else if (diff >= 4000) {
                    textSize = 0;
                    // Indices are added at the front, so removal runs from the highest index down
                    // and lower indices stay valid; for example, expired 0 and 2 are removed as 2
                    // then 0.
                    toDel.add(0, i);
                } else {
                    textSize = scoreHeaderY * 1f;
                }

                wallpaint.setTextSize(textSize);

                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }


                wallpaint.setTypeface(chokoPlainTypeFace);
                wallpaint.setColor(getCol(tCol));

                can.drawText(someText, x, y, wallpaint);

                wallpaint.setTypeface(chokoShadowTypeFace);
                wallpaint.setColor(getCol(tCol + 19));

                can.drawText(someText, x, y, wallpaint);

                wallpaint.setTypeface(chokoHiTypeFace);
                wallpaint.setColor(Color.parseColor("#FFFFFF"));

                can.drawText(someText, x, y, wallpaint);

                textPosX.set(i, x);
                textPosY.set(i, y);


                i++;
            }

            Iterator<Integer> delIterator = toDel.iterator();

            while (delIterator.hasNext()) {
                i = delIterator.next().intValue();
                // i is an int, so List.remove(int) removes by position, not by value.
                text.remove(i);
                textPosX.remove(i);
                textPosY.remove(i);
                textCol.remove(i);
                textTime.remove(i);
            }

        } else {
            // With no texts left the flag is cleared, which lets the tick loop stop.
            drawingText = false;
        }
    }

    /**
     * Animates the head of the overlay queue: it rises from the bottom until its top reaches 40%
     * of the height, waits there about a second, then rises off the top and is removed.
     */
    public void drawGreatText() {

        if (greatNum.isEmpty()) {
            drawingGreat = false;
            return;
        } else {

            Iterator<Integer> greatIterator = greatNum.iterator();
            Iterator<Integer> textPosIterator = textGreatPos.iterator();
            Iterator<Long> greatTimeIterator = greatTime.iterator();

            // Pixels per frame: (int)(45 / rotateStepStep) is 5 at step 8, so a 1920-pixel screen
            // gives 1920 / 5 / 2 = 192. The step is tripled at game over and multiplied by the
            // queue length, so a long queue clears faster.
            int movementStep = (int)(GRDROT/rotateStepStep);
            movementStep = (int)(screenHeight / movementStep)/2;

            if (movementStep <= 0) {
                movementStep = 1;
            }

            if (gameOver) {
                movementStep = movementStep*3;
            }

            movementStep = movementStep * greatNum.size();

            int i = 0;
            int great;
            long aTime;
            int pos = (int) screenHeight;
            Bitmap bm;

            //only the first queued entry is drawn; the step grows with the queue length
            if (greatIterator.hasNext()) {
                great = greatIterator.next();
                pos = textPosIterator.next();
                aTime = greatTimeIterator.next();

                // bitmaps has 18 slots, so only 1 to 18 are looked up; above 18 bitmap 1 is used.
                if (great <= 18 && bitmaps[great-1] != null) {
                    bm = bitmaps[great - 1];
                } else {
                    if (great <= 18) {
                        bm = loadBitmap(great);
                    } else {
                        bm = loadBitmap(1);
                    }
                }

                float bigW = bm.getWidth();
                float newW = screenWidth - bigW;
                newW = 0.5f * newW;

                can.drawBitmap(bm, newW, pos, wallpaint);

                // State 1 means the pause is over, so the image keeps rising.
                if (aTime == 1) {
                    pos -= movementStep;
                    textGreatPos.set(i, pos);
                } else if (aTime == 0 && pos > (0.4f * screenHeight)) {
                    pos -= movementStep;
                    textGreatPos.set(i, pos);
                } else {
                    // The first frame at the pause point stores the time; once more than 1000 ms
                    // have passed, the state becomes 1.
                    if (aTime == 0) {
                        aTime = System.currentTimeMillis();
                        greatTime.set(i, aTime);
                    } else {
                        long endTime = System.currentTimeMillis();
                        if (endTime - aTime > 1000) {
                            greatTime.set(i, 1l);
                        }
                    }
                }

                i++;
            }

            //remove text from the arrays if pos <= 0
            i = 0;
            greatIterator = greatNum.iterator();
            textPosIterator = textGreatPos.iterator();
            greatTimeIterator = greatTime.iterator();

            while (greatIterator.hasNext()) {
                greatIterator.next();
                pos = textPosIterator.next();
                greatTimeIterator.next();

                if (pos <= 0) {
                    greatNum.remove(i);
                    textGreatPos.remove(i);
                    greatTime.remove(i);
                    // The iterators are rebuilt after each removal, since the old ones would throw
                    // ConcurrentModificationException once the lists change.
                    greatIterator = greatNum.iterator();
                    textPosIterator = textGreatPos.iterator();
                    greatTimeIterator = greatTime.iterator();
                    i = 0;
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Painter's-order drawing without sorting. Depth rows go from back (5) to front (0), columns
     * from the edges inward (0, 1, 2, then 5, 4, 3), and layers bottom-up to 3, then top-down from
     * 14 to 4. Each cube draws only three faces, and the falling cube is drawn right after its own
     * column.
     */
    public void drawStack() {

        int j, k, l;
        int m;
        int localShrinkSize = 1;
        float avx, avz;

        drawGrid();

        for (j = 5; j >= 0; j--) { //That's z
            for (int x = 0; x < 6; x++) {

                // x values 3, 4 and 5 map to m 5, 4 and 3, so each half of the grid is drawn from
                // the outside in toward the centre.
                if (x >= 3) {
                    m = 8 - x;
                } else {
                    m = x;
                }

                for (int y = 0; y < 15; y++) {

                    if (y >= 4) {
                        k = 18 - y;
                    } else {
                        k = y;
                    }

                    if (stack[m][j][k] != 0) {

                        // Only layers below 8 can be marked for shrinking; marked cubes are drawn
                        // at 1/shrinkSize of full size.
                        if (k < 8 && cubesToShrink[m][j][k]) {
                            localShrinkSize = shrinkSize;
                        } else {
                            localShrinkSize = 1;
                        }

                        // Face choice: the top (3) for layers 0 to 3 and the bottom (1) above
                        // them; the side facing the centre, 5 for the left half and 2 for the
                        // right; and the front (4), drawn last.
                        if (m < 3 && k < 4) {
                            drwfc[0] = 3;
                            drwfc[1] = 5;
                            drwfc[2] = 4;
                        } else if (m >= 3 && k < 4) {
                            drwfc[0] = 2;
                            drwfc[1] = 3;
                            drwfc[2] = 4;
                        } else if (m < 3 && k >= 4) {
                            drwfc[0] = 1;
                            drwfc[1] = 5;
                            drwfc[2] = 4;
                        } else if (m >= 3 && k >= 4) {
                            drwfc[0] = 1;
                            drwfc[1] = 2;
                            drwfc[2] = 4;
                        }

                        for (l = 0; l < 3; l++) { //each face

                            // The cell centre is (m - 3) * 32 + 16 from the grid centre, so
                            // columns 0 to 5 sit at -80 to 80, and layer k's centre is at k * 32 +
                            // 16; corner offsets shrink with localShrinkSize.
                            for (int p = 0; p < 4; p++) { //The 4 vertices
                                // now distribute them
                                vtx[p].x = xGridCentre + ((m - 3) * 32) + 16 + (sideArrayX[drwfc[l]][p] / localShrinkSize);
                                vtx[p].y = yGridCentre + (k * 32) + 16 + (sideArrayY[drwfc[l]][p] / localShrinkSize);
                                // Marked falling cubes are lowered by the current dropDist; at 32
                                // the data itself moves down one cell.
                                if (dropCubes[m][j][k]) {
                                    vtx[p].y = vtx[p].y - dropDist;
                                }
                                vtx[p].z = zGridCentre + ((j - 3) * 32) + 16 + (sideArrayZ[drwfc[l]][p] / localShrinkSize);
                            }

                            //Work out the color here.
                            //Work out the average position of the 4 vertices and use this to shift the color.
                            avx = (vtx[0].x + vtx[1].x + vtx[2].x + vtx[3].x) / 4;
                            avz = (vtx[0].z + vtx[1].z + vtx[2].z + vtx[3].z) / 4;

                            //use avx and avz to alter the color
                            if (cube.i == m && cube.j == j && !movingCubesDown && plotDropCube) {
                                // While the falling cube is shown, the column under it is drawn in
                                // the darkest shade (+19).
                                vtx[0].c = stack[m][j][k] + 19;
                            } else {
                                // Depth shade from the face centre: (96 + avx + (avz - 154) * 15)
                                // / 161.68, clamped to 0 to 19, so farther rows are darker. At avx
                                // 0 and avz 184 this gives (96 + 450) / 161.68 = 3.4, shade 3.
                                vtx[0].c = stack[m][j][k] + MID(0, (int) (((96 + avx) + ((avz - 154) * 15)) / 161.68f), 19);
                            }

                            //Project the vertices onto the screen.
                            for (int n1 = 0; n1 < 4; n1++) {
                                persp_project_f(vtx[n1].x, vtx[n1].y, vtx[n1].z);
                                vtx[n1].x = xout;
                                vtx[n1].y = yout;
                            }

                            wallpaint.setColor(getCol(vtx[0].c));

                            // The first two faces can be skewed by perspective and need a path;
                            // the front face stays axis-aligned and is drawn as a rectangle.
                            if (l < 2) {
                                wallpath.reset();

                                wallpath.moveTo(vtx[0].x, vtx[0].y);
                                wallpath.lineTo(vtx[1].x, vtx[1].y);
                                wallpath.lineTo(vtx[2].x, vtx[2].y);
                                wallpath.lineTo(vtx[3].x, vtx[3].y);
                                wallpath.close();

                                can.drawPath(wallpath, wallpaint);
                            } else {
                                //Just draw a square
                                can.drawRect(vtx[3].x, vtx[3].y, vtx[1].x, vtx[1].y, wallpaint);
                            }

                        }

                    } else {
                        //Even if the m,k is empty, if we are plotting the drop cube then add the dropshadow for it
                        if (plotDropCube && !movingCubesDown && k == 0 && cube.i == m && cube.j == j) {
                            for (int p = 0; p < 4; p++) { //The 4 vertices
                                // now distribute them
                                vtx[p].x = xGridCentre + ((m - 3) * 32) + 16 + sideArrayX[1][p];
                                vtx[p].y = yGridCentre + (k * 32);
                                vtx[p].z = zGridCentre + ((j - 3) * 32) + 16 + sideArrayZ[1][p];
                            }
                            // Palette entry 18, a dark grey, colours the drop shadow.
                            vtx[0].c = 18;
                            //Project the vertices onto the screen.
                            for (int n1 = 0; n1 < 4; n1++) {

                                persp_project_f(vtx[n1].x, vtx[n1].y, vtx[n1].z);
                                vtx[n1].x = xout;
                                vtx[n1].y = yout;

                            }
                            wallpaint.setColor(getCol(vtx[0].c));

                            wallpath.reset();

                            wallpath.moveTo(vtx[0].x, vtx[0].y);
                            wallpath.lineTo(vtx[1].x, vtx[1].y);
                            wallpath.lineTo(vtx[2].x, vtx[2].y);
                            wallpath.lineTo(vtx[3].x, vtx[3].y);
                            wallpath.close();

                            can.drawPath(wallpath, wallpaint);

                        }
                    }
                }

                // Drawing the falling cube right after its column lets the columns drawn later
                // paint over it.
                if (plotDropCube) {
                    if (cube.i == m && cube.j == j) {
                        drawcube();
                    }
                }
            }
        }
    }

    /**
     * Sign of the 2D cross product of edges 0 to 1 and 1 to 2 in the x-y plane; negative means
     * clockwise winding in that plane.
     */
    public boolean zNormalIsNegative(int faceNo) {

        float ux, uy;
        float vx, vy;

        ux = cubeFacesX[faceNo][1] - cubeFacesX[faceNo][0];
        uy = cubeFacesY[faceNo][1] - cubeFacesY[faceNo][0];

        vx = cubeFacesX[faceNo][2] - cubeFacesX[faceNo][1];
        vy = cubeFacesY[faceNo][2] - cubeFacesY[faceNo][1];

        return (((ux * vy) - (uy * vx)) < 0);
    }

    /**
     * Depth-sorted drawing for the turned view. It collects candidate faces of every cube in
     * layers 0 to 10, transforms them by cammat, shades them, sorts them with sortFaces and draws
     * them in that order.
     */
    public void drawStackq() { //using bubble sort

        int facesi, facesj;

        drawGrid();
        int n = 0;
        int m = 0;

        for (int x = 0; x < 6; x++) {
            for (int z = 0; z < 6; z++) {
                for (int y = 0; y < 11; y++) {
                    if (stack[x][z][y] != 0) {

                        for (n = 0; n < 6; n++) {

                            //only certain faces are plotted. Some faces are plotted conditionally.
                            if (n == 0 || (n == 1 && y > 3) || n == 2 || (n == 3 && y < 4) || n > 3) {

                                for (int p = 0; p < 4; p++) {
                                    // now distribute them
                                    cubeFacesX[m][p] = xGridCentre + (((x - 3) * 32) + 16) + sideArrayX[n][p];
                                    cubeFacesY[m][p] = yGridCentre + ((y * 32) + 16) + sideArrayY[n][p];
                                    if (dropCubes[x][z][y]) {
                                        cubeFacesY[m][p] = cubeFacesY[m][p] - dropDist;
                                    }
                                    cubeFacesZ[m][p] = zGridCentre + (((z - 3) * 32) + 16) + sideArrayZ[n][p];
                                }

                                cubeFacesCol[m] = stack[x][z][y];
                                // A rejected face is overwritten by the next one, because m does
                                // not advance.
                                if (zNormalIsNegative(m)) {
                                    m--;
                                }
                                //Add entry to an Array
                                m++;
                            }
                        }
                    }
                }
            }
        }
        n = m;

        for (facesi = 0; facesi < n; facesi++) {
            for (facesj = 0; facesj < 4; facesj++) {
                cameraTrans(cubeFacesX[facesi][facesj], cubeFacesY[facesi][facesj], cubeFacesZ[facesi][facesj]);
                cubeFacesX[facesi][facesj] = xout;
                cubeFacesY[facesi][facesj] = yout;
                cubeFacesZ[facesi][facesj] = zout;
            }
            //work out the color here...
            float avx = (cubeFacesX[facesi][0] + cubeFacesX[facesi][1] + cubeFacesX[facesi][2] + cubeFacesX[facesi][3]) / 4;
            float avz = (cubeFacesZ[facesi][0] + cubeFacesZ[facesi][1] + cubeFacesZ[facesi][2] + cubeFacesZ[facesi][3]) / 4;
            // Shading uses the transformed position, so the shades follow the turning view.
            cubeFacesCol[facesi] = cubeFacesCol[facesi] + MID(0, (int) (((96 + avx) + ((avz - 154) * 15)) / 161.68), 19);
        }

        sortFaces(n);

        //now draw the faces
        for (facesi = 0; facesi < n; facesi++) {
            for (facesj = 0; facesj < 4; facesj++) {
                persp_project_f(cubeFacesX[facesi][facesj], cubeFacesY[facesi][facesj], cubeFacesZ[facesi][facesj]);
                cubeFacesX[facesi][facesj] = xout;
                cubeFacesY[facesi][facesj] = yout;
            }
            wallpaint.setColor(getCol(cubeFacesCol[facesi]));
            wallpath.reset();

            wallpath.moveTo(cubeFacesX[facesi][0], cubeFacesY[facesi][0]);
            wallpath.lineTo(cubeFacesX[facesi][1], cubeFacesY[facesi][1]);
            wallpath.lineTo(cubeFacesX[facesi][2], cubeFacesY[facesi][2]);
            wallpath.lineTo(cubeFacesX[facesi][3], cubeFacesY[facesi][3]);
            wallpath.close();

            can.drawPath(wallpath, wallpaint);
        }
    }

    /**
     * Returns the rounded difference of summed z (four times the mean depth). When that is within
     * 15, the difference of |summed y| decides, and within 15 again, the difference of |summed x|.
     * Positive means face1 is sorted before face2.
     */
    public int faceTest(int face1, int face2) { //ZOrder test the faces
        float an,bn;
        int a,b;

        an = (cubeFacesZ[face1][0]+cubeFacesZ[face1][1]+cubeFacesZ[face1][2]+cubeFacesZ[face1][3]);
        bn = (cubeFacesZ[face2][0]+cubeFacesZ[face2][1]+cubeFacesZ[face2][2]+cubeFacesZ[face2][3]);

        a = (int)(an - bn + 0.5);

        if (Math.abs(a) <= 15) {
            //Test y values
            an = Math.abs(cubeFacesY[face1][0] + cubeFacesY[face1][1] + cubeFacesY[face1][2] + cubeFacesY[face1][3]);
            bn = Math.abs(cubeFacesY[face2][0] + cubeFacesY[face2][1] + cubeFacesY[face2][2] + cubeFacesY[face2][3]);

            a = (int)(an - bn + 0.5);
            if  (Math.abs(a) <= 15) {
                an = Math.abs(cubeFacesX[face1][0] + cubeFacesX[face1][1] + cubeFacesX[face1][2] + cubeFacesX[face1][3]);
                bn = Math.abs(cubeFacesX[face2][0] + cubeFacesX[face2][1] + cubeFacesX[face2][2] + cubeFacesX[face2][3]);

                a = (int)(an - bn + 0.5);
            }
        }

        return a;
    }

    /**
     * Copies the four corner values of one face.
     */
    void copyFace (float [] face0, float [] faceCopy) {

        faceCopy[0] = face0[0];
        faceCopy[1] = face0[1];
        faceCopy[2] = face0[2];
        faceCopy[3] = face0[3];

    }

    /**
     * Bubble sort over the first n faces, swapping neighbours whenever faceTest is negative, so
     * the list runs from the largest depth sum to the smallest; a pass with no swap ends the sort.
     * Coordinates and colour move together.
     */
    public void sortFaces(int n) {
        int i, j, c, allGood;
        float [] st = new float[4];

        i = n - 2;

        while (i >= 0) {
            j = 0;
            allGood = 1;

            while (j <= i) {
                c = faceTest(j,j+1);
                if (c < 0) {
                    copyFace(cubeFacesX[j+1], st);
                    copyFace(cubeFacesX[j], cubeFacesX[j+1]);
                    copyFace(st, cubeFacesX[j]);

                    copyFace(cubeFacesY[j+1], st);
                    copyFace(cubeFacesY[j], cubeFacesY[j+1]);
                    copyFace(st, cubeFacesY[j]);

                    copyFace(cubeFacesZ[j+1], st);
                    copyFace(cubeFacesZ[j], cubeFacesZ[j+1]);
                    copyFace(st, cubeFacesZ[j]);

                    c = cubeFacesCol[j+1];
                    cubeFacesCol[j+1] = cubeFacesCol[j];
                    cubeFacesCol[j] = c;


                    allGood = 0;
                }


                j++;
            }

            if (allGood == 1) {
                i = -1;
            } else {
                i--;
            }
        }
    }

    /**
     * Clamps s to f..t, with f not above t; MID(0, 23, 19) gives 19.
     */
    public int MID (int f, int s, int t) {
        if (s <= f) { //s less than/equal f, return f
            return f;
        } else if (s >= t) { //s greater than or = t, return t
            return t;
        } else {
            return s;
        }
    }


	/**
	 * Draws the falling cube at height cube.y in its column, with the same face choice and shading
	 * as drawStack but with no shrink and no drop offset.
	 */
	public void drawcube() {
		// if a y co-ordinate is too far forward, then don't draw the top or the front
		int row = cube.i;
		int depth = cube.j;
		int drawType = 0;
		// Switches to the bottom face once the cube's lower face is 96 units or more above the
		// grid, the height of three cells.
		if (cube.y+sideArrayY[4][0] >= 96) {
			drawType=5;
		}

		//use the top and the two sides because they can always be seen.
		//just set the colour according to the depth
		if (row<3 && drawType<4) {
			drwfc[0]=3;
			drwfc[1]=5;
			drwfc[2]=4;
		}
		else if (row>=3 && drawType<4) {
			drwfc[0]=2;
			drwfc[1]=3;
			drwfc[2]=4;
		}
		else if (row<3 && drawType>=4) {
			drwfc[0]=1;
			drwfc[1]=5;
			drwfc[2]=4;
		}
		else if (row>=3 && drawType>=4) {
			drwfc[0]=1;
			drwfc[1]=2;
			drwfc[2]=4;
		}

		float temp, depthCol;
		for (int sideno=0; sideno<3; sideno++) {
			//place each vertex of the side
			for (int cornerno=0; cornerno<4; cornerno++) {
				vtx[cornerno].x =xGridCentre + (row-3)*32 + 16 + sideArrayX[drwfc[sideno]][cornerno];
				vtx[cornerno].y =yGridCentre + cube.y + sideArrayY[drwfc[sideno]][cornerno];
				vtx[cornerno].z =zGridCentre + (depth-3)*32 + 16 + sideArrayZ[drwfc[sideno]][cornerno];
			}

			//get the centre of side
			float sideCentrex = (vtx[0].x+ vtx[1].x+ vtx[2].x+ vtx[3].x)/4;
			float sideCentrez = (vtx[0].z+ vtx[1].z+ vtx[2].z+ vtx[3].z)/4;

			//shade the side according to its position in the grid
			if (reveal==false) {
				temp = 96+sideCentrex;
				depthCol = ((sideCentrez-154)*15f+temp)/161.68f;
				vtx[0].c=(cube.col + MID(0,(int)depthCol,19));
			}
			else {
				// During a reveal the cube is drawn in its darkest shade.
				vtx[0].c=(cube.col + 19);
			}

			//project the vertices onto the screen
			for (int cornerno=0; cornerno<4; cornerno++) {
				persp_project_f(vtx[cornerno].x, vtx[cornerno].y, vtx[cornerno].z);
				vtx[cornerno].x =xout;
				vtx[cornerno].y =yout;
			}

			wallpaint.setColor(getCol(vtx[0].c));

			//draw the side
			if (sideno<2) {
				wallpath.reset();
				wallpath.moveTo(vtx[0].x, vtx[0].y);
				wallpath.lineTo(vtx[1].x, vtx[1].y);
				wallpath.lineTo(vtx[2].x, vtx[2].y);
				wallpath.lineTo(vtx[3].x, vtx[3].y);
				wallpath.close();
				can.drawPath(wallpath,wallpaint);
			}
			else {
				can.drawRect(vtx[3].x, vtx[3].y, vtx[1].x, vtx[1].y, wallpaint);
			}
		}
	}


	// set up the cube for the next drop
	public void setupNextCube(){
		cube.col=col; //use the next cube colour chosen previously
		col=getRandomNo(NOCOLS)*20;
		// Depth rows cycle through 0 to NOROWS - 1, so with NOROWS 6 each drop comes one row
		// further back and then wraps.
		rowj++;
		if (rowj>=NOROWS) {
			rowj=0;
		}
		cube.j=rowj;
		cube.i=getStartXPos(rowj);
		// The start height is 284 - SZ world units; SZ 16 gives 268, which is layer 8 when
		// dropped.
		cube.y=284-SZ;
		plotDropCube=true;
	}



	// gives the start position for cube in row j based on which centre stack is less filled
	public int getStartXPos(int j) {
		int colToStartCube = 2;
		// i and m become the heights of columns 2 and 3 in row j; each scan stops at the first
		// empty cell.
		int i = 0;
		int k = 0;
		// check stack col 2 and col 3 to see which is less full
		while (stack[2][j][k] != 0) {
			i++;
			k++;
		}
		int m = 0;
		k=0;
		while (stack[3][j][k] != 0) {
			m++;
			k++;
		}
		// take the less full column, or a random one of the two if they are equal
		if (i >= m) {
			if (m<i) {
				colToStartCube=3;
			}
			else {
				colToStartCube = getRandomNo0(2) + 2;
			}
		}
		return colToStartCube;
	}



	// sets the dropCubes array wherever one can be dropped further down
	public void moveCubesDown() {
		cubesToDrop = false;

		for (int j=5; j>=0; j--)
			for (int ii=0; ii<6; ii++)
			{
				int constk;
				int i;
				if (ii>=3) {
					i = 8-ii; //i 3,4,5 are visited in reverse order
				}
				else {
					i=ii;
				}
				for (int kk=0; kk<15; kk++)
				{
					if (kk>=4) {
						constk = 18-kk; //k 4..14 are visited in reverse order
					}
					else {
						constk = kk;
					}
					if (stack[i][j][constk] != 0) {
						for (int k=0; k<constk; k++) {
							// A cube is marked when any cell below it is empty, since the highest
							// empty cell below always has a filled cell directly above it, which
							// this test finds.
							if (stack[i][j][k] == 0 && stack[i][j][k+1] != 0) {
								dropCubes[i][j][constk] = true;
								cubesToDrop = true;
								break;
							}
						}
					}
				}
			}
	}


	// moves existing stack cubes down one place wherever there is a gap below them
	public void updateStackCubesDown() {
		for (int i=0; i<6; i++) {
			for (int j=0; j<6; j++) {
				// Ascending k lets a cube fill the cell just emptied below it, so every floating
				// cube moves exactly one cell per call. Example: a column A, 0, B, C becomes A, B,
				// C, 0.
				for (int k=1; k<15; k++) {
					if (stack[i][j][k-1] == 0 && stack[i][j][k] != 0) {
						stack[i][j][k-1] = stack[i][j][k];
						stack[i][j][k]=0;
						cubesMovedDown=true;
					}
				}
			}
		}
	}


	//check if there are any more cubes to drop down
	public boolean checkCubesDown() {
		for (int i=0; i<6; i++) {
			for (int j=0; j<6; j++) {
				for (int k=0; k<15; k++) {
					for (int m=0; m<k; m++) {
						if (stack[i][j][m] == 0 && stack[i][j][m+1] != 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}


	
	// drops one layer of the pre-set puzzle stack into the stack from a random height
	public void dropPuzzleStackLayer(int fixedPosLayer) {
		// Wave entries are stored as 0,-1,...,-7, so the sign is dropped here. Layers above 7 are
		// ignored, and then no drop starts.
		int puzLayer = Math.abs(fixedPosLayer);
		if (puzLayer <= 7) {
			for (int i=0; i<=5; i++) {
				for (int j=0; j<=5; j++) {
					if (puzzleStack[i][j][puzLayer]>0) {
						// getRandomNo(32) + 300 is 301 to 332, so each cube starts at layer 9 or
						// 10 and falls from there.
						int toph = (getRandomNo(32)+300)/32;
						stack[i][j][toph] = puzzleStack[i][j][puzLayer];
					}
				}
			}
			// start another drop
			FRAME_RATE=1;
			// Starting the fall here means this layer must settle before the next wave runs.
			plotDropCube=false;
			if (!rotate) {
				movingCubesDown = true;
			}
			somethingHappening = true;
			cubesToDrop = true;
			dropDist=1;
			dropHeightCubes=0;
			canUpdateDropStep=true;
			startTime = System.currentTimeMillis();
		}
	}



	// picks a colour from the neighbours of the given place, or a random one if none
	public int getFavourableCol(int i, int j, int maxLayer) { //maxLayer is the layer the new cube goes into
		ArrayList<Integer> cols = new ArrayList<Integer>();
		// Neighbours in the same layer and the cell below count; empty cells and light grey (220)
		// are skipped. Picking at random from the list weights each colour by how many neighbours
		// have it.
		if (i>0 && stack[i-1][j][maxLayer]!=0 && stack[i-1][j][maxLayer]!=220) {
			cols.add(stack[i-1][j][maxLayer]);
		}
		if (j>0 && stack[i][j-1][maxLayer]!=0 && stack[i][j-1][maxLayer]!=220) {
			cols.add(stack[i][j-1][maxLayer]);
		}
		if (maxLayer>0 && stack[i][j][maxLayer-1]!=0 && stack[i][j][maxLayer-1]!=220) {
			cols.add(stack[i][j][maxLayer-1]);
		}
		if (i<5 && stack[i+1][j][maxLayer]!=0 && stack[i+1][j][maxLayer]!=220) {
			cols.add(stack[i+1][j][maxLayer]);
		}
		if (j<5 && stack[i][j+1][maxLayer]!=0 && stack[i][j+1][maxLayer]!=220) {
			cols.add(stack[i][j+1][maxLayer]);
		}
		int theCol;
		if (cols.size()==0) {
			theCol=getRandomNo(NOCOLS)*20;
		}
		else {
			theCol = cols.get(getRandomNo0(cols.size()));
		}
		return theCol;
	}




	/**
	 * drop a number of random cubes in the stack
	 * @param noColourCubes - max limit
	 * @param canAddToLowStack - adding is more likely to low stacks
	 */
	public void dropRandomCubes(int noColourCubes, boolean canAddToLowStack, boolean rotate) {

		if (noColourCubes == 0) {
			//don't do anything
		} 

		else {

			boolean isFavouredCols;
			// Type 2 puzzles and every tenth white level copy colours from neighbours, which makes
			// matches easier.
			if (puzzleType==2 || (puzzleType==1&&level%10==0)) {
				isFavouredCols=true;
			}
			else {
				isFavouredCols=false;
			}

			boolean isLowest10;
			// Grid puzzles fill the highest columns first instead of the lowest, which keeps
			// exposed cells open.
			if (puzzleType==4) {
				isLowest10=true;
			}
			else {
				isLowest10=false;
			}

			int totald = noColourCubes;

			int[][] canAddCubeV = new int[6][6];
			int[][] dropCols = new int[6][6];
			int maxFilledY = 7;
			int currentMaxY = 0;

			ArrayList<Integer> candCubesi = new ArrayList<Integer>();
			ArrayList<Integer> candCubesj = new ArrayList<Integer>();

			// get the height of each stack
			for (int i=0; i<=5; i++) {
				for (int j=0; j<=5; j++) {

					canAddCubeV[i][j]=0;
					int k=0;

					// Heights are only counted up to maxFilledY + 1 = 8 cells.
					while (stack[i][j][k]!=0 && k<maxFilledY+1) {
						canAddCubeV[i][j]++;
						k++;
					}

				} //end j
			} //end i

			if (isLowest10==false) {
				currentMaxY=0; //start from the lowest stacks
			}
			else {
				currentMaxY=5; //start from the highest stacks
			}	

			//repeat for different heights until there are enough candidates
			do {
				// With canAddToLowStack, each pass adds only columns of height currentMaxY,
				// widening one height at a time until there are enough. Example: asking for 5 with
				// three empty columns, the first pass finds 3 and the next adds all height-1
				// columns.
				for (int i=0; i<=5; i++) {
					for (int j=0; j<=5; j++) {
						if (canAddToLowStack) {
							if (canAddCubeV[i][j]==currentMaxY) {
								candCubesi.add(i);
								candCubesj.add(j);
							}
						}
						else {
							if (canAddCubeV[i][j]<maxFilledY) {
								candCubesi.add(i); //stack has room to add a cube
								candCubesj.add(j);
							}
						}
					}
				}
				if (isLowest10) {
					currentMaxY--;
				}
				else {
					currentMaxY++;
				}
			} while (candCubesi.size()<totald && (isLowest10==false || currentMaxY>-1)
					&& (isLowest10==true || currentMaxY<maxFilledY));

			//now randomly pick from the candidates
			while (totald>0 && candCubesi.size()>0) {
				int col = 0;
				int randd = getRandomNo0(candCubesi.size());
				int i = candCubesi.get(randd);
				int j = candCubesj.get(randd);
				if (isFavouredCols) {
					col=getFavourableCol(i, j, canAddCubeV[i][j]);
				}
				else {
					col = getRandomNo(NOCOLS)*20;
				}
				noColourCubes--;
				dropCols[i][j]=col;
				totald--;
				candCubesi.remove(randd);
				candCubesj.remove(randd);
			}

			CUBE cube = new CUBE();

			//now drop these cubes
			for (int i=0; i<=5; i++) {
				for (int j=0; j<=5; j++) { 
					if (dropCols[i][j]>0) {
						cube.i=i;
						cube.j=j;
						// The start height is 301 to 332 units, which is layer 9 or 10.
						cube.y=getRandomNo(32)+300;
						int topy=(int) (cube.y/32.0f);
						cube.col=dropCols[i][j];
						stack[i][j][topy]=cube.col;
					}
				}
			}

			// start another drop
			FRAME_RATE=1;
			plotDropCube=false;
			if (!rotate) {
				movingCubesDown = true;
			}
			somethingHappening = true;
			cubesToDrop = true;
			dropDist=1;
			dropHeightCubes=0;
			startTime = System.currentTimeMillis();
		}

	}


	/**
	 * Picks the puzzle type from the level, builds its layout into puzzleStack and starts its
	 * first drop. It then sets the grid colour, turns, target line and graph scale, and finally
	 * reseeds from the clock so play after setup differs between attempts.
	 */
	public void setupPuzzle() {
		noPuzzleCubes=0;
		targetNo=0;
		for (int j=5; j>=0; j--) {
			for (int i=0; i<6; i++) {
				for (int k=0; k<10; k++) {
					puzzleStack[i][j][k]=0;
				}
			}
		}

		//get puzzle type for the level
		int rem=level%10;
		// Levels ending in 3, 5, 0 and 8 have fixed types; other levels draw 1 to 12 and get type
		// 2 for 1 to 4 (a third of the time), type 1 otherwise.
		if (rem==3) {
			puzzleType=3;
		}
		else if (rem ==5) {
			puzzleType=2;
		}
		else if (rem == 0) { //all grey
			puzzleType=1;
		}
		else if (rem == 8) {
			puzzleType=4;
		}
		else { //some random chance of setting one up
			int ranNo = getRandomNo(12);
			if (ranNo<=4) {
				puzzleType=2;
			}
			else {
				puzzleType=1;
			}
		}

		//first level All Grey
		if (level==1) {
			puzzleType=1;
		}

		if (puzzleType==1) { //all grey
			setupPuzzleStackWhite();
			dropPuzzleStack();
		}
		else if (puzzleType==2) {
			setupPuzzleDisappearCubes();
			dropPuzzleStackLayer(0);
		}

		else if (puzzleType==3) { 
			setupPuzzleScore();
			dropPuzzleStackLayer(0);
		}
		else {
			setupPuzzleShowGrid();
			dropPuzzleStackLayer(0);
		}

		if (puzzleType==1) { //all grey
			gridCol=220; //hide this grid
		}
		else if (puzzleType==2) {
			gridCol=302; 
		}
		else if (puzzleType==3) {
			gridCol=303; 
		}
		else if (puzzleType==4) {
			gridCol=304;
		}


		currentScores.add(initPuzzleScoreNo);
		// The first queued wave is removed in favour of the layer-0 drop started above; white
		// puzzles have no waves.
		if (puzzleType==1 || cubesWaves.isEmpty()) {}
		else {
			cubesWaves.remove(0);
		}
		// Above level 15, white puzzles lose turns by band and disappear puzzles get a fixed 14.
		if (level>15) {
			if (puzzleType==1) {
				if (noTurns>20) {
					noTurns=noTurns-3;
				}
				else if (noTurns>10) {
					noTurns=noTurns-2;
				}
				else if (noTurns>5) {
					noTurns--;
				}
			}
			else if (puzzleType==2) {
				noTurns = 14;
			}
		}

    	initNoTurns=noTurns;
    	extendedNoTurns=0;
    	updatePuzzleTargetScores(initPuzzleScoreNo, targetNo);
    	updateGraphMaxy();

    	//seed from the current time, kept non-negative
    	    randomSeed=(int)System.currentTimeMillis()%134456;
    	    while (randomSeed<0) {
    	    	randomSeed=randomSeed+134456;
    	    }
    	    
	}
	
	
	
	/**
	 * Builds a disappear puzzle (reduce the cube count): a fixed layout below level 5, a file
	 * layout on levels ending in 5, otherwise a random or symmetric one. Its target is then a
	 * level-scaled share of the starting count.
	 */
	public void setupPuzzleDisappearCubes() {

		//levels 1-4 use the fixed first puzzle
		if (level<5) {
			setupPuzzleDisappearCubesLev1();
		}

		else {
			//every tenth level (ending in 5) is a pre-set one
			if (level%10==5) { //comes back to level=num by 50
				// File level (level / 10) + 1, kept within 1 to 50: level 15 loads 2 and level 505
				// loads 1.
				int levToLoad = (level/10) + 1;
				while (levToLoad>50) {
					levToLoad = levToLoad - 50;
				}
				loadPuzzleLevel(puzzleType, levToLoad);
			}

			else if (getRandomNo(4)==1) {
				setupPuzzleDisappearCubesLevRan();
			}
			else {
				setupPuzzleDisappearCubesSym();
			}


			setInitVarsPuzzDis();

			// This falls back to a random layout if setup produced no cubes. Each
			// setInitVarsPuzzDis call appends seven more wave entries, so the first seven go.
			if (currentNo==0) {
				setupPuzzleDisappearCubesLevRan(); 
				cubesWaves.clear();
				setInitVarsPuzzDis();
			}
			// set the target number from the current number and the level
			float minPer = 0.4f; float maxPer = 0.75f;
			// The target share falls linearly from 75% at level 0 to 40% at level 500. Example: 60
			// cubes at level 100 give 60 * 0.68 = 40.8, so the target is 40.
			if (level <=500) { 
				targetNo = (int) (currentNo * ((1.0f*level/500.0f)*(minPer-maxPer)+maxPer));
			}
			else if (level >500) {
				targetNo = (int) (currentNo * (minPer));
				noTurns=noTurns-2;
			}
			if (level>400 && level<=500) {
				noTurns--;
			}
			// Minimum target by colour count and match size; it only applies when it is below the
			// starting count.
			int minTarget = 15;

			//4 CTD
			if (NCTD==4) {

				if (NOCOLS==7 || NOCOLS==8) {
					minTarget=20;
				}
				else if (NOCOLS==9) {
					minTarget=30;
				}
			}

			//5 CTD
			else if (NCTD==5) {

				if (NOCOLS==5) {
					minTarget=20;
				}
				else if (NOCOLS==6) {
					minTarget=22;
				}
				else if (NOCOLS==7) {
					minTarget=24;
				}
				else if (NOCOLS==8) {
					minTarget=26;
				}
				else if (NOCOLS==9) {
					minTarget=49;
				}

			}

			//6 CTD
			else if (NCTD==6) {

				if (NOCOLS==5) {
					minTarget=24;
				}
				else if (NOCOLS==6) {
					minTarget=24;
				}
				else if (NOCOLS==7) {
					minTarget=24;
				}
				else if (NOCOLS==8) {
					minTarget=27;
				}
				else if (NOCOLS==9) {
					minTarget=100;
				}
			}

			//7 CTD
			else if (NCTD==7) {

				if (NOCOLS==4) {
					minTarget=20;
				}
				else if (NOCOLS==5) {
					minTarget=22;
				}
				else if (NOCOLS==6) {
					minTarget=31;
				}
				else if (NOCOLS==7) {
					minTarget=35;
				}
				else if (NOCOLS==8) {
					minTarget=40;
				}
				else if (NOCOLS==9) {
					minTarget=100;
				}
			}


			else if (NCTD==8) {

				if (NOCOLS==4) {
					minTarget=20;
				}
				else if (NOCOLS==5) {
					minTarget=22;
				}
				else if (NOCOLS==6) {
					minTarget=24;
				}
				else if (NOCOLS==7) {
					minTarget=24;
				}
				else if (NOCOLS==8) {
					minTarget=26;
				}
				else if (NOCOLS==9) {
					minTarget=100;
				}
			}

			else if (NCTD==9) {

				if (NOCOLS==4) {
					minTarget=20;
				}
				else if (NOCOLS==5) {
					minTarget=22;
				}
				else if (NOCOLS==6) {
					minTarget=23;
				}
				else if (NOCOLS==7) {
					minTarget=24;
				}
				else if (NOCOLS==8) {
					minTarget=100;
				}
				else if (NOCOLS==9) {
					minTarget=100;
				}
			}



			if (noTurns<1) {
				noTurns=1;
			}
			// If the minimum is not below the count, the target is one cube fewer than at the
			// start.
			if (minTarget>=currentNo) {
				targetNo = currentNo - 1;
			}
			else if (targetNo<minTarget) {
				targetNo=minTarget;
			}
		}
	}



	/**
	 * Queues waves for layers 0 to 6 and sets the default goal of half the cubes, at least 15,
	 * with 20 turns; callers may then override the target.
	 */
	public void setInitVarsPuzzDis() {
		for (int i=0; i>=-6; i--) {
			cubesWaves.add(i);
		}
		currentNo=countPuzzleStackCubes();
		targetNo = currentNo/2;
		if (targetNo<15) {
			targetNo=15;
		}
		initPuzzleScoreNo=currentNo;
		noTurns=20;
	}




	/**
	 * First disappear layout: a half-filled bottom layer, a quarter-filled second layer and
	 * single-colour corner columns one cube short of a match.
	 */
	public void setupPuzzleDisappearCubesLev1() {
		setupLayerPuzzleStack(0,50,false);
		setupLayerPuzzleStack(1,25,false);
    	// stacks of one random colour at the four corners

    	int col1 = getRandomNo(NOCOLS)*20;
    	int col2 = getRandomNo(NOCOLS)*20;
    	int col3 = getRandomNo(NOCOLS)*20;
    	int col4 = getRandomNo(NOCOLS)*20;
    	
    	int i;
    	for (i=0; i<NCTD-1 && i<=7; i++) { 		
    		puzzleStack[0][0][i]=col1;
    	}
    	puzzleStack[1][0][0]=0; puzzleStack[0][1][0]=0;
    	for (i=0; i<NCTD-1 && i<=7; i++) { 		
    		puzzleStack[5][0][i]=col2;
    	}
    	puzzleStack[4][0][0]=0; puzzleStack[5][1][0]=0;
    	for (i=0; i<NCTD-1 && i<=7; i++) { 		
    		puzzleStack[0][5][i]=col3;
    	}
    	puzzleStack[1][5][0]=0; puzzleStack[0][4][0]=0;
    	for (i=0; i<NCTD-1 && i<=7; i++) { 		
    		puzzleStack[5][5][i]=col4;
    	}
    	puzzleStack[4][5][0]=0; puzzleStack[5][4][0]=0;
    	// One wave per layer of the corner columns; with NCTD 5 the waves are 0, -1, -2 and -3 for
    	// the 4-high corners.
    	cubesWaves.add(0);
    	cubesWaves.add(-1);
    	cubesWaves.add(-2);
    	// The corner columns get a wave for each layer above these.
    	for (i=-3; i>-(NCTD-1) && i>=-7; i--) cubesWaves.add(i);
    	currentNo=countPuzzleStackCubes();
    	targetNo = currentNo - 1;
    	if (targetNo<1) {
			targetNo=1;
		}
		initPuzzleScoreNo=currentNo;
    	noTurns=20;	

	}


    
    /**
     * Builds a white puzzle. Level 1 gets a single stack, every tenth level a file layout topped
     * with white, and other levels two tall stacks (1 in 12 chance, above level 25), random stacks
     * or symmetric ones. A layout with no white cubes is replaced by a random one.
     */
    public void setupPuzzleStackWhite() {
    	noTurns=0;
    	if (level==1) {
    		setupPuzzleStackRandom(1);
    	}
    	else if (level%10==0) { //every 10th level is a pre-existing one 
    		// Levels 10, 20, ... load file levels 1, 2, ..., starting over after 50.
    		int levToLoad = level/10;
    		//if levToLoad > 50 then subtract 50s 
    		while (levToLoad>50) {
    			levToLoad = levToLoad - 50;
    		}
    		loadPuzzleLevel(puzzleType, levToLoad);
    		setupStackForWhite();
    	}
    	else  {
    		int ranNo = getRandomNo(12);
    		if (ranNo==1 && level>25) {
    			setupPuzzle2HighStacks();
    		}
    		else if (ranNo<=5) { //random
    			setupPuzzleStackRandom(getRandomNo(6)+getRandomNo(6));
    		}
    		else {
    			setupPuzzleStackSym();
    		}
    	}
    	setInitVarsPuzzWhite();
    	if (currentNo==0) {
    		setupPuzzleStackRandom(getRandomNo(6)+getRandomNo(6));
    		setInitVarsPuzzWhite();
    	}
    }
    
	
	/**
	 * Turns default to one per white cube when the builder set none, then change with level: up to
	 * level 100 add (120 - level) / 20, e.g. 4 at level 30; 201 to 300 lose one when there are
	 * more than 5 cubes; higher bands keep 90%, 80% or 75%; the minimum is 1.
	 */
	public void setInitVarsPuzzWhite() {
		if (noTurns==0) {
			noTurns=noPuzzleCubes;
		}
		puzzleStackNo=noPuzzleCubes;
		initPuzzleScoreNo=noPuzzleCubes;
		currentNo=noPuzzleCubes;
		if (level<=100) {
			noTurns=noTurns+(120-level)/20;
		}
		else if (level>200 && level<= 300) {
			if (noPuzzleCubes>5) {
				noTurns--;
			}
		}
		else if (level>300 && level<= 400) {
			noTurns=(int)(noTurns*0.9f);
		}
		else if (level>400 && level<= 500) {
			noTurns=(int)(noTurns*0.8f);
		}
		else if (level>500) {
			noTurns=(int)(noTurns*0.75f);
		}
		if (noTurns<1) {
			noTurns=1;
		}
		targetNo=0;	
	}
	
	
	// puzzles made of symmetric layers


	public void setupPuzzleDisappearCubesSym() {
		// symType 1 to 5 means: mirror in j, mirror in i, diagonal, four-way mirror, quarter-turn
		// symmetry. The three layers get fill chances of 50-99%, 26-75% and 1-25%.
		int symType = getRandomNo(5);
		setupLayerPuzzleSym(0,getRandomNo(50)+49,symType);
		setupLayerPuzzleSym(1,getRandomNo(50)+25,symType);
		setupLayerPuzzleSym(2,getRandomNo(25),symType);
	}  


	/**
	 * Three random layers with fill chances of 50-99%, 26-75% and 1-25%; a cell only fills when
	 * the cell below it is filled.
	 */
	public void setupPuzzleDisappearCubesLevRan()	{  
	
		setupLayerPuzzleStack (0, getRandomNo(50) + 49, false);
		setupLayerPuzzleStack (1, getRandomNo(50) + 25, false);
		setupLayerPuzzleStack (2, getRandomNo(25), false);
		
	}
	
	/**
	 * Grid puzzle setup: file layouts on levels ending in 8 (level 8 loads 1, level 18 loads 2),
	 * otherwise random; turns then follow the same level bands as white puzzles.
	 */
	public void setupPuzzleShowGrid()	{


		if (level < 5)	{
			setupPuzzleShowGridLev1();
			initPuzzleScoreNo = currentNo;
		}
		else	{
			if (level % 10 == 8)	{
				int levToLoad = (level + 2) / 10;
				while (levToLoad > 50)	levToLoad = levToLoad - 50;
				loadPuzzleLevel (puzzleType, levToLoad);
			}
			else	{
				setupPuzzleShowGridLevRan ();
			}
			
			setInitVarsPuzzGrid();
			
			if (currentNo == 0)	{
				setupPuzzleShowGridLevRan ();
				cubesWaves.clear();
				setInitVarsPuzzGrid();
			}
		
			if (level <= 100)	{
				noTurns = noTurns + (120 - level) / 20;
			}
			else	{
				if (level > 200 && level <= 300)     {if (noPuzzleCubes  > 5)  noTurns = noTurns - 1;}
				else if (level > 300 && level <= 400)  noTurns = (int)(noTurns * .9f);
				else if (level > 400 && level <= 500)  noTurns = (int)(noTurns * .8f);
				else if (level > 500)                  noTurns = (int)(noTurns * .75f);
			} 
			
			if (noTurns < 1)	noTurns = 1;
			
		}	
		
	}
	
	/**
	 * Queues waves for layers 0 to 2, then sets the goal for exposed cells: the current count plus
	 * a level share of the rest, at least one more, at most 20. Example: 4 exposed at level 48
	 * gives 4 + (int)(32 * 48 / 500) = 7 and 7 turns.
	 */
	public void setInitVarsPuzzGrid()	{


		for (int i = 0; i >= -2; i--)  cubesWaves.add(i);
		
		currentNo      = countPuzzleExposedGridSquares();
				
		if (level <= 500)	targetNo  = currentNo + (int) ((float) (36 - currentNo) * level / 500f);
		else	targetNo  = currentNo + 36 - currentNo;
		if (targetNo == currentNo && currentNo < 36)  targetNo++;
		
		// A target above 20 becomes 17, 18 or 19.
		if (targetNo > 20)  targetNo = 20 - getRandomNo (3);
		noTurns = targetNo;
		
		initPuzzleScoreNo = currentNo;

		if (targetNo <= 0)	
		targetNo = 1;
		
		noTurns = targetNo;


	}
	
	/**
	 * A fully covered bottom layer with three cells to expose.
	 */
	public void setupPuzzleShowGridLev1()	{  
	
		setupLayerPuzzleStack (0, 100, false);
		
		cubesWaves.add(0);
		
		targetNo = 3;
		currentNo = countPuzzleExposedGridSquares();
		noTurns = 20;
	}
	
	/**
	 * A bottom layer with a 90% fill chance and sparser layers above it.
	 */
	public void setupPuzzleShowGridLevRan()	{
	
		setupLayerPuzzleStack (0, 90               , false);
		setupLayerPuzzleStack (1, getRandomNo(30) + 10, false);
		setupLayerPuzzleStack (2, getRandomNo(20)     , false);
		
	}


	
	// Counts the cubes of colour potCol connected to (i, j, k) by flood fill.
	public int getNoSameColCubes (int i, int j, int k, int potCol)	{
		
		int count   = 1;
		int chki0   = i;
		int chkj0   = j;
		int chkk0   = k;
		int k1, k2, k3;
		
		int col;


		boolean markStack[][][] = new boolean[6][6][8];
		Vertex markList[] = new Vertex[288];
		
		for (int m = 0; m < markList.length; m++)
			markList[m] = new Vertex();

		for (int m = 0; m < 6; m++)
			for (int n = 0; n < 6; n++)
				for (int p = 0; p < 8; p++)	
					cubesToShrink[m][n][p] = false;

		
		col = potCol; 				
		check = 0;                 

		if (col != gridCol) if (col != 0) if (cubesToShrink[chki0][chkj0][chkk0] == false)	{
			
		
		for (int m = 0; m < markList.length; m++)	{
			markList[m].x = -1;
			markList[m].y = -1;
			markList[m].z = -1;
		}

		for (int m = 0; m < 6; m++)
			for (int n = 0; n < 6; n++)
				for (int p = 0; p < 8; p++)	
					markStack[m][n][p] = false;
	                                                    
		markList[0].x = chki0;
		markList[0].y = chkj0;
		markList[0].z = chkk0;
		
		markStack[chki0][chkj0][chkk0] = true;
		
		k1   = chki0;
		k2   = chkj0;
		k3   = chkk0;
			
		do  {

				if (k2 < 5)	if (puzzleStack[k1][k2 + 1][k3] == col)	if (markStack[k1][k2 + 1][k3] == false)	{
					markList[count].x = k1;
					markList[count].y = k2 + 1;
					markList[count].z = k3;
					count++;
					markStack[k1][k2 + 1][k3] = true;
				}
				
				if (k3 > 0)	if (puzzleStack[k1][k2][k3 - 1] == col) if (markStack[k1][k2][k3 - 1] == false)	{
					markList[count].x = k1;
					markList[count].y = k2;
					markList[count].z = k3 - 1;
					count++;
					markStack[k1][k2][k3 - 1] = true;
				}
				
				if (k1 > 0)	if (puzzleStack[k1 - 1][k2][k3] == col)	if (markStack[k1 - 1][k2][k3] == false)	{
					markList[count].x = k1 - 1;
					markList[count].y = k2;
					markList[count].z = k3;
					count++;
					markStack[k1 - 1][k2][k3] = true;
				}
				
				if (k3 < 7)	if (puzzleStack[k1][k2][k3 + 1] == col)	if (markStack[k1][k2][k3 + 1] == false)	{
					markList[count].x = k1;
					markList[count].y = k2;
					markList[count].z = k3 + 1;
					count++;
					markStack[k1][k2][k3 + 1] = true;
				}
				
				if (k2 > 0)	if (puzzleStack[k1][k2 - 1][k3] == col)	if (markStack[k1][k2 - 1][k3] == false)	{
					markList[count].x = k1;
					markList[count].y = k2 - 1;
					markList[count].z = k3;
					count++;
					markStack[k1][k2 - 1][k3] = true;
				}
				
				if (k1 < 5)	if (puzzleStack[k1 + 1][k2][k3] == col)	if (markStack[k1 + 1][k2][k3] == false)	{
					markList[count].x = k1 + 1;
					markList[count].y = k2;
					markList[count].z = k3;
					count++;
					markStack[k1 + 1][k2][k3] = true;
				}
	
			check ++;
		    k1 = markList[check].x;
		    k2 = markList[check].y;
		    k3 = markList[check].z;
		} while (k1 != -1);
		

	}
		
	for (int m = 0; m < 6; m++)
		for (int n = 0; n < 6; n++)
			for (int p = 0; p < 8; p++)	
				cubesToShrink[m][n][p] = false;

		return (count);

	}


	public boolean loadPuzzleLevel (int puzType, int levelNo)	{  
	
		boolean levelSet    = false;
		int i, j, k;
		int i0, j0, k0;
		
		int num;
		int chrNum;
		String str;
		BufferedReader inFile = null;

		
		for (i = 0; i <= 7; i++)	      	setupLayerPuzzleStack (i, 100, false);

		
	for (j0 = 5; j0 >= 0; j0--)	for (i0 = 0; i0 < 6; i0++)	 for (k0 = 0; k0 < 10; k0++)  	tempStack[i0][j0][k0] = 0;
		
		String filename = "disappear.dat";
		
		if (puzType == 1)		filename = "white.dat";
		else if (puzType == 2)		filename = "disappear.dat";
		else if (puzType == 3)		filename = "score.dat";
		else if (puzType == 4)		filename = "grid.dat";
		
			
			String levelName = ">" + Integer.toString (levelNo);
			int levLen   = levelName.length();
			
			try	{
				inFile = new BufferedReader (new InputStreamReader( getContext ().getApplicationContext ().getAssets ().open (filename)));
			
				// skip to the line ">levelNo"
				do  {
					str = inFile.readLine();
				}  while (!(str.length() == levLen) || !str.equals( levelName) );
			
				// each of the next 6 lines holds one stack height per column, '.' meaning none
				if (str.length() > 0)	{
					for (i = 0; i <= 5; i++)	{
						str = inFile.readLine();	
							if (str.length() > 5)	{
							for (j = 0; j <= 5; j++)	{
								chrNum = str.charAt (j);				
								if (chrNum == 46)	num = 0;
								else 							num = chrNum - 48;
								for (k = 0; k < num && k < 7; k++)	tempStack[j][5 - i][k] = puzzleStack[i][j][k];
							}
						}
					}
				}
			
			
				for (j0 = 5; j0 >= 0; j0--)	for (i0 = 0; i0 < 6; i0++)	 for (k0 = 0; k0 < 10; k0++)  	puzzleStack[i0][j0][k0] = tempStack[i0][j0][k0];
			
				levelSet = true;
			}
			catch (Exception e)	{
				for (j0 = 0; j0 < 6; j0++)	for (i0 = 0; i0 < 6; i0++)	 for (k0 = 0; k0 < 10; k0++)  	puzzleStack[i0][j0][k0] = 0;
				System.err.println ("Problem loading level!");
			}
			finally	{
				try	{ if (inFile != null)	inFile.close(); }	catch (Exception e)	{}
			}
			
			return (levelSet);
	}
	
	public int getOKColour (int i, int j, int k, int notAllowedAround)	{

		int count = 0;
		int newCol, noAround;
		
		do  {
			newCol = (getRandomNo(NOCOLS)) * 20;
			noAround = getNoSameColCubes (i, j, k, newCol);
			count++;
		}  while (noAround >= notAllowedAround && count < 100);
		
		return newCol;
	}
		
	public void setupLayerPuzzleSym (int layer, int probPercent, int symType)	{
		
		int maxi, maxj;
		int newCol;
		int notAllowedAround = NCTD;

		int[][] rotRow4 = new int[3][3];
		int[][] rotCol4 = new int[3][3];
		
		maxi = 5;		maxj = 5;
		if (symType <= 3)	{
			if (symType == 1)		maxj = 2;	else if (symType == 2)		maxi = 2;
		}
		else	{
			maxi = 2;		maxj = 2;
		}

		
		boolean makeCube;
		
		for (int i = 0; i <= maxi; i++)	for (int j = 0; j <= maxj; j++) {
	
			newCol = getOKColour (i, j, layer, notAllowedAround);
			
			makeCube = true;
			if (layer > 0)
				if (puzzleStack[i][j][layer - 1] == 0)	makeCube = false;
			if (makeCube)	if (getRandomNo(100) <= probPercent)	puzzleStack[i][j][layer] = newCol;
		}

		// quarter-turn rotation table for a 3x3 quadrant
		rotRow4[0][0] = 2;	rotCol4[0][0] = 0;
		rotRow4[0][1] = 1;	rotCol4[0][1] = 0;	
		rotRow4[0][2] = 0;	rotCol4[0][2] = 0;
		rotRow4[1][0] = 2;	rotCol4[1][0] = 1;
		rotRow4[1][1] = 1;	rotCol4[1][1] = 1;
		rotRow4[1][2] = 0;	rotCol4[1][2] = 1;
		rotRow4[2][0] = 2;	rotCol4[2][0] = 2;
		rotRow4[2][1] = 1;	rotCol4[2][1] = 2;
		rotRow4[2][2] = 0;	rotCol4[2][2] = 2;
		
		for (int rani = 0; rani <= maxi; rani++)	for (int ranj = 0; ranj <= maxj; ranj++) 	{
			if (puzzleStack[rani][ranj][layer] != 0)	{
				if (symType == 1)	{
					puzzleStack[rani][5 - ranj][layer] = getOKColour (rani, 5 - ranj, layer, notAllowedAround);
				}
				else if (symType == 2)	{
					puzzleStack[5 - rani][ranj][layer] = getOKColour (5 - rani, ranj, layer, notAllowedAround);
				}
				else if (symType == 3)	{
					if (rani != ranj)	puzzleStack[ranj][rani][layer] = getOKColour (ranj, rani, layer, notAllowedAround);
				}
				else if (symType == 4)	{
					puzzleStack[5 - rani][ranj    ][layer] = getOKColour (5 - rani, ranj    , layer, notAllowedAround);
					puzzleStack[rani    ][5 - ranj][layer] = getOKColour (rani    , 5 - ranj, layer, notAllowedAround);
					puzzleStack[5 - rani][5 - ranj][layer] = getOKColour (5 - rani, 5 - ranj, layer, notAllowedAround);
				}
				else if (symType == 5)	{
					puzzleStack[rotRow4[rani][ranj] + 3][rotCol4[rani][ranj]][layer] = getOKColour (rotRow4[rani][ranj] + 3, rotCol4[rani][ranj], layer, notAllowedAround);
					puzzleStack[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3][layer] = getOKColour (rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3, rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3, layer, notAllowedAround);
					puzzleStack[rotRow4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]]][rotCol4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]] + 3][layer] = getOKColour (rotRow4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]], rotCol4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]] + 3, layer, notAllowedAround);
				}
			}
		}
			

	}

	public void setupLayerPuzzleStack (int layer, int probPercent, boolean allDiff)	{
	  
		int count;
		int newCol, noAround;
		
		boolean makeCube;

		int notAllowedAround = 2;
		if (allDiff)  notAllowedAround = 2;
		
		for (int i = 0; i < 6; i++)	for (int j = 0; j < 6; j++) {
	
		count = 0;
			
			do  {
			newCol = (getRandomNo(NOCOLS)) * 20;
			noAround = getNoSameColCubes (i, j, layer, newCol);
			count ++;
		}  while (noAround >= notAllowedAround && count < 1000);
	
			makeCube = true;
			if (layer > 0)
				if (puzzleStack[i][j][layer - 1] == 0)	makeCube = false;

			if (makeCube)	if (getRandomNo(100) <= probPercent)	puzzleStack[i][j][layer] = newCol;
		}
	
	}			
	
	public void setupPuzzleStackSym()	{

		int noStacks, maxCol;
		int colLeft, colAbove;
		int stackHeight;
		int k;
		int maxi, maxj;
		int countNoPuzzleStacks;
		int newCol;
		int symType;

		boolean isOK;
		int count;
		int rani, ranj;

		int[][] rotRow4 = new int[3][3];
		int[][] rotCol4 = new int[3][3];

		// colours for each column, neighbours always differ
		int[][] colStack = new int[6][6];
		for (int i = 0; i < 6; i++)	for (int j = 0; j < 6; j++) {
			if (i > 0)	colLeft = colStack[i - 1][j];
			else       	colLeft = -1;			
			if (j > 0)	colAbove = colStack[i][j - 1];
			else       	colAbove = -1;
			do { newCol = getRandomNo(NOCOLS) * 20; 	} while (newCol == colLeft || newCol == colAbove);	
			colStack[i][j] = newCol;
		}

		symType = getRandomNo (5);
		
		maxi = 5;		maxj = 5;
		countNoPuzzleStacks = 0;
		maxCol = 2;
		

		rotRow4[0][0] = 2;	rotCol4[0][0] = 0;
		rotRow4[0][1] = 1;	rotCol4[0][1] = 0;	
		rotRow4[0][2] = 0;	rotCol4[0][2] = 0;
		rotRow4[1][0] = 2;	rotCol4[1][0] = 1;
		rotRow4[1][1] = 1;	rotCol4[1][1] = 1;
		rotRow4[1][2] = 0;	rotCol4[1][2] = 1;
		rotRow4[2][0] = 2;	rotCol4[2][0] = 2;
		rotRow4[2][1] = 1;	rotCol4[2][1] = 2;
		rotRow4[2][2] = 0;	rotCol4[2][2] = 2;
	
		
		if (NCTD < 4)  maxCol = NCTD - 1;
		
		if (symType <= 3)	{
			noStacks = 2 + getRandomNo0 (3) + getRandomNo0(3);

			if (symType == 1)		maxj = 2;
			else if (symType == 2)	maxi = 2;
		}
		else	{
			noStacks = getRandomNo0(4);
			if (noStacks == 0)  noStacks = 2;
			
			maxi = 2;		maxj = 2;
		}
		
		while (countNoPuzzleStacks < noStacks)	{

			count = 0;
			do  {
				rani = getRandomNo0(maxi + 1);		ranj = getRandomNo0(maxj + 1);
				if (puzzleStack[rani][ranj][0] == 0)	isOK = true;
				else									isOK = false;
				count++;
			}  while (!isOK && count < 100);

			
			if (isOK)	{
				stackHeight = getRandomNo (maxCol);
			if (level < 25)  if (stackHeight == 1)  if (NCTD > 2)  stackHeight = 2;

				
				for (k = 0; k < stackHeight; k++)		puzzleStack[rani][ranj][k] = colStack[rani][ranj];
				puzzleStack[rani][ranj][stackHeight] = gridCol;
				noPuzzleCubes ++;
				
				if (symType == 1)	{
					for (k = 0; k < stackHeight; k++)	puzzleStack[rani][5 - ranj][k] = colStack[rani][5 - ranj];
											puzzleStack[rani][5 - ranj][stackHeight] = gridCol;   noPuzzleCubes ++;
				}
				
				else if (symType == 2)	{
					for (k = 0; k < stackHeight; k++)	puzzleStack[5 - rani][ranj][k] = colStack[5 - rani][ranj];
											puzzleStack[5 - rani][ranj][stackHeight] = gridCol;   noPuzzleCubes ++;
				}
				
				else if (symType == 3)	{
					if (rani != ranj)	{
						for (k = 0; k < stackHeight; k++)		puzzleStack[ranj][rani][k] = colStack[ranj][rani];
													puzzleStack[ranj][rani][stackHeight] = gridCol;    noPuzzleCubes ++;
					}
				}
				
				else if (symType == 4)	{
					for (k = 0; k < stackHeight; k++)	{
						puzzleStack[5 - rani][ranj    ][k] = colStack[5 - rani][ranj    ];
						puzzleStack[rani    ][5 - ranj][k] = colStack[rani    ][5 - ranj];
						puzzleStack[5 - rani][5 - ranj][k] = colStack[5 - rani][5 - ranj];
					}
					puzzleStack[5 - rani][5 - ranj][stackHeight] = gridCol;   puzzleStack[rani    ][5 - ranj][stackHeight] = gridCol;   puzzleStack[5 - rani][ranj    ][stackHeight] = gridCol;   noPuzzleCubes += 3;
				}
				
				else if (symType == 5)	{
					for (k = 0; k < stackHeight; k++)	{
						puzzleStack[rotRow4[rani][ranj] + 3][rotCol4[rani][ranj]][k] = colStack[rotRow4[rani][ranj] + 3][rotCol4[rani][ranj]];
						puzzleStack[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3][k] = colStack[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3];
						puzzleStack[rotRow4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]]][rotCol4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]] + 3][k] = colStack[rotRow4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]]][rotCol4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]] + 3];
					}
					puzzleStack[rotRow4[rani][ranj] + 3][rotCol4[rani][ranj]][stackHeight] = gridCol;   puzzleStack[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]] + 3][stackHeight] = gridCol;   puzzleStack[rotRow4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]]][rotCol4[rotRow4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]][rotCol4[rotRow4[rani][ranj]][rotCol4[rani][ranj]]] + 3][stackHeight] = gridCol;   noPuzzleCubes += 3;
				}

				countNoPuzzleStacks ++;
			}
		}

		
	}


    public void setupStackForWhite() {
        noPuzzleCubes = 0;
        if (level <= 500) {
            for (int j0 = 0; j0<6; j0++) {
                for (int i0 = 0; i0<6; i0++) {
                    if (puzzleStack[i0][j0][0] != 0) {
                        puzzleStack[i0][j0][1] = 220;
                        noPuzzleCubes++;
                        for (int k = 2; k<=7; k++) {
                            puzzleStack[i0][j0][k] = 0;
                        }
                    }
                }
            }
        } else if (level <= 1000) {
            for (int j0 = 0; j0<6; j0++) {
                for (int i0 = 0; i0<6; i0++) {
                    if (puzzleStack[i0][j0][0] != 0) {
                        puzzleStack[i0][j0][2] = 220;
                        noPuzzleCubes++;
                        for (int k = 3; k<=7; k++) {
                            puzzleStack[i0][j0][k] = 0;
                        }
                    }
                }
            }
        } else {
            for (int j0 = 0; j0<6; j0++) {
                for (int i0 = 0; i0<6; i0++) {
                    if (puzzleStack[i0][j0][0] != 0) {
                        int ranNo = getRandomNo(3);
                        puzzleStack[i0][j0][ranNo] = 220;
                        noPuzzleCubes++;
                        for (int k = ranNo+1; k<=7; k++) {
                            puzzleStack[i0][j0][k] = 0;
                        }
                    }
                }
            }
        }
    }


    public void setupPuzzle2HighStacks() {

        noPuzzleCubes = 2;
        int col = 0, col0 = 0, rani, ranj;
        noTurns = 0;
        for (int stackNo = 1; stackNo<=2; stackNo++) {
            if (stackNo == 1) {
                rani = getRandomNo0(3);
                ranj = getRandomNo0(3);
            } else {
                rani = getRandomNo0(3) + 3;
                ranj = getRandomNo0(3) + 3;
            }
            int stackHeight = getRandomNo(3) + 3;
            for (int k = 0; k<stackHeight; k++) {
                col = getRandomNo(NOCOLS) * 20;
                int count = 0;
                while (col == col0 && count < 200) {
                    col = getRandomNo(NOCOLS) * 20;
                    count++;
                }
                puzzleStack[rani][ranj][k] = col;
                col0 = col;
                noTurns++;
            }
            puzzleStack[rani][ranj][stackHeight] = gridCol;
        }
    }

    public void setupPuzzleStackRandom(int noStacks) {
        noPuzzleCubes = noStacks;
        int countNoPuzzleStacks = 0;
        int noColsInStack = 1;
        int maxCol = 3;
        if (NCTD < 4) maxCol = NCTD - 1;
        boolean isOK = true;
        noTurns = 0;
        if (noPuzzleCubes > 12) noPuzzleCubes = getRandomNo0(7) + getRandomNo(7);
        while (countNoPuzzleStacks < noPuzzleCubes && isOK) {
            int count = 0;
            int rani, ranj;
            //Find a free square with no neighbouring stacks
            do {
                rani = getRandomNo0(6); //random row
                ranj = getRandomNo0(6); //random column
                if (level == 1) {rani = 2; ranj = 1;}
                if (puzzleStack[rani][ranj][0] == 0 &&
                        (rani == 0 || puzzleStack[rani - 1][ranj][0] == 0) &&
                        (rani == 5 || puzzleStack[rani + 1][ranj][0] == 0) &&
                        (ranj == 0 || puzzleStack[rani][ranj - 1][0] == 0) &&
                        (ranj == 5 || puzzleStack[rani][ranj + 1][0] == 0)) {
                    isOK = true;
                } else {
                    isOK = false;
                }
                count++;
            } while (!isOK && count < 100);
            if (isOK) {
                noTurns++;
                int col = getRandomNo(NOCOLS) * 20;
                int stackHeight = getRandomNo(maxCol);
                if (level < 4) stackHeight = maxCol;
                if (level < 25 && stackHeight == 1 && NCTD > 2) stackHeight = 2;
                if (level > 12) noColsInStack = getRandomNo(2);
                int k;
                for (k = 0; k < stackHeight; k++) {
                    puzzleStack[rani][ranj][k] = col;
                }
                if (noColsInStack == 2) {
                    stackHeight = k + getRandomNo(maxCol);
                    int col2;
                    do {
                        col2 = getRandomNo(NOCOLS) * 20;
                    } while (col2 == col);
                    for (; k < stackHeight; k++) {
                        puzzleStack[rani][ranj][k] = col2;
                    }
                    noTurns++;
                }
                puzzleStack[rani][ranj][stackHeight] = gridCol;
                countNoPuzzleStacks++;
            }
        }
        noPuzzleCubes = countNoPuzzleStacks;
    }

    public void setupPuzzleScore() {
        noPuzzleCubes = 0;
        initPuzzleScoreNo = 0;
        if (level%10 == 3) {
            int levToLoad = level/10 + 1;
            while (levToLoad > 50) levToLoad-=50;
            loadPuzzleLevel(puzzleType, levToLoad);
            for (int i = 0; i>=-6; i--) cubesWaves.add(i);
            currentNo = countPuzzleStackCubes();
            if (currentNo == 0) setupPuzzleDisappearCubesLevRan();
            if (level <= 10) {
                noTurns = level;
                targetNo = noTurns*NCTD;
                return;
            }
        } else {
            cubesWaves.add(getRandomNo(14));
            cubesWaves.add(getRandomNo(14));
            cubesWaves.add(getRandomNo(14));
        }
        noTurns = getRandomNo(15);
        if (noTurns < 1) noTurns = 1;
        int minScore = noTurns * NCTD;
        int maxScore = noTurns * (NCTD+1) * 6;
        targetNo = (noTurns*NCTD)*2 + level;
        if (targetNo > noTurns * NCTD * 4) targetNo = noTurns * NCTD * 4;
        int lev = level;
        if (level > 500) lev = 500;
        targetNo = minScore + (int)((float)maxScore*lev/500);
        if (targetNo == minScore) targetNo = minScore+1;
    }

    public void dropPuzzleStack() {
        HashMap<Integer, Integer> rows = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> colns = new HashMap<Integer, Integer>();
        int count = 0;
        for (int j0 = 5; j0 >= 0; j0--) {
            for (int i0 = 0; i0 < 6; i0++) {
                if (puzzleStack[i0][j0][0] != 0) {
                    count++;
                    rows.put(count, i0);
                    colns.put(count, j0);
                }
            }
        }
        int no = getRandomNo(count);
        int i = rows.get(no);
        int j = colns.get(no);
        int pos = 14;
        for (int k = 14; k >= 0; k--) {
            if (puzzleStack[i][j][k] != 0) {
                stack[i][j][pos] = puzzleStack[i][j][k];
                pos--;
                puzzleStack[i][j][k] = 0;
            }
        }
        puzzleStackNo--;
        dropDist = 1;
        FRAME_RATE = 1;
        plotDropCube = false;

        movingCubesDown = true;
        somethingHappening = true;
        cubesToDrop = true;
        dropHeightCubes = 0;
        canUpdateDropStep = true;
        startTime = System.currentTimeMillis();
    }

    public void markCubesToShrink() {
        boolean[][][] markStack = new boolean[6][6][8];
        Vertex[] marklist = new Vertex[288];
        for (int v = 0; v < 288; v++) marklist[v] = new Vertex();
        for (int q = 0; q < 6; q++) {
            for (int m = 0; m < 6; m++) {
                for (int n = 0; n < 8; n++) {
                    cubesToShrink[q][m][n] = false;
                }
            }
        }
        totalShrinkCount = 0;
        //Find connected groups of the same colour
        for (int chki0 = 0; chki0 < 6; chki0++) {
            for (int chkj0 = 0; chkj0 < 6; chkj0++) {
                for (int chkk0 = 0; chkk0 < 8; chkk0++) {
                    int col = stack[chki0][chkj0][chkk0];
                    int count = 1;
                    check = 0;
                    //set up check matrix
                    if ((col != gridCol) && (col != 0) && (cubesToShrink[chki0][chkj0][chkk0] == false)) {
                        for (int m = 0; m < 288; m++) {
                            marklist[m].x = -1;
                            marklist[m].y = -1;
                            marklist[m].z = -1;
                        }
                        for (int q = 0; q < 6; q++) {
                            for (int m = 0; m < 6; m++) {
                                for (int n = 0; n < 8; n++) {
                                    markStack[q][m][n] = false;
                                }
                            }
                        }
                        marklist[0].x = chki0;
                        marklist[0].y = chkj0;
                        marklist[0].z = chkk0;
                        markStack[chki0][chkj0][chkk0] = true;
                        int chki = chki0;
                        int chkj = chkj0;
                        int chkk = chkk0;
                        //Look for same col to join to cube
                        do {
                            if ((chkj < 5) && (stack[chki][chkj + 1][chkk] == col) && (markStack[chki][chkj + 1][chkk] == false)) {
                                marklist[count].x = chki;
                                marklist[count].y = chkj + 1;
                                marklist[count].z = chkk;
                                count++;
                                markStack[chki][chkj + 1][chkk] = true;
                            }
                            if ((chkk > 0) && (stack[chki][chkj][chkk - 1] == col) && (markStack[chki][chkj][chkk - 1] == false)) {
                                marklist[count].x = chki;
                                marklist[count].y = chkj;
                                marklist[count].z = chkk - 1;
                                count++;
                                markStack[chki][chkj][chkk - 1] = true;
                            }
                            if ((chki > 0) && (stack[chki - 1][chkj][chkk] == col) && (markStack[chki - 1][chkj][chkk] == false)) {
                                marklist[count].x = chki - 1;
                                marklist[count].y = chkj;
                                marklist[count].z = chkk;
                                count++;
                                markStack[chki - 1][chkj][chkk] = true;
                            }
                            if ((chkk < 7) && (stack[chki][chkj][chkk + 1] == col) && (markStack[chki][chkj][chkk + 1] == false)) {
                                marklist[count].x = chki;
                                marklist[count].y = chkj;
                                marklist[count].z = chkk + 1;
                                count++;
                                markStack[chki][chkj][chkk + 1] = true;
                            }
                            if ((chkj > 0) && (stack[chki][chkj - 1][chkk] == col) && (markStack[chki][chkj - 1][chkk] == false)) {
                                marklist[count].x = chki;
                                marklist[count].y = chkj - 1;
                                marklist[count].z = chkk;
                                count++;
                                markStack[chki][chkj - 1][chkk] = true;
                            }
                            if ((chki < 5) && (stack[chki + 1][chkj][chkk] == col) && (markStack[chki + 1][chkj][chkk] == false)) {
                                marklist[count].x = chki + 1;
                                marklist[count].y = chkj;
                                marklist[count].z = chkk;
                                count++;
                                markStack[chki + 1][chkj][chkk] = true;
                            }
                            check++;
                            chki = marklist[check].x;
                            chkj = marklist[check].y;
                            chkk = marklist[check].z;

                        } while (chki != -1);
                    }
                    if (count >= NCTD) {
                        shrinkCubes = true;
                        if (sound) playSoundShrink();
                        shrinkSize = 2;
                        FRAME_RATE = 50;

                        shrinkCol = col;
                        totalShrinkCount+=count;
                        for (int q = 0; q < count; q++) {
                            cubesToShrink[marklist[q].x][marklist[q].y][marklist[q].z] = true;
                        }
                        if (canDropCubes) {
                            if (puzzleType == 1) noCol+=(count+1)/2;
                            else if (puzzleType != 2) noCol+=count;
                            else {
                                noCol = 1;
                                if (NCTD == 3) {
                                    if (NOCOLS == 9 || NOCOLS == 8) noCol = 2;
                                } else if (NCTD == 4) {
                                    if (NOCOLS == 7) noCol = 2;
                                    else if (NOCOLS == 8) noCol = 3;
                                    else if (NOCOLS == 9) noCol = 3;
                                } else if (NCTD == 5) {
                                    if (NOCOLS >= 6) noCol = NOCOLS - 4;
                                } else if (NCTD == 6) {
                                    if (NOCOLS >= 5) noCol = NOCOLS - 3;
                                } else if (NCTD == 7) {
                                    if (NOCOLS >= 4) noCol = NOCOLS - 2;
                                } else if (NCTD == 8) {
                                    if (NOCOLS >= 4) noCol = NOCOLS - 2;
                                } else if (NCTD == 9) {
                                    if (NOCOLS >= 4) noCol = NOCOLS - 1;
                                }
                            }
                        }
                        resetCameraMat();
                        rotateStep = 0;
                    }
                }
            }
        }
        //check for gridCol
        check = 0;
        if (gameMode == 2) {
            for (int i = 0; i<6; i++) {
                for (int j = 0; j<6; j++) {
                    if (stack[i][j][0] == gridCol) {
                        cubesToShrink[i][j][0] = true;
                        shrinkCubes = true;
                        if (sound) playSoundShrink();
                        shrinkSize = 2;
                        FRAME_RATE = 50;
                        check++;
                    }
                }
            }
        }
    }

    public void disappearMarkCubes() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                for (int k = 0; k < 8; k++) {
                    if (cubesToShrink[i][j][k]) stack[i][j][k] = 0;
                }
            }
        }
    }

    public void updateScore() {
        if (canScore) {
            if (gameMode == 1 || puzzleType == 3) {
                int sc = 1;
                for (int s = 1; s <= cas; s++) sc = sc * 2;
                int newScore = (NCTD + (totalShrinkCount - NCTD)*2)*sc;
                score += newScore;
                addText(Integer.toString(newScore), shrinkCol);
                cas++;
            } else {
                    if (totalShrinkCount - check > 0 && cas > 0 && puzzleType != 3) {
                            noTurns++;
                            if (cas == 1) addGreat(14);
                            if (extendedNoTurns > 0) extendedNoTurns++;
                            else initNoTurns++;
                            updatePuzzleTargetScores(initPuzzleScoreNo, targetNo);
                            checkIfNewLead();
                    } else if (check == 2) addGreat(6);
                    else if (check == 3) addGreat(7);
                    else if (check >= 4) addGreat(8);
                    if (puzzleType == 2 || puzzleType == 4) {
                        int oldCubes = currentNo;
                        if (puzzleType == 2) {
                            countStackCubes();
                            addText(Integer.toString(totalShrinkCount), shrinkCol);
                        } else if (puzzleType == 4) {
                            countExposedGridSquares();
                            int diff = currentNo - oldCubes;
                            if (diff >= 0) addText(Integer.toString(diff), shrinkCol);
                            else addText(Integer.toString(diff), shrinkCol);
                        }
                    } else if (check > 0) {
                        noPuzzleCubes = noPuzzleCubes - check;
                        addText(Integer.toString(check), shrinkCol);
                        check = 0;
                    }
                    if (totalShrinkCount - check > 0) {
                        cas++;
                    }
            }
        }
    }


    public void rotateCameraMat() {
        float step = GRDROT;
        float step0 = (float)Math.PI/(2*step);
        float ang = rotateStep*step0;
        cammat[0][0] = (float)Math.cos(ang);
        cammat[0][2] = -(float)Math.sin(ang);
        cammat[0][3] = xGridCentre*(1-(float)Math.cos(ang))+zGridCentre*(float)Math.sin(ang);
        cammat[2][0] = (float)Math.sin(ang);
        cammat[2][2] = (float)Math.cos(ang);
        cammat[2][3] = -xGridCentre*(float)Math.sin(ang)+zGridCentre*(1-(float)Math.cos(ang));
    }


    public void rotateStackArrays() {
        //Rotate data
        for (int j0 = 5; j0 >= 0; j0--) {
            for (int i0 = 0; i0 < 6; i0++) {
                for (int k0 = 0; k0 < 10; k0++) {
                    tempStack[i0][j0][k0] = stack[i0][j0][k0];
                }
            }
        }
        int no90rots = rotateAmount%360;
        if (no90rots == 90) {
            for (int j1 = 0; j1<6; j1++) {
                for (int i1 = 0; i1 < 6; i1++) {
                    for (int k1 = 0; k1 < 10; k1++) {
                        stack[5-j1][i1][k1] = tempStack[i1][j1][k1];
                    }
                }
            }
        } else if (no90rots == 180) {
            for (int j1 = 0; j1<6; j1++) {
                for (int i1 = 0; i1 < 6; i1++) {
                    for (int k1 = 0; k1 < 10; k1++) {
                        stack[i1][j1][k1] = tempStack[5-i1][5-j1][k1];
                    }
                }
            }
            rotateStepStep*=2;
        } else if (no90rots == 270) {
            for (int j1 = 0; j1<6; j1++) {
                for (int i1 = 0; i1 < 6; i1++) {
                    for (int k1 = 0; k1 < 10; k1++) {
                        stack[i1][j1][k1] = tempStack[5-j1][i1][k1];
                    }
                }
            }
            rotateStepStep*=3;
        } else if (no90rots == 0) { // a full turn
            rotateStepStep*=4;
        }
    }


    public void setRating() {
        rating = "C";
        boolean less = false;
        float tarScore, curScore = 0;
        float percentOnTarget;
        if (puzzleType == 1 || puzzleType == 2 ) {
            less = true;
        }
        int countGreater = 0;

        Iterator<Float> target = targetScores.iterator();
        Iterator<Integer> current = currentScores.iterator();
        if (target.hasNext()) target.next(); //skip first target score
        if (current.hasNext()) current.next(); //skip first score
        while (target.hasNext()) {
            tarScore = target.next().floatValue();
            if (current.hasNext()){
                curScore = current.next();
            }
            if ((curScore >= tarScore && !less) || (curScore <= tarScore && less)) countGreater++;
        }
        percentOnTarget = 0.5f;
        if (targetScores.size() > 1) percentOnTarget = countGreater / (targetScores.size() - 1.0f);
        int gradeA[] = {1,1,1,2,3,4,4,5,6,6,7,8,9,9,10,11,11,12,13,14};
        int gradeB[] = {1,2,2,3,4,5,6,7,8,8,9,10,11,12,13,14,14,15,16,17};
        int noOfUsedTurns = currentScores.size() - 1;
        int noExtraUsedTurns;
        if (extendedNoTurns == 0) {
            if (initNoTurns <= 20) {
                if (noOfUsedTurns <= gradeA[initNoTurns-1]) {
                    rating = "A";
                } else if (noOfUsedTurns <= gradeB[initNoTurns - 1]) {
                    rating = "B";
                } else if (noOfUsedTurns <= initNoTurns) {
                    rating = "C";
                }
            } else { // for >20 spins use different rating algorithm
                if (noOfUsedTurns <= initNoTurns - 6) {
                    rating = "A";
                } else if (noOfUsedTurns <= initNoTurns-3) {
                    rating = "B";
                } else {
                    rating = "C";
                }
            }
            if (percentOnTarget >= 0.9f) {
                rating = rating + "+";
            } else if (percentOnTarget < 0.5f) {
                rating = rating + "-";
            }
        } else {
            noExtraUsedTurns = noOfUsedTurns - (initNoTurns + extendedNoTurns - 10);
            if (noExtraUsedTurns > 0) noExtraUsedTurns -= 1;
            else if (noExtraUsedTurns < 0) noExtraUsedTurns = 0;
            int gradeNo = 68 + noExtraUsedTurns/5; //D-Z
            int plusMin = noExtraUsedTurns%5;
            if(gradeNo <= 'Z') rating = Character.toString((char) gradeNo);
            else rating = "Z";
            if (plusMin == 0) rating = rating + "+";
            else if (plusMin == 4) rating = rating + "-";
        }
    }


    // rating is stored as a single integer, A+ is 1, A is 2, A- is 3 and so on; 0 means no rating
    // rating is stored for each game combination / level in a separate preference file
    public int ratingToInt(String rating) {
        int size = rating.length();
        char no = 0,lettNo;
        if (size == 0) return(no);
        lettNo = rating.charAt(0);
        lettNo = (char) (lettNo - 64); //change from letter to number with A=1
        no = (char) (lettNo * 3 - 1); //rating without sign
        if (size >= 2) {
            lettNo = rating.charAt(1);
            if (lettNo == '-') no++;
            else if (lettNo == '+') no--;
        }
        return (no);
    }


    public String intToRating(int ratingNo) {
        String rating = "?";
        if (ratingNo == 0) return (rating);
        int lowernumb = ((ratingNo - 1) / 3);
        int numb = 'A' + lowernumb;
        if (numb <= 'Z') rating = Character.toString((char) numb);
        else rating = "Z";
        int plusMin = ratingNo % 3;
        if (plusMin == 1) rating = rating + "+";
        else if (plusMin == 0) rating = rating + "-";
        return (rating);
    }


    public void setupGameOverSpin(){
        // pick random scaling speeds for the x, y and z axes
        int amount, sign;
        //pick random start x
        amount = getRandomNo(2);
        sign = getRandomNo0(2);
        if (sign == 0) xx = amount * 0.01f;
        else xx = -0.01f;
        //pick y
        amount = getRandomNo(2);
        sign = getRandomNo0(2);
        if (sign == 0) yy = amount * 0.01f;
        else yy = -0.01f;
        //pick z
        amount = getRandomNo(2);
        sign = getRandomNo0(2);
        if (sign == 0) zz = amount * 0.01f;
        else zz = -0.01f;
        rotateStep = 0.0f;
        rotate = true;
    }


    public void gameOverSetup(){

        if (updateScoreNow){
            if (gameMode == 1 || puzzleType == 3) { // high score mode
                currentScores.add(score);
            } else if (puzzleType == 1) {
                currentScores.add(noPuzzleCubes);
            } else {
                currentScores.add(currentNo);
            }
            // update current and last scores
            updateScoreNow = false;
            scoreWasUpdated = true;
        }
        if (gameMode == 1) {
            saveScores();
        } else if (gameMode == 2){
            setRating();
            updateMaximumLevel();
            if (levelComplete) addGreat(17);
            else if (!continueQuestion) addGreat(18);
        }

        // save step size prefs
        saveStepSizes();

        // setup rotating bit
        setupGameOverSpin();
    }


    public void gameOverDialog(){
        if (gameMode == 1) {
            doGameOverDialogHS();
        } else {
        Context cont = getContext();
        builder = new AlertDialog.Builder(getContext(), R.style.NewLevelDialogStyle);
        String msg = "";
        if (gameMode == 2) {
            if (levelComplete) {
                builder.setTitle(R.string.congrats);
                msg += cont.getString(R.string.rating) + ": " + rating + "\n";
                msg += cont.getString(R.string.play_level_x).replace("LEVEL", Integer.toString(level+1))+"...";
                updateRating(rating,level);
            } else {
                builder.setTitle(R.string.too_bad);
                msg = cont.getString(R.string.try_level_x_again).replace("LEVEL", Integer.toString(level));
            }
        } else { //normal dialog
            msg = cont.getString(R.string.play_again);
        }
        if (stackTooFull) builder.setTitle(R.string.too_full);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    playNextLevel();
                }
            });
            dialog = builder.create();
            dialog.setCancelable(false);

            dialog.show();
        }
    }

    public void playExtra10Spins(){
        if (deluxe || !rewardFailedToLoad) {
            dialog.dismiss();
            if (deluxe) playExtra10SpinsReally();
            else playRewardVideo();
        }
    }

    public void playExtra10SpinsReally(){
        play10MoreSpinsNow = false;
        continueQuestion = false;
        gameOver = false;
        resetCameraMat();
        noTurns = 10;
        extendedNoTurns += 10;
        addGreat(9);
        gameOverFirstTime = true;
        gameOverDialogDone = false;
        rotate = false;
        endNoSpins = targetScores.size();
        //add 10 more target scores
        updateTargetScores10Spins(targetNo);
    }



    public void playNextLevel(){
        if (deluxe) playNextLevelReally();
        else showPageAdvertOrNot();
    }

    public void playNextLevelReally(){
        if (levelComplete) level++;
        restartLevel();
    }

    public void restartLevel(){
        dialog.dismiss();
        //restart the activity after an ad
        if (!deluxe && (rewardVideoPlayed || rewardFailedToLoad)) {
            GameActivity gameActivity = (GameActivity) getContext();
            gameActivity.restartActivity(level);
        }
        setupGame();
        startGame();
    }

    public void nextLevelDialog(){
        Context cont = getContext();
        builder = new AlertDialog.Builder(getContext(), R.style.NewLevelDialogStyle);
        String msg = "";
        if (gameMode == 1) {
            msg = cont.getString(R.string.play_hs) +" "+cont.getString(R.string.bonus_hs);
        } else if (puzzleType == 2) {
            if (initNoTurns == 1) msg = cont.getString(R.string.puzzle_disappear1);
            else msg = cont.getString(R.string.puzzle_disappear);
            msg = msg.replace("CUBE1", Integer.toString(initPuzzleScoreNo));
            msg = msg.replace("CUBE2", Integer.toString(targetNo));
            msg = msg.replace("SPINS", Integer.toString(initNoTurns));
            msg = msg+"\n"+cont.getString(R.string.bonus_puzzle);
        } else if (puzzleType == 3) {
            if (initNoTurns == 1) msg = cont.getString(R.string.puzzle_hs1);
            else msg = cont.getString(R.string.puzzle_hs);
            msg = msg.replace("TARGETNO", Integer.toString(targetNo));
            msg = msg.replace("SPINS", Integer.toString(initNoTurns));
            msg = msg+"\n"+cont.getString(R.string.bonus_hs);
        } else if (puzzleType == 1) {
            msg = cont.getString(R.string.puzzle)+"\n"+cont.getString(R.string.bonus_puzzle);
        } else {
            if (initNoTurns == 1) msg = cont.getString(R.string.grid1);
            else msg = cont.getString(R.string.grid);
            msg = msg.replace("TARGETNO", Integer.toString(targetNo));
            msg = msg.replace("SPINS", Integer.toString(initNoTurns));
            msg = msg+"\n"+cont.getString(R.string.bonus_puzzle);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }


    public void updateRating(String rating, int levelNo){
        Context cont = getContext();
        SharedPreferences sharedPrefs = cont.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.rate"+getGameParasString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        int oldRating, newRating;
        oldRating = sharedPrefs.getInt(Integer.toString(levelNo),0);
        newRating = ratingToInt(rating);
        if (oldRating == 0 || newRating < oldRating) {
            editor.putInt(Integer.toString(levelNo), newRating);
            editor.commit();
        }
    }



    public String getRating(int levelNo) {
        Context cont = getContext();
        SharedPreferences sharedPrefs = cont.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.rate"+getGameParasString(), Context.MODE_PRIVATE);
        int oldRating = sharedPrefs.getInt(Integer.toString(levelNo),0);
        return intToRating(oldRating);
    }


    public String getGameParasString(){
        return NOCOLS+"-"+NCTD+"-"+NOROWS;
    }


    //store the maximum level reached and the next level to play
    public void updateMaximumLevel(){
        Context cont = getContext();
        SharedPreferences sharedPrefs = cont.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev"+getGameParasString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        int maxLevel;
        // default at zero, then first time each solved level updates it to the next of the max or 2 if the lowest
        String maxLevelStr = "evnerio.threedcrush.MAXLEVEL";

        maxLevel = sharedPrefs.getInt(maxLevelStr, 0);
        if (maxLevel==0) maxLevel = 2;
        if (levelComplete && level >= maxLevel) maxLevel = level+1;
        editor.putInt(maxLevelStr, maxLevel);
        editor.commit();
        //also update current level
        level++;
        updateCurrentLevel();
        level--;
    }


    public void updateCurrentLevel(){
        Context cont = getContext();
        SharedPreferences sharedPrefs = cont.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev"+getGameParasString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("evnerio.threedcrush.LEVEL", level);
        editor.commit();
    }


    public void saveStepSizes(){
        Context cont = getContext();
        SharedPreferences sharedPrefs = cont.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (dropStep >= 0) editor.putInt("dropStep", dropStep);
        if (rotateStepStep >= 0.0f) editor.putFloat("rotateStepStep", rotateStepStep);
        editor.commit();
    }


    public void loadStepSizes(){
        Context cont = getContext();
        SharedPreferences sharedPrefsPrev = cont.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev", Context.MODE_PRIVATE);
        dropStep = sharedPrefsPrev.getInt("dropStep", 32);
        rotateStepStep = sharedPrefsPrev.getFloat("rotateStepStep", 32.0f);
        if (dropStep <= 0) dropStep = 32;
        if (rotateStepStep <= 0.0f) rotateStepStep = 32.0f;
    }


    public void returnToTitleScreen() {
        dialog.dismiss();
    }


    public void gameOverUpdateStack(){
        float angstep = GRDROT;
        float ang = -rotateStep*(1.5707963f/angstep);
        cammat[0][0] = xd*(float)Math.cos(ang);
        cammat[0][1] = 0;
        cammat[0][2] = -(float)Math.sin(ang);
        cammat[0][3] = (1 - (float)Math.cos(ang))*xGridCentre + (float)Math.sin(ang)*zGridCentre;

        cammat[1][0] = 0;
        cammat[1][1] = yd;
        cammat[1][2] = 0;
        cammat[1][3] = 0;

        cammat[2][0] = (float)Math.sin(ang);
        cammat[2][1] = 0;
        cammat[2][2] = zd*(float)Math.cos(ang);
        cammat[2][3] = -(float)Math.sin(ang)*xGridCentre + (1-(float)Math.cos(ang))*zGridCentre;

        cammat[3][0] = 0;
        cammat[3][1] = 0;
        cammat[3][2] = 0;
        cammat[3][3] = 1;

        rotateStep++;
        if (rotateStep==360) rotateStep=0;
        xd +=xx;
        if (xd>1.1|| xd <0.9) xx=-xx;
        yd+=yy;

        if (yd>1.1||yd <0.9)yy = -yy;
        zd+=zz;

        if (zd>1.1|| zd <0.9)zz= -zz;

    }

    //decides from the number of levels played whether to show an interstitial ad
    public boolean showAd (int ads) {
        if (ads == 2) return(true);
        if (ads > 384) return(true);
        int no = 0;
        for (int i=6; i>=1;i--){
            for (int j=1; j<=i;j++){
                no+=i;
                if (ads == no) return (true);
                if (no > ads) return (false);
            }
        }
        return (false);
    }


    public void setInterSitAdFailed (boolean failed) {
        interSitAdFailed = failed;
    }


    public void setPlayNextLevelNow (){
        playNextLevelNow = true;
    }


    public void showPageAdvertOrNot(){
        int levsPlayed;
        SharedPreferences sharedPrefs = getContext().getSharedPreferences(
                "evnerio.threedcrush.prev", Context.MODE_PRIVATE);
        levsPlayed = sharedPrefs.getInt("played", 0);
        if (!rewardVideoPlayed && !interSitAdFailed && showAd(levsPlayed)) {
            playNextLevelNow = false;
            GameActivity.showAdBetween();
        } else playNextLevelNow = true;
        if (levsPlayed < 400) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("played", ++levsPlayed);
            editor.commit();
        }
    }

    public void  setPlay10MoreSpinsNow(){
        play10MoreSpinsNow = true;
    }


    public void setRewardFailed(){
        gameOverDialogDone = false;
        continueQuestion = false;
    }

    public void setRewardFailedToLoad(boolean failed){
        rewardFailedToLoad = failed;
    }

    public void playRewardVideo (){
        Bundle params = new Bundle();
        params.putString("level",Integer.toString(level));
        mFirebaseAnalytics.logEvent("video",params);
        play10MoreSpinsNow = false;
        if(!GameActivity.showRewardAd()) {
            gameOverDialogDone = true;
            continueQuestion = false;
        }
        rewardVideoPlayed = true;
    }
}
