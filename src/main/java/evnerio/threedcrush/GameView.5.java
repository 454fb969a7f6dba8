package evnerio.threedcrush;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Iterator;

public class GameView extends View {
    Paint wallpaint;
    private Canvas can;
    private int level;
    private int gameMode;

    private ArrayList<Integer> highScores;		//The player´s past high scores
    private ArrayList<Integer> prevScores;		//The player´s past scores
    private ArrayList<Integer> currentScores;

    private int score;
    private int highScore;
    private int noTurns;
    private int initNoTurns;
    private int extendedNoTurns;
    private int currentNo;

    private int targetNo;
    private ArrayList<Float> targetScores;
    private boolean betterPrevScore;

    private int initPuzzleScoreNo;

    private String roundArrowText = new String(Character.toChars(8634));	//Anticlockwise arrow.
    private Bitmap bm_frown;
    private Bitmap bm_E;
    private Bitmap bm_D2;
    private Bitmap bm_smiley;
    private Bitmap bm_A;
    private Bitmap bm_win;
    private Bitmap bm_winC;
    private Bitmap bm_winD;
    private Bitmap bm_winE;
    private Bitmap bm_lose;
    private Bitmap bm_lose2;
    private Bitmap bm_D;
    private Bitmap bm_game_logo;
    private Bitmap space;
    private int faceSize = 20;
    private int gameLogoSize = 100;
    private String rating = "";

    private Paint headerPaint = new Paint();

    /**
     * Starts at 1 so that dividing by maxScore before loadScores has run gives finite coordinates.
     */
    private int maxScInt = 1;
    private float screenHeight;
    private float screenWidth;
    private float bottomLeftY;
    private float bottomLeftX;
    private float topRightY;
    private float topRightX;
    private float scoreHeaderY;
    private boolean scoreWasUpdated;

    private boolean onTarget;
    private boolean leadingShown = false;
    private boolean gameOver;
    private boolean levelComplete;
    private boolean newHighScore;

    private int noPuzzleCubes;

    private int puzzleType;
    private int NCTD;
    private int endNoSpins = 0;

