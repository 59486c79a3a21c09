package uk.co.zalnovik.moveitfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start. Without "mStartMode" it shows the title screen, where a demo board plays
 * the demo puzzles under the Resume and New game buttons. With "mStartMode" 1 (resume) or 2 (new
 * game), as the widget sends, it shows the game screen. One MoveItGridView is live at a time,
 * because the engine holds one game. The view reports through MESSAGE_* messages on mHandler, and
 * this class plays the sounds, shows the toasts and keeps the files.
 */
public class MoveItFreeActivity extends Activity {
	
	public static final String START_MODE = "mStartMode";
	
	//in the app's private storage
	public static final String RECORDS_FILE = "records.dat";
	public static final String GAME_FILE = "savedgame.dat";
	
	public static final String PREFS_NAME = "moveitfree";
	public static final String PREF_DIFFICULTY = "difficulty";
	public static final String PREF_NUMBERS = "numbers";
	public static final String PREF_PIECES = "pieces";
	
	//menu items for difficulty 1 to 6, in order
	private static final int[] DIFFICULTY_ITEMS = {R.id.difficulty_1, R.id.difficulty_2, R.id.difficulty_3,
		R.id.difficulty_4, R.id.difficulty_5, R.id.difficulty_6};
	
	//mLastWonCup 1 to 3
	private static final int[] CUP_TEXTS = {R.string.cup_bronze, R.string.cup_silver, R.string.cup_gold};
	
	// Only one of these two is set: the demo board on the title screen, or the game board.
	private MoveItGridView mDemoView;
	private MoveItGridView mGameView;
	
