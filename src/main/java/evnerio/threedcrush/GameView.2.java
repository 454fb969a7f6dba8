package evnerio.threedcrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.ArrayList;

public class GameView extends View {



    /**
     * Static, so every GameView shares it.
     */
    private static boolean deluxe = false;

    
    private int gameMode;    //1=high score, 2=puzzle
    private int noCol;        					// number of colour cubes to drop
    private int noTurns;
    private int extendedNoTurns;
    private boolean mayRotate;    					// is it OK to rotate
    private boolean sound=true;
    private boolean playNextLevelNow=false;
    private boolean play10MoreSpinsNow=false;
    private boolean rewardFailedToLoad=true;
    private boolean uk=false;
    private boolean isDisplaySet=false;
    private boolean menuShown=false;
    private boolean levelComplete;
    private boolean shrinkCubes;				// do we need to shrink/fade the marked cubes
    private int shrinkSize;		 				// size of shrunk cubes

    private boolean canUpdateDropStep;	
    private int dropHeightCubes;
    private boolean rotate; 					//do we need to rotate
    
    
    private int rotateAmount;					// amount to rotate
    private int dropDist;						// drop distance
    
    private boolean checkCubes;					// do we need to check cubes
    private boolean movingCubesDown;			// do we need to drop cubes down
    private ArrayList<Integer> cubesWaves;		// waves of cubes still to drop
    private boolean cubesToDrop;				// are there cubes that need to drop
    private boolean updateScoreNow;				// should update score
    private boolean scoreWasUpdated;
    private int cas;							// count of matches in one go (bonus when above 1)
    private boolean[][][] dropCubes;			// array of which cubes move down (true if a drop cube)
    private boolean canScore;					// cubes are in correct final position so can add scores
    private boolean somethingHappening;
    private boolean reveal;						// are we revealing results
    private boolean revealup;					
    private boolean revealdown;
    private boolean drawingText;				// draw the score text
    private boolean drawingGreat;				// draw the great text
    private ArrayList<Integer> greatNum;		// the bonus number for the great text
    private boolean gameOver;
    private boolean continueQuestion;
    private boolean gameOverFirstTime;
    private boolean gameOverDialogDone;
    private boolean stackTooFull;
    private boolean newHighScore;
    private boolean betterPrevScore;

    private int [][][] tempStack;				// store stack results here before revealing them
    private int dropStep;    				
    private float targetDropTime;			// target drop time
    
    private boolean plotDropCube;				// plot the drop cube
    
    // system stuff
    private Canvas can;
    private long startTime;
    private long endTime;
    private Handler handler;
    private int FRAME_RATE;
    private Runnable runnable;
    
    
    
    /**
     * This is the layer the reveal is working on; below 0 means none are left.
     */
    private int revealj;  
    private float rotateStep;				// rotation progress so far	
    private float rotateStepStep;			// step we add to the rotateStep to give speed     
    private int [][][] stack;  //3d array whole stack 	
    private int puzzleStackNo;
    private int [][][] puzzleStack;  //3d array puzzle stack
    private int noPuzzleCubes;
    private int score;
    private int NCTD;			// how many cubes in a line make a match   
    private float targetRotateTime;  	// how long we want the rotation to take (millisecs)
    private float dropStepRotate;  	
    private float dropDistRotate;  
    private int NOCOLS;     //number of colours
    private int puzzleType;			// 1=clear white cubes, 2=reduce cube count, 3=reach score, 4=expose grid squares
    private int targetNo;				// target for the level
    private int currentNo;				// current number
    private int gridCol;				// grid colour
    
    private boolean canSetupNextCube;
    
    private ArrayList<Integer> currentScores;
    
    //dialogs
    AlertDialog dialog;
    AlertDialog.Builder builder;
    
    
    
