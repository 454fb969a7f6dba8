package evnerio.threedcrush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import java.util.ArrayList;

/**
 * Main game logic playing area
 *
 */
public class GameView extends View {

	private int NCTD;
	private int NOCOLS;
	private int NOROWS;
	private int SZ;
	private Canvas can;
	private int col;
	private int dropDist;
	private int gridCol;
	private int level;
	private long startTime;
	private float xout;
	private float yout;
	private boolean[][][] dropCubes;
	private boolean plotDropCube;
	private int rowj;
	private int FRAME_RATE;
	private boolean somethingHappening;
	private boolean movingCubesDown;
	private ArrayList<Integer> cubesWaves;
	private boolean cubesToDrop;
	private boolean cubesMovedDown;
	private boolean rotate;
	private boolean reveal;
	V3D_f[] vtx;
	int[] drwfc;
	Paint wallpaint;
	Path wallpath;
	CUBE cube;
	private int randomSeed;
	private int[][] sideArrayX;
	private int[][] sideArrayY;
	private int[][] sideArrayZ;
	private int[][][] stack;
	private int xGridCentre;
	private int yGridCentre;
	private int zGridCentre;
	private int noTurns;
	private int initNoTurns;
	private int extendedNoTurns;
	private boolean canUpdateDropStep;
	private ArrayList<Integer> currentScores;
	private int dropHeightCubes;
	private int[][][] puzzleStack;
	private int puzzleStackNo;
	private int noPuzzleCubes;
	private int puzzleType;
	private int currentNo;
	private int targetNo;
	private int initPuzzleScoreNo;


	public void drawcube() {
		// if a y co-ordinate is too far forward, then don't draw the top or the front
		int row = cube.i;
		int depth = cube.j;
		int drawType = 0;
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
				// Cells are 32 units wide and centred on the grid centre, so row 0 sits at -80 and
				// row 5 at +80 before the side offset.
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
				// For a side centre of x=100, z=160 this gives (6*15+196)/161.68 = 1.77, so the
				// shade offset is 1.
				depthCol = ((sideCentrez-154)*15f+temp)/161.68f;
				// Colours are multiples of 20, so an offset of 0..19 stays within the cube's own
				// colour band. Reveal mode uses the top offset of 19.
				vtx[0].c=(cube.col + MID(0,(int)depthCol,19));
			}
			else {
				vtx[0].c=(cube.col + 19);
			}

