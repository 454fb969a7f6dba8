package evnerio.threedcrush;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Iterator;

public class GameView extends View {


    /**
     * In puzzle type 1 this count is the score recorded at game over.
     */
    private int noPuzzleCubes;
    /**
     * Index 0 holds a starting entry that rating skips; each later entry is one turn.
     */
    private ArrayList<Integer> currentScores;
    private ArrayList<Float> targetScores;


    private FirebaseAnalytics mFirebaseAnalytics;

    private static boolean deluxe = false;
    private boolean levelComplete;
    private int level;
    private int gameMode; // 1 is high score, 2 is levels with ratings

    private boolean updateScoreNow; //true if need to update score on screen at the end, to allow last changes to complete
    private boolean scoreWasUpdated; //set to true if score was updated by updatescorenow

    private boolean stackTooFull; //set to true if stack gets too full

    //Game over
    private boolean gameOver; //set to true if game is over
    AlertDialog.Builder builder;
    AlertDialog dialog;
    private boolean gameOverFirstTime;//first time in a while showing game over screen
    private boolean gameOverDialogDone; //set to true after game over dialog shown


    // preference vars
    private int dropStep; //differential step for dropping squares
    private float rotateStepStep; //differential step for rotating squares

    private boolean rotate;
    private int score;

    private int targetNo, currentNo, initPuzzleScoreNo;
    private int puzzleType; // 3 is scored like high score mode
    private int initNoTurns, extendedNoTurns;
    private int NCTD, NOCOLS, NOROWS; //part of the preference file names
    private int noTurns;

    private String rating = "";


