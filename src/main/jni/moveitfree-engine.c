/*
 * moveitfree-engine: the game's puzzle engine, behind the eng_ methods of MoveItGridView.
 *
 * Generation: each puzzle is made from its difficulty and number by a small random generator of
 * the engine's own, so the same puzzle comes on every machine. Move rules: a piece steps one
 * square at a time onto empty squares or its own. History: the single steps played, a run of
 * steps by one piece counting as one move. Solver: a breadth-first search in moves (one move is
 * one piece going anywhere it reaches by single steps) finds the fewest moves to the target.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

/* the engine's row stride: a step is -1/+1 (a column) or -KStepY/+KStepY (a row) */
#define KStepY 13
#define KMaxBoardX 11
#define KMaxBoardY 11
/*
 * The board sits in a grid KStepY wide with an edge all round: square (x, y) is
 * (y+1)*KStepY + x, so rows 0 and maxY+1 and the columns from maxX on are edge. For example
 * (0, 0) is 13, and a step left from it lands on 12, an edge square.
 */
#define KGridSize (KStepY*(KMaxBoardY + 2))
_Static_assert(KMaxBoardX + 2 <= KStepY, "a step off the board's side must land on an edge square");
/* piece IDs are 1 to KMaxPieces, below ECell_Edge */
#define KMaxPieces 30
#define KMaxMovesInHistory 500
#define KMainShape 45
#define KNoCell 37

#define ECell_Empty 0
#define ECell_Edge 31

#define TEST_CONTINUES 0
#define TEST_LIMITHIT 1
#define TEST_SOLUTIONFOUND 2

/* room for the shapes of MoveItGridView.KShapeList, which the engine reads when it loads */
#define KMaxShapes 80
#define KEndOfPool 255

/* right, down, left, up: the order of eng_generateLegalMoves and eng_setExpectedMove */
static const int KSteps[4] = {1, KStepY, -1, -KStepY};

/*
 * One row a difficulty, 0 the demo: how many puzzles, the board's columns and rows (each a
 * range), the fewest and the most moves a puzzle may need, and the shapes to draw from. The
 * pools grow from small shapes (68 one square, 62 and 63 two, 50 to 55 three) to fours (2 and 3
 * bars, 17 to 20 zigzags, 33 to 40 corners, 45 the square, 46 to 49 tees), then fives and shapes
 * in parts.
 */
typedef struct {
	int levels, x0, x1, y0, y1, depth, most;
	uint8_t pool[44];
} TDifficulty;

static const TDifficulty KDifficulties[] = {
	{12, 4, 5, 4, 5, 3, 8, {68, 62, 63, 50, 51, 52, 53, 54, 55, KEndOfPool}},
	{50, 5, 5, 5, 5, 5, 10, {68, 62, 63, 50, 51, 52, 53, 54, 55, KEndOfPool}},
	{50, 5, 6, 5, 6, 9, 16, {68, 62, 63, 50, 51, 52, 53, 54, 55,
		2, 3, 17, 18, 19, 20, 45, KEndOfPool}},
	{50, 6, 6, 6, 6, 13, 22, {68, 62, 63, 50, 51, 52, 53, 54, 55,
		2, 3, 17, 18, 19, 20, 33, 34, 35, 36, 45, 46, 47, KEndOfPool}},
	{50, 6, 7, 6, 7, 17, 32, {68, 62, 63, 50, 51, 52, 53, 54, 55,
		2, 3, 17, 18, 19, 20, 33, 34, 35, 36, 37, 38, 39, 40, 45, 46, 47, 48, 49, KEndOfPool}},
	{50, 7, 7, 7, 7, 21, 45, {68, 62, 63, 50, 51, 52, 53, 54, 55,
		2, 3, 17, 18, 19, 20, 33, 34, 35, 36, 37, 38, 39, 40, 45, 46, 47, 48, 49,
		4, 8, 25, 26, 58, 59, 64, 65, KEndOfPool}},
	{50, 7, 7, 7, 7, 25, 60, {68, 62, 63, 50, 51, 52, 53, 54, 55,
		2, 3, 17, 18, 19, 20, 33, 34, 35, 36, 37, 38, 39, 40, 45, 46, 47, 48, 49,
		0, 1, 4, 8, 25, 26, 21, 41, 56, 58, 59, 64, 65, 66, KEndOfPool}},
};
#define KDifficultyCount ((int)(sizeof(KDifficulties)/sizeof(KDifficulties[0])))
/* random squares tried for pieces in one layout: the fuller the board, the longer the puzzles */
#define KPlaceTries 8000
/* every KEase failed tries of one puzzle ask one move less, so that a puzzle always comes */
#define KEase 4096
/* the most positions a search may find: a try with more gives way to the next */
#define KMaxStates 3000
/* a power of two over twice KMaxStates */
#define KTableSize 8192
/* the moves between positions, on average per position at most */
#define KMaxEdgesEach 24

