package evnerio.threedcrush;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;

public class GameView extends View {

    private  int level, NOCOLS, NCTD;
    private  int gameMode;
    private  int col, gridCol;

    //Score
    private int score; //For points score
    private int noTurns, initNoTurns, extendedNoTurns;
    private int cas;  //cascade number
    private int noCol;

    private  int GRDROT;  //number of steps in a 90 degree grid rotation

    //Cube dimensions
    private int xGridCentre, zGridCentre;

    //Boolean values
    private boolean sound = true;
    private  boolean canScore; //Whether shrinks can add to the score
    private  boolean canDropCubes; //Whether shrinks add to the cubes to drop
    private  boolean somethingHappening; //Flag indicating whether anything is happening on game view
    private boolean shrinkCubes, movingCubesDown, cubesToDrop, plotDropCube;
    private boolean canUpdateDropStep;

    private ArrayList<Integer> cubesWaves; //Waves of next cubes to drop

    //Animation variables
    private  int FRAME_RATE; //animation frame rate setting

    private  float rotateStep, rotateStepStep; //rotation step, scales the camera rotation angle
    private  int rotateAmount;

    private  float[][] cammat;  //Array used to store a matrix that stores the players view of grid
    private  int[][][] stack;  //The cube stack, array of integers holding cube colours
    private int[][][] tempStack; //Array used to create stack on rotation of grid

    private boolean[][][] cubesToShrink;

    // drop step variables
    private int dropDist; //Vertical distance of drop
    private int dropHeightCubes; //Number of cubes to drop onto

    private int initPuzzleScoreNo, shrinkCol;
    private int[][][] puzzleStack;
    private int puzzleStackNo;
    private int noPuzzleCubes;
    private int shrinkSize;
    private int check, totalShrinkCount, currentNo, targetNo;
    private int puzzleType;
    private long startTime;


