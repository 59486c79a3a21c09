/*
 * Tests dragging, number keys and resizing of the grid view through MoveItGridView with the real
 * engine, under Robolectric. Each test builds a fresh view with start, sends synthetic touches or
 * keys, and then runs the main looper with idle so the view's posted animation frames play. Moves
 * are checked in two ways: by the engine's count of unique moves in its history, and by which grid
 * square now holds the piece's floater.
 */
package uk.co.zalnovik.fireballUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.zalnovik.moveitfree.MoveItGridView;

/**
 * Drags, number keys and resizes through MoveItGridView with the real engine.
 */
@RunWith(RobolectricTestRunner.class)
public class GridBaseViewTest {
	
	/**
	 * The four engine steps: one square either way along a row, or KStepY either way across rows.
	 */
	private static final int[] STEPS = {1, -1, MoveItGridView.KStepY, -MoveItGridView.KStepY};
	
	private MoveItGridView mView;
	
	private void start(boolean aLandscape, int aWidth, int aHeight)
	{
		mView = new MoveItGridView(RuntimeEnvironment.getApplication(), null);
		mView.initView(new Handler(Looper.getMainLooper()), null, null, null, null, null, null, false, 0, aLandscape, false);
		mView.SetUpNewGame(1, 0, false);
		// layout calls onSizeChanged, which places the squares once the view is initialised and
		// has a grid, so SetUpNewGame has to come first.
		mView.layout(0, 0, aWidth, aHeight);
	}
	
	private boolean legal(int aID, int aStep)
	{
		// Asks the engine whether piece aID may take step aStep from the current position.
		return mView.eng_isMoveLegal(new int[] {aID, aStep});
	}
	
	//the grid square ID change of an engine step
	private int gridStep(int aStep)
	{
		// A step of -KStepY, for example, changes the square ID by -eng_getMaxX, while steps of ±1
		// keep their value.
		return Math.abs(aStep) == 1 ? aStep : Integer.signum(aStep) * mView.eng_getMaxX();
	}
	
	private int squareOf(int aID)
	{
		// A piece's position is tracked by the ID of the first square, row by row, that holds its
		// floater.
		return mView.getSquareOfFloaterID((short) aID).id;
	}
	
	/**
	 * Drags piece aID in the screen direction of engine step aStep through the distances given,
	 * then lets go; returns the piece's shift just before letting go.
	 */
	private int[] drag(int aID, int aStep, int... aDistances)
	{
		// on the turned board screen left is +KStepY and screen up is +1
		int dx = Math.abs(aStep) == 1 ? aStep : 0;
		// A row step moves the finger in x and any other step moves it in y by its sign; when
		// turned, -KStepY gives dx 0, dy -1, which becomes dx 1, dy 0.
		int dy = Math.abs(aStep) == 1 ? 0 : Integer.signum(aStep);
		if (mView.mRotate90Degrees)
		{
			int temp = dx;
			dx = -dy;
			dy = -temp;
		}
		GridSquareBase square = mView.getSquareOfFloaterID((short) aID);
		// Touching the centre makes sure getSquareAt picks this square.
		int x = square.posX + square.sizeX / 2;
		int y = square.posY + square.sizeY / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		int d = 0;
		for (int distance : aDistances)
			touch(MotionEvent.ACTION_MOVE, x + dx * (d = distance), y + dy * d);
		// The shift is read before the finger lifts, because finishing the drag animates the shift
		// or resets it to 0.
		GridSquareBase moved = mView.getSquareOfFloaterID((short) aID);
		int[] shift = {moved.floaterShiftX, moved.floaterShiftY};
		touch(MotionEvent.ACTION_UP, x + dx * d, y + dy * d);
		return shift;
	}
	