/* one step: the piece's ID and -1, +1, -KStepY or +KStepY */
typedef struct {
	int8_t id, dir;
} TStep;

/* a whole game: the puzzle, where the pieces are, and the history of steps */
typedef struct {
	int difficulty, level, maxX, maxY, pieces, target, solutionLength, current, total;
	uint8_t shape[KMaxPieces], start[KMaxPieces], pos[KMaxPieces];
	TStep history[KMaxMovesInHistory];
} TGame;

static TGame gGame;
/* the game as eng_prepareSolutionMode found it, kept until a user step */
static TGame gSaved;
static int gHasSaved;

static int gRewardGiven, gRewardDue;
static int8_t gExpectedDir[KMaxPieces + 1];
static TStep gExpected, gLegal[KMaxPieces*4];
static int gLegalCount;

/* each shape's cells as offsets from its block corner, and the block's used width and height */
static int gCells[KMaxShapes][5], gCellCount[KMaxShapes], gWidth[KMaxShapes], gHeight[KMaxShapes];

/* the empty board: ECell_Empty on it, ECell_Edge round it */
static uint8_t gBoard[KGridSize];

/* a search: the positions found (gGame.pieces corners each), a hash table of their indices
   from 1, the moves between them, and the distances to the target */
static uint8_t gStates[KMaxStates*KMaxPieces];
static uint16_t gTable[KTableSize];
static int gFirst[KMaxStates + 1], gEdges[KMaxStates*KMaxEdgesEach];
static int gDist[KMaxStates], gNext[KMaxStates], gQueue[KMaxStates];
static int gCount, gEdgeCount;

/* the next and the previous piece of the same shape, 0 for none (the main piece is never one) */
static uint8_t gNextSame[KMaxPieces], gPrevSame[KMaxPieces];

/* one piece's reach: the corners it gets to by single steps, and the step that got to each */
static uint8_t gReach[KGridSize];
static int8_t gFrom[KGridSize];
static uint32_t gSeen[KGridSize], gStamp;

static uint32_t gRandom;

/*
 * Works out gCells, gCellCount, gWidth and gHeight from the view's KShapeList (each shape a 5x5
 * block of cell types, KNoCell empty). Returns 0 when the list can't be read or is too long.
 */
static int prepareShapes(JNIEnv *aEnv)
{
	jclass view = (*aEnv)->FindClass(aEnv, "uk/co/zalnovik/moveitfree/MoveItGridView");
	jfieldID field = view ? (*aEnv)->GetStaticFieldID(aEnv, view, "KShapeList", "[[B") : NULL;
	jobjectArray list = field ? (*aEnv)->GetStaticObjectField(aEnv, view, field) : NULL;
	int count = list ? (*aEnv)->GetArrayLength(aEnv, list) : 0, ss, jj;
	jbyte shape[25];

	if (count == 0 || count > KMaxShapes)
		return 0;
	memset(gCellCount, 0, sizeof(gCellCount));
	for (ss = 0; ss < count; ss++)
	{
		jbyteArray row = (*aEnv)->GetObjectArrayElement(aEnv, list, ss);

		(*aEnv)->GetByteArrayRegion(aEnv, row, 0, 25, shape);
		(*aEnv)->DeleteLocalRef(aEnv, row);
		for (jj = 0; jj < 25; jj++)
			if (shape[jj] != KNoCell)
			{
				gCells[ss][gCellCount[ss]++] = (jj/5)*KStepY + jj%5;
				if (jj%5 >= gWidth[ss]) gWidth[ss] = jj%5 + 1;
				if (jj/5 >= gHeight[ss]) gHeight[ss] = jj/5 + 1;
			}
	}
	return 1;
}

static void makeBoard(void)
{
	int xx, yy;

	memset(gBoard, ECell_Edge, KGridSize);
	for (yy = 0; yy < gGame.maxY; yy++)
		for (xx = 0; xx < gGame.maxX; xx++)
			gBoard[(yy + 1)*KStepY + xx] = ECell_Empty;
}