    public void setupStackForWhite() {
        noPuzzleCubes = 0;
        // Each occupied column keeps its lowest cubes and gets a 220 cube on top, with everything
        // above cleared up to layer 7. The 220 cube goes one level higher once past level 500, and
        // at a random level past 1000.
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
                // Offsetting both coordinates by 3 puts the second stack in the opposite quadrant
                // from the first.
                rani = getRandomNo0(3) + 3;
                ranj = getRandomNo0(3) + 3;
            }
            int stackHeight = getRandomNo(3) + 3;
            for (int k = 0; k<stackHeight; k++) {
                col = getRandomNo(NOCOLS) * 20;
                int count = 0;
                // This avoids two adjacent cubes of the same colour. The try limit stops the loop
                // from spinning when only one colour is available. col0 carries over into the
                // second stack.
                while (col == col0 && count < 200) {
                    col = getRandomNo(NOCOLS) * 20;
                    count++;
                }
                puzzleStack[rani][ranj][k] = col;
                col0 = col;
                noTurns++;
            }
            // The stack is capped with a grid-coloured cube above its top coloured cube.
            puzzleStack[rani][ranj][stackHeight] = gridCol;
        }
    }

    public void setupPuzzleStackRandom(int noStacks) {
        noPuzzleCubes = noStacks;
        int countNoPuzzleStacks = 0;
        int noColsInStack = 1;
        int maxCol = 3;
        // Caps a single-colour run at NCTD - 1 (or 3), so a freshly built stack cannot already
        // hold a shrinkable vertical group.
        if (NCTD < 4) maxCol = NCTD - 1;
        boolean isOK = true;
        noTurns = 0;
        // A request above 12 stacks is replaced by a random count.
        if (noPuzzleCubes > 12) noPuzzleCubes = getRandomNo0(7) + getRandomNo(7);
        while (countNoPuzzleStacks < noPuzzleCubes && isOK) {
            int count = 0;
            int rani, ranj;
            //Find a free square with no neighbouring stacks
            do {
                rani = getRandomNo0(6); //random row
                ranj = getRandomNo0(6); //random column
                // Level 1 always uses the same square.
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
                // The second colour run sits on top of the first and must differ from it, so the
                // two runs do not merge into one group. Each run costs one turn.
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
                // Each puzzle stack is capped with a grid-coloured cube.
                puzzleStack[rani][ranj][stackHeight] = gridCol;
                countNoPuzzleStacks++;
            }
        }
        // Records the number of stacks actually placed, which can be less than requested.
        noPuzzleCubes = countNoPuzzleStacks;
    }

    public void setupPuzzleScore() {
        noPuzzleCubes = 0;
        initPuzzleScoreNo = 0;
        if (level%10 == 3) {
            // Every level ending in 3 loads a stored puzzle, wrapped into 1..50. Level 523 gives
            // 53, which becomes 3.
            int levToLoad = level/10 + 1;
            while (levToLoad > 50) levToLoad-=50;
            loadPuzzleLevel(puzzleType, levToLoad);
            // Seven waves, valued 0 down to -6.
            for (int i = 0; i>=-6; i--) cubesWaves.add(i);
            currentNo = countPuzzleStackCubes();
            if (currentNo == 0) setupPuzzleDisappearCubesLevRan();
            // Only level 3 reaches this early return, and its target is one shrink of NCTD per
            // turn.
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
        // The target grows linearly with level up to 500. With noTurns = 5, NCTD = 3 and level
        // 250, this gives 15 + 120*250/500 = 75.
        targetNo = minScore + (int)((float)maxScore*(float)lev/500);
        // The target is always at least one above the minimum score.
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
        // Columns are numbered from 1 to count in the maps, so the random pick must fall in that
        // range.
        int no = getRandomNo(count);
        int i = rows.get(no);
        int j = colns.get(no);
        int pos = 14;
        // Cubes are copied top-down into slots 14 and below. This keeps their order and places
        // them high in the column, ready for the drop animation. It needs stack to be at least 15
        // deep.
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
        // 288 = 6*6*8 slots, one for every cell scanned, since markStack lets each cell enter the
        // queue at most once per group.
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
                            // Puzzle type 1 adds half the group, rounded up. A group of 5 adds 3.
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
                    // Layers 0 to 7 are cleared, matching the range marked in markCubesToShrink.
                    if (cubesToShrink[i][j][k]) stack[i][j][k] = 0;
                }
            }
        }
    }

    public void updateScore() {
        if (canScore) {
            if (gameMode == 1 || puzzleType == 3) {
                int sc = 1;
                // sc = 2^cas, so each cascade doubles the award.
                for (int s = 1; s <= cas; s++) sc = sc * 2;
                // Cubes beyond the minimum group size count double. With NCTD = 3, 5 cubes and cas
                // = 1, this gives (3 + 2*2) * 2 = 14.
                int newScore = (NCTD + (totalShrinkCount - NCTD)*2)*sc;
                score += newScore;
                addText(Integer.toString(newScore), shrinkCol);
                cas++;
            } else {
                    // An extra turn is given only when coloured cubes (not just grid-coloured
                    // ones) shrink during a cascade, i.e. cas > 0.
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
        // rotateStep counts animation steps, and GRDROT steps make pi/2. With GRDROT = 10 and
        // rotateStep = 5, the angle is pi/4.
        float step0 = (float)Math.PI/(2*step);
        float ang = rotateStep*step0;
        cammat[0][0] = (float)Math.cos(ang);
        cammat[0][2] = -(float)Math.sin(ang);
        // The translation terms keep (xGridCentre, zGridCentre) fixed, so the view turns about the
        // vertical axis through the grid centre rather than the origin.
        cammat[0][3] = (float)(xGridCentre*(1-(float)Math.cos(ang))+(float)(zGridCentre)*(float)Math.sin(ang));
        cammat[2][0] = (float)Math.sin(ang);
        cammat[2][2] = (float)Math.cos(ang);
        cammat[2][3] = (float)(-xGridCentre*(float)Math.sin(ang)+(float)(zGridCentre)*(1-(float)Math.cos(ang)));
    }


    /**
     * Only layers 0 to 9 of each column are rotated.
     */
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
        // A quarter turn sends (i, j) to (5-j, i). For example, (0,0) moves to (5,0) and (5,0)
        // moves to (5,5).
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
                        // This is the inverse of the 90 degree mapping, so (5,0) moves to (0,0).
                        stack[i1][j1][k1] = tempStack[5-j1][i1][k1];
                    }
                }
            }
            rotateStepStep*=3;
        } else if (no90rots == 360) {
            rotateStepStep*=4;
        }
    }

}
