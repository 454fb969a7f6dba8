package evnerio.threedcrush;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Map;

public class GameView extends View
{

    private int NOCOLS;
    private Canvas can;
    private int col;
    private int gameMode;
    private int gridCol;
    private int highScore;
    int lap;
    private int level;
    private boolean levelComplete;
    private float screenHeight;
    private float screenWidth;
    private Bitmap space;
    private float x1;
    private float x2;
    private float xout;
    private float y1;
    private float y2;
    private float yout;
    private float zout;
    private boolean firstGame = true;
    private boolean playNextLevelNow = false;
    private boolean play10MoreSpinsNow = false;
    private boolean leadingShown = false;

    private Bitmap[] bitmaps = {null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null};

    private int greatSize = 100;
    private int maxScInt = 1;

    private boolean plotDropCube;
    private int rowj;
    private boolean somethingHappening;
    private boolean movingCubeSideWays;
    private boolean moveRight;
    private boolean movingCubesDown;
    private ArrayList<Integer> cubesWaves;
    private boolean cubesToDrop;
    private boolean checkCubes;
    private boolean shrinkCubes;
    private int cas;
    private int totalShrinkCount;
    private boolean cubesMovedDown;
    private boolean rotate;
    private boolean mayRotate;
    private boolean rotateAndDrop;
    private boolean updateScoreNow;
    private boolean scoreWasUpdated;
    private boolean canScore;
    private boolean drawingText;
    private boolean stackTooFull;
    private boolean onTarget;

    private ArrayList<Integer> textPosX;
    private ArrayList<Integer> textPosY;
    private ArrayList<Long> textTime;
    private ArrayList<String> text;
    private ArrayList<Integer> textCol;

    private boolean gameOver;
    private boolean continueQuestion;
    private boolean gameOverFirstTime;
    private boolean gameOverDialogDone;

    V3D_f[] vtx;
    Paint wallpaint;
    Path wallpath;
    V3D_f pt;
    CUBE cube;
    float movedown;

    private float[][] cammat;
    private int score;
    private int xGridCentre, yGridCentre, zGridCentre;
    private boolean canDropCubes, canSetupNextCube;
    private int noTurns;
    private int initNoTurns, extendedNoTurns;
    private boolean canUpdateDropStep;
    private ArrayList<Integer> currentScores;
    private ArrayList<Float> targetScores;
    private boolean newHighScore;
    private boolean betterPrevScore;

    private Map<Integer, Integer> palArray;

    float[] tempPt;