/* the board with the pieces at aPos on it, each square holding its piece's ID */
static void fillGrid(uint8_t *aGrid, const uint8_t *aPos)
{
	int ii, cc;

	memcpy(aGrid, gBoard, KGridSize);
	for (ii = 0; ii < gGame.pieces; ii++)
		for (cc = 0; cc < gCellCount[gGame.shape[ii]]; cc++)
			aGrid[aPos[ii] + gCells[gGame.shape[ii]][cc]] = ii + 1;
}

/* a piece aID of shape aShape fits with its corner on aCorner: each cell on an empty square or
   its own */
static int fits(const uint8_t *aGrid, int aShape, int aCorner, int aID)
{
	int cc, vv;

	for (cc = 0; cc < gCellCount[aShape]; cc++)
	{
		vv = aGrid[aCorner + gCells[aShape][cc]];
		if (vv != ECell_Empty && vv != aID)
			return 0;
	}
	return 1;
}

/*
 * Lists in gReach the corners that piece aPiece (from 0) reaches from aCorner by single steps
 * while the others stay, aCorner first, and returns how many. gFrom tells the step that got to
 * each, so a path is read backwards from its end.
 */
static int reach(const uint8_t *aGrid, int aPiece, int aCorner)
{
	int count = 1, ii, dd, qq;

	if (++gStamp == 0)
	{
		memset(gSeen, 0, sizeof(gSeen));
		gStamp = 1;
	}
	gSeen[aCorner] = gStamp;
	gReach[0] = aCorner;
	for (ii = 0; ii < count; ii++)
		for (dd = 0; dd < 4; dd++)
		{
			qq = gReach[ii] + KSteps[dd];
			if (gSeen[qq] != gStamp && fits(aGrid, gGame.shape[aPiece], qq, aPiece + 1))
			{
				gSeen[qq] = gStamp;
				gFrom[qq] = KSteps[dd];
				gReach[count++] = qq;
			}
		}
	return count;
}

static int isStep(int aDir)
{
	return aDir == 1 || aDir == -1 || aDir == KStepY || aDir == -KStepY;
}

/* the step aDir of piece aID is legal at the current position */
static int isLegal(int aID, int aDir)
{
	uint8_t grid[KGridSize];

	if (aID < 1 || aID > gGame.pieces || !isStep(aDir))
		return 0;
	fillGrid(grid, gGame.pos);
	return fits(grid, gGame.shape[aID - 1], gGame.pos[aID - 1] + aDir, aID);
}

/* the main piece can get onto the target by its own steps */
static int mainHasPath(void)
{
	uint8_t grid[KGridSize];
	int count, ii;

	fillGrid(grid, gGame.pos);
	count = reach(grid, 0, gGame.pos[0]);
	for (ii = 0; ii < count; ii++)
		if (gReach[ii] == gGame.target)
			return 1;
	return 0;
}

/* the position after the first aStep steps of the history */
static void reposition(int aStep)
{
	int ii;

	if (aStep < 0) aStep = 0;
	if (aStep > gGame.total) aStep = gGame.total;
	memcpy(gGame.pos, gGame.start, gGame.pieces);
	for (ii = 0; ii < aStep; ii++)
		gGame.pos[gGame.history[ii].id - 1] += gGame.history[ii].dir;
	gGame.current = aStep;
}

/*
 * Sorts the corners of same-shaped pieces, so that a position has one packed form whichever of
 * them stands where: two bars of one shape swapped are the same position.
 */
static void canon(uint8_t *aPos)
{
	int ii, jj;
	uint8_t tt;

	for (ii = 1; ii < gGame.pieces; ii++)
		for (jj = gNextSame[ii]; jj; jj = gNextSame[jj])
			if (aPos[jj] < aPos[ii])
			{
				tt = aPos[ii];
				aPos[ii] = aPos[jj];
				aPos[jj] = tt;
			}
}

/* keeps that order when piece aPiece alone has moved, by swapping along its shape's pieces */
static void settle(uint8_t *aPos, int aPiece)
{
	int jj;
	uint8_t tt;

	while ((jj = gNextSame[aPiece]) && aPos[jj] < aPos[aPiece])
	{
		tt = aPos[jj];
		aPos[jj] = aPos[aPiece];
		aPos[aPiece] = tt;
		aPiece = jj;
	}
	while ((jj = gPrevSame[aPiece]) && aPos[jj] > aPos[aPiece])
	{
		tt = aPos[jj];
		aPos[jj] = aPos[aPiece];
		aPos[aPiece] = tt;
		aPiece = jj;
	}
}

