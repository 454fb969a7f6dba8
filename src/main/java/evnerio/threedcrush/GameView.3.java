package evnerio.threedcrush;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import java.util.Map;

public class GameView extends View {

    private static boolean deluxe = false;

    private Bitmap bm_game_logo;
    private Bitmap bm_smiley,bm_frown,bm_A,bm_D,bm_D2,bm_E,bm_lose,bm_lose2,bm_win,bm_winC,bm_winD,bm_blank,bm_winE;
    private Bitmap[] bitmaps = {null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null};
    private int faceSize = 20;
    private int gameLogoSize = 100;

    private int gameMode;
    private boolean plotDropCube;

    private boolean somethingHappening;
    private boolean movingCubeSideWays;
    private boolean moveRight;
    private boolean movingCubesDown;
    private int dropDist;
    private int SZ;
    private int tempStack[][][];
    private int revealj;
    private boolean reveal,revealup,revealdown;
    private int FRAME_RATE;

    CUBE cube;
    private int randomSeed;
    private int NOROWS,NOCOLS;
    private int [][] sideArrayX,sideArrayY,sideArrayZ;
    private int [][][] stack;
    private float [][]cammat;
    private boolean canSetupNextCube;
    private int dropHeightCubes;
    private long startTime;
    private boolean canUpdateDropStep;
    private int level,NCTD;
    private Map<Integer, Integer> palArray;
    private int gridCol;

    private int noTurns;
    private int currentNo;

    public void countExposedGridSquares() { // count the daylight visible by looking vertically down the piles
        int no = 0;
        for(int j =5;j>=0;j--) {
            for (int i = 0; i < 6; i++) {
                // A pile counts as exposed only when its bottom cell is empty, so the result is
                // 0..36.
                if(stack[i][j][0]==0) no++;
            }
        }
        currentNo = no;
    }

    public void doDraw(float x, float y, boolean right) {
        // Input arriving during an animation is dropped, not queued.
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
        // The scan stops at the first empty cell, so a gap in the pile ends the count there. The
        // pile needs an empty cell before its last index for the scan to stop.
        for (int k = 0; stack[cube.i][cube.j][k]!=0; k++) {
            height++;
        }
        if(height<7) return(true);
        else return(false);
    }

    public boolean checkIfStackTooFull() {
        int tooFull = 0;
        for (int i = 0; i < 6; i++) {
            int height = 0;
            // Only the row under the current cube (cube.j) is checked. The result is true only
            // when all six piles in that row are 7 or more high.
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

    public void moveOneCubeDown() {
        // Ignored while another animation runs or when the pile is already 7 high.
        if (!somethingHappening && isDropAllowed()) {
            // Each layer is 32 units tall, e.g. cube.y=96 writes layer 3. The colour goes into the
            // stack before the drop animation starts.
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

    public void revealStack(boolean moveUp) {
        // Once reveal mode is on, calls are accepted even while somethingHappening is set, so the
        // view can keep moving up or down.
        if (!somethingHappening || reveal) {
            if (!reveal) {
                // The first call takes a copy of the whole 6x6x10 stack into tempStack and starts
                // at revealj 0.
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
                    // revealj is capped at 4 when moving up. Moving down only sets the direction
                    // flags here.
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

    public void updateCubePos() {
        int oldPos = cube.i;
        if (!moveRight && cube.i > 0) cube.i--; else if (moveRight && cube.i < 5) cube.i++;
        // At the edge cube.i does not change, so no sideways animation is started.
        movingCubeSideWays = (oldPos != cube.i);
    }

    public int getRandomNo(int maxNo) { // linear congruential generator, result in 1..maxNo
        // With the seed in 0..134455 the product is at most about 1.09e9, which fits in an int.
        // The new seed stays in 0..134455, so seed/134456 is always below 1.
        randomSeed = (randomSeed*8121 + 28411) % 134456;
        int no = (int) ((((float)randomSeed)/134456.0f)*maxNo + 1.0f);
        return(no);
    }

    public int getRandomNo0(int maxNo) { // linear congruential generator, result in 0..maxNo-1
        randomSeed = (randomSeed*8121 + 28411) % 134456;
        int no = (int) ((((float)randomSeed)/134456.0f)*maxNo);
        return(no);
    }

    /**
     * Pads each channel to two hex digits, e.g. (5,200,16) gives "#05c810". Callers must pass
     * 0..255, since other values do not give a six-digit string.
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

    public void setupGame() {

        if(gameMode==1) {
            noTurns = 20;
            // Casting the clock to int can give a negative value and % keeps the sign, so the loop
            // that follows lifts the seed into 0..134455.
            randomSeed = ((int) System.currentTimeMillis()) % 134456;
            while (randomSeed<0) randomSeed += 134456;
            gridCol = 200;
        } else {
            // The seed comes from the level settings, so a level always gets the same colour
            // layout, e.g. NCTD=3, NOROWS=6, NOCOLS=6, level=2 gives 36602.
            randomSeed = NCTD * 10000 + NOROWS * 1000 + NOCOLS * 100 + level;
            gridCol = 220;
        }

        // Every index 0..255 starts at 0, the transparent colour, so unassigned indices draw
        // nothing.
        for(int c=0;c<256;c++) {
            palArray.put(c,0);
        }

        // dark grey shades
        for(int c=1;c<20;c++) {
            // c=1..19 gives greys 62 down to 26, so index 0 stays transparent.
            palArray.put(c,Color.parseColor(getColString(64-c*2,64-c*2,64-c*2)));
        }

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
        // Each of the six hues takes its own 20-entry block at (col+1)*20, covering 20..139.
        // collist marks blocks already used, so the do-while loops never give two hues the same
        // block. The sixth loop always ends because one block is still free.
        collist[col] = 1;
        for (c = 0; c < 20; c++) {
            // Shades run from brt down in steps of v: 220 at c=0 down to 144 at c=19.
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

        col = getRandomNo0(3);
        // After the hue loops, collist[0..2] all hold 1, so the value 2 marks which of the three
        // blocks at 140, 160 and 180 are taken in this second round.
        collist[col] = 2;
        for (c = 0; c < 20; c++) {
            // The casts truncate, e.g. c=19 gives 255-34=221 and 165-34=131.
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

        // These entries sit above 255, outside the cleared range, and are set directly.
        palArray.put(302,Color.parseColor("#F5F5DC"));

        palArray.put(303,Color.parseColor("#CCCCCC"));

        palArray.put(304,Color.parseColor("#FF99FF"));

        // Starts the camera at the identity matrix, the same values resetCameraMat sets.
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
        // Logo height is the width divided by 3.75, truncated, e.g. 100 gives 26.
        bm_game_logo = Bitmap.createScaledBitmap(image,gameLogoSize,(int)(gameLogoSize/3.75f),false);

        // White Smiling Face
        image = BitmapFactory.decodeResource(getResources(),R.drawable.whitesmilingface_263a);
        // Each old scaled bitmap is recycled before being replaced, so repeat calls do not keep
        // stale copies.
        if(bm_smiley!=null) {
            bm_smiley.recycle();
            bm_smiley = null;
        }
        bm_smiley = Bitmap.createScaledBitmap(image, faceSize, faceSize, false);
        // The decoded source is recycled once its scaled copy exists.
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

    public void recycleBitmap(int b) {
        // b must be 0..17. The slot is nulled, so a second call on it does nothing.
        if(bitmaps[b]!=null) {
            bitmaps[b].recycle();
            bitmaps[b] = null;
        }
    }

}
