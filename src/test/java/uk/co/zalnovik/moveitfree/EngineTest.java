/*
 * Drives the puzzle engine through the eng_ methods of a MoveItGridView that is built fresh before
 * each test. board() rebuilds the occupancy grid from each piece's shape data and fails on any
 * cell that is off the board or overlapping. position() joins all shape data into one string, so
 * two positions compare as text. playSteps() plays generated legal moves. The tests cover loading
 * with a stored solution, repeatable generation, legality, history counting, collapse and rewind,
 * solution mode, the history limit and the save file.
 */
package uk.co.zalnovik.moveitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The native puzzle engine, driven through MoveItGridView as the program drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Engine steps in the order right, down, left, up: the arithmetic below treats 1 as x+1,
	 * KStepY as y+1 and their negatives as the reverse.
	 */
	private static final int[] DIRS = {1, MoveItGridView.KStepY, -1, -MoveItGridView.KStepY};

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private MoveItGridView mView;

	@Before
	public void setUp() {
		mView = new MoveItGridView(RuntimeEnvironment.getApplication(), null);
		mView.initView(new Handler(Looper.getMainLooper()), null, null, null, null, null, null, false, 0, true, false);
	}

	// squares y*maxX + x hold the ID of the piece on them, 0 when empty; every cell must be on the
	// board and on a square of its own
	private int[] board() {
		int maxX = mView.eng_getMaxX(), maxY = mView.eng_getMaxY();
		int[] squares = new int[maxX * maxY];
		for (int id = 1; id <= mView.eng_getNumShapes(); id++) {
			int[] shape = mView.eng_getShape(id);
			// A KShapeList pattern is a 5x5 grid in row order, and entries equal to __ are not
			// part of the piece.
			for (int jj = 0; jj < 25; jj++) {
				if (MoveItGridView.KShapeList[shape[1]][jj] == MoveItGridView.__)
					continue;
				// shape[3] and shape[4] place the pattern's column 1 and row 1, so entry jj=7
				// (column 2, row 1) of a shape at (4,2) lands on x=5, y=2.
				int x = shape[3] - 1 + jj % 5, y = shape[4] - 1 + jj / 5;
				assertTrue(x >= 0 && x < maxX && y >= 0 && y < maxY);
				assertEquals(0, squares[y * maxX + x]);
				squares[y * maxX + x] = id;
			}
		}
		return squares;
	}

	private String position() {
		StringBuilder text = new StringBuilder();
		for (int id = 1; id <= mView.eng_getNumShapes(); id++)
			text.append(Arrays.toString(mView.eng_getShape(id)));
		return text.toString();
	}

	private void playSteps(int aCount) {
		for (int ii = 0; ii < aCount; ii++) {
			int count = mView.eng_generateLegalMoves();
			// ii*7 % count spreads the choice over the legal moves yet repeats each run: with 5
			// moves, step 3 takes index 21 % 5 = 1.
			assertTrue(mView.eng_playUserMove(mView.eng_getMoveData(ii * 7 % count)));
		}
	}

	@Test
	public void everyDifficultyLoadsUnsolvedWithinTheBoardAndItsSolutionSolvesIt() {
		for (int d = 0; d <= 6; d++) {
			int last = d == 0 ? mView.levelsDemo.length : MoveItGridView.CURRENT_LEVELS_PER_DIFFICULTY;
			// The last level loads and the one past it is refused, so the range ends at last
			// inclusive; difficulty 0 is sized by levelsDemo.
			assertFalse(mView.eng_initNewGame(d, last + 1, true));
			assertTrue(mView.eng_initNewGame(d, last, true));
			int maxX = mView.eng_getMaxX(), maxY = mView.eng_getMaxY();
			assertTrue(maxX >= 4 && maxY >= 4 && maxX <= MoveItGridView.KMaxBoardX && maxY <= MoveItGridView.KMaxBoardY);
			assertTrue(maxX * maxY <= MoveItGridView.MAX_BOARD_SQUARES);
			board();
			assertEquals(MoveItGridView.TEST_CONTINUES, mView.eng_testGameState());
			// Loading with true stores the solution in history without playing it, so the board is
			// still the start while the total counts the solution's steps.
			assertEquals(0, mView.eng_getCurrentMovesInHistory());

			int total = mView.eng_getTotalMovesInHistory();
			for (int ii = 0; ii < total; ii++) {
				// Each stored step must be legal from the position reached so far before moving
				// one step further.
				assertTrue(mView.eng_isMoveLegal(mView.eng_getMoveDataFromHistory(ii)));
				mView.eng_repositionGame(ii + 1);
			}
			board();
			assertEquals(MoveItGridView.TEST_SOLUTIONFOUND, mView.eng_testGameState());
			// Consecutive steps of one piece count as one move, so the solution's length matches
			// the unique count, not the step count.
			assertEquals(mView.eng_getSolutionLength(), mView.eng_getUniqueMovesInHistory());
			int[] main = mView.eng_getShape(1), target = mView.eng_getSolutionShape();
			// The target's x is the last column, and the main piece, ID 1, must stand on the
			// target.
			assertEquals(maxX - 1, target[3]);
			assertEquals(target[3] + "," + target[4], main[3] + "," + main[4]);
		}
		assertFalse(mView.eng_initNewGame(7, 1, false));
	}

	@Test
	public void theSamePuzzleComesEveryTimeOnEveryMachine() {
		mView.eng_initNewGame(6, 20, false);
		String puzzle = position() + Arrays.toString(mView.eng_getSolutionShape());
		// recorded once: another machine must make the very same puzzle
		assertEquals("7x7 38", mView.eng_getMaxX() + "x" + mView.eng_getMaxY() + " " + mView.eng_getSolutionLength());
		mView.eng_initNewGame(6, 21, false);
		// Loading another level in between must leave no trace: level 20 comes back with the same
		// pieces and target.
		mView.eng_initNewGame(6, 20, false);
		assertEquals(puzzle, position() + Arrays.toString(mView.eng_getSolutionShape()));
	}

	@Test
	public void aStepIsLegalOnlyOntoEmptySquaresOrThePiecesOwn() {
		mView.SetUpNewGame(5, 2, false);
		int[] squares = board();
		int maxX = mView.eng_getMaxX(), maxY = mView.eng_getMaxY();
		int legal = 0, offBoard = 0, intoPiece = 0;
		int[] illegal = null;
		for (int id = 1; id <= mView.eng_getNumShapes(); id++) {
			int[] shape = mView.eng_getShape(id);
			for (int dir : DIRS) {
				boolean off = false, into = false;
				for (int jj = 0; jj < 25; jj++) {
					if (MoveItGridView.KShapeList[shape[1]][jj] == MoveItGridView.__)
						continue;
					int x = shape[3] - 1 + jj % 5 + (dir == 1 ? 1 : dir == -1 ? -1 : 0);
					int y = shape[4] - 1 + jj / 5 + (dir == DIRS[1] ? 1 : dir == DIRS[3] ? -1 : 0);
					if (x < 0 || x >= maxX || y < 0 || y >= maxY)
						off = true;
					else if (squares[y * maxX + x] != 0 && squares[y * maxX + x] != id)
						into = true;
				}
				int[] step = {id, dir};
				assertEquals(!off && !into, mView.eng_isMoveLegal(step));
				legal += !off && !into ? 1 : 0;
				offBoard += off ? 1 : 0;
				// A step that is both off the board and into a piece counts only as off the board,
				// so the two counts name distinct causes.
				intoPiece += into && !off ? 1 : 0;
				if (off || into)
					illegal = step;
			}
		}
		assertTrue(offBoard > 0 && intoPiece > 0);
		assertEquals(legal, mView.eng_generateLegalMoves());
		assertFalse(mView.eng_playUserMove(illegal));
		assertEquals(0, mView.eng_getCurrentMovesInHistory());
		assertTrue(mView.eng_playUserMove(mView.eng_getMoveData(0)));
	}

	@Test
	public void movesCountRunsCollapseDropsAStepWithItsUndoAndRewindTakesBackAMove() {
		int[] first = null, other = null;
		// Tries levels of difficulty 1 from 0 until, after one step, some legal step moves a
		// different piece; counting down leaves the lowest such index in other.
		for (int level = 0; other == null; level++) {
			mView.SetUpNewGame(1, level, false);
			mView.eng_generateLegalMoves();
			first = mView.eng_getMoveData(0);
			mView.eng_playUserMove(first);
			for (int ii = mView.eng_generateLegalMoves() - 1; ii >= 0; ii--)
				if (mView.eng_getMoveData(ii)[0] != first[0])
					other = mView.eng_getMoveData(ii);
		}
		String afterFirst = position();
		mView.eng_playUserMove(other);
		mView.eng_playUserMove(new int[] {other[0], -other[1]});
		mView.eng_playUserMove(other);
		assertEquals(4, mView.eng_getCurrentMovesInHistory());
		// The second piece's three steps in a row are one move besides the first: four steps, two
		// moves.
		assertEquals(2, mView.eng_getUniqueMovesInHistory());

		mView.eng_playUserMove(new int[] {other[0], -other[1]});
		// After a fourth step the second piece is back where it started, and collapse drops those
		// steps, leaving only the first.
		mView.eng_collapseGameHistory();
		assertEquals(1, mView.eng_getCurrentMovesInHistory());
		assertEquals(afterFirst, position());

		mView.eng_playUserMove(other);
		mView.eng_playUserMove(new int[] {other[0], -other[1]});
		mView.eng_playUserMove(other);
		// rewindMove takes back the whole run of the second piece's steps, leaving one step.
		assertTrue(mView.rewindMove());
		assertEquals(1, mView.eng_getUniqueMovesInHistory());
		assertEquals(1, mView.eng_getTotalMovesInHistory());
		assertEquals(afterFirst, position());
	}

	@Test
	public void aSolutionFromTheMiddleSolvesItAndRestoreReturnsToTheMiddle() {
		mView.SetUpNewGame(3, 4, false);
		playSteps(6);
		String middle = position();
		int steps = mView.eng_getCurrentMovesInHistory();

		// The solution's steps follow the user's steps in history and the board goes back to the
		// start, so current is 0 and total is steps + added.
		int added = mView.eng_prepareSolutionMode();
		assertTrue(added > 0);
		assertEquals(0, mView.eng_getCurrentMovesInHistory());
		assertEquals(steps + added, mView.eng_getTotalMovesInHistory());
		mView.eng_repositionGame(steps);
		assertEquals(middle, position());
		mView.eng_repositionGame(steps + added);
		assertEquals(MoveItGridView.TEST_SOLUTIONFOUND, mView.eng_testGameState());

		// a full playback loads the puzzle again with its solution before going back
		mView.SetUpNewGame(3, 4, true);
		mView.revertAfterSolutionMode();
		assertEquals(middle, position());
		assertEquals(steps, mView.eng_getCurrentMovesInHistory());
		assertEquals(steps, mView.eng_getTotalMovesInHistory());
	}

	@Test
	public void aFullHistoryEndsTheGame() {
		mView.SetUpNewGame(1, 5, false);
		mView.eng_generateLegalMoves();
		int[] step = mView.eng_getMoveData(0), back = {step[0], -step[1]};
		for (int ii = 0; ii < mView.eng_getMaxMovesInHistory(); ii++)
			assertTrue(mView.eng_playUserMove(ii % 2 == 0 ? step : back));
		// With the history full the state is the limit, the game is over and even a legal step is
		// refused.
		assertEquals(MoveItGridView.TEST_LIMITHIT, mView.eng_testGameState());
		assertTrue(mView.isGameOver());
		assertFalse(mView.eng_playUserMove(step));
	}

	@Test
	public void aSavedGameComesBackFromItsFile() throws IOException {
		mView.SetUpNewGame(2, 9, false);
		playSteps(7);
		String position = position();
		int steps = mView.eng_getCurrentMovesInHistory(), moves = mView.eng_getUniqueMovesInHistory();
		File file = mFolder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			assertTrue(mView.SaveCurrentGame(out));
		}

		// A different puzzle is loaded before restoring, so the checks show that the file alone
		// brings back difficulty, puzzle, position and both history counts.
		mView.SetUpNewGame(4, 0, false);
		try (FileInputStream in = new FileInputStream(file)) {
			assertTrue(mView.RestoreSavedGame(in));
		}
		assertEquals(2, mView.mCurrentDifficulty);
		assertEquals(9, mView.mCurrentPuzzle);
		assertEquals(position, position());
		assertEquals(steps, mView.eng_getCurrentMovesInHistory());
		assertEquals(moves, mView.eng_getUniqueMovesInHistory());
	}
}