/* the index of position aPos among those found, adding it when new; -1 past KMaxStates */
static int find(const uint8_t *aPos)
{
	int nn = gGame.pieces, ii;
	uint32_t hh = 2166136261u, slot;

	for (ii = 0; ii < nn; ii++)
		hh = (hh ^ aPos[ii])*16777619u;
	hh ^= hh >> 15;
	for (slot = hh & (KTableSize - 1); gTable[slot]; slot = (slot + 1) & (KTableSize - 1))
		if (!memcmp(gStates + (gTable[slot] - 1)*nn, aPos, nn))
			return gTable[slot] - 1;
	if (gCount >= KMaxStates)
		return -1;
	memcpy(gStates + gCount*nn, aPos, nn);
	gTable[slot] = ++gCount;
	return gCount - 1;
}

/*
 * Finds every position reachable from aFrom (index 0) and the moves between them: those of
 * position ii lead to gEdges[gFirst[ii]] up to gEdges[gFirst[ii+1]]. Returns how many
 * positions, or -1 when they or the moves pass the room for them. Only a piece next to an empty
 * square can move, so only those are tried.
 */
static int explore(const uint8_t *aFrom)
{
	uint8_t pos[KMaxPieces], grid[KGridSize], near[ECell_Edge + 1];
	const uint8_t *here;
	int nn = gGame.pieces, ii, pp, rr, count, found, ss, dd;

	memset(gTable, 0, sizeof(gTable));
	gCount = gEdgeCount = 0;
	memcpy(pos, aFrom, nn);
	canon(pos);
	find(pos);
	for (ii = 0; ii < gCount; ii++)
	{
		gFirst[ii] = gEdgeCount;
		here = gStates + ii*nn;
		fillGrid(grid, here);
		memset(near, 0, sizeof(near));
		for (ss = KStepY; ss < (gGame.maxY + 1)*KStepY; ss++)
			if (grid[ss] == ECell_Empty)
				for (dd = 0; dd < 4; dd++)
					near[grid[ss + KSteps[dd]]] = 1;
		for (pp = 0; pp < nn; pp++)
		{
			count = near[pp + 1] ? reach(grid, pp, here[pp]) : 1;
			for (rr = 1; rr < count; rr++)
			{
				memcpy(pos, here, nn);
				pos[pp] = gReach[rr];
				settle(pos, pp);
				found = find(pos);
				if (found < 0 || gEdgeCount >= KMaxStates*KMaxEdgesEach)
					return -1;
				gEdges[gEdgeCount++] = found;
			}
		}
	}
	gFirst[gCount] = gEdgeCount;
	return gCount;
}

/*
 * A search from every solved position at once: gDist gets the fewest moves from each position
 * found to a solved one, gNext a position one move nearer, and gQueue ends with a farthest.
 */
static void measure(void)
{
	int head = 0, tail = 0, ii, ee, jj;

	for (ii = 0; ii < gCount; ii++)
	{
		gDist[ii] = -1;
		if (gStates[ii*gGame.pieces] == gGame.target)
		{
			gDist[ii] = 0;
			gQueue[tail++] = ii;
		}
	}
	while (head < tail)
	{
		ii = gQueue[head++];
		for (ee = gFirst[ii]; ee < gFirst[ii + 1]; ee++)
		{
			jj = gEdges[ee];
			if (gDist[jj] < 0)
			{
				gDist[jj] = gDist[ii] + 1;
				gNext[jj] = ii;
				gQueue[tail++] = jj;
			}
		}
	}
}

/*
 * The move from position aNow to the packed position aTo: returns the corner that piece
 * *aPiece goes to, or -1 when no one move does it. gFrom then holds that piece's steps.
 */
static int moveTo(const uint8_t *aNow, const uint8_t *aTo, int *aPiece)
{
	uint8_t pos[KMaxPieces], grid[KGridSize];
	int nn = gGame.pieces, count, rr;

	fillGrid(grid, aNow);
	for (*aPiece = 0; *aPiece < nn; (*aPiece)++)
	{
		count = reach(grid, *aPiece, aNow[*aPiece]);
		for (rr = 1; rr < count; rr++)
		{
			memcpy(pos, aNow, nn);
			pos[*aPiece] = gReach[rr];
			canon(pos);
			if (!memcmp(pos, aTo, nn))
				return gReach[rr];
		}
	}
	return -1;
}