	private SharedPreferences mPrefs;
	private ToneGenerator mTones;
	
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onViewMessage(msg.what);
		}
	};
	
	/**
	 * A recreated activity (the phone turned) goes back to the screen it showed, and a game goes
	 * on from its save as with mStartMode 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		try {
			mTones = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
		} catch (RuntimeException e) {
			mTones = null; //no sounds when the phone has no tone generator to give
		}
		
		int startMode = getIntent().getIntExtra(START_MODE, 0);
		
		if (savedInstanceState != null)
			startMode = savedInstanceState.getInt(START_MODE);
		
		if (startMode == 0)
			showTitle();
		else
			showGame(startMode);
	}
	
	/**
	 * The widget's New game reuses this activity when it is on top, so a start mode here leaves
	 * the current screen for the game. onPause has already saved the game.
	 */
	@Override
	protected void onNewIntent(Intent aIntent) {
		super.onNewIntent(aIntent);
		
		int startMode = aIntent.getIntExtra(START_MODE, 0);
		
		if (startMode != 0)
		{
			cleanUpViews();
			showGame(startMode);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(START_MODE, mGameView != null ? 1 : 0);
	}
	
	/**
	 * Leaving keeps the records, the difficulty, the options and an unfinished game. A finished
	 * game leaves no save behind.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mGameView == null)
			return;
		
		saveRecords();
		
		if (mGameView.IsGameSavableNow())
		{
			try {
				FileOutputStream out = openFileOutput(GAME_FILE, MODE_PRIVATE);
				mGameView.SaveCurrentGame(out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (mGameView.existingSaveShouldBeDeleted())
		{
			deleteFile(GAME_FILE);
		}
		
		mPrefs.edit()
			.putInt(PREF_DIFFICULTY, mGameView.mCurrentDifficulty)
			.putBoolean(PREF_NUMBERS, mGameView.mRenderNumbers)
			.putInt(PREF_PIECES, mGameView.mPieces)
			.apply();
	}
	
	/**
	 * Another screen of this program can take the engine while this one is hidden (the widget's
	 * Resume starts one over it), so the board lets go of it here and is built again, from the
	 * save, when this screen comes back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		cleanUpViews();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (mGameView != null)
			showGame(1);
		else
			showTitle();
	}
	
	@Override
	protected void onDestroy() {
		cleanUpViews();
		
		if (mTones != null)
			mTones.release();
		
		super.onDestroy();
	}
	
	private boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * The demo starts once the board has its size, because the playback's steps are measured in
	 * squares on screen.
	 */
	private void showTitle()
	{
		setContentView(R.layout.layout_title);
		
		mGameView = null;
		mDemoView = (MoveItGridView) findViewById(R.id.demo_view);
		mDemoView.initView(mHandler, null, null, null, null, null, null, false, mPrefs.getInt(PREF_PIECES, 0), isLandscape(), true);
		
		// SetUpNextDemoLevel steps on before it loads, so this makes the demo open on its first
		// puzzle.
		mDemoView.mCurrentPuzzle = -1;
		
		mDemoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (v == mDemoView && right > left && bottom > top)
				{
					v.removeOnLayoutChangeListener(this);
					mDemoView.SetUpNextDemoLevel();
				}
			}
		});
		
		findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cleanUpViews();
				showGame(1);
			}
		});
		
		findViewById(R.id.new_game_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cleanUpViews();
				showGame(2);
			}
		});
	}
	
	/**
	 * mStartMode 1 restores the saved game and falls back to 2 when there is none. mStartMode 2
	 * opens the current difficulty's last chosen puzzle, fresh. The board needs no size for
	 * this: the view places it when its size comes.
	 */
	private void showGame(int aStartMode)
	{
		setContentView(R.layout.layout_game);
		
		mDemoView = null;
		mGameView = (MoveItGridView) findViewById(R.id.grid_view);
		mGameView.initView(mHandler,
				(TextView) findViewById(R.id.moves_text),
				(TextView) findViewById(R.id.target_text),
				(TextView) findViewById(R.id.record_text),
				(TextView) findViewById(R.id.puzzle_text),
				(ImageButton) findViewById(R.id.undo_button),
				(ImageButton) findViewById(R.id.menu_button),
				mPrefs.getBoolean(PREF_NUMBERS, false), mPrefs.getInt(PREF_PIECES, 0), isLandscape(), false);
		
		try {
			FileInputStream in = openFileInput(RECORDS_FILE);
			mGameView.RestoreCurrentRecords(in);
			in.close();
		} catch (IOException e) {
			//no records yet, the view starts with every puzzle unsolved
		}
		
		if (aStartMode != 1 || !restoreGame())
		{
			int difficulty = mPrefs.getInt(PREF_DIFFICULTY, 1);
			mGameView.SetUpNewGame(difficulty, mGameView.mLastChosenLevels[difficulty-1], false);
		}
		
		findViewById(R.id.undo_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mGameView.rewindMove();
			}
		});
		
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}
	
	private boolean restoreGame()
	{
		try {
			FileInputStream in = openFileInput(GAME_FILE);
			boolean restored = mGameView.RestoreSavedGame(in);
			in.close();
			return restored;
		} catch (IOException e) {
			return false; //no saved game
		}
	}
	
	/**
	 * SaveCurrentRecords also notes the current puzzle as its difficulty's last chosen one.
	 */
	private void saveRecords()
	{
		try {
			FileOutputStream out = openFileOutput(RECORDS_FILE, MODE_PRIVATE);
			mGameView.SaveCurrentRecords(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the board's animations and messages. The field stays set, to say which screen this
	 * is, until the next screen is shown.
	 */
	private void cleanUpViews()
	{
		if (mDemoView != null)
			mDemoView.cleanUpGridBaseView();
		
		if (mGameView != null)
			mGameView.cleanUpGridBaseView();
	}
	
	private void playTone(int aTone, int aDurationMs)
	{
		if (mTones != null)
			mTones.startTone(aTone, aDurationMs);
	}
	
	/**
	 * What the boards ask for. Messages that need no answer here (the end animation's and the
	 * puzzle change animations') are left alone.
	 */
	private void onViewMessage(int aWhat)
	{
		if (mDemoView != null)
		{
			// The demo only ever reports the end of a playback: the next demo puzzle follows.
			if (aWhat == MoveItGridView.MESSAGE_SOLUTION_DONE)
			{
				mDemoView.viewAccessMode = 0;
				mDemoView.SetUpNextDemoLevel();
			}
			return;
		}
		
		if (mGameView == null)
			return;
		
		switch (aWhat)
		{
		case MoveItGridView.MESSAGE_SOLUTION_DONE:
			mGameView.viewAccessMode = 0;
			
			if (mGameView.mShowingSolution == 0) //a hint
				mGameView.testAfterHintAccepted();
			else if (mGameView.mShowingSolution == 1) //the solution, shown during a game
				mGameView.revertAfterSolutionMode();
			//2: the solution of a finished game, whose solved board stays
			
			// The board and the undo and menu buttons were last drawn during the playback, so
			// they are drawn again for normal play.
			mGameView.refreshBoardState(false);
			break;
			
		case MoveItGridView.MESSAGE_MOVEIT_PUZZLE_COMPLETE_SFX:
			playTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 400);
			mGameView.fadeOtherBlocksAtEndOfGame();
			mGameView.startEndOfLevelAnim();
			break;
			
		case MoveItGridView.MESSAGE_MOVEIT_PUZZLE_COMPLETE:
			saveRecords();
			
			StringBuilder text = new StringBuilder();
			
			if (mGameView.mLastWonCup > 0)
				text.append(getString(CUP_TEXTS[mGameView.mLastWonCup-1])).append('\n');
			
			if (mGameView.mLastPuzzleWasPerfect)
				text.append(getString(R.string.perfect)).append('\n');
			
			if (mGameView.mLastAchievement > 0)
				text.append(getString(R.string.achievement, mGameView.mLastAchievement)).append('\n');
			
			text.append(getString(R.string.tap_next));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
			
		case MoveItGridView.MESSAGE_MOVEIT_NEXT_PUZZLE:
			// A tap on a finished game: the next puzzle after a solve, the same one again after
			// the move limit.
			int puzzle = mGameView.mCurrentPuzzle;
			
			if (mGameView.eng_testGameState() == MoveItGridView.TEST_SOLUTIONFOUND)
				puzzle = (puzzle+1) % MoveItGridView.CURRENT_LEVELS_PER_DIFFICULTY;
			
			mGameView.SetUpNewGame(mGameView.mCurrentDifficulty, puzzle, false);
			break;
			
		case MoveItGridView.MESSAGE_MOVEIT_LIMIT_HIT:
			playTone(ToneGenerator.TONE_PROP_NACK, 300);
			Toast.makeText(this, R.string.limit_hit, Toast.LENGTH_LONG).show();
			break;
			
		case MoveItGridView.MESSAGE_MOVEIT_PIECE_SFX:
			playTone(ToneGenerator.TONE_PROP_BEEP, 50);
			break;
			
		case MoveItGridView.MESSAGE_MOVEIT_PIECE_SFX_2: //the main piece
			playTone(ToneGenerator.TONE_PROP_BEEP2, 100);
			break;
			
		case MoveItGridView.MESSAGE_MOVEIT_REWARD_SFX: //the main piece's way to the target is free
			playTone(ToneGenerator.TONE_PROP_ACK, 200);
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The menu is offered only while the game can be interrupted (not on the title screen, not
	 * during a playback). Its checks show the game's state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mGameView == null || !mGameView.IsGameInterruptibleNow())
			return false;
		
		menu.findItem(DIFFICULTY_ITEMS[mGameView.mCurrentDifficulty-1]).setChecked(true);
		menu.findItem(R.id.numbers).setChecked(mGameView.mRenderNumbers);
		menu.findItem(R.id.second_pieces).setChecked(mGameView.mPieces == 1);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mGameView == null || !mGameView.IsGameInterruptibleNow())
			return super.onOptionsItemSelected(item);
		
		int id = item.getItemId();
		int difficulty = mGameView.mCurrentDifficulty;
		int puzzles = MoveItGridView.CURRENT_LEVELS_PER_DIFFICULTY;
		
		if (id == R.id.hint)
			mGameView.startSolutionMode(true);
		else if (id == R.id.solution)
			mGameView.startSolutionMode(false);
		else if (id == R.id.restart)
			mGameView.rewindToStart();
		else if (id == R.id.previous_puzzle)
			mGameView.SetUpNewGame(difficulty, (mGameView.mCurrentPuzzle+puzzles-1) % puzzles, false);
		else if (id == R.id.next_puzzle)
			mGameView.SetUpNewGame(difficulty, (mGameView.mCurrentPuzzle+1) % puzzles, false);
		else if (id == R.id.numbers)
		{
			mGameView.mRenderNumbers = !mGameView.mRenderNumbers;
			mGameView.refreshBoardState(false);
		}
		else if (id == R.id.second_pieces)
		{
			mGameView.mPieces = 1-mGameView.mPieces;
			mGameView.refreshBoardState(false);
		}
		else if (id == R.id.reset_records)
		{
			mGameView.resetStats();
			saveRecords();
			mGameView.updateInGameIndicators(false);
		}
		else
		{
			for (int ii=0; ii<DIFFICULTY_ITEMS.length; ii++)
			{
				if (id == DIFFICULTY_ITEMS[ii])
				{
					// Saving the records notes the puzzle left as its difficulty's last chosen
					// one, and the new difficulty opens its own.
					saveRecords();
					mGameView.SetUpNewGame(ii+1, mGameView.mLastChosenLevels[ii], false);
					return true;
				}
			}
			
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
}
