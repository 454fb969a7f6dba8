package evnerio.threedcrush;

import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GameView extends View {

	private int					NCTD;
	private int					NOCOLS;

	private boolean 			cubesToShrink[][][];

	private ArrayList <Integer> cubesWaves;

	private int 		  		check;

	private int 		  		gridCol;

	private int 		  		level;

	private int 		  		initPuzzleScoreNo;

		private int 				noTurns;

		private int 		   	  	currentNo;
		private int 		  	  	targetNo;	
		private int 		   	  	noPuzzleCubes;	

		private int 		  	  	puzzleType;				

	private int[][][]			tempStack;
	private int[][][] puzzleStack;  


	public void setupPuzzleDisappearCubesLevRan()	{  
	
		// Layers are filled bottom up because each layer only places cubes over the layer below.
		setupLayerPuzzleStack (0, getRandomNo(50) + 49, false);
		setupLayerPuzzleStack (1, getRandomNo(50) + 25, false);
		setupLayerPuzzleStack (2, getRandomNo(25), false);
		
	}
	
	public void setupPuzzleShowGrid()	{


		if (level < 5)	{
			setupPuzzleShowGridLev1();
			initPuzzleScoreNo = currentNo;
		}
		else	{
			if (level % 10 == 8)	{
				// Levels ending in 8 load a stored level: (level + 2) / 10 gives 2 for level 18
				// and 51 for level 508, which wraps to 1, so only stored levels 1 to 50 are read.
				int levToLoad = (level + 2) / 10;
				while (levToLoad > 50)	levToLoad = levToLoad - 50;
				loadPuzzleLevel (puzzleType, levToLoad);
			}
			else	{
				setupPuzzleShowGridLevRan ();
			}
			
			setInitVarsPuzzGrid();
			
			// If no squares are exposed, for example after a failed load, a random grid is built
			// instead.
			if (currentNo == 0)	{
				setupPuzzleShowGridLevRan ();
				setInitVarsPuzzGrid();
			}
		
			if (level <= 100)	{
				// (120 - level) / 20 adds 5 turns at level 20 and 1 at level 100. Levels 101 to
				// 200 keep noTurns unchanged.
				noTurns = noTurns + (int)((120 - level) / 20);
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
	
	public void setInitVarsPuzzGrid()	{


		// Appends 0, -1 and -2. Each call appends again, so a second call in the same setup adds
		// three more entries.
		for (int i = 0; i >= -2; i--)  cubesWaves.add(i);
		
		currentNo      = countPuzzleExposedGridSquares();
				
		// The target moves from currentNo toward all 36 squares as level nears 500. Example:
		// currentNo 10 at level 250 gives 10 + 26 * 0.5 = 23, which the cap below cuts to 20 minus
		// a random amount.
		if (level <= 500)	targetNo  = currentNo + (int) ((float) (36 - currentNo) * level / 500f);
		else	targetNo  = currentNo + 36 - currentNo;
		// This makes at least one more square needed unless the grid is already full.
		if (targetNo == currentNo && currentNo < 36)  targetNo++;
		
		if (targetNo > 20)  targetNo = 20 - getRandomNo (3);
		noTurns = targetNo;
		
		initPuzzleScoreNo = currentNo;

		if (targetNo <= 0)	
		targetNo = 1;
		
		// noTurns always ends equal to the final targetNo, after its floor of 1.
		noTurns = targetNo;


	}
	
	public void setupPuzzleShowGridLev1()	{  
	
		setupLayerPuzzleStack (0, 100, false);
		
		cubesWaves.add(0);
		
		targetNo = 3;
		currentNo = countPuzzleExposedGridSquares();
		noTurns = 20;
	}
	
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


		// markList has 288 = 6 * 6 * 8 slots, one for each cell searched here.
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

		// Empty cells (0) and gridCol never form groups, so for those colours the method returns 1
		// without searching.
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
			
		// Breadth-first fill: markList is the queue, count is its write end and check is its read
		// end. Unused slots hold x = -1, so the loop stops once check reaches the first unfilled
		// slot. The start cell is counted whether or not it already holds col, so the result is
		// the size of the group the cell would join if painted col.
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
		
	// cubesToShrink is cleared on entry and again here, so it is all false after every call.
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
		BufferedReader inFile;

		
		// Fills layers 0 to 7 at probability 100 so there are colours to copy from. Both arrays
		// must be at least 6 x 6 x 10 for the loops here.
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
					// If the level is not in the file, reading hits end of file, where readLine
					// returns null and the length call throws. That lands in the catch below,
					// which empties the board and returns false.
					str = inFile.readLine();
				}  while (!(str.length() == levLen) || !str.equals( levelName) );
			
				// each of the next 6 lines holds one stack height per column, '.' meaning none
				if (str.length() > 0)	{
					for (i = 0; i <= 5; i++)	{
						str = inFile.readLine();	
							// A line of 5 characters or fewer leaves its whole row empty.
							if (str.length() > 5)	{
							for (j = 0; j <= 5; j++)	{
								chrNum = str.charAt (j);				
								if (chrNum == 46)	num = 0;
								else 							num = chrNum - 48;
								// The file gives only heights, and the colours come from the
								// stacks filled above. File row i maps to stacks [j][5 - i], so
								// the grid is turned as it is read. Example: the line "3.12.." on
								// row 0 gives heights 3, 0, 1, 2, 0, 0, and column 0 copies
								// puzzleStack[0][0][0..2] into tempStack[0][5][0..2]. Heights are
								// capped at 7.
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
			
			return (levelSet);
	}
	
	public int getOKColour (int i, int j, int k, int notAllowedAround)	{

		int count = 0;
		int newCol, noAround;
		
		do  {
			// Colours are multiples of 20. After 100 tries the last colour is returned even if its
			// group is still too large.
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
		// Types 1 and 2 fill half the grid, and types 4 and 5 fill a 3x3 quadrant. The loops below
		// copy that part to the rest.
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
					// Mirrored cells get a fresh colour from getOKColour, so the shape is
					// symmetric but the colours are not.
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
					// Type 5 turns the 0-2 quadrant round the grid. The table maps (r, c) to (2 -
					// c, r), so cell (0,0) lands at (5,0) after one turn plus row offset 3, at
					// (5,5) after two turns with both offsets, and at (0,5) after three turns with
					// column offset 3.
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
			// With notAllowedAround 2, a colour is retried while it would touch a cube of the same
			// colour. After 1000 tries the last pick is kept.
			newCol = (getRandomNo(NOCOLS)) * 20;
			noAround = getNoSameColCubes (i, j, layer, newCol);
			count ++;
		}  while (noAround >= notAllowedAround && count < 1000);
	
			makeCube = true;
			// A cube is only placed on an existing one, so layers must be built bottom up.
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
			// This needs NOCOLS of at least 2, or the retry never ends once a neighbour exists.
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
		
		// noStacks counts picks, not stacks. Each pick also writes its mirrored or rotated copies,
		// so one pick can add up to four stacks. For types 4 and 5, picks come only from the 0-2
		// quadrant.
		while (countNoPuzzleStacks < noStacks)	{

			count = 0;
			do  {
				// Only an empty column is picked. After 100 failed tries the pick is dropped and
				// the outer loop tries again.
				rani = getRandomNo0(maxi + 1);		ranj = getRandomNo0(maxj + 1);
				if (puzzleStack[rani][ranj][0] == 0)	isOK = true;
				else									isOK = false;
				count++;
			}  while (!isOK && count < 100);

			
			if (isOK)	{
				stackHeight = getRandomNo (maxCol);
			// Before level 25, when NCTD is above 2, one-cube stacks are raised to two.
			if (level < 25)  if (stackHeight == 1)  if (NCTD > 2)  stackHeight = 2;

				
				for (k = 0; k < stackHeight; k++)		puzzleStack[rani][ranj][k] = colStack[rani][ranj];
				// Each stack is capped with a gridCol cube, and noPuzzleCubes counts these caps,
				// one per stack.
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
					// Under type 3, diagonal cells are their own mirror, so no copy is made.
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
	

}