/*
 * Appends the steps from the current position, found as position aIndex, down gNext to a solved
 * one: each move is its piece's shortest run of single steps. Stops when the history is full;
 * returns how many steps it appended.
 */
static int appendSolution(int aIndex)
{
	uint8_t now[KMaxPieces];
	int8_t steps[KGridSize];
	int pp, corner, ss, added = 0;

	memcpy(now, gGame.pos, gGame.pieces);
	while (gDist[aIndex] > 0)
	{
		aIndex = gNext[aIndex];
		corner = moveTo(now, gStates + aIndex*gGame.pieces, &pp);
		if (corner < 0)
			break;
		/* the path is read backwards from its end, so the steps come last first */
		for (ss = 0; corner != now[pp]; corner -= gFrom[corner])
			steps[ss++] = gFrom[corner];
		while (ss > 0)
		{
			if (gGame.total >= KMaxMovesInHistory)
				return added;
			gGame.history[gGame.total].id = pp + 1;
			gGame.history[gGame.total++].dir = steps[--ss];
			now[pp] += steps[ss];
			added++;
		}
	}
	return added;
}

static int nextRandom(int aRange)
{
	gRandom ^= gRandom << 13;
	gRandom ^= gRandom >> 17;
	gRandom ^= gRandom << 5;
	return (int)(gRandom % (uint32_t)aRange);
}

/* the generator's start for one try of one puzzle: a mix of the three numbers, never 0 */
static void seedRandom(int aDifficulty, int aLevel, int aTry)
{
	uint32_t hh = (uint32_t)aDifficulty*0x9E3779B1u ^ (uint32_t)aLevel*0x85EBCA77u
		^ (uint32_t)aTry*0xC2B2AE3Du;

	hh ^= hh >> 16;
	hh *= 0x7FEB352Du;
	hh ^= hh >> 15;
	hh *= 0x846CA68Bu;
	hh ^= hh >> 16;
	gRandom = hh | 1;
}

/*
 * Lays out one try: a board of the difficulty's size, the main piece on its target against the
 * right edge at a random row, then pieces of the pool at random squares wherever they fit, until
 * only the two squares left of the main piece are empty. Those are kept free so that it can
 * move at all.
 */
static void placePieces(const TDifficulty *aD)
{
	uint8_t grid[KGridSize];
	int empty, tries, ss, corner, cc, count, ii, jj;

	for (count = 0; aD->pool[count] != KEndOfPool; count++)
		;
	gGame.maxX = aD->x0 + nextRandom(aD->x1 - aD->x0 + 1);
	gGame.maxY = aD->y0 + nextRandom(aD->y1 - aD->y0 + 1);
	makeBoard();
	gGame.target = (1 + nextRandom(gGame.maxY - 1))*KStepY + gGame.maxX - 2;
	gGame.shape[0] = KMainShape;
	gGame.pos[0] = gGame.target;
	gGame.pieces = 1;
	fillGrid(grid, gGame.pos);
	grid[gGame.target - 1] = grid[gGame.target - 1 + KStepY] = ECell_Edge;
	empty = gGame.maxX*gGame.maxY - 6;
	for (tries = 0; tries < KPlaceTries && empty > 0 && gGame.pieces < KMaxPieces; tries++)
	{
		ss = aD->pool[nextRandom(count)];
		if (gWidth[ss] > gGame.maxX || gHeight[ss] > gGame.maxY)
			continue;
		corner = (1 + nextRandom(gGame.maxY - gHeight[ss] + 1))*KStepY
			+ nextRandom(gGame.maxX - gWidth[ss] + 1);
		if (!fits(grid, ss, corner, ECell_Empty))
			continue;
		for (cc = 0; cc < gCellCount[ss]; cc++)
			grid[corner + gCells[ss][cc]] = gGame.pieces + 1;
		gGame.shape[gGame.pieces] = ss;
		gGame.pos[gGame.pieces++] = corner;
		empty -= gCellCount[ss];
	}
	memset(gPrevSame, 0, sizeof(gPrevSame));
	for (ii = 0; ii < gGame.pieces; ii++)
		for (gNextSame[ii] = 0, jj = ii + 1; ii > 0 && jj < gGame.pieces && !gNextSame[ii]; jj++)
			if (gGame.shape[jj] == gGame.shape[ii])
			{
				gNextSame[ii] = jj;
				gPrevSame[jj] = ii;
			}
}