	private void touch(int aAction, int aX, int aY)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, aAction, aX, aY, 0);
		mView.dispatchTouchEvent(event);
		event.recycle();
	}
	
	private void idle(int aMs)
	{
		// Moves the looper's clock on, which runs every animation frame that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMs));
	}
	
	@Test
	public void dragPastHalfPlaysTheMoveAndShortOfHalfSpringsBack()
	{
		start(false, 480, 800);
		int[] step = mView.eng_getMoveData(mView.eng_generateLegalMoves() - 1).clone();
		int at = squareOf(step[0]);
		int half = mView.getSquareOfFloaterID((short) step[0]).sizeX / 2;
		
		// half - 1 stays short of half a square, so the piece should spring back.
		int[] shift = drag(step[0], step[1], half / 2, half - 1);
		// Only one shift axis is non-zero, so the size of the sum is the distance the piece was
		// dragged.
		assertEquals(half - 1, Math.abs(shift[0] + shift[1]));
		idle(1000);
		assertEquals(0, mView.eng_getUniqueMovesInHistory());
		assertEquals(at, squareOf(step[0]));
		assertEquals(0, mView.getSquareOfFloaterID((short) step[0]).floaterShiftX);
		
		// Past half a square the move waits for its animation, so the history stays 0 until idle
		// runs.
		drag(step[0], step[1], half / 2, half + 1);
		assertEquals(0, mView.eng_getUniqueMovesInHistory());
		idle(1000);
		assertEquals(1, mView.eng_getUniqueMovesInHistory());
		assertEquals(at + gridStep(step[1]), squareOf(step[0]));
	}
	
	@Test
	public void dragTowardABlockedSideDoesNotMove()
	{
		start(true, 800, 480);
		// Looks for a piece with some legal move and a step it cannot take.
		int id = 0, blocked = 0;
		for (int ii=0; ii<mView.eng_generateLegalMoves() && blocked == 0; ii++)
		{
			id = mView.eng_getMoveData(ii)[0];
			for (int step : STEPS)
				if (blocked == 0 && !legal(id, step)) blocked = step;
		}
		int at = squareOf(id);
		int size = mView.getSquareOfFloaterID((short) id).sizeX;
		
		// The shift stays 0 even when dragged two squares toward the blocked side.
		assertArrayEquals(new int[] {0, 0}, drag(id, blocked, size / 2, size * 2));
		idle(1000);
		assertEquals(0, mView.eng_getUniqueMovesInHistory());
		assertEquals(at, squareOf(id));
	}
	
	@Test
	public void dragPushingAPieceTwoSquaresCountsOneMove()
	{
		start(true, 800, 480);
		//the first easy puzzle where a piece can step twice the same way from the start
		int[] step = null;
		// Searches up to 50 easy puzzles, trying each legal move and then the same step again, and
		// rewinding afterwards.
		for (int level=0; level<50 && step == null; level++)
		{
			mView.SetUpNewGame(1, level, false);
			for (int ii=0; ii<mView.eng_generateLegalMoves() && step == null; ii++)
			{
				int[] candidate = mView.eng_getMoveData(ii).clone();
				mView.eng_playUserMove(candidate);
				if (legal(candidate[0], candidate[1])) step = candidate;
				mView.eng_rewindSingleMove();
			}
		}
		int at = squareOf(step[0]);
		int size = mView.getSquareOfFloaterID((short) step[0]).sizeX;
		
		// Dragging two square sizes pushes the piece two squares but counts as one unique move.
		drag(step[0], step[1], size / 2, size, size * 3 / 2, size * 2);
		idle(1000);
		assertEquals(1, mView.eng_getUniqueMovesInHistory());
		assertEquals(at + 2 * gridStep(step[1]), squareOf(step[0]));
	}
	
	@Test
	public void numberKeyAnimatesItsPieceAndTheEngineMovesIt()
	{
		start(true, 800, 480);
		int[] shape = null;
		// shape[5] is pressed as a digit key, so it has to be non-negative.
		for (int ii=1; ii<=mView.eng_getNumShapes() && shape == null; ii++)
		{
			int[] candidate = mView.eng_getShape(ii);
			for (int step : STEPS)
				if (candidate[5] >= 0 && legal(candidate[0], step)) shape = candidate.clone();
		}
		int at = squareOf(shape[0]);
		
		assertTrue(mView.onKeyDown(KeyEvent.KEYCODE_0 + shape[5], new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + shape[5])));
		int[] step = mView.mMoveData.clone();
		assertEquals(shape[0], step[0]);
		// After 100 ms the animation is under way: the shift is non-zero and the engine has not
		// moved yet.
		idle(100);
		GridSquareBase square = mView.getSquareOfFloaterID((short) shape[0]);
		assertNotEquals(0, square.floaterShiftX + square.floaterShiftY);
		assertEquals(0, mView.eng_getUniqueMovesInHistory());
		idle(1000);
		assertEquals(1, mView.eng_getUniqueMovesInHistory());
		assertEquals(at + gridStep(step[1]), squareOf(shape[0]));
	}
	
	@Test
	public void resizeTurnsTheBoardInPortraitOnlyAndKeepsItInside()
	{
		for (boolean landscape : new boolean[] {false, true})
		{
			// Starting at 300 by 300 and then laying out at full size exercises the resize path.
			start(landscape, 300, 300);
			int w = landscape ? 800 : 480;
			int h = landscape ? 480 : 800;
			mView.layout(0, 0, w, h);
			
			assertEquals(!landscape, mView.mRotate90Degrees);
			for (GridSquareBase[] row : mView.gridDefinition)
				for (GridSquareBase s : row)
					assertTrue(s.sizeX > 0 && s.posX >= 0 && s.posY >= 0 && s.posX + s.sizeX <= w && s.posY + s.sizeY <= h);
			// along a row: rightward when straight, upward when turned
			GridSquareBase first = mView.gridDefinition[0][0];
			GridSquareBase next = mView.gridDefinition[0][1];
			// Along a row the next square lies to the right when straight and above when turned.
			assertTrue(landscape ? next.posX > first.posX : next.posY < first.posY);
		}
	}
}
