package evnerio.threedcrush;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GameView extends View {

    //<editor-fold desc="Variables">

    private Canvas can;
    private int col;
    private int dropDist;
    private long endTime;
    private int gridCol;
    private float scoreHeaderY;
    private float screenHeight;
    private float screenWidth;
    private long startTextTime;
    private float xout;
    private float yout;
    private float zout;
    /**
     * One slot per great value, indexed by great - 1.
     */
    private Bitmap [] bitmaps = {null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null};
    private boolean[][][] dropCubes;
    private boolean plotDropCube;
    private boolean[][][] cubesToShrink;
    private int shrinkSize;
    private boolean movingCubesDown;
    private boolean drawingText;
    private boolean drawingGreat;
    /**
     * These five lists are parallel: entry i of each belongs to the same text, so they are always
     * added to and removed from together.
     */
    private ArrayList<Integer> textPosX;
    private ArrayList<Integer> textPosY;
    private ArrayList<Long> textTime;
    private ArrayList<String> text;
    private ArrayList<Integer> textCol;
    /**
     * greatNum, textGreatPos and greatTime are parallel in the same way.
     */
    private ArrayList<Integer> textGreatPos;
    private ArrayList<Long> greatTime;
    private ArrayList<Integer> greatNum;
    private boolean gameOver;
    private int GRDROT;
    private float rotateStepStep;
    V3D_f [] vtx;
    int[] drwfc;
    Paint wallpaint;
    Path wallpath;
    CUBE cube;
    private int[][] sideArrayX;
    private int[][] sideArrayY;
    private int[][] sideArrayZ;
    private int stack[][][];

    private int xGridCentre, yGridCentre, zGridCentre;
    float cubeFacesX [][], cubeFacesY[][], cubeFacesZ[][];
    int cubeFacesCol[];
    private int puzzleType;
    private Typeface chokoPlainTypeFace;
    private Typeface chokoShadowTypeFace;
    private Typeface chokoHiTypeFace;

    //</editor-fold>

    public void drawNextCube(boolean puzzle) {

        int cubeCol;

        float topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY;
        float sTopLeftX, sTopLeftY, sTopRightX, sTopRightY, sBottomLeftX, sBottomLeftY;

        float nextCubeSize;

        if (puzzle) {
            // The preview cube is 0.528 of scoreHeaderY; with scoreHeaderY 100 the top face spans
            // y 37.2 to 90 and the side face starts at y 10.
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

    public void addGreat(Integer i) {
        greatNum.add(i);
        textGreatPos.add((int)screenHeight);
        greatTime.add(0l);
        drawingGreat = true;
    }

    public void addText(String someText, int textColour) {
        text.add(someText);

        Random r = new Random();
        // x falls in [0.2, 0.8) of the width and y in [0.5, 0.9) of the height. Random.nextInt
        // rejects a bound of 0, so 0.6 * screenWidth and 0.4 * screenHeight must each be at least
        // 1.
        int x = r.nextInt((int)(screenWidth*0.6f)) + (int)(screenWidth*0.2f);
        int y = r.nextInt((int)(screenHeight*0.4f)) + (int)(screenHeight*0.5f);

        textPosX.add(x);
        textPosY.add(y);
        textCol.add(textColour);
        drawingText = true;

        startTextTime = System.currentTimeMillis();
        textTime.add(startTextTime);

    }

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

                // Size grows linearly over the first second, holds at scoreHeaderY until 3 s,
                // shrinks to 0 by 4 s, then the entry is queued for deletion; e.g. diff 500 draws
                // at half size. diff of exactly 3000 takes the full-size branch.
                if (diff < 1000) {
                    textSize = (scoreHeaderY * 1f) * (diff/1000f);
                } else if (diff > 3000 && diff < 4000){
                    textSize = (scoreHeaderY * 1f)* ((4000-diff)/1000f);
                } else if (diff >= 4000) {
                    textSize = 0;
                    // Inserting at the front keeps toDel in descending index order, so later
                    // entries are removed first and the lower indices stay valid in all five
                    // lists.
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


                // The same string is drawn three times at one spot, plain, shadow (colour offset
                // 19) and highlight, each layer over the one before.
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
                // intValue() makes i an int, so each remove(i) below picks the by-index overload;
                // a boxed Integer would select remove(Object) and drop the first equal value from
                // the Integer lists.
                i = delIterator.next().intValue();
                text.remove(i);
                textPosX.remove(i);
                textPosY.remove(i);
                textCol.remove(i);
                textTime.remove(i);
            }

        } else {
            // drawingText is cleared only on a call made after the last entry has been removed.
            drawingText = false;
        }
    }

    public void drawGreatText() {

        if (greatNum.isEmpty()) {
            drawingGreat = false;
            return;
        } else {

            Iterator<Integer> greatIterator = greatNum.iterator();
            Iterator<Integer> textPosIterator = textGreatPos.iterator();
            Iterator<Long> greatTimeIterator = greatTime.iterator();

            // Frames per grid rotation, then half the screen height divided by that; e.g. GRDROT
            // 90 and rotateStepStep 5 give 18 frames, and an 1800-pixel screen gives 1800 / 18 / 2
            // = 50 pixels per frame.
            int movementStep = (int)(GRDROT/rotateStepStep);
            movementStep = (int)(screenHeight / movementStep)/2;

            // A large screen-to-step ratio can round the step to 0, which would leave a rising
            // entry at the same pos forever; at least 1 pixel per frame keeps it moving.
            if (movementStep <= 0) {
                movementStep = 1;
            }

            if (gameOver) {
                movementStep = movementStep*3;
            }

            movementStep = (int)(movementStep * greatNum.size());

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

                // bitmaps has 18 slots, so great must be 1 to 18 for this lookup.
                if (bitmaps[great-1] != null) {
                    bm = bitmaps[great - 1];
                } else {
                    if (great <= 18) {
                        bm = loadBitmap(great);
                    } else {
                        bm = loadBitmap(1);
                    }
                }

                float bigW = (float) bm.getWidth();
                float newW = screenWidth - bigW;
                newW = 0.5f * newW;

                // Centres the bitmap horizontally: a 600-pixel bitmap on a 1080-pixel screen is
                // drawn at x = 240. pos is its top edge.
                can.drawBitmap(bm, newW, pos, wallpaint);

                // greatTime holds a state per entry: 0 while rising to 40% of the screen height, a
                // millisecond timestamp while paused, and 1 once paused over a second. After that
                // it rises again until pos reaches 0 and the entry is removed.
                if (aTime == 1) {
                    pos -= movementStep;
                    textGreatPos.set(i, pos);
                } else if (aTime == 0 && pos > (0.4f * screenHeight)) {
                    pos -= movementStep;
                    textGreatPos.set(i, pos);
                } else {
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
                    // i is an int, so this removes by index, not the first element equal to i.
                    greatNum.remove(i);
                    textGreatPos.remove(i);
                    greatTime.remove(i);
                    // Removing through the list while its iterator is live would make the next
                    // next() throw ConcurrentModificationException, so all three iterators restart
                    // from index 0 after each removal.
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

    public void drawStack() {

        int j, k, l;
        int m;
        int localShrinkSize = 1;
        float avx, avz;

        drawGrid();

        for (j = 5; j >= 0; j--) { //That's z
            // Columns go 0,1,2,5,4,3 and rows 0 to 3 then 14 down to 4, so each pass works from
            // the outer edges in toward the split between columns 2/3 and rows 3/4. Later cubes
            // cover earlier ones. The face choice below uses the same split.
            for (int x = 0; x < 6; x++) {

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

                    // k reaches 14 here, so stack and dropCubes need at least 15 rows in their
                    // third dimension.
                    if (stack[m][j][k] != 0) {

                        // The k < 8 test short-circuits, so cubesToShrink is only read for rows
                        // below 8.
                        if (k < 8 && cubesToShrink[m][j][k]) {
                            localShrinkSize = shrinkSize;
                        } else {
                            localShrinkSize = 1;
                        }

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

                            for (int p = 0; p < 4; p++) { //The 4 vertices
                                // now distribute them
                                vtx[p].x = xGridCentre + ((m - 3) * 32) + 16 + (sideArrayX[drwfc[l]][p] / localShrinkSize);
                                vtx[p].y = yGridCentre + (k * 32) + 16 + (sideArrayY[drwfc[l]][p] / localShrinkSize);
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
                                vtx[0].c = stack[m][j][k] + 19;
                            } else {
                                // Shade offset clamped to 0..19; e.g. avx 0 and avz 154 give 96 /
                                // 161.68 = 0.59, truncated to 0.
                                vtx[0].c = stack[m][j][k] + MID(0, (int) (((96 + avx) + ((avz - 154) * 15)) / 161.68f), 19);
                            }

                            //Project the vertices onto the screen.
                            for (int n1 = 0; n1 < 4; n1++) {
                                persp_project_f(vtx[n1].x, vtx[n1].y, vtx[n1].z);
                                vtx[n1].x = xout;
                                vtx[n1].y = yout;
                            }

                            wallpaint.setColor(getCol(vtx[0].c));

                            // The third face is always face 4, drawn as an axis-aligned rectangle
                            // from corners 3 and 1; this assumes face 4 projects to a
                            // screen-aligned square.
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

                // The falling cube is drawn right after its column, so cubes in later columns draw
                // over it.
                if (plotDropCube) {
                    if (cube.i == m && cube.j == j) {
                        drawcube();
                    }
                }
            }
        }
    }

    public boolean zNormalIsNegative(int faceNo) {

        float ux, uy;
        float vx, vy;

        // z component of the cross product of edges v0 to v1 and v1 to v2, using x and y only;
        // e.g. (0,0), (1,0), (1,1) gives +1, so false. The sign depends on the winding of the
        // face's corners.
        ux = cubeFacesX[faceNo][1] - cubeFacesX[faceNo][0];
        uy = cubeFacesY[faceNo][1] - cubeFacesY[faceNo][0];

        vx = cubeFacesX[faceNo][2] - cubeFacesX[faceNo][1];
        vy = cubeFacesY[faceNo][2] - cubeFacesY[faceNo][1];

        return (((ux * vy) - (uy * vx)) < 0);
    }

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
                                // A face whose z-normal is negative is dropped by stepping m back,
                                // so the next kept face overwrites its slot. The cubeFaces arrays
                                // need room for every kept face.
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
        // n is the number of faces kept after culling.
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
            // Unlike drawStack, the shade here uses camera-space averages taken after cameraTrans.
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

    public int faceTest(int face1, int face2) { //ZOrder test the faces
        float an,bn;
        int a,b;

        // Sums of four corners, i.e. four times the mean; a gap of 15 in sums is 3.75 in mean
        // depth. Near ties on z fall back to |sum y|, then |sum x|.
        an = (cubeFacesZ[face1][0]+cubeFacesZ[face1][1]+cubeFacesZ[face1][2]+cubeFacesZ[face1][3]);
        bn = (cubeFacesZ[face2][0]+cubeFacesZ[face2][1]+cubeFacesZ[face2][2]+cubeFacesZ[face2][3]);

        // (int)(d + 0.5) truncates toward zero, so any d between -1.5 and 0.5 gives 0 and counts
        // as a tie.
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
     * Copies exactly four values; both arrays need length of at least 4.
     */
    void copyFace (float [] face0, float [] faceCopy) {

        faceCopy[0] = face0[0];
        faceCopy[1] = face0[1];
        faceCopy[2] = face0[2];
        faceCopy[3] = face0[3];

    }

    public void sortFaces(int n) {
        int i, j, c, allggood;
        float [] st = new float[4];

        // With fewer than 2 faces no pass runs.
        i = n - 2;

        while (i >= 0) {
            j = 0;
            allggood = 1;

            while (j <= i) {
                c = faceTest(j,j+1);
                // A negative result means face j+1 has the larger sum, so larger sums end up
                // first. X, Y, Z and colour are swapped together to keep each face's data at one
                // index.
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

                    // c can serve as the swap temporary because faceTest reassigns it on the next
                    // step.
                    c = cubeFacesCol[j+1];
                    cubeFacesCol[j+1] = cubeFacesCol[j];
                    cubeFacesCol[j] = c;


                    allggood = 0;
                }


                j++;
            }

            // A pass with no swap means the order is settled, so the loop ends early.
            if (allggood == 1) {
                i = -1;
            } else {
                i--;
            }
        }
    }

    /**
     * Clamps s into [f, t]; e.g. MID(0, 25, 19) = 19 and MID(0, -3, 19) = 0. Expects f <= t.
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
}