/*
 * Makes puzzle aLevel of aDifficulty, seed after seed: the first try whose positions stay under
 * KMaxStates and whose farthest position needs enough moves. Returns that position's index, or -1.
 */
static int generate(int aDifficulty, int aLevel)
{
	const TDifficulty *dd = &KDifficulties[aDifficulty];
	int tt, farthest;

	for (tt = 0; dd->depth - tt/KEase > 0; tt++)
	{
		seedRandom(aDifficulty, aLevel, tt);
		placePieces(dd);
		if (explore(gGame.pos) < 0)
			continue;
		measure();
		farthest = gQueue[gCount - 1];
		if (gDist[farthest] >= dd->depth - tt/KEase && gDist[farthest] <= dd->most)
			return farthest;
	}
	return -1;
}

/* ENG(getMaxX) is Java_uk_co_zalnovik_moveitfree_MoveItGridView_eng_1getMaxX, and so on */
#define ENG(aName) JNICALL Java_uk_co_zalnovik_moveitfree_MoveItGridView_eng_1##aName

/* System.loadLibrary in the view runs this first, so FindClass searches the view's class loader */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *aVM, void *aReserved)
{
	JNIEnv *env;

	if ((*aVM)->GetEnv(aVM, (void **)&env, JNI_VERSION_1_6) != JNI_OK || !prepareShapes(env))
		return JNI_ERR;
	return JNI_VERSION_1_6;
}

static jintArray toJava(JNIEnv *aEnv, const jint *aValues, int aCount)
{
	jintArray array = (*aEnv)->NewIntArray(aEnv, aCount);

	if (array)
		(*aEnv)->SetIntArrayRegion(aEnv, array, 0, aCount, aValues);
	return array;
}

static jintArray stepToJava(JNIEnv *aEnv, TStep aStep)
{
	jint values[2] = {aStep.id, aStep.dir};

	return toJava(aEnv, values, 2);
}

/* reads {pieceID, direction} from the view; a short or missing array reads as no step */
static TStep stepFromJava(JNIEnv *aEnv, jintArray aData)
{
	jint values[2] = {0, 0};
	TStep step;

	if (aData && (*aEnv)->GetArrayLength(aEnv, aData) >= 2)
		(*aEnv)->GetIntArrayRegion(aEnv, aData, 0, 2, values);
	step.id = (int8_t)(values[0] >= 1 && values[0] <= KMaxPieces ? values[0] : 0);
	step.dir = (int8_t)(isStep(values[1]) ? values[1] : 0);
	return step;
}

/*
 * Loads puzzle l (from 1) of difficulty d (0 the demo); the history is emptied, or with s filled
 * with the puzzle's optimal solution and left at step 0. False for a puzzle that does not exist.
 */
JNIEXPORT jboolean ENG(initNewGame)(JNIEnv *aEnv, jobject aThis, jint d, jint l, jboolean s)
{
	int start;

	if (d < 0 || d >= KDifficultyCount || l < 1 || l > KDifficulties[d].levels)
		return JNI_FALSE;
	start = generate(d, l);
	if (start < 0)
		return JNI_FALSE;
	gGame.difficulty = d;
	gGame.level = l;
	memcpy(gGame.start, gStates + start*gGame.pieces, gGame.pieces);
	memcpy(gGame.pos, gGame.start, gGame.pieces);
	gGame.solutionLength = gDist[start];
	gGame.current = gGame.total = 0;
	if (s)
		appendSolution(start);
	gRewardGiven = gRewardDue = 0;
	memset(gExpectedDir, 0, sizeof(gExpectedDir));
	gExpected.id = gExpected.dir = 0;
	gLegalCount = 0;
	return JNI_TRUE;
}

JNIEXPORT jint ENG(getMaxX)(JNIEnv *aEnv, jobject aThis)
{
	return gGame.maxX;
}

JNIEXPORT jint ENG(getMaxY)(JNIEnv *aEnv, jobject aThis)
{
	return gGame.maxY;
}

JNIEXPORT jint ENG(getNumShapes)(JNIEnv *aEnv, jobject aThis)
{
	return gGame.pieces;
}