    public void setRating() {
        rating = "C";
        boolean less = false;
        float tarScore, curScore = 0;
        float percentOnTarget;
        // Puzzle types 1 and 2 count as on target when the score is at or below the target; other
        // types need it at or above.
        if (puzzleType == 1 || puzzleType == 2 ) {
            less = true;
        }
        int countGreater = 0;

        Iterator<Float> target = targetScores.iterator();
        Iterator<Integer> current = currentScores.iterator();
        // The first entry of each list is skipped, so turn scores line up with turn targets. If
        // fewer scores than targets exist, the last score read, or 0, is reused.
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
        // With only the first target present, the 0.5 default adds no sign. E.g. 9 of 10 targets
        // met gives 0.9, so "+".
        if (targetScores.size() > 1) percentOnTarget = (float) countGreater / ((float) targetScores.size() - 1.0f);
        int gradeA[] = {1,1,1,2,3,4,4,5,6,6,7,8,9,9,10,11,11,12,13,14};
        int gradeB[] = {1,2,2,3,4,5,6,7,8,8,9,10,11,12,13,14,14,15,16,17};
        // Turns used is one less than the score count because the first entry is skipped.
        int noOfUsedTurns = currentScores.size() - 1;
        int noExtraUsedTurns;
        if (extendedNoTurns == 0) {
            if (initNoTurns <= 20) {
                // Tables are indexed by initNoTurns-1, so initNoTurns must be at least 1. E.g. 10
                // turns: A for up to 6 used, B up to 8, otherwise C.
                if (noOfUsedTurns <= gradeA[initNoTurns-1]) {
                    rating = "A";
                } else if (noOfUsedTurns <= gradeB[initNoTurns - 1]) {
                    rating = "B";
                } else if (noOfUsedTurns <= initNoTurns) {
                    rating = "C";
                }
            } else { // for >20 spins use different rating algorithm
                // Above 20 turns, A needs at least 6 spare turns and B at least 3.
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
            // Extended games are graded from D down, counting turns beyond the point 10 before the
            // extended limit. E.g. init 10, extended 10, 15 used: 15-10=5, minus 1 is 4, giving
            // "D-"; 11 or fewer used gives "D+".
            noExtraUsedTurns = noOfUsedTurns - (initNoTurns + extendedNoTurns - 10);
            if (noExtraUsedTurns > 0) noExtraUsedTurns -= 1;
            else if (noExtraUsedTurns < 0) noExtraUsedTurns = 0;
            // Each letter covers 5 extra turns (68 is 'D'); the remainder picks "+" at 0, "-" at
            // 4, no sign otherwise. Letters past 'Z' stay at "Z".
            int gradeNo = 68 + noExtraUsedTurns/5; //D-Z
            int plusMin = noExtraUsedTurns%5;
            if(gradeNo <= (int) 'Z') rating = Character.toString((char) gradeNo);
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
        lettNo = (char) rating.charAt(0);
        lettNo = (char) (lettNo - 64); //change from letter to number with A=1
        // A lower number is a better rating: A+=1, A=2, A-=3, B+=4 and so on. An empty string
        // gives 0 (no rating). The first character is taken to be an uppercase letter.
        no = (char) (lettNo * 3 - 1); //rating without sign
        if (size >= 2) {
            lettNo = (char) rating.charAt(1);
            if (lettNo == '-') no++;
            else if (lettNo == '+') no--;
        }
        return (no);
    }


    public String intToRating(int ratingNo) {
        String rating = "?";
        if (ratingNo == 0) return (rating);
        // Inverse of ratingToInt, e.g. 4 gives "B+", 5 gives "B", 6 gives "B-". 0 gives "?", and
        // numbers past 'Z' show as "Z".
        int lowernumb = ((ratingNo - 1) / 3);
        int numb = 'A' + lowernumb;
        if (numb <= (int) 'Z') rating = Character.toString((char) numb);
        else rating = "Z";
        int plusMin = ratingNo % 3;
        if (plusMin == 1) rating = rating + "+";
        else if (plusMin == 0) rating = rating + "-";
        return (rating);
    }


    private float rotateStep; //rotation for game over spin
    private float xx, yy, zz;
    private float xd, yd, zd;

    private float[][] cammat; //need camera matrix for game over to make the stack look the same as on the board

    private int GRDROT; //For camera setup
    private int xGridCentre, zGridCentre;

    private boolean playNextLevelNow = false;
    private boolean play10MoreSpinsNow = false;
    private boolean rewardFailedToLoad = true;
    private boolean rewardVideoPlayed = false;
    private boolean interSitAdFailed = false;
    private boolean continueQuestion;


    public void setupGameOverSpin(){
        // pick random scaling speeds for the x, y and z axes
        int amount, sign;
        //pick random start x
        amount = getRandomNo(2);
        sign = getRandomNo0(2);
        // A sign of 0 gives a positive step scaled by amount; anything else gives a fixed -0.01.
        if (sign == 0) xx = ((float) amount *0.01f);
        else xx = -0.01f;
        //pick y
        amount = getRandomNo(2);
        sign = getRandomNo0(2);
        if (sign == 0) yy = ((float) amount *0.01f);
        else yy = -0.01f;
        //pick z
        amount = getRandomNo(2);
        sign = getRandomNo0(2);
        if (sign == 0) zz = ((float) amount *0.01f);
        else zz = -0.01f;
        rotateStep = 0.0f;
        rotate = true;
    }


    public void gameOverSetup(){

        // The final score is added once, before setRating reads currentScores, so the last turn
        // counts toward the rating.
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
                // The rating is saved when the completion dialog is built; the message shows the
                // following level as level+1.
                updateRating(rating,level);
            } else {
                builder.setTitle(R.string.too_bad);
                msg = cont.getString(R.string.try_level_x_again).replace("LEVEL", Integer.toString(level));;
            }
        } else { //normal dialog
            msg = cont.getString(R.string.play_again);
        }
        // A too-full stack replaces whichever title was set above.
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
        // Does nothing unless deluxe or a reward ad has loaded; the game over dialog then stays
        // open.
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
        // extendedNoTurns being non-zero switches setRating to the D-Z grading.
        extendedNoTurns += 10;
        addGreat(9);
        gameOverFirstTime = true;
        gameOverDialogDone = false;
        rotate = false;
        // Records the target count before 10 more targets are added.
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
            GameActivity mainActivity = (GameActivity) getContext();
            mainActivity.restartActivity(level);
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
        // Only the best rating is kept: a new one is stored only if none exists yet or its number
        // is lower.
        if (oldRating == 0 || newRating < oldRating) {
            editor.putInt(Integer.toString(levelNo), newRating);
            editor.commit();
        }
    }