    private Typeface scoresTypeFace;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Targets up to endNoSpins are kept as they are. Entries after it are replaced by a straight
     * line ending at finalTargetNo. count is 1-based, so the entry for turn count sits at index
     * count-1.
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
            targetScores.add((float) 1);
        }
        Iterator<Float> targetIterator = targetScores.iterator();
        Iterator<Integer> curIterator = currentScores.iterator();

        while (targetIterator.hasNext()) {
            targetIterator.next();
            if (curIterator.hasNext()) {
                aCurScore = curIterator.next();
            }
            if (count == endNoSpins) {
                // The target line starts from the player's actual score at turn endNoSpins. If
                // currentScores is shorter than that, aCurScore keeps the last entry read.
                currentTargetNo = aCurScore;
                // Float division because currentTargetNo is a float. For example, a score of 40 at
                // endNoSpins=10 with finalTargetNo=100 and extendedNoTurns=6 gives an increment of
                // 10, so targets 11 to 16 become 50, 60, ..., 100.
                increment = (finalTargetNo - currentTargetNo)/extendedNoTurns;
            } else  {
                if (count>endNoSpins) {
                    float tarScore = currentTargetNo + noExtend*increment;
                    if (targetScores.size() >= count) {
                        // set() replaces an element without changing the list's size, so the
                        // ArrayList iterator stays valid; an add or remove here would make the
                        // next targetIterator.next() throw ConcurrentModificationException.
                        targetScores.set(count-1, tarScore);
                    }
                    noExtend++;
                }
            }
            count++;

        }

    }

    public void loadScores() {

        //load previous high scores into arrays

        Context context = getContext();
        // Clearing first stops repeated loads from appending a second set of 21 entries.
        prevScores.clear();  //empty the array lists first
        highScores.clear();
        // The file name includes getGameParasString(), so each parameter set keeps its own
        // history.
        SharedPreferences sharedPrefsHS = context.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.hs" + getGameParasString(), Context.MODE_WORLD_WRITEABLE);
        //default to NCTD*i
        int i;
        // Reads 21 entries, keys "0" to "20". When nothing is stored yet, entry i defaults to
        // NCTD*i, giving a straight line from 0 to 20*NCTD.
        for (i = 0; i <= 20; i++) {
            int sc = sharedPrefsHS.getInt(Integer.toString(i), NCTD*i);
            highScores.add(sc);
            // Entry 20 is the final score of the stored best game and becomes the graph's initial
            // vertical maximum.
            if (i == 20) {
                highScore = sc;
            }
        }

        //load previous scores into arrays
        SharedPreferences sharedPrefsPrev = context.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev" + getGameParasString(), Context.MODE_WORLD_WRITEABLE);
        //default to NCTD*i
        for (i = 0; i <= 20; i++) {
            int sc = sharedPrefsPrev.getInt(Integer.toString(i), NCTD*i);
            prevScores.add(sc);
        }
        maxScInt = highScore;
    }

    public void saveScores() {
        Context context = getContext();
        SharedPreferences sharedPrefsPrev = context.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.prev" + getGameParasString(), Context.MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor e = sharedPrefsPrev.edit();
        int i = 0;
        int prevScore = 0;
        Iterator<Integer> currentIterator = currentScores.iterator();

        // Keys run "0", "1", ... in turn order, the same layout that loadScores reads. Keys beyond
        // the current list's length keep values from an earlier save. prevScore ends as the last
        // current entry.
        while (currentIterator.hasNext()) {
            prevScore = currentIterator.next();
            e.putInt(Integer.toString(i), prevScore);
            i++;
        }
        // commit() writes synchronously, so the stored values are in place before the high-score
        // check below.
        e.commit();

        // Only ever set to true here. Clearing it is left to drawScoreGraph.
        if (score > prevScore) {
            betterPrevScore = true;
        }

        // The whole current sequence replaces the stored high-score curve, but only when the final
        // score beats entry 20 of the stored one.
        if (score > highScore) {
            //Only save high scores if score > previous high score.
            SharedPreferences sharedPrefsHS = context.getApplicationContext().getSharedPreferences(
                    "evnerio.threedcrush.hs" + getGameParasString(), Context.MODE_WORLD_WRITEABLE);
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

    public void drawScores() {
        can.drawRect(0, 0, screenWidth, scoreHeaderY, headerPaint);
        wallpaint.setTextSize(scoreHeaderY * 0.6f);
        wallpaint.setTypeface(scoresTypeFace);
        // Mode 1 and puzzle type 3 show the score. Type 2 shows currentNo with the next cube, type
        // 4 shows currentNo alone, and other types show noPuzzleCubes.
        if (gameMode == 1 || puzzleType==3) {
            wallpaint.setColor(Color.parseColor("#EEEEEE"));
            can.drawText(Integer.toString(score), screenWidth * 0.38f, scoreHeaderY * 0.8f, wallpaint);
        } else {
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
        // Turns left, prefixed with the anticlockwise arrow.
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
     * Canvas y grows downward. Graph values are measured up from the bottom of the screen, so
     * every y is flipped here.
     */
    public float invY(float y) {
        return screenHeight - y;
    }

    public void updateGraphMaxy() {
        if (gameMode == 1) {
            if (score > highScore) {
                maxScInt = score;
            }  //else it remains as previous maxScInt.
            // Only this mode clears the flag. In other modes it stays set, so the maximum is
            // rescanned on every draw.
            scoreWasUpdated = false;
        } else {
            // For puzzle type 1 only targets set the scale. Current scores may then go above the
            // top of the graph.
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
                // Adding 0.5 before the cast rounds non-negative targets to the nearest integer.
                // For example, 12.5 becomes 13.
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

    public void drawScoreGraph() {
        float width = (topRightX - bottomLeftX);
        float height = (topRightY - bottomLeftY);
        // Keeps a 5% margin inside the graph box on each side.
        float graphX0 = bottomLeftX + 0.05f * width;
        float graphY0 = bottomLeftY + 0.05f * height;
        float graphXMax = bottomLeftX + 0.95f * width;
        float graphYMax = bottomLeftY + 0.95f * height;
        float graphWidth = (graphXMax - graphX0);
        float graphHeight = (graphYMax - graphY0);
        // One horizontal step per turn across the full run, including extended turns. For example,
        // a 900 px graph with 20+5 turns gives 36 px per turn.
        float xDiv = graphWidth / (float) (initNoTurns + extendedNoTurns);

        float scoreNum = 0;

        // The logo is placed against the right edge, just below the header strip.
        float leftPos = screenWidth - gameLogoSize;
        float topPos = scoreHeaderY;
        can.drawBitmap(bm_game_logo, leftPos, topPos, wallpaint);

        if (scoreWasUpdated) {
            updateGraphMaxy();
        }

        float maxScore = (float) maxScInt;

        wallpaint.setStyle(Paint.Style.STROKE);
        wallpaint.setStrokeWidth(4.0f);
        // Grey is the previous game and green is the stored high-score game. The white current
        // line is drawn last so it sits on top.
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
                // live score with the previous game at index 21-noTurns. For example, noTurns=20
                // compares with entry 1.
                if (scoreNum == (20-noTurns)) {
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
            if (onTarget) {
                // Subtracting half of faceSize centres the bitmap vertically on the end point of
                // the line.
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
            // Steps both lists together, so curSc and hs end up at the last turn both games
            // reached. This compares the two games turn for turn, not by final score.
            while (currentIterator.hasNext() && highIterator.hasNext()) {
                curSc = currentIterator.next();
                hs = highIterator.next();
            }
            // && binds tighter than ||. Equal scores change nothing. Until leadingShown is set, a
            // lead is announced even if onTarget is already true. A size of 2 means the first turn
            // after the starting entry, and there the lead state is announced again whatever
            // onTarget is.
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
        // Ends at the latest turn present in both lists. If both lists are empty, 0 is compared
        // with 0 and counts as on target.
        while (currentIterator.hasNext() && targetIterator.hasNext()) {
            curSc = currentIterator.next();
            targetSc = targetIterator.next();
        }
        // Puzzle types 3 and 4 count higher scores as better. All others count lower as better. A
        // tie is on target either way.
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
}