/*
 * Piece aIndex (from 1): {pieceID, shape, state 0, X, Y, number, colourSet}, its cells at
 * (X-1 + jj%5, Y-1 + jj/5). Pieces 1 to 9 show their ID as the digit, the 10th shows 0 and the
 * rest none; the main piece is colour set 0 and the others cycle through 1 to 7.
 */
JNIEXPORT jintArray ENG(getShape)(JNIEnv *aEnv, jobject aThis, jint aIndex)
{
	jint values[7] = {0, 0, 0, 0, 0, -1, 0};

	if (aIndex >= 1 && aIndex <= gGame.pieces)
	{
		values[0] = aIndex;
		values[1] = gGame.shape[aIndex - 1];
		values[3] = gGame.pos[aIndex - 1]%KStepY + 1;
		values[4] = gGame.pos[aIndex - 1]/KStepY;
		values[5] = aIndex < 10 ? aIndex : aIndex == 10 ? 0 : -1;
		values[6] = aIndex == 1 ? 0 : 1 + (aIndex - 2)%7;
	}
	return toJava(aEnv, values, 7);
}

/* the main piece standing on the target: X is maxX-1 */
JNIEXPORT jintArray ENG(getSolutionShape)(JNIEnv *aEnv, jobject aThis)
{
	jint values[7] = {1, KMainShape, 0, gGame.target%KStepY + 1, gGame.target/KStepY, 1, 0};

	return toJava(aEnv, values, 7);
}

JNIEXPORT jint ENG(testGameState)(JNIEnv *aEnv, jobject aThis)
{
	if (gGame.pieces && gGame.pos[0] == gGame.target)
		return TEST_SOLUTIONFOUND;
	return gGame.current >= KMaxMovesInHistory ? TEST_LIMITHIT : TEST_CONTINUES;
}

JNIEXPORT jint ENG(getSolutionLength)(JNIEnv *aEnv, jobject aThis)
{
	return gGame.solutionLength;
}

JNIEXPORT jint ENG(getMaxMovesInHistory)(JNIEnv *aEnv, jobject aThis)
{
	return KMaxMovesInHistory;
}

JNIEXPORT jint ENG(getCurrentMovesInHistory)(JNIEnv *aEnv, jobject aThis)
{
	return gGame.current;
}

JNIEXPORT jint ENG(getTotalMovesInHistory)(JNIEnv *aEnv, jobject aThis)
{
	return gGame.total;
}

/* the moves up to the current position: runs of steps by one piece */
JNIEXPORT jint ENG(getUniqueMovesInHistory)(JNIEnv *aEnv, jobject aThis)
{
	int moves = 0, ii;

	for (ii = 0; ii < gGame.current; ii++)
		if (ii == 0 || gGame.history[ii].id != gGame.history[ii - 1].id)
			moves++;
	return moves;
}

JNIEXPORT jintArray ENG(getMoveDataFromHistory)(JNIEnv *aEnv, jobject aThis, jint aIndex)
{
	TStep none = {0, 0};

	return stepToJava(aEnv, aIndex >= 0 && aIndex < gGame.total ? gGame.history[aIndex] : none);
}

/* lists every legal step of the current position, piece by piece */
JNIEXPORT jint ENG(generateLegalMoves)(JNIEnv *aEnv, jobject aThis)
{
	uint8_t grid[KGridSize];
	int ii, dd;

	fillGrid(grid, gGame.pos);
	gLegalCount = 0;
	for (ii = 0; ii < gGame.pieces; ii++)
		for (dd = 0; dd < 4; dd++)
			if (fits(grid, gGame.shape[ii], gGame.pos[ii] + KSteps[dd], ii + 1))
			{
				gLegal[gLegalCount].id = ii + 1;
				gLegal[gLegalCount++].dir = KSteps[dd];
			}
	return gLegalCount;
}

/* the aIndex-th legal step, or with -1 the one eng_setExpectedMove chose last */
JNIEXPORT jintArray ENG(getMoveData)(JNIEnv *aEnv, jobject aThis, jint aIndex)
{
	TStep none = {0, 0};

	if (aIndex == -1)
		return stepToJava(aEnv, gExpected);
	return stepToJava(aEnv, aIndex >= 0 && aIndex < gLegalCount ? gLegal[aIndex] : none);
}

/*
 * Chooses a step of piece aID for the number keys: with aNew false the piece's last direction
 * while it stays legal, else the first legal one of right, down, left, up. Returns 1 when the
 * piece has one; with none the choice is {aID, 0}, which moves nothing.
 */