    @Override
    protected void onDraw(Canvas canvas){
               	
        can=canvas;

    	if (!isDisplaySet) { 
    		setupDisplay();
    	}  
        
        
        if (gameOver) {


            // The first game-over frame sets up and queues the result text. The end dialog waits
            // until all great text has gone, and is shown only once.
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
            // Next level or extra spins chosen in a dialog are carried out here on the next frame.
            if (playNextLevelNow) {  //we want to play next level immediately
                playNextLevelReally();
            } else if (play10MoreSpinsNow) {
                playExtra10SpinsReally();
            }
            gameOverUpdateStack();
        } else if (reveal) {
        	// The reveal handles one j layer per frame, from revealj downwards. A plain pass
        	// copies the tempStack layer into stack. revealup clears the layer, and revealdown
        	// copies it, steps down and switches to revealup.
        	if (revealup) {
        		if (revealj>=0) {
        			for (int i=0;i<6;i++) {
        				for (int k=0;k<10;k++) {
        					stack[i][revealj][k]=0;
        				}
        			}
        		}  	
        	} else if (revealdown) {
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
        		if (revealj>=0) {
        			for (int i=0;i<6;i++) {
        				for (int k=0;k<10;k++) {
        					stack[i][revealj][k]=tempStack[i][revealj][k];
        				}
        			}
        		}	
        		revealj--;
        		// The reveal ends once layer 0 has been copied.
        		if (revealj<0) {
        			reveal=false;
        		}
        	}  		
    	} else if (checkCubes) {	
    		markCubesToShrink();
    		checkCubes=false;    			
    	} else if (shrinkCubes) {	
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
        	// dropDist==1 marks the start of a one-cube step. dropCubes must be cleared before
        	// moveCubesDown marks this step's falling cubes, or marks from the previous step would
        	// remain.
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
        		// One cube height is 32 drop units. dropDist starts at 1 and a step ends once it
        		// passes 32. Example: dropStep 8 gives 1, 9, 17, 25, 33, so four frames per cube.
        		// When the step ends, the fall is written to stack and checkCubesDown decides
        		// whether another step is needed.
        		dropDist+=dropStep;
            	if (dropDist>32) {
            		dropDist=1;	
            		movingCubesDown=checkCubesDown();
            		updateStackCubesDown();
            		dropHeightCubes++;
            	}    		
        	} else {
        		if (canUpdateDropStep) {  //if there are no cubes to drop need to update dropStep
        			endTime=System.currentTimeMillis();

                    // Picks dropStep as a power of two from 1 to 32, from how long the last fall
                    // took against targetDropTime. dif is the time a fall would take at step n
                    // minus the target. The first n that comes in under target wins, or n/2 if
                    // that one was closer. Example: displayTime 800, dropStep 4, dropHeightCubes 4
                    // and target 1000 give 6400/n-1000, which is 5400, 2200, 600, then -200 at
                    // n=8. That is closer than 600, so dropStep becomes 8.
                    int n=1;
                    float difm=0;
                    long displayTime=endTime-startTime;
                    do {
                        float dif=(float)(displayTime*8*dropStep)/(float)(dropHeightCubes*n)-targetDropTime;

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
                    // No n came in under target, so the loop ran out at n=32 and the fastest step
                    // is used.
                    if (n==32) {
                        dropStep=32;
                    }
        			
        			canUpdateDropStep=false;
        		}
        		
        		if (sound) {
        			playSoundDrop();
        		}
        		movingCubesDown=false;	
        		// Once a fall has settled, the next wave drops. A positive entry is a count of
        		// random colour cubes, and zero or below is passed to dropPuzzleStackLayer. Only
        		// when no waves remain is the rest of the puzzle stack dropped.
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
                // Runs the match check again, so matching, shrinking and falling repeat until
                // nothing matches.
                checkCubes=true;	
		    	plotDropCube=false;
        	}  			
        } else if (rotate) {
		    if (rotateStep==0) {
		    	//rotation is starting
		    	startTime=System.currentTimeMillis();
		        // frames is how many frames the rotation lasts, since it ends at rotateAmount/2.
		        // dropStepRotate is halved from 32 until 288/dropStepRotate frames cover the
		        // rotation, then doubled back once and capped at 32. Example: rotateAmount 90 and
		        // rotateStepStep 1 give 45 frames. Steps 32, 16 and 8 give 9, 18 and 36 frames,
		        // and 4 gives 72, so the step ends at 8.
		        float frames=rotateAmount/(2*rotateStepStep);		    
		        dropStepRotate=32;
		        while ((288/dropStepRotate)<frames) {
		        	dropStepRotate=(float) (dropStepRotate/2);
		        }
		        dropStepRotate*=2;
		        if (dropStepRotate>32) {
		        	dropStepRotate=32;
		        }
		        dropDistRotate=dropStepRotate;
		        dropRandomCubes(noCol,true,true);
		    }
		    // Redraws after only 1 ms while rotating.
		    FRAME_RATE=1;		
	        rotateStep+=rotateStepStep;						       
	        if (rotateStep>=rotateAmount/2) {   
          	    rotateStackArrays();         	    
	            rotate=false;	
       	        mayRotate=false;
	            
	            // cas counts matches in one go. Only score modes (high score or puzzle type 3)
	            // show a bonus, numbered cas-1 and capped at 5. cas and noCol are cleared in every
	            // mode.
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
           
	            // If nothing has to fall after the rotation, go straight to the match check.
	            movingCubesDown=checkCubesDown();
	            if (!movingCubesDown) {
	            	checkCubes=true;	
	            }
	            endTime=System.currentTimeMillis();
	            long displayTime=endTime-startTime;	
	            // Scales the next rotation's speed by how long this one took against
	            // targetRotateTime, so a slow rotation makes the next one faster. Example: step 3,
	            // 1200 ms taken and a target of 800 give 4.5. It is capped at 9 per frame.
	            rotateStepStep=(float)(rotateStepStep*displayTime/(targetRotateTime));
	            if (rotateStepStep>9) {
	            	rotateStepStep=9;
	            }
	            // A turn is used up only when a rotation completes.
	            noTurns--;
	            updateScoreNow=true;		
	            if (sound) {
	            	playSoundSpinStop();
	            }
	        } else {
	        	// update camera mat for animation
        		rotateCameraMat();  	
	        }
	        
	        
	        // Cubes keep falling while the stack rotates. dropDistRotate equal to dropStepRotate
	        // marks the start of a one-cube step, which is why it is reset to dropStepRotate and
	        // not to 1.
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
	        	// Rounds the float step to the nearest whole unit.
	        	dropDistRotate+=(int)(dropStepRotate+0.5);	
	        	dropDist=(int)(dropDistRotate);
	            if (dropDist>32) {
	            	dropDist=1;
	            	updateStackCubesDown();
	            	dropDistRotate=dropStepRotate;
	            }		
	        } 	        	
        	
        } else if (noCol>0) {
            // Pending colour cubes start a rotation when one is allowed. Otherwise the bonus is
            // settled and the cubes are cleared.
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
            // In puzzle type 1 a cleared level ends the game here, before any further rotation.
            if (puzzleType==1) {
            	checkIfGameOver();
            	if (levelComplete) {
                    updateScoreNow=true;
                    rotate=false;
            	} 
            }
        

        } else {	        
            somethingHappening=false;	
        	plotDropCube=true;
            mayRotate=true;  
         	// Runs once per finished turn. It refreshes the puzzle counts, then appends this
         	// mode's tracked value to currentScores: score in score modes, white cubes left in
         	// type 1, currentNo otherwise. Only then does it check for a new lead and for game
         	// over.
         	if (updateScoreNow) {   	    	
     	    	if (puzzleType==1) {
     	    		countWhiteCubes();
     	    	} else if (puzzleType==2) {
     	    		countStackCubes();  	    		
     	    	}
                else if (puzzleType==4) {
                    countExposedGridSquares();
                }
     	    	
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
            if (canSetupNextCube) {
     	    	if (puzzleType==2) {
     	    		countStackCubes(); 
     	    	} else if (puzzleType==4) {
                    countExposedGridSquares();
                }  	    	
     	    	setupNextCube();
     	    	canSetupNextCube=false;
     	    	canScore=true;
     	    	// A new cube that leaves the stack too full ends the game.
     	    	if (checkIfStackTooFull()) {
     	    		somethingHappening=true;
     	    		gameOver=true;
     	    		stackTooFull=true;
     	    	}	    	    	
 	        }  	    
        }
        
        drawBackground();
        drawScoreGraph();
    	// Uses drawStackq while rotating, but not while shrinking.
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
   	    
        handler.postDelayed(runnable, FRAME_RATE);
    }   
    