    public String getRating(int levelNo) {
        Context cont = getContext();
        SharedPreferences sharedPrefs = cont.getApplicationContext().getSharedPreferences(
                "evnerio.threedcrush.rate"+getGameParasString(), Context.MODE_PRIVATE);
        sharedPrefs.edit();
        int oldRating = sharedPrefs.getInt(Integer.toString(levelNo),0);
        String ratingStr = intToRating(oldRating);
        return ratingStr;
    }


    public String getGameParasString(){
        // Ratings and levels are stored per grid setup, e.g. NOCOLS 5, NCTD 4, NOROWS 6 gives
        // suffix "5-4-6".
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
        // A stored 0 means nothing solved yet, which is treated as 2; solving a level at or past
        // the max raises it to level+1.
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


    /**
     * Step sizes use one file shared by all grid setups; negative values are not saved.
     */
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
        // Non-positive stored values fall back to 32.
        if (dropStep <= 0) dropStep = 32;
        if (rotateStepStep <= 0.0f) rotateStepStep = 32.0f;
    }


    public void returnToTitleScreen() {
        dialog.dismiss();
    }


    public void gameOverUpdateStack(){
        float angstep = (float) GRDROT;
        // GRDROT steps make a quarter turn (1.5707963 is pi/2), so GRDROT must not be zero.
        float ang = -rotateStep*(1.5707963f/angstep);
        cammat[0][0] = xd*(float)Math.cos(ang);
        cammat[0][1] = 0;
        cammat[0][2] = -(float)Math.sin(ang);
        // Translation terms keep the grid centre (xGridCentre, zGridCentre) fixed, so the stack
        // spins about its own vertical axis.
        cammat[0][3] = (1 - (float)Math.cos(ang))*(float) xGridCentre + (float)Math.sin(ang)*(float) zGridCentre;

        cammat[1][0] = 0;
        cammat[1][1] = yd;
        cammat[1][2] = 0;
        cammat[1][3] = 0;

        cammat[2][0] = (float)Math.sin(ang);
        cammat[2][1] = 0;
        cammat[2][2] = zd*(float)Math.cos(ang);
        cammat[2][3] = -(float)Math.sin(ang)*(float) xGridCentre + (1-(float)Math.cos(ang))*(float) zGridCentre;

        cammat[3][0] = 0;
        cammat[3][1] = 0;
        cammat[3][2] = 0;
        cammat[3][3] = 1;

        rotateStep++;
        // rotateStep wraps at 360. Each scale bounces between roughly 0.9 and 1.1 by reversing its
        // step's sign at the limits.
        if (rotateStep==360) rotateStep=0;
        xd +=xx;
        if (xd>1.1|| xd <0.9) xx=-xx;
        yd+=yy;

        if (yd>1.1||yd <0.9)yy = -yy;
        zd+=zz;

        if (zd>1.1|| zd <0.9)zz= -zz;

    }

    private int endNoSpins = 0;

    //decides from the number of levels played whether to show an interstitial ad
    public boolean showAd (int ads) {
        if (ads == 2) return(true);
        if (ads > 384) return(true);
        int no = 0;
        // Ads fall at levels 2, then 6,12,...,36 (steps of 6), 41,...,61 (steps of 5), down to
        // steps of 1 ending at 91. From 92 to 384 no ad is shown, and above 384 every call returns
        // true.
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
        // The counter stops at 400, so once past 384 showAd always returns true. showAd sees the
        // count from before this level.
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
        // If the reward ad cannot be shown, the continue offer ends. rewardVideoPlayed is still
        // set, which skips the next interstitial and makes restartLevel restart the activity.
        if(!GameActivity.showRewardAd()) {
            gameOverDialogDone = true;
            continueQuestion = false;
        }
        rewardVideoPlayed = true;
    }
}
