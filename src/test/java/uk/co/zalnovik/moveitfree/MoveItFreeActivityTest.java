/*
 * Starts MoveItFreeActivity under Robolectric through an ActivityController, either as the
 * launcher does, with the title screen's demo view, or as the widget's buttons do, with the game's
 * grid view. It then plays the game as a user would: taps and drags go to the view, keys and menu
 * items go to the activity, and simulated time advances on the main looper. solution() reads the
 * engine's optimal steps by entering solution mode and then restoring the game, so a test can
 * replay those steps as drags. The last tests call the view's record, cup and achievement
 * arithmetic directly and check the byte layout of the records file.
 */
package uk.co.zalnovik.moveitfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import uk.co.zalnovik.fireballUI.GridSquareBase;

/**
 * The program started as the launcher and the widget start it, played by taps, menu items and
 * the main looper; then the rules of records, cups and achievements, and the record file.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveItFreeActivityTest {
	
	private ActivityController<MoveItFreeActivity> mController;
	private MoveItFreeActivity mActivity;
	private MoveItGridView mView;
	
	//aStartMode 0 starts as the launcher does, 1 and 2 as the widget's buttons do
	private void start(int aStartMode)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveItFreeActivity.class);
		if (aStartMode != 0)
			intent.putExtra("mStartMode", aStartMode);
		// setup() takes the activity through creation, start and resume; the size check below
		// makes sure drags can be aimed from square positions.
		mController = Robolectric.buildActivity(MoveItFreeActivity.class, intent).setup();
		mActivity = mController.get();
		mView = mActivity.findViewById(aStartMode == 0 ? R.id.demo_view : R.id.grid_view);
		assertTrue(mView.getWidth() > 0 && mView.getHeight() > 0);
	}
	
	private String text(int aID)
	{
		return ((TextView) mActivity.findViewById(aID)).getText().toString();
	}
	
	private void idle(int aMs)
	{
		// Runs every main-looper task that falls due within aMs of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMs));
	}
	
	private void idleUntil(BooleanSupplier aDone)
	{
		// At most 600 rounds of 100 ms, a minute of looper time, before the condition must hold.
		for (int ii=0; ii<600 && !aDone.getAsBoolean(); ii++)
			idle(100);
		assertTrue(aDone.getAsBoolean());
	}
	
	private void touch(int aAction, float aX, float aY)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, aAction, aX, aY, 0);
		mView.dispatchTouchEvent(event);
		event.recycle();
	}
	
	private void tap()
	{
		// A press near the top-left corner, used where any tap on the view is enough.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_UP, 5, 5);
		idle(100);
	}
	
	/**
	 * Drags piece aStep[0] three quarters of a square the way of engine step aStep[1] and lets
	 * go, so that the piece finishes the step.
	 */
	private void step(int[] aStep)
	{
		GridSquareBase square = mView.getSquareOfFloaterID((short) aStep[0]);
		// A step of +1 or -1 is horizontal; any other value is vertical, its sign giving the way.
		int dx = Math.abs(aStep[1]) == 1 ? aStep[1] : 0;
		int dy = Math.abs(aStep[1]) == 1 ? 0 : Integer.signum(aStep[1]);
		// On a turned board the axes swap and flip: engine right, (1,0), becomes a screen drag of
		// (0,-1), upward.
		if (mView.mRotate90Degrees)
		{
			int temp = dx;
			dx = -dy;
			dy = -temp;
		}
		float x = square.posX + square.sizeX / 2f;
		float y = square.posY + square.sizeY / 2f;
		float shift = square.sizeX * 3 / 4f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx * shift, y + dy * shift);
		touch(MotionEvent.ACTION_UP, x + dx * shift, y + dy * shift);
		idle(500);
	}
	
	//the engine's optimal steps from the current position, which it leaves as it was
	private List<int[]> solution()
	{
		List<int[]> steps = new ArrayList<int[]>();
		// Solution steps are stored after the current history, so they start at this index.
		int first = mView.eng_getCurrentMovesInHistory();
		int count = mView.eng_prepareSolutionMode();
		for (int ii=0; ii<count; ii++)
			steps.add(mView.eng_getMoveDataFromHistory(first + ii).clone());
		mView.eng_restoreSavedGameStates();
		return steps;
	}
	
	private List<int[]> history()
	{
		List<int[]> steps = new ArrayList<int[]>();
		for (int ii=0; ii<mView.eng_getCurrentMovesInHistory(); ii++)
			steps.add(mView.eng_getMoveDataFromHistory(ii).clone());
		return steps;
	}
	
	private void assertSameSteps(List<int[]> aExpected, List<int[]> aActual)
	{
		assertEquals(aExpected.size(), aActual.size());
		for (int ii=0; ii<aExpected.size(); ii++)
			assertArrayEquals(aExpected.get(ii), aActual.get(ii));
	}
	
	//opens the menu with the menu button and picks the item, as a user does
	private void menu(int aItemID)
	{
		mActivity.findViewById(R.id.menu_button).performClick();
		Menu menu = shadowOf(mActivity).getOptionsMenu();
		// onPrepareOptionsMenu must return true, meaning the menu is open to the user at this
		// point.
		assertTrue(mActivity.onPrepareOptionsMenu(menu));
		assertTrue(mActivity.onOptionsItemSelected(menu.findItem(aItemID)));
		idle(10);
	}
	
	private boolean played(int aTone)
	{
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones())
			if (tone.type() == aTone) return true;
		return false;
	}
	
	private byte[] recordsFile() throws Exception
	{
		FileInputStream in = mActivity.openFileInput(MoveItFreeActivity.RECORDS_FILE);
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}
	
	private String puzzleLabel(int aPuzzle)
	{
		return "Puzzle\n" + aPuzzle + "/50";
	}
	
	@Test
	public void titleScreenPlaysADemoPuzzleToItsEndAndStartsTheNext()
	{
		start(0);
		assertEquals(0, mView.mCurrentPuzzle);
		assertEquals(1, mView.viewAccessMode);
		// In demo mode the history holds the whole solution, so reaching this step count marks the
		// end of playback.
		int steps = mView.eng_getTotalMovesInHistory();
		
		boolean solved = false;
		for (int ii=0; ii<20000 && mView.mCurrentPuzzle == 0; ii++)
		{
			// One task at a time, so the solved position is seen before the view moves on to the
			// next demo puzzle.
			shadowOf(Looper.getMainLooper()).runOneTask();
			solved |= mView.eng_getCurrentMovesInHistory() == steps && mView.eng_testGameState() == MoveItGridView.TEST_SOLUTIONFOUND;
		}
		assertTrue(solved);
		assertEquals(1, mView.mCurrentPuzzle);
		assertEquals(1, mView.viewAccessMode);
		assertEquals(0, mView.eng_getCurrentMovesInHistory());
	}
	
	@Test
	public void newGameFromTheTitleShowsPuzzleOneWithItsTarget()
	{
		start(0);
		mActivity.findViewById(R.id.new_game_button).performClick();
		// The click replaces the demo view with the grid view, so the field is looked up again.
		mView = mActivity.findViewById(R.id.grid_view);
		idle(100);
		
		assertNull(mActivity.findViewById(R.id.demo_view));
		assertEquals(puzzleLabel(1), text(R.id.puzzle_text));
		assertEquals("Target " + mView.eng_getSolutionLength(), text(R.id.target_text));
		assertEquals("Moves 0", text(R.id.moves_text));
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.record_text).getVisibility());
		assertFalse(mView.isGameOver());
	}
	
	//the board's limit is 11 squares a side; past 7 the padding must not shrink the counted size
	@Test
	public void aBoardWiderAndTallerThanSevenSquaresFitsTheView()
	{
		start(2);
		// 8 rows of 9 squares, each with its own ID, and estate value 10 in both estate arrays.
		short[][] ids = new short[8][9], estates = new short[8][9];
		for (int ii=0; ii<8; ii++)
			for (int jj=0; jj<9; jj++)
			{
				ids[ii][jj] = (short) (ii*9 + jj);
				estates[ii][jj] = 10;
			}
		mView.defineGrid(ids, estates, estates);
		mView.refreshGridPositions(mView.getWidth(), mView.getHeight());
		
		for (GridSquareBase[] row : mView.gridDefinition)
			for (GridSquareBase square : row)
				assertTrue(square.posX >= 0 && square.posY >= 0 && square.posX + square.sizeX <= mView.getWidth()
						&& square.posY + square.sizeY <= mView.getHeight());
	}
	
	@Test
	public void solvingByMovesSavesTheRecordShowsTheCupAndEndAndATapBringsPuzzleTwo() throws Exception
	{
		start(2);
		File save = new File(mActivity.getFilesDir(), MoveItFreeActivity.GAME_FILE);
		// Pausing mid-game writes the game file.
		mController.pause();
		assertTrue(save.exists());
		mController.resume();
		int length = mView.eng_getSolutionLength();
		for (int[] move : solution())
			step(move);
		// Two seconds of looper time let the end of the solve run before the checks.
		idle(2000);
		mController.pause();
		assertFalse(save.exists()); //a finished game leaves no save
		mController.resume();
		
		assertEquals(MoveItGridView.TEST_SOLUTIONFOUND, mView.eng_testGameState());
		// A solve in the solution's length becomes the record of difficulty 1, puzzle index 0, and
		// wins gold, 3, marked perfect.
		assertEquals(length, mView.getBestScore(1, 0));
		assertEquals(3, mView.mLastWonCup);
		assertTrue(mView.mLastPuzzleWasPerfect);
		assertEquals("Record " + length, text(R.id.record_text));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.record_text).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gold cup!\nPerfect solve!\n"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Tap for the next puzzle"));
		assertTrue(played(ToneGenerator.TONE_PROP_BEEP) || played(ToneGenerator.TONE_PROP_BEEP2));
		assertTrue(played(ToneGenerator.TONE_PROP_ACK));
		assertTrue(played(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD));
		//the end: the other pieces faded, the main piece slid off
		assertNull(mView.getSquareOfFloaterID((short) 1));
		GridSquareBase other = mView.getSquareOfFloaterID((short) mView.eng_getShape(2)[0]);
		assertEquals(128, other.floaterAlpha);
		byte[] records = recordsFile();
		// That record is stored low byte first at bytes 7 and 8: a record of 300 would be 44 and
		// 1, read back as 44 + 256.
		assertEquals(length, (records[7] & 0xff) + (records[8] << 8));
		
		tap();
		assertEquals(puzzleLabel(2), text(R.id.puzzle_text));
		assertEquals("Moves 0", text(R.id.moves_text));
		assertFalse(mView.isGameOver());
	}
	
	@Test
	public void gameLeftAndStartedAgainWithResumeHasTheSameMoves()
	{
		start(2);
		List<int[]> moves = solution();
		step(moves.get(0));
		step(moves.get(1));
		List<int[]> before = history();
		String shown = text(R.id.moves_text);
		// Full teardown; start mode 1 then brings the game back from its save.
		mController.pause().stop().destroy();
		
		start(1);
		assertSameSteps(before, history());
		assertEquals(shown, text(R.id.moves_text));
		assertEquals(puzzleLabel(1), text(R.id.puzzle_text));
	}
	
	@Test
	public void hintEndsOnTheSolvedBoardWithAHintFlaggedBronzeRecord()
	{
		start(2);
		step(solution().get(0));
		// Hint plays the rest of the solution in playback mode, 1, and the view returns to 0 when
		// it ends.
		menu(R.id.hint);
		assertEquals(1, mView.viewAccessMode);
		assertFalse(mActivity.onPrepareOptionsMenu(shadowOf(mActivity).getOptionsMenu())); //not during playback
		idleUntil(() -> mView.viewAccessMode == 0);
		idle(100);
		
		assertEquals(MoveItGridView.TEST_SOLUTIONFOUND, mView.eng_testGameState());
		// A hinted solve flags the record and earns only bronze, 1.
		assertTrue(mView.getUsedHintFromBestScore(1, 0));
		assertEquals(1, mView.getCupType(1, 0, mView.eng_getSolutionLength()));
		assertEquals(1, mView.mLastWonCup);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bronze cup!\n"));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.record_text).getVisibility());
		assertTrue(mActivity.findViewById(R.id.menu_button).isEnabled());
	}
	
	@Test
	public void solutionOfASolvedPuzzlePlaysAndReturnsToTheGameAsItWas()
	{
		start(2);
		// Arguments are score, difficulty, puzzle index and hint flag; a record of 9 makes the
		// puzzle one solved before.
		mView.setBestScore(9, 1, 0, 0);
		step(solution().get(0));
		List<int[]> before = history();
		String shown = text(R.id.moves_text);
		
		menu(R.id.solution);
		assertEquals(1, mView.mShowingSolution);
		boolean solved = false;
		// Polls in 50 ms steps while playback lasts, noting whether the solved position was seen
		// during it.
		for (int ii=0; ii<600 && mView.viewAccessMode == 1; ii++)
		{
			idle(50);
			solved |= mView.viewAccessMode == 1 && mView.eng_testGameState() == MoveItGridView.TEST_SOLUTIONFOUND;
		}
		assertTrue(solved);
		
		assertEquals(0, mView.viewAccessMode);
		assertEquals(0, mView.mShowingSolution);
		// Afterwards the game is as it was, and the record stays 9 with no hint flag, so watching
		// the solution changes no record.
		assertSameSteps(before, history());
		assertEquals(shown, text(R.id.moves_text));
		assertEquals(9, mView.getBestScore(1, 0));
		assertFalse(mView.getUsedHintFromBestScore(1, 0));
		assertTrue(mActivity.findViewById(R.id.undo_button).isEnabled());
	}
	
	@Test
	public void nextAndPreviousWrapAndEachDifficultyKeepsItsLastPuzzle()
	{
		start(2);
		menu(R.id.next_puzzle);
		assertEquals(puzzleLabel(2), text(R.id.puzzle_text));
		// Going back from puzzle 1 wraps to 50.
		menu(R.id.previous_puzzle);
		menu(R.id.previous_puzzle);
		assertEquals(puzzleLabel(50), text(R.id.puzzle_text));
		
		// A difficulty never chosen starts at puzzle 1, and pausing stores the choice in the
		// preferences.
		menu(R.id.difficulty_3);
		assertEquals(3, mView.mCurrentDifficulty);
		assertEquals(puzzleLabel(1), text(R.id.puzzle_text));
		mController.pause();
		assertEquals(3, mActivity.getSharedPreferences(MoveItFreeActivity.PREFS_NAME, 0).getInt(MoveItFreeActivity.PREF_DIFFICULTY, 0));
		mController.resume();
		
		// Difficulty 1 comes back on puzzle 50, the last one chosen there.
		menu(R.id.difficulty_1);
		assertEquals(1, mView.mCurrentDifficulty);
		assertEquals(puzzleLabel(50), text(R.id.puzzle_text));
	}
	
	@Test
	public void resetRecordsWipesThemOnScreenAndInTheFile() throws Exception
	{
		start(2);
		mView.setBestScore(7, 1, 0, 0);
		mView.updateInGameIndicators(false);
		assertEquals("Record 7", text(R.id.record_text));
		
		menu(R.id.reset_records);
		// 9999 means no record: the record text is hidden and the file holds 9999 in the same
		// bytes as after a solve.
		assertEquals(9999, mView.getBestScore(1, 0));
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.record_text).getVisibility());
		byte[] records = recordsFile();
		assertEquals(9999, (records[7] & 0xff) + (records[8] << 8));
	}
	
	@Test
	public void fullHistoryEndsTheGameWithAMessageAndATapRestartsThePuzzle()
	{
		start(2);
		// the engine takes all but one step (one piece back and forth), the user's drag the last
		mView.eng_generateLegalMoves();
		int[] move = mView.eng_getMoveData(0).clone();
		int[] last = null;
		for (int ii=0; ii<mView.eng_getMaxMovesInHistory()-1; ii++)
		{
			// Alternates the first generated step and its reverse.
			last = new int[] {move[0], ii % 2 == 0 ? move[1] : -move[1]};
			assertTrue(mView.eng_playUserMove(last));
		}
		int[] closing = null;
		// The closing drag may be any legal step except the reverse of the last one.
		for (int ii=0; ii<mView.eng_generateLegalMoves() && closing == null; ii++)
		{
			int[] candidate = mView.eng_getMoveData(ii).clone();
			if (candidate[0] != last[0] || candidate[1] != -last[1]) closing = candidate;
		}
		// The engine's steps bypassed the view, so the view is refreshed from the engine before
		// the drag.
		mView.refreshBoardState(false);
		step(closing);
		
		assertEquals(MoveItGridView.TEST_LIMITHIT, mView.eng_testGameState());
		assertEquals("Move limit reached. Tap to try this puzzle again.", ShadowToast.getTextOfLatestToast());
		assertTrue(played(ToneGenerator.TONE_PROP_NACK));
		
		// After the limit, a tap restarts the same puzzle with an empty history.
		tap();
		assertEquals(puzzleLabel(1), text(R.id.puzzle_text));
		assertEquals(0, mView.eng_getCurrentMovesInHistory());
		assertFalse(mView.isGameOver());
	}
	
	private void key(int aKeyCode)
	{
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, aKeyCode));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, aKeyCode));
		idle(500);
	}
	
	@Test
	public void undoButtonTakesBackTheLastMoveAndIsDisabledWithNone()
	{
		start(2);
		View undo = mActivity.findViewById(R.id.undo_button);
		// Undo is disabled while the history is empty, enabled after one step and disabled again
		// once it is taken back.
		assertFalse(undo.isEnabled());
		step(solution().get(0));
		assertEquals("Moves 1", text(R.id.moves_text));
		assertTrue(undo.isEnabled());
		
		undo.performClick();
		assertEquals("Moves 0", text(R.id.moves_text));
		assertEquals(0, mView.eng_getCurrentMovesInHistory());
		assertFalse(undo.isEnabled());
	}
	
	@Test
	public void dpadPicksAndMovesAPieceAndBackUndoesIt()
	{
		start(2);
		//focus coming down picks the last piece along the rows, a left arrow (down, turned) the one before
		assertTrue(mView.requestFocus());
		// More than one piece is needed for the arrow to pick a different one.
		assertTrue(mView.m_blockIDList_Count > 1);
		short first = mView.mHighlightedID;
		key(mView.mRotate90Degrees ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(mView.mHighlightedID != first);
		assertEquals(0, mView.eng_getCurrentMovesInHistory());
		
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(mView.mPieceSelected);
		int[] arrows = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN};
		// Arrows are tried in turn until one makes a step, since some ways may be blocked.
		for (int ii=0; ii<arrows.length && mView.eng_getCurrentMovesInHistory() == 0; ii++)
			key(arrows[ii]);
		assertEquals(1, mView.eng_getCurrentMovesInHistory());
		assertEquals(mView.mHighlightedID, mView.eng_getMoveDataFromHistory(0)[0]);
		assertEquals("Moves 1", text(R.id.moves_text));
		
		// Back undoes the step rather than finishing the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, mView.eng_getCurrentMovesInHistory());
		assertFalse(mActivity.isFinishing());
	}
	
	@Test
	public void restartPutsTheBoardBackToTheStart()
	{
		start(2);
		// Only pieces 1 and 2 are compared, as text of their shape data.
		String opening = Arrays.toString(mView.eng_getShape(1)) + Arrays.toString(mView.eng_getShape(2));
		for (int[] move : solution().subList(0, 2))
			step(move);
		
		menu(R.id.restart);
		assertEquals(opening, Arrays.toString(mView.eng_getShape(1)) + Arrays.toString(mView.eng_getShape(2)));
		assertEquals("Moves 0", text(R.id.moves_text));
	}
	
	@Test
	public void optionsShowNumbersAndTheSecondPieceSetAndAreKept()
	{
		start(2);
		GridSquareBase main = mView.getSquareOfFloaterID((short) 1);
		int image = main.floaterImageID;
		assertEquals(0, main.extraImageID);
		
		menu(R.id.numbers);
		assertEquals(R.drawable.number_overlay_01, mView.getSquareOfFloaterID((short) 1).extraImageID);
		menu(R.id.second_pieces);
		// The second piece set gives the main piece an image whose resource name ends in red_2.
		assertTrue(mActivity.getResources().getResourceEntryName(mView.getSquareOfFloaterID((short) 1).floaterImageID).endsWith("red_2"));
		assertTrue(image != mView.getSquareOfFloaterID((short) 1).floaterImageID);
		
		mController.pause().stop().destroy();
		start(1);
		// Both options survive a full teardown and a start in mode 1.
		assertTrue(mView.mRenderNumbers);
		assertEquals(1, mView.mPieces);
	}

	@Test
	public void bestScoreReadsBackWithAndWithoutTheHintFlag()
	{
		start(2);
		assertEquals(9999, mView.getBestScore(1, 0));
		int[][] cases = {{12, 0}, {12, 1}, {256, 0}, {240, 1}}; //256 and 10240 have a low byte of 0
		for (int ii=0; ii<cases.length; ii++)
		{
			// Each case goes to its own puzzle index in difficulty 2, so no case overwrites
			// another.
			mView.setBestScore(cases[ii][0], 2, ii, cases[ii][1]);
			assertEquals(cases[ii][0], mView.getBestScore(2, ii));
			assertEquals(cases[ii][1] == 1, mView.getUsedHintFromBestScore(2, ii));
		}
	}
	
	@Test
	public void cupsFollowTheGoldAndSilverBoundariesAndAHintGivesBronze()
	{
		start(2);
		assertEquals(0, mView.getCupType(1, 0, 10));
		// Against a target of 10, records up to 12 win gold, 3, 13 to 20 silver, 2, and 21 bronze,
		// 1; a hint gives bronze even at 5.
		int[][] cases = {{12, 0, 3}, {13, 0, 2}, {20, 0, 2}, {21, 0, 1}, {5, 1, 1}};
		for (int[] c : cases)
		{
			mView.setBestScore(c[0], 1, 0, c[1]);
			assertEquals(c[2], mView.getCupType(1, 0, 10));
		}
		mView.setBestScore(8, 1, 0, 0);
		assertEquals(3, mView.getCupType(1, 0, 7)); //7*120/100 rounds down to 8
	}
	
	@Test
	public void achievementsComeAtTheirMilestonesOnFirstSolvesOnly()
	{
		start(2);
		for (int ii=0; ii<9; ii++)
			mView.setBestScore(5, 1, ii, 0);
		// Nine earlier solves in difficulty 1, so finishing index 9, the tenth, earns the 10
		// achievement.
		assertEquals(10, mView.getAchievementAfterPuzzleComplete(1, 9));
		mView.setBestScore(5, 1, 9, 0);
		assertEquals(0, mView.getAchievementAfterPuzzleComplete(1, 9)); //solved before
		assertEquals(0, mView.getAchievementAfterPuzzleComplete(1, 10)); //11
		
		for (int ii=0; ii<4; ii++)
			mView.setBestScore(5, 2, ii, 1);
		// Hinted records count too: four solves, then the fifth earns 5.
		assertEquals(5, mView.getAchievementAfterPuzzleComplete(2, 4));
		
		for (int ii=0; ii<48; ii++)
			mView.setBestScore(5, 3, ii, 0);
		assertEquals(0, mView.getAchievementAfterPuzzleComplete(3, 48)); //49
		mView.setBestScore(5, 3, 48, 0);
		// After 49 solves, finishing the 50th earns 50.
		assertEquals(50, mView.getAchievementAfterPuzzleComplete(3, 49));
	}
	
	@Test
	public void recordFileRoundTripBringsBackRecordsAndLastChosenPuzzles() throws Exception
	{
		start(2);
		// Difficulty 6 takes puzzle index 199, so its records reach at least 200 puzzles.
		mView.setBestScore(256, 4, 3, 1);
		mView.setBestScore(17, 6, 199, 0);
		mView.mLastChosenLevels[1] = 12;
		// Loading difficulty 4, puzzle 30, puts 30 at index 3 of mLastChosenLevels, beside the 12
		// set at index 1.
		mView.SetUpNewGame(4, 30, false);
		FileOutputStream out = mActivity.openFileOutput("round_trip", 0);
		mView.SaveCurrentRecords(out);
		out.close();
		
		// temporaryInit comes between writing and reading, so the values checked after it must
		// come from the file.
		mView.temporaryInit();
		FileInputStream in = mActivity.openFileInput("round_trip");
		assertTrue(mView.RestoreCurrentRecords(in));
		in.close();
		assertEquals(256, mView.getBestScore(4, 3));
		assertTrue(mView.getUsedHintFromBestScore(4, 3));
		assertEquals(17, mView.getBestScore(6, 199));
		// The neighbour of the 199 entry was never set and still reads 9999.
		assertEquals(9999, mView.getBestScore(6, 198));
		assertArrayEquals(new byte[] {0, 12, 0, 30, 0, 0}, mView.mLastChosenLevels);
	}
}