    /**
     * Puzzle goals: type 2 needs currentNo at or below targetNo, type 4 at least targetNo, type 1
     * no white cubes left, and type 3 a score reaching targetNo. A met goal is checked before
     * running out of turns.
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
			// Runs out of turns only when noTurns is exactly 0. In puzzle mode with no extended
			// turns, the player is asked whether to continue instead of getting the plain game
			// over.
			if (noTurns==0) {
				if (gameMode==2 && extendedNoTurns==0) {  
					continueQuestion=true;
					gameOver=true;	
				} else {	
					gameOver=true;					
				}			
			}	
		}	
		// Marks the view busy once the game is over.
		if (gameOver) {
			somethingHappening=true;
		}
	}   
    
    // MENU DIALOG
    public void menuDialog() {
    	// menuShown stops a second menu from opening on top. The dialog can't be cancelled, so
    	// every item clears the flag itself.
    	if (!menuShown) {
    		menuShown=true;
    			
	    	Context context=getContext();
	        String restart;
	    	if (gameMode==1) {
	    		restart=context.getString(R.string.restart);
	    	} else {
	    		restart=context.getString(R.string.restart_level);
	    	}
	    	final CharSequence[] colors={restart,context.getString(R.string.main_menu),context.getString(R.string.infomation),context.getString(R.string.cancel)}; 
	    	    		
	    	AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.MenuDialogStyle);
	    	builder.setItems(colors, new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog,int which) { 
		        	// Indices follow the order of colors: restart, main menu, info, cancel.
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
	        dialog.setCancelable(false);
		    dialog.show();
		    
    	}	
    }
    
    
    public void showInfoDialog(final boolean soundButton) {
		Context context = getContext();
		final Dialog d=new Dialog(context,R.style.PickLevDialog);
        d.setTitle(R.string.infomation);
        d.setContentView(R.layout.info);
        
        String circle = String.valueOf(Character.toChars(0x25CF));   
        String msg;

        msg = context.getString(R.string.objective)+":  ";
        TextView tv = (TextView) d.findViewById(R.id.info_obj_text1);
        tv.setText(msg);
        if (gameMode==1) {
        	msg=context.getString(R.string.obj_score);
        }
        if (gameMode==2) {
        	if (puzzleType==1) {
        		msg=context.getString(R.string.obj_puzzcubes);
        	} else if (puzzleType==2) {
        		// The TARGETNO placeholder in the string resource is replaced with the live
        		// target, as NCTD is below.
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
        
        
        // Only the deluxe build shows the colour count and match length; otherwise those rows are
        // hidden.
        if (deluxe) {
            if (uk) {
                msg=context.getString(R.string.num_of_cols_uk)+": "+NOCOLS;
            } else {
                msg=context.getString(R.string.num_of_cols_us)+": "+NOCOLS;
            }

        	TextView tv14 = (TextView) d.findViewById(R.id.info_nocols_text1);
            tv14.setText(msg); 
        
        	msg = context.getString(R.string.crush_num2)+": "+NCTD;
            // The trailing newline is added only when the sound row follows.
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
            // Takes the radio buttons to be children 1 and 2 of the group, and saves the chosen
            // setting at once.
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
    	Context context=getContext();
    	String playMore=context.getString(R.string.play_again);
    	final CharSequence[] colors={playMore,context.getString(R.string.main_menu)};
    	AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.MenuDialogStyle);
    	String tit;
        if (newHighScore) {
        	tit = context.getString(R.string.new_hs);
        } else if (betterPrevScore) {
        	tit = context.getString(R.string.better);
        } else {
        	tit = context.getString(R.string.game_over);
        }
        // The too-full reason is put in front of the title.
        if (stackTooFull) {
        	tit=context.getString(R.string.too_full)+" - "+tit;
        }
        
    	builder.setTitle(tit); 
    	builder.setItems(colors, new DialogInterface.OnClickListener() {  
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

    	final CharSequence[] colors={playMore,context.getString(R.string.restart_level),context.getString(R.string.main_menu)};
    	AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.MenuDialogStyle); 	

    	builder.setTitle(tit); 
    	builder.setItems(colors, new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog,int which) { 
	        	// Option 0 does nothing while rewardFailedToLoad is set.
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
     * Needs the view's context to be an Activity; finishing it leaves the game.
     */
    public void gotoMainMenu() {       
        ((Activity)getContext()).finish();
    }
    
    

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
     * Counts grid squares whose bottom cell (k 0) is empty in the puzzle stack.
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
     * Any non-zero cell counts as a cube.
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
     * Counts stack cells holding gridCol, and stores the result in noPuzzleCubes.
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

}