    private int puzzleType;
    private int initPuzzleScoreNo;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Returns the cached image for greatNo, which must be 1 to 18, since the cache is indexed by
     * greatNo-1 over 18 slots. A slot is decoded once and then reused until it is cleared
     * elsewhere.
     */
    public Bitmap loadBitmap(int greatNo) {
        Bitmap newBitmap = null;
        Bitmap bitmap;
        if (bitmaps[greatNo-1] != null) {
           bitmap = bitmaps[greatNo-1];
        } else {
            // Heights are scaled from a 366-pixel-wide source and rounded by adding 0.5 before
            // truncating. With greatSize 100 the heights are 16, 30, 22 and 37.
            int greatSize60 = (int)(greatSize*(60f/366f)+0.5f);
            int greatSize110 = (int)(greatSize*(110f/366f)+0.5f);
            int greatSize80 = (int)(greatSize*(80f/366f)+0.5f);
            int greatSize135 = (int)(greatSize*(135f/366f)+0.5f);
            // Images are only scaled down. At 366 or wider they are decoded at native size, so a
            // larger greatSize gives no bigger image.
            if (greatSize < 366) {
                switch (greatNo) {
                    case 1:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.great);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo-1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize60, false);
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
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize135, false);
                        break;

                    case 4:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.genius);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize60, false);
                        break;

                    case 5:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.unbelievable);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize60, false);
                        break;

                    case 6:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.supersuper);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 7:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.fantastico);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 8:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.wunderbar);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 9:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.tenmorespins);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 10:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.leading);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    case 11:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.trailing);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 12:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ontarget);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 13:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.offtarget);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 14:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.spinbonus);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 15:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.newhighscore);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 16:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.betterthanlasttime);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 17:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.levelcleared);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize110, false);
                        break;

                    case 18:
                        newBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.toobad);
                        recycleBitmap(greatNo-1);                        bitmaps[greatNo - 1] = Bitmap.createScaledBitmap(newBitmap, greatSize, greatSize80, false);
                        break;

                    default:
                        break;
                }
                // The full-size decode is only needed as the scaling source, so it is recycled
                // once the scaled copy is cached.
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

    public void setupBackgroundImage() {
        int theHeight;
        int spaceID;
        theHeight = (int) screenHeight;
        // Chooses the background by the longer screen side, so the same image is picked in either
        // orientation.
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
        // Attempt starts at 1, so the first pass repeats sample size 1 after a garbage collection,
        // then tries 2, 4, 8 and 16. If all five fail, space is left null and drawing code has to
        // cope with no background.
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

    public void setupBackgroundImage2(int spaceID, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel with no alpha, half the memory of ARGB_8888. That
        // matters here because this decode is the one retried after OutOfMemoryError.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = sampleSize;
        Bitmap backGround = BitmapFactory
                .decodeResource(getResources(),
                        spaceID, options);
        Bitmap canvasRatioBitmap = null;
        int newSize;
        // Needs can to be set before this is called.
        if (can.getHeight() > can.getWidth()) {
            newSize = can.getHeight();
        } else {
            newSize = can.getWidth();
        }
        // Scaled to a square of the canvas's longer side, so the same image covers both portrait
        // and landscape without being rescaled again.
        canvasRatioBitmap = Bitmap.createScaledBitmap(backGround,
                newSize,
                newSize,
                false);
        Matrix matrix = new Matrix();
        // Picks one of four orientations: mirrored horizontally, vertically, both (a 180-degree
        // turn), or unchanged. Any value other than 0 to 2 leaves the image unchanged.
        int ranNo = getRandomNo(4);
        if (ranNo == 0) matrix.postScale(-1,1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        else if (ranNo == 1) matrix.postScale(1,-1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        else if (ranNo == 2) matrix.postScale(-1,-1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        else matrix.postScale(1,1,canvasRatioBitmap.getWidth()/2f,canvasRatioBitmap.getHeight()/2f);
        // The old background is recycled before the new one is built. If createBitmap then throws
        // OutOfMemoryError, space stays null, and that is what makes the caller retry.
        if (space != null) {
            space.recycle();
            space = null;
        }
        space = Bitmap.createBitmap(canvasRatioBitmap, 0, 0, canvasRatioBitmap.getWidth(), canvasRatioBitmap.getHeight() ,matrix,true);
        canvasRatioBitmap.recycle();
        backGround.recycle();
        backGround = null;
    }

    public void playSoundShrink(){
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared. The resulting
            // NullPointerException is caught here and logged, so a missing sound never stops the
            // game.
            MediaPlayer soundShrink = MediaPlayer.create(getContext(),
                    R.raw.shrink);
            soundShrink.setVolume((float) 0.15, (float) 0.15);
            soundShrink.start();
        } catch (Exception e) {
            Log.e("soundShrink", "Exception", e);
        }
    }

    public void playSoundSpinStop(){
        try {
            MediaPlayer soundSpinStop = MediaPlayer.create(getContext(),
                    R.raw.stopspin);
            // Volume is relative to the stream volume. This clip plays at a third of the shrink
            // sound's level.
            soundSpinStop.setVolume((float) 0.05, (float) 0.05);
            soundSpinStop.start();
        } catch (Exception e) {
            Log.e("soundSpinStop", "Exception", e);
        }
    }

    public void playSoundDrop(){
        try {
            MediaPlayer soundDrop = MediaPlayer.create(getContext(),
                    R.raw.drop);
            soundDrop.start();
        } catch (Exception e) {
            Log.e("soundDrop", "Exception", e);
        }
    }

    public void startGame() {
        playGame();
    }

    public void playGame() {
        Bundle params = new Bundle();
        if (gameMode==1) {
            params.putInt("hs", 0);
        } else {
            params.putInt("level", level);
        }
        // Endless mode logs "hs" as 0; other modes log the level number.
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

        // The starting colour is always a multiple of 20.
        col = getRandomNo(NOCOLS) * 20;

        // The next cube is set up before its row is reset to -1, so the reset row is the one kept.
        setupNextCube();

        rowj = -1;
        cube.j = rowj;
        loadStepSizes();
        currentScores.clear();
        targetScores.clear();
        // Scores are loaded only after both score lists have been cleared.
        if (gameMode == 1 || puzzleType == 3) loadScores();
        if (gameMode == 1) {
            // Endless mode seeds a first wave of 12 random cubes and scores against the stored
            // high score.
            cubesWaves.add(12);
            dropRandomCubes(12, false, false);
            currentScores.add(0);
            maxScInt = highScore;
        } else if (gameMode == 2){
            maxScInt = 1;
            setupPuzzle();
        }

        // Captured after the mode-specific setup, which is where noTurns gets its value for this
        // game. This count is later used to split puzzle targets.
        initNoTurns = noTurns;
        extendedNoTurns = 0;
        updateCurrentLevel();
        // firstGame is read here before it is cleared below, so the info dialog shows only on the
        // very first game.
        if (firstGame) showInfoDialog(false);
        else nextLevelDialog();
        score = 0;
        firstGame = false;
        // postInvalidate schedules a redraw and can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public int getCol(int x) {
        // Unboxing the map result throws NullPointerException if x has no palette entry.
        return palArray.get(x);
    }

    /**
     * Applies the top three rows of a 4x4 affine camera matrix, where column 3 is the translation.
     * With identity rotation and translation (5,0,0), the point (1,2,3) becomes (6,2,3).
     */
    public void cameraTrans(float px, float py, float pz) {
        for (int i2 = 0; i2 < 3; i2++) {
            tempPt[i2] = cammat[i2][0] * px + cammat[i2][1] * py
                    + cammat[i2][2] * pz + cammat[i2][3];
        }
        // Results are passed back through the xout, yout and zout fields rather than returned.
        // Callers must read them before the next transform or projection call overwrites them.
        xout = tempPt[0];
        yout = tempPt[1];
        zout = tempPt[2];
    }

    public void drawGrid() {
        int colG;
        if (gameMode == 2) colG = getCol(gridCol);
        else colG = getCol(9);

        // The floor is a 192-unit square centred on the grid centre, lying flat at height
        // yGridCentre.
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
        // The camera transform is applied only while rotate is set. Otherwise vertices are
        // projected straight from world coordinates.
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
        // Lines run every 32 units from -96 to 96, which is seven lines each way and a 6x6 cell
        // floor. The third grid line starts at -96+32+32, so it is drawn by the same loop as the
        // outer edges.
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
            // These locals shadow the x1 and y1 fields, so the fields are left untouched by
            // drawing.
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
        // wallpaint is shared, so its style is put back to FILL for later polygon fills. The
        // stroke width of 4 stays set.
        wallpaint.setStyle(Paint.Style.FILL);
    }

    public void updatePuzzleTargetScores(float preTarget, int target) {
        // The original start is kept because preTarget is overwritten inside the loop.
        float preTargetTemp = preTarget;
        // Once extra spins have been granted, the schedule is rebuilt by the 10-spin variant
        // instead.
        if(extendedNoTurns>0) {
            updateTargetScores10Spins(target);
        } else {
            targetScores.clear();
            // Spreads the target linearly over initNoTurns steps and stores initNoTurns+1 values,
            // including both ends. For example, preTarget -10, target 20 and initNoTurns 3 give an
            // increment of 10 and values 0, 0, 10, 20. initNoTurns must be above zero.
            float increment = (target - preTarget)/(float)initNoTurns;
            for (int p = 0; p <= initNoTurns; p++) {
                preTarget = preTargetTemp + (p * increment);
                // Targets are clamped at zero, so a negative start never shows as a negative
                // target.
                if (preTarget < 0) preTarget = 0;
                targetScores.add(preTarget);
            }
        }
    }

}