JNIEXPORT jint ENG(setExpectedMove)(JNIEnv *aEnv, jobject aThis, jint aID, jboolean aNew)
{
	int dir = 0, dd;

	if (aID < 1 || aID > gGame.pieces)
		return 0;
	if (!aNew && isLegal(aID, gExpectedDir[aID]))
		dir = gExpectedDir[aID];
	for (dd = 0; dd < 4 && !dir; dd++)
		if (isLegal(aID, KSteps[dd]))
			dir = KSteps[dd];
	gExpectedDir[aID] = dir;
	gExpected.id = aID;
	gExpected.dir = dir;
	return dir != 0;
}

JNIEXPORT jboolean ENG(isMoveLegal)(JNIEnv *aEnv, jobject aThis, jintArray aData)
{
	TStep step = stepFromJava(aEnv, aData);

	return isLegal(step.id, step.dir);
}

/*
 * Plays a legal step at the current position, dropping the steps beyond it. The first step that
 * leaves the main piece a free path onto the target makes the reward due.
 */
JNIEXPORT jboolean ENG(playUserMove)(JNIEnv *aEnv, jobject aThis, jintArray aData)
{
	TStep step = stepFromJava(aEnv, aData);

	if (gGame.current >= KMaxMovesInHistory || !isLegal(step.id, step.dir))
		return JNI_FALSE;
	gGame.history[gGame.current++] = step;
	gGame.total = gGame.current;
	gGame.pos[step.id - 1] += step.dir;
	gHasSaved = 0;
	if (!gRewardGiven && mainHasPath())
		gRewardGiven = gRewardDue = 1;
	return JNI_TRUE;
}

/* true once a game, read once: see eng_playUserMove */
JNIEXPORT jboolean ENG(getNeedToPlayReward)(JNIEnv *aEnv, jobject aThis)
{
	int due = gRewardDue;

	gRewardDue = 0;
	return due ? JNI_TRUE : JNI_FALSE;
}

/*
 * Drops the last step with the one before it while it undoes it: a piece dragged right, right,
 * left leaves one step right, and dragged away and back leaves nothing.
 */
JNIEXPORT void ENG(collapseGameHistory)(JNIEnv *aEnv, jobject aThis)
{
	TStep *hh = gGame.history;

	while (gGame.current >= 2 && hh[gGame.current - 1].id == hh[gGame.current - 2].id
			&& hh[gGame.current - 1].dir == -hh[gGame.current - 2].dir)
		gGame.current -= 2;
	gGame.total = gGame.current;
}

/* takes back the last move: the steps of the last run */
JNIEXPORT void ENG(rewindSingleMove)(JNIEnv *aEnv, jobject aThis)
{
	int id = gGame.current > 0 ? gGame.history[gGame.current - 1].id : 0;

	while (gGame.current > 0 && gGame.history[gGame.current - 1].id == id)
	{
		gGame.current--;
		gGame.pos[id - 1] -= gGame.history[gGame.current].dir;
	}
	gGame.total = gGame.current;
}

/* the position after the first aMove steps; the history stays whole */
JNIEXPORT void ENG(repositionGame)(JNIEnv *aEnv, jobject aThis, jint aMove)
{
	reposition(aMove);
}

/*
 * Saves the game for eng_restoreSavedGameStates, drops the steps beyond the current position,
 * appends an optimal solution from there (as many steps as the history holds) and goes back to
 * step 0. Returns how many steps it appended, 0 when already solved.
 */
JNIEXPORT jint ENG(prepareSolutionMode)(JNIEnv *aEnv, jobject aThis)
{
	int added = 0;

	gSaved = gGame;
	gHasSaved = 1;
	gGame.total = gGame.current;
	if (gGame.pieces && explore(gGame.pos) > 0)
	{
		measure();
		if (gDist[0] >= 0)
			added = appendSolution(0);
	}
	reposition(0);
	return added;
}

/*
 * Puts back the game that eng_prepareSolutionMode saved, when the same puzzle is loaded (a full
 * playback loads it again) and no user step has played since.
 */
JNIEXPORT void ENG(restoreSavedGameStates)(JNIEnv *aEnv, jobject aThis)
{
	if (gHasSaved && gSaved.difficulty == gGame.difficulty && gSaved.level == gGame.level)
		gGame = gSaved;
}