			//project the vertices onto the screen
			for (int cornerno=0; cornerno<4; cornerno++) {
				// persp_project_f returns its result through xout and yout, so they must be copied
				// before the next call.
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
				// The third side is always face 4, and it is drawn as an axis-aligned rectangle
				// between projected corners 3 and 1.
				can.drawRect(vtx[3].x, vtx[3].y, vtx[1].x, vtx[1].y, wallpaint);
			}
		}
	}


	// set up the cube for the next drop
	public void setupNextCube(){
		// The colour picked on the previous call is used now, and the next one is picked straight
		// after, so these two lines must stay in this order.
		cube.col=col; //use the next cube colour chosen previously
		col=getRandomNo(NOCOLS)*20;
		// rowj cycles through 0..NOROWS-1, one row per cube.
		rowj++;
		if (rowj>=NOROWS) {
			rowj=0;
		}
		cube.j=rowj;
		cube.i=getStartXPos(rowj);
		cube.y=284-SZ;
		plotDropCube=true;
	}



	// gives the start position for cube in row j based on which centre stack is less filled
	public int getStartXPos(int j) {
		int colToStartCube = 2;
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

		// Visiting order is j from 5 down, i as 0,1,2,5,4,3, and k as 0..3 then 14 down to 4.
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
							// The cell at constk is filled, so this matches exactly when some cell
							// below it is empty. Marks are only ever set here and never cleared.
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
				for (int k=1; k<15; k++) {
					// One ascending pass shifts every cube above a gap down by exactly one cell,
					// because each move empties the cell the next cube checks. Repeated calls
					// close a gap one step at a time.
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
						// This is true when any column has an empty cell with a filled one
						// directly above it.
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
		// Wave entries are stored as 0,-1,...,-6, so the sign is dropped here. Layers above 6 are
		// ignored, and then no drop starts.
		int puzLayer = Math.abs(fixedPosLayer);
		if (puzLayer <= 6) {
			for (int i=0; i<=5; i++) {
				for (int j=0; j<=5; j++) {
					if (puzzleStack[i][j][puzLayer]>0) {
						// A value of 300..319 lands on layer 9 and 320..351 on layer 10, so the
						// cube starts high and falls. Anything already in that cell is
						// overwritten.
						int toph = (getRandomNo(32)+300)/32;
						stack[i][j][toph] = puzzleStack[i][j][puzLayer];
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
			canUpdateDropStep=true;
			startTime = System.currentTimeMillis();
		}
	}



	// picks a colour from the neighbours of the given place, or a random one if none
	public int getFavourableCol(int i2, int j2, int maxLayer) { //maxLayer is the layer the new cube goes into
		ArrayList<Integer> cols = new ArrayList<Integer>();
		// Cells holding 220 are skipped like empty cells. A colour found on several neighbours is
		// added several times, so it is picked more often.
		if (i2>0 && stack[i2-1][j2][maxLayer]!=0 && stack[i2-1][j2][maxLayer]!=220) {
			cols.add(stack[i2-1][j2][maxLayer]);
		}
		if (j2>0 && stack[i2][j2-1][maxLayer]!=0 && stack[i2][j2-1][maxLayer]!=220) {
			cols.add(stack[i2][j2-1][maxLayer]);
		}
		if (maxLayer>0 && stack[i2][j2][maxLayer-1]!=0 && stack[i2][j2][maxLayer-1]!=220) {
			cols.add(stack[i2][j2][maxLayer-1]);
		}
		if (i2<5 && stack[i2+1][j2][maxLayer]!=0 && stack[i2+1][j2][maxLayer]!=220) {
			cols.add(stack[i2+1][j2][maxLayer]);
		}
		if (j2<5 && stack[i2][j2+1][maxLayer]!=0 && stack[i2][j2+1][maxLayer]!=220) {
			cols.add(stack[i2][j2+1][maxLayer]);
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
			// Favoured colours are used for puzzleType 2 and for grey puzzles on every tenth
			// level.
			if (puzzleType==2 || (puzzleType==1&&level%10==0)) {
				isFavouredCols=true;
			}
			else {
				isFavouredCols=false;
			}

			boolean isLowest10;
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

					// Heights are capped at maxFilledY+1 = 8.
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
				int i2 = candCubesi.get(randd);
				int j2 = candCubesj.get(randd);
				if (isFavouredCols) {
					col=getFavourableCol(i2, j2, canAddCubeV[i2][j2]);
				}
				else {
					col = getRandomNo(NOCOLS)*20;
				}
				noColourCubes--;
				dropCols[i2][j2]=col;
				totald--;
				candCubesi.remove(randd);
				candCubesj.remove(randd);
			}

			// This local cube hides the field cube, so the falling cube being drawn is left
			// unchanged.
			CUBE cube = new CUBE();

			//now drop these cubes
			for (int i=0; i<=5; i++) {
				for (int j=0; j<=5; j++) { 
					if (dropCols[i][j]>0) {
						cube.i=i;
						cube.j=j;
						cube.y=getRandomNo(32)+300;
						// Dividing by 32 gives layer 9 or 10, as in dropPuzzleStackLayer.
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
		if (rem==3) {
			puzzleType=3;
		}
		else if (rem ==5) {
			puzzleType=2;
		}
		else if (rem == 0) { //all grey
			puzzleType=1;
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
		if (puzzleType==1 || cubesWaves.isEmpty()) {}
		else {
			// The first wave, layer 0, was already dropped above, so it is removed for non-grey
			// puzzles.
			cubesWaves.remove(0);
		}
		// Beyond level 15, grey puzzles lose turns in steps that shrink as noTurns falls. A count
		// of 5 or fewer is left alone.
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
	
	
	
	public void setupPuzzleDisappearCubes() {

		//levels 1-4 use the fixed first puzzle
		if (level<5) {
			setupPuzzleDisappearCubesLev1();
		}

		else {
			//every tenth level (ending in 5) is a pre-set one
			if (level%10==5) { //comes back to level=num by 50
				// Pre-set puzzles wrap every 50: level 15 loads 2, and level 505 gives 51, which
				// wraps to 1.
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
			// setInitVarsPuzzDis call appends seven more wave entries.
			if (currentNo==0) {
				setupPuzzleDisappearCubesLevRan(); 
				setInitVarsPuzzDis();
			}
			// set the target number from the current number and the level
			float minPer = 0.4f; float maxPer = 0.75f;
			if (level <=500) { 
				// The factor falls linearly from maxPer at level 0 to minPer at level 500. For
				// example, level 250 with 60 cubes gives 60*0.575 = 34.5, truncated to 34.
				targetNo = (int) (currentNo * ((1.0f*level/500.0f)*(minPer-maxPer)+maxPer));
			}
			else if (level >500) {
				targetNo = (int) (currentNo * (minPer));
				noTurns=noTurns-2;
			}
			if (level>400 && level<=500) {
				noTurns--;
			}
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
			// If the minimum is at or above the cube count, the target becomes one below the count
			// instead.
			if (minTarget>=currentNo) {
				targetNo = currentNo - 1;
			}
			else if (targetNo<minTarget) {
				targetNo=minTarget;
			}
		}
	}



	public void setInitVarsPuzzDis() {
		// Wave entries run from 0 down to -6 and are read back as layers 0..6 through Math.abs.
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




	public void setupPuzzleDisappearCubesLev1() {
		setupLayerPuzzleStack(0,50,false);
		setupLayerPuzzleStack(1,25,false);
    	// stacks of one random colour at the four corners

    	int col1 = getRandomNo(NOCOLS)*20;
    	int col2 = getRandomNo(NOCOLS)*20;
    	int col3 = getRandomNo(NOCOLS)*20;
    	int col4 = getRandomNo(NOCOLS)*20;
    	
    	int i;
    	// Corner columns are NCTD-1 cubes high, capped at 8 layers.
    	for (i=0; i<NCTD-1 && i<=7; i++) { 		
    		puzzleStack[0][0][i]=col1;
    	}
    	// Clearing the layer-0 neighbours leaves each corner column standing apart at the base.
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
    	cubesWaves.add(0);
    	cubesWaves.add(-1);
    	cubesWaves.add(-2);
    	currentNo=countPuzzleStackCubes();
    	targetNo = currentNo - 1;
    	if (targetNo<1) {
			targetNo=1;
		}
		initPuzzleScoreNo=currentNo;
    	noTurns=20;	

	}


    
    public void setupPuzzleStackWhite() {
    	// noTurns is reset so setInitVarsPuzzWhite falls back to the cube count, unless something
    	// sets it in between.
    	noTurns=0;
    	if (level==1) {
    		setupPuzzleStackRandom(1);
    	}
    	else if (level%10==0) { //every 10th level is a pre-existing one 
    		// Level 10 loads 1, level 500 loads 50, and level 510 wraps to 1.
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
    
	
	public void setInitVarsPuzzWhite() {
		if (noTurns==0) {
			noTurns=noPuzzleCubes;
		}
		puzzleStackNo=noPuzzleCubes;
		initPuzzleScoreNo=noPuzzleCubes;
		currentNo=noPuzzleCubes;
		if (level<=100) {
			// Extra turns shrink with level: level 1 gets 5 and level 100 gets 1. Levels 101..200
			// are left unchanged.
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
		int symType = getRandomNo(5);
		setupLayerPuzzleSym(0,getRandomNo(50)+49,symType);
		setupLayerPuzzleSym(1,getRandomNo(50)+25,symType);
		setupLayerPuzzleSym(2,getRandomNo(25),symType);
	}
	
	
	
}
