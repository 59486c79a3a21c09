/*
 * Runs a sliding-block puzzle board as an Android view that draws the position held by a native
 * engine and turns touches and key presses into moves on it. Each engine shape is read as a
 * seven-int record whose shape type picks a 25-slot pattern from KShapeList; refreshBoardState
 * spreads that pattern over the grid squares and loads each cell's images. Drags and keys check
 * moves with IsMoveLegal, start an animation with setupAnimation, and commit the move to the
 * engine through gameSpecificMakeMove. Solution and demo playback steps through the engine history
 * with setupNextSolutionMove while viewAccessMode is 1, and all player input is ignored in that
 * mode. Best scores are packed two bytes per level in mBestScores and are saved and restored with
 * the in-progress game. initView must run first because it loads the native library that every
 * eng_ method needs.
 */
package uk.co.zalnovik.moveitfree;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.zalnovik.fireballUI.GridBaseView;
import uk.co.zalnovik.fireballUI.GridSquareBase;

/**
 * The grid squares are GridSquareBase cells addressed row-major as row*maxX+column. The
 * highlighted piece ID (mHighlightedID), the animation type and the animation destination are
 * shared by the drag, key, playback and move-commit paths, so each path sets them before it starts
 * an animation.
 */
public class MoveItGridView extends GridBaseView {
	
	/**
	 * When true, refreshBoardState draws each shape's number overlay on its first non-empty cell.
	 * This happens only outside a drag, in normal access mode and before the game ends.
	 */
	public boolean mRenderNumbers;
	/**
	 * Demo mode turns off focus, drags, key handling, the in-game indicators and the end-of-level
	 * touch. Demo games are loaded with the solution already filled in.
	 */
	public boolean mDemoMode;
	/**
	 * When false, onSizeChangedSpecific turns on mRotate90Degrees, so portrait boards are drawn
	 * turned a quarter turn.
	 */
	public boolean mLandscapeMode;
	/**
	 * Set by the first touch after the game ends, so that only one MESSAGE_MOVEIT_NEXT_PUZZLE is
	 * sent. SetUpNewGame clears it again.
	 */
	public boolean mViewLocked;
	
	/**
	 * A value of 1 selects the pieceIDs_2 image set in refreshBoardState; any other value uses
	 * pieceIDs_1.
	 */
	public int mPieces;
    /**
     * While true, refreshBoardState skips shape ID 1 entirely. It is set when the end-of-level
     * slide finishes and cleared by SetUpNewGame.
     */
    public boolean mHideMainPiece;
    
    /**
     * All six widgets come from initView and may be null; updateInGameIndicators checks each one
     * before touching it.
     */
    private TextView mMovesTextView;
    private TextView mTargetTextView;
    private TextView mBestScoreTextView;
    private TextView mPuzzleNumberTextView;
    private ImageButton mUndoButton;
    private ImageButton mMenuButton;
    
    public static final int KMaxBoardX = 11;
    public static final int KMaxBoardY = 11;
    /**
     * Direction code for one board row. Moves use -1 and 1 for left and right and -KStepY and
     * KStepY for up and down, matching the switch in setupNextSolutionMove, where KStepY becomes a
     * positive Y shift.
     */
    public static final int KStepY = 13;
    
    /**
     * Used both as the bitmap count reported to the base view and as the size of the
     * keyboard-ordering arrays, so at most this many distinct movable pieces can be listed.
     */
    public static final int MAX_BOARD_SQUARES = 100;
    
    public static final byte ECell_Empty = 0;
    public static final byte ECell_A = 1;

    public static final byte ECell_EOL = 32;
    public static final byte ECell_EOP = 33;
    public static final byte ECell_EOB = 34;
    public static final byte E_Solution = 35;
    public static final byte ECell_End = 36;
    
    /**
     * Marks an unused slot in a KShapeList pattern. refreshBoardState, BuildPieceList and
     * gameSpecificMakeMove skip every slot equal to it.
     */
    public static final byte __ = 37;
    public static final byte ___ = 0;
    public static final byte M__ = 40;
    public static final byte EEE = 38;
    /**
     * Base of the image offsets. refreshBoardState indexes the image tables with cellType - B__,
     * so B__ maps to offset 0, M__ to 1, H_U to 2, and so on up to I_L at 19. That matches the 20
     * images per colour set in pieceIDs_1 and pieceIDs_2.
     */
    public static final byte B__ = 39;
 
    /**
     * GetRotatedCellType swaps H_U and H_R when the board is drawn rotated.
     */
    public static final byte H_U = 41;
    public static final byte H_R = 42;
    
    /**
     * The U_, L_, C_ and I_ groups each hold four consecutive codes. Their order matches the image
     * order within a colour set, so the arithmetic in refreshBoardState needs no lookup.
     */
    public static final byte U_U = 43;
    public static final byte U_R = 44;
    public static final byte U_D = 45;
    public static final byte U_L = 46;
    
    public static final byte L_U = 47;
    public static final byte L_R = 48;
    public static final byte L_D = 49;
    public static final byte L_L = 50;    
    
    public static final byte C_U = 51;
    public static final byte C_R = 52;
    public static final byte C_D = 53;
    public static final byte C_L = 54;
    
    public static final byte I_U = 55;
    public static final byte I_R = 56;
    public static final byte I_D = 57;
    public static final byte I_L = 58;

    public static final byte _A_ = 1;
    public static final byte _B_ = 2;
    public static final byte _C_ = 3;
    public static final byte _D_ = 4;
    public static final byte _E_ = 5;
    public static final byte _F_ = 6;
    public static final byte _G_ = 7;
    public static final byte _H_ = 8;
    public static final byte _I_ = 9;
    public static final byte _J_ = 10;
    public static final byte _K_ = 11;
    public static final byte _L_ = 12;
    public static final byte _M_ = 13;
    public static final byte _N_ = 14;
    public static final byte _O_ = 15;
    public static final byte _P_ = 16;
    public static final byte _Q_ = 17;
    public static final byte _R_ = 18;
    public static final byte _S_ = 19;
    public static final byte _T_ = 20;
    public static final byte _U_ = 21;
    public static final byte _V_ = 22;
    public static final byte _W_ = 23;
    public static final byte _X_ = 24;
    public static final byte _Y_ = 25;
    public static final byte _Z_ = 26;

	public static final byte E_DOWN = 27;
	public static final byte E_UP = 28;
	public static final byte E_LEFT = 29;
	public static final byte E_RIGHT = 30;
    public static final byte ECell_Edge = 31;
    
    public static final int EGenre_NULL = 0;
    public static final int EGenre_Easy_Ones = 1;
    public static final int EGenre_Anything_goes = 2;
    public static final int EGenre_ZigZag = 3;
    public static final int EGenre_Fortress = 4;
    public static final int EGenre_Log_Jam = 5;
    public static final int EGenre_Make_Room = 6;
    public static final int EGenre_Beans_and_rods = 7;
    public static final int EGenre_Corner_Jam = 8;
    public static final int EGenre_Jigsaw = 9;
    public static final int EGenre_Gridlock = 10;
    public static final int EGenre_Entangled = 11;
    public static final int EGenre_Totally_Entangled = 12;
    public static final int EGenre_DEMO = 13;
    public static final int EGenre_END = 14;
    
    //each shape is a 5x5 block of cell types, __ is empty
    public static final byte[][] KShapeList = {{U_R, H_R, H_R, H_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __,
            __, __, __, __, __, __, __},
            {U_D, __, __, __, __, H_U, __, __, __, __, H_U, __, __, __, __, H_U, __, __, __, __, U_U, __, __, __, __},
            {U_R, H_R, H_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, H_U, __, __, __, __, H_U, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, U_R, M__, U_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, C_R, U_L, __, __, U_R, I_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, U_R, I_L, C_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, __, I_U, U_L, __, __, U_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, C_U, I_R, U_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, C_D, __, __, __, __, I_U, U_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, C_R, I_L, U_L, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, U_R, I_D, __, __, __, __, C_U, U_L, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, U_D, __, __, U_R, I_R, C_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, C_D, __, __, __, __, H_U, __, __, __, __, C_U, U_L, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, C_U, H_R, C_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, C_R, U_L, __, __, __, H_U, __, __, __, U_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, U_D, __, __, C_R, H_R, C_L, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, C_D, __, __, __, __, C_U, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, C_U, C_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, C_R, U_L, __, __, U_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, C_R, C_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, U_L, __, __, __, __, __, __, __, __, __, U_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, U_U, __, U_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_R, U_L, __, __, __, __, __, __, __, U_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, U_D, __, __, U_D, __, U_U, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, U_D, __, __, C_U, H_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {C_R, U_L, __, __, __, H_U, __, __, __, __, C_U, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {C_R, H_R, C_D, __, __, U_U, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, C_D, __, __, __, __, H_U, __, __, __, U_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {C_R, H_R, U_L, __, __, H_U, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, H_R, C_D, __, __, __, __, H_U, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, U_D, __, __, __, __, H_U, __, __, U_R, H_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, H_U, __, __, __, __, C_U, H_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __},
            {C_R, H_R, U_L, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, C_D, __, __, __, __, H_U, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, U_D, __, __, U_R, H_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, H_U, __, __, __, __, C_U, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, C_U, H_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {C_R, U_L, __, __, __, H_U, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, H_R, C_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, __, H_U, __, __, __, U_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, H_U, __, B__, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, H_R, U_L, __, __, __, __, __, __, __, __, B__, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, B__, __, __, __, __, __, __, __, __, U_R, H_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, U_D, __, __, B__, __, H_U, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __},
            {L_R, L_D, __, __, __, L_U, L_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, I_U, U_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, I_R, U_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, U_R, I_L, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, U_R, I_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, H_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, H_U, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {C_R, U_L, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, C_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, U_D, __, __, __, U_R, C_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, C_U, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, U_D, __, __, U_U, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, U_L, __, __, __, __, __, __, __, __, U_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, U_U, __, B__, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, U_L, __, __, __, __, __, __, __, __, B__, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {B__, __, U_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, B__, __, __, __, __, __, __, __, __, U_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_D, __, __, __, __, U_U, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {U_R, U_L, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {B__, __, __, __, __, __, B__, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, B__, __, __, __, B__, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {B__, __, __, __, __, __, __, __, __, __, __, __, B__, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, B__, __, __, __, __, __, __, __, B__, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {B__, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {_Z_, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __},
            {__, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __, __}};

    
    //STATE MACHINE STAGES 
    public static final int STAGE_NONE = 0;
    public static final int STAGE_MOVE = 1;
    public static final int STAGE_GAMEOVER = 2;
    
    //TESTS FOR GAMEOVER
    public static final int TEST_CONTINUES = 0;
    /**
     * eng_testGameState returns one of these codes. isGameOver treats anything other than
     * TEST_CONTINUES as game over. On TEST_LIMITHIT, gameSpecificMakeMove refuses further moves
     * and sends MESSAGE_MOVEIT_LIMIT_HIT.
     */
    public static final int TEST_LIMITHIT = 1;
    public static final int TEST_SOLUTIONFOUND = 2;
    
    /**
     * Stored in m_animateMoveType, these decide how gameSpecificMakeMove commits a finished step
     * and whether gameSpecificGetNextAnimation chains another step. STANDARD is for player moves,
     * HINT for solution and demo playback, and ENDLEVEL_FADE for the final slide.
     */
    private static final int ANIMATION_TYPE_STANDARD = 0;
    private static final int ANIMATION_TYPE_HINT = 1;
    private static final int ANIMATION_TYPE_ENDLEVEL_FADE = 2;
    
    // this is the basic engine feed of shape placements
    public int[] mMoveData = new int[2];
    //shapeID, shapeTypeID, stateID, X, Y, numberOverlay, colourSet
    public int[] mShapeLocation = new int[7];

    /**
     * Difficulty is 1-based and picks row aDifficulty-1 of mBestScores; demo games use 0. The
     * puzzle index is 0-based here, but it is sent to the engine as puzzle+1 and shown to the
     * player as puzzle+1.
     */
    public int mCurrentDifficulty = 1;
    public int mCurrentPuzzle = 1;
    /**
     * Either 0 or 1. startSolutionMode sets it to 1, it is written into the game save, and
     * setBestScore adds ADD_ON_FOR_HINT_LEVEL to the record when it is nonzero.
     */
    byte mHintUsedThisGame;
    
    /**
     * While nonzero, testAfterHintAccepted stores no record.
     */
    public int mShowingSolution; //0 = not, 1 = full playback, 2 = full playback after the game ended
    
    /**
     * Results of the most recent solve, read after completion. Every solve resets all three before
     * deciding on a new record. Cup values are 0 to 3, as returned by getCupType.
     */
    public int mLastWonCup = 0;
    public int mLastAchievement = 0;
    public boolean mLastPuzzleWasPerfect = false;
    
    /**
     * 200 levels at two bytes each gives the 400-byte rows of mBestScores. Only the first
     * CURRENT_LEVELS_PER_DIFFICULTY levels are counted for achievements and shown in the puzzle
     * counter.
     */
    public static final int MAX_LEVELS_PER_DIFFICULTY = 200;
    public static final int CURRENT_LEVELS_PER_DIFFICULTY = 50;
    /**
     * Achievements fall on every 5th solved level, or every 10th on difficulty 1. Solving all 50
     * levels also earns one.
     */
    public static final int AWARD_BOUNDARY = 5;
    public static final int AWARD_BOUNDARY_EASY = 10;
    /**
     * Added to a stored score when a hint was used, so one number holds both facts. For example,
     * 12 moves with a hint is stored as 10012, and getBestScore reads it back as 12.
     */
    public static final int ADD_ON_FOR_HINT_LEVEL = 10000;
    
    
    /**
     * Written as the first byte of each save file. The restore methods reject any file whose first
     * byte is larger than these.
     */
    public static final byte SAVE_VERSION_NUMBER_GAME = 2; 
    public static final byte SAVE_VERSION_NUMBER_RECORDS = 2;
    
    //best scores stored as two bytes per level
	byte[][] mBestScores;
	/**
	 * One byte per difficulty row holding the last chosen puzzle index. SaveCurrentRecords writes
	 * the current puzzle into its slot just before saving.
	 */
	byte[] mLastChosenLevels;
	
	/**
	 * Two bytes per move: piece ID, then direction code. It is sized in initView from the engine's
	 * maximum history. SaveCurrentGame writes the whole buffer, so a reader must rely on the move
	 * count stored before it.
	 */
	byte[] mMoveHistory; //for saving game...
    
 // at this point the possible viewAccessModes for button presses are
 	// 0 - normal
 	// 1 - running through solution history
  
    public static final int MESSAGE_SOLUTION_DONE = 101;
    /**
     * Messages posted to the activity's handler. cleanUpGridBaseView removes every one of them on
     * teardown.
     */
    public static final int MESSAGE_MOVEIT_PUZZLE_COMPLETE = 102;
    public static final int MESSAGE_MOVEIT_END_ANIM_COMPLETE = 103;
    public static final int MESSAGE_MOVEIT_PIECE_SFX = 104;
    public static final int MESSAGE_MOVEIT_NEXT_PUZZLE_ANIM_DONE = 105;
    public static final int MESSAGE_MOVEIT_PREV_PUZZLE_ANIM_DONE = 106;
    public static final int MESSAGE_MOVEIT_PUZZLE_CHANGE_ANIM_DONE = 107;
    public static final int MESSAGE_MOVEIT_LIMIT_HIT = 108;
    public static final int MESSAGE_MOVEIT_NEXT_PUZZLE = 109;
    public static final int MESSAGE_MOVEIT_REWARD_SFX = 110;
    public static final int MESSAGE_MOVEIT_PIECE_SFX_2 = 111;
    public static final int MESSAGE_MOVEIT_PUZZLE_COMPLETE_SFX = 112;
	
	/**
	 * Playback counters. Total is the number of moves to replay, Fast is how many leading moves
	 * replay at double speed, and Left counts down as moves are committed. The three pause flags
	 * make setupNextSolutionMove insert one still animation each at most once.
	 */
	int m_solutionModeMovesTotal;
	int m_solutionModeMovesFast;
	int m_solutionModeMovesLeft;
    boolean m_solutionModeFirstPauseDone;
    boolean m_solutionModeSecondPauseDone;
    boolean m_solutionModeEndPauseDone;
	/**
	 * The destination is an engine direction code (plus or minus 1, or plus or minus KStepY), or 0
	 * for an animation that ends without a move, such as a pause or a piece springing back.
	 */
	int m_animateMoveType;
	int m_animateMoveDestination;
	
	//ARRAYS USED JUST FOR DETERMINING KEYBOARD MOVES
	int m_blockIDList_Horiz[] = new int[MAX_BOARD_SQUARES];
	/**
	 * The vertical list and the horizontal list above hold the same movable piece IDs. They are
	 * sorted by average row and by average column respectively, so the D-pad can step through
	 * pieces in screen order.
	 */
	int m_blockIDList_Vert[] = new int[MAX_BOARD_SQUARES];
	int m_averagePieceCount[] = new int[MAX_BOARD_SQUARES];
	int m_averagePiecePositionsX[] = new int[MAX_BOARD_SQUARES];
	int m_averagePiecePositionsY[] = new int[MAX_BOARD_SQUARES];
	/**
	 * Number of valid entries in the two ID lists. Entries past it are -1 after BuildPieceList
	 * runs.
	 */
	int m_blockIDList_Count;
	
	/**
	 * Rebuilt by SetUpNewGame as maxY rows of maxX columns and passed to defineGrid.
	 */
	public byte[][] basicBoardDef;
	public short[][] basicBoardIDs;
	public short[][] basicBoardEstateX, basicBoardEstateY;
	
	/**
	 * Only the number of rows is read, to wrap the demo puzzle index in SetUpNextDemoLevel.
	 */
	public byte[][] levelsDemo = {
			{0, 1},
			{0, 2},
			{0, 3},
			{0, 4},
			{0, 5},
			{0, 6},
			{0, 7},
			{0, 8},
			{0, 9},
			{0, 10},
			{0, 11},
			{0, 12},
	};
	
    /**
     * Reports the bitmap budget to the base view, one per possible board square.
     */
    @Override
    public int getMaxBitmaps()
    {
    	return MAX_BOARD_SQUARES;
    }
    
    public MoveItGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        //called when creating an XML gridView declaration
    }
    
    public MoveItGridView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       
       //called when creating an XML gridView declaration
   }
    
    /**
     * Stops any running drag or animation and frees the bitmaps. It then removes queued messages
     * of codes 0 to 3 and every MESSAGE_ code from the activity handler, so none arrives after
     * teardown. The handler reference is dropped only after those removals.
     */
    @Override
    public void cleanUpGridBaseView()
    {
    	clearAllDraggingAndAnimation();
    	handlerCleanUp();
    	clearAllBitmaps();
    	
    	if (mActivityHandler != null)
    	{
    		//base view messages
        	mActivityHandler.removeMessages(0);
        	mActivityHandler.removeMessages(1);
        	mActivityHandler.removeMessages(2);
        	mActivityHandler.removeMessages(3);

        	mActivityHandler.removeMessages(MESSAGE_SOLUTION_DONE); 
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_PUZZLE_COMPLETE);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_END_ANIM_COMPLETE);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_PIECE_SFX);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_NEXT_PUZZLE_ANIM_DONE);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_PREV_PUZZLE_ANIM_DONE);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_PUZZLE_CHANGE_ANIM_DONE);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_LIMIT_HIT);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_NEXT_PUZZLE);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_REWARD_SFX);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_PIECE_SFX_2);
        	mActivityHandler.removeMessages(MESSAGE_MOVEIT_PUZZLE_COMPLETE_SFX);
    	}
    	
    	mActivityHandler = null;
    }
    
    /**
     * Stores the score little-endian in two bytes at aLevel*2. For example, a 23-move solve with a
     * hint is stored as 10023, which is 0x2727, so both bytes are 0x27. The unsolved marker 9999
     * is stored as low byte 0x0F and high byte 0x27. aDifficulty is 1-based.
     */
    public void setBestScore(int aScore, int aDifficulty, int aLevel, int aHintUsed)
    {
    	int score = aScore;
    	
    	if (aHintUsed > 0)
    		score += ADD_ON_FOR_HINT_LEVEL;
    	
    	mBestScores[aDifficulty-1][aLevel*2] = (byte) (score&0x00ff);
    	mBestScores[aDifficulty-1][aLevel*2+1] = (byte) ((score>>8)&0x00ff);
    }
    
    /**
     * Undoes Java's signed byte. Values from -128 to -1 become 128 to 255, so -15 gives 241. It
     * lets the low byte of a score be recombined without sign extension.
     */
    private short intToPseudoUnsignedByte(byte n) 
    {
    	return n>=0?n:(short)(256+n);
    }
    
    /**
     * Must run before setBestScore records the new score, because it only awards something when
     * this level still reads 9999 (unsolved). It counts the other solved levels and adds this one.
     * For example, on difficulty 2 with 14 others solved, count is 15 and 15%5 is 0, so it returns
     * 15. On difficulty 1 the same count gives 0 because 15%10 is 5.
     */
    public int getAchievementAfterPuzzleComplete(int aDifficulty, int aLevel)
    {
    	//counts number of levels already solved
    	int count = 0;
    	
    	int achievement = 0;
    	
    	for (int ii=0; ii<CURRENT_LEVELS_PER_DIFFICULTY; ii++)
    	{
    		if (ii != aLevel && getBestScore(aDifficulty, ii) < 9999)
    			++count;
    	}
    	
    	//only a first solve of this level can earn an achievement
    	if (getBestScore(aDifficulty, aLevel) == 9999)
    	{
    		++count;
    		
	    	// Solving the last of the 50 levels always counts, even when 50 falls on a boundary
	    	// anyway.
	    	if (count == CURRENT_LEVELS_PER_DIFFICULTY) //full
	    	{
	    		achievement = count;
	    	}
	    	else
	    	{
	    		//achievement after x number
	    		if (aDifficulty == 1)
	    		{
	    			//easy levels use a wider boundary
	    			if (count/AWARD_BOUNDARY_EASY > 0 && count%AWARD_BOUNDARY_EASY == 0)
	    			{
	    				achievement = count; 
	    			}
	    		}
	    		else
	    		{
	    			if (count/AWARD_BOUNDARY > 0 && count%AWARD_BOUNDARY == 0)
	    			{
	    				achievement = count;
	    			}
	    		}
	    	}
    	}
    	return achievement;
    }
    
    /**
     * Rebuilds the score from its two bytes. For example, 0x0F and 0x27 give 15 + (39<<8) = 9999.
     * A value above ADD_ON_FOR_HINT_LEVEL has the hint marker removed, so the caller always gets a
     * plain move count.
     */
    public int getBestScore(int aDifficulty, int aLevel)
    {
    	byte storedLow = mBestScores[aDifficulty-1][aLevel*2];
    	short low = intToPseudoUnsignedByte(storedLow);
    	
    	short high =mBestScores[aDifficulty-1][aLevel*2+1];
    	int value = low + (high << 8);
    	
    	//test for hint flag
    	if (value > ADD_ON_FOR_HINT_LEVEL) value -= ADD_ON_FOR_HINT_LEVEL;
    	
    	return value;
    }
    
    /**
     * Reads the same two bytes as getBestScore but reports only whether the hint marker is
     * present.
     */
    public boolean getUsedHintFromBestScore(int aDifficulty, int aLevel)
    {
    	byte storedLow = mBestScores[aDifficulty-1][aLevel*2];
    	short low = intToPseudoUnsignedByte(storedLow);
    	
    	short high =mBestScores[aDifficulty-1][aLevel*2+1];
    	int value = low + (high << 8);
    	
    	//test for hint
    	if (value > ADD_ON_FOR_HINT_LEVEL) return true;
    	
    	return false;
    }
    
    /**
     * Allocates the score table without touching the engine: 6 difficulty rows of 400 bytes. It
     * marks every level unsolved with 9999 and clears the last chosen levels.
     */
    public void temporaryInit()
    {
    	mBestScores = new byte[6][400];
    	mLastChosenLevels = new byte[6];
    	
        for (int jj=0; jj<mBestScores.length; jj++)
        {   	       	
            for (int ii=0; ii<MAX_LEVELS_PER_DIFFICULTY; ii++)
            	setBestScore(9999, jj+1, ii, 0);
            
            mLastChosenLevels[jj] = 0;
        }
    }
    
    /**
     * Replaces the score table with one where every level reads 9999 again. mLastChosenLevels is
     * kept.
     */
    public void resetStats()
    {
    	mBestScores = new byte[6][400];
    	
    	for (int jj=0; jj<mBestScores.length; jj++)
        {   	       	
            for (int ii=0; ii<MAX_LEVELS_PER_DIFFICULTY; ii++)
            	setBestScore(9999, jj+1, ii, 0);
        }
    }
        
    /**
     * Must be called before any eng_ method or SetUpNewGame. It loads the native engine, sizes the
     * move buffer from it, marks all scores unsolved and stores the widgets and display options.
     */
    public boolean initView(Handler aActivityHandler, TextView aMoves,  TextView aTarget,  TextView aBestScore, TextView aPuzzleNumber,
    		ImageButton aUndo,  ImageButton aMenu, boolean aRenderNumbers, int aPieces, boolean aLandscape, boolean aDemoMode)
    {
        InitGridBaseView(aActivityHandler);
        
    	//load the game engine
    	System.loadLibrary("moveitfree-engine");
    	
    	// eng_getMaxMovesInHistory is native, so this allocation depends on the library being
    	// loaded just before it. The factor of 2 holds piece ID plus direction for each move.
    	mMoveHistory = new byte[eng_getMaxMovesInHistory()*2]; //when saving game

    	mBestScores = new byte[6][400];
    	mLastChosenLevels = new byte[6];

    	for (int ii=0; ii<mBestScores.length; ii++)
    	{    		    		    		
    		for (int jj=0; jj<MAX_LEVELS_PER_DIFFICULTY; jj++)
    			setBestScore(9999, ii+1, jj, 0);
    		
    		mLastChosenLevels[ii] = 0;
    	}
        
    	mViewInitialised = true;
    	mFloaterTypeBasedMovement = true;
    	mRenderNumbers = aRenderNumbers;
    	mPieces = aPieces;
    	mDemoMode = aDemoMode;
    	mLandscapeMode = aLandscape;
    	
    	mMovesTextView = aMoves;
    	mTargetTextView = aTarget;
    	mBestScoreTextView = aBestScore;
    	mPuzzleNumberTextView = aPuzzleNumber;
    	mUndoButton = aUndo;
    	mMenuButton  = aMenu;
    	
    	// Set before returning true, which is the only result this method gives.
    	mTouchBooleanOnConsume = false;
    	
    	return true;
    }
    
    /**
     * Rotation is only ever switched on here, never back off, so a view's orientation is fixed by
     * its first size change. Demo views are made unfocusable so that keys do not reach onKeyDown.
     */
    @Override
    public void onSizeChangedSpecific(int w, int h) {
    	
		//portrait mode is drawn rotated
		if (!mLandscapeMode)
			mRotate90Degrees = true;
		
		if (mDemoMode)
			setFocusable(false);
    }
    
    /**
     * In touch mode highlights show only for a selected piece; with a keyboard or D-pad they show
     * while the view has focus.
     */
    @Override
    public boolean getRenderHighlights()
    {
    	
    	if (isInTouchMode() && mPieceSelected) return true;
		if (!isInTouchMode() && mHasFocus) return true;
    	
    	return false;
    	
    }
    
    @Override
    public boolean getRenderHighlightsOnAnim()
	{
    	return true;
    }
    
    /**
     * Undoes one move in the engine, then redraws and rebuilds the piece list, which resets the
     * highlight to the first piece in horizontal order. During playback it does nothing and
     * returns false.
     */
    public boolean rewindMove()
    {
      	if (viewAccessMode == 0)
    	{
    		eng_rewindSingleMove();
    	
    		refreshBoardState(false);
    		BuildPieceList(true);
    	}
		else
			return false;
      	
      	return true;
        	
    }
    
    /**
     * Refuses when the engine history is full or nothing is highlighted (a negative ID, which
     * BuildPieceList leaves when no piece can move). Otherwise it asks the engine about the
     * highlighted piece. It overwrites the shared mMoveData, so callers must refill it before
     * committing a move.
     */
    public boolean IsMoveLegal(int direction)
    {		    	
    	if (eng_getCurrentMovesInHistory() < eng_getMaxMovesInHistory() && mHighlightedID >= 0)
    	{
    		mMoveData[0] = mHighlightedID;
    		mMoveData[1] = direction;
    		    		
    		if (eng_isMoveLegal(mMoveData)) 
    			return true;    		
    	}	    	
    	
    	return false;
    }
    
    /**
     * Returns 0 for an unsolved level, 3 (gold) for up to 120% of the solution length, 2 (silver)
     * for up to 200%, and 1 (bronze) for anything longer or any record made with a hint. With a
     * 10-move solution, integer math gives gold up to 12, silver from 13 to 20 and bronze from 21.
     */
    public int getCupType(int aDifficulty, int aPuzzle, int aSolutionLength)
    {
    	int bestScore = getBestScore(aDifficulty, aPuzzle);
    	boolean usedHint = getUsedHintFromBestScore(aDifficulty, aPuzzle);
    	
    	
    	int goldBoundary = (aSolutionLength*120)/100;
    	int silverBoundary = (aSolutionLength*200)/100;
    	
    	if (bestScore >= 9999) return 0;
    	if (!usedHint && bestScore <= silverBoundary)
    	{
    		if (bestScore > goldBoundary) return 2;
    		
    		return 3;  		
    	}
    	else
    		return 1;
    	
    }
    
    /**
     * A level counts as unlocked once any record below 9999 exists. startSolutionMode then allows
     * full playback instead of a hint.
     */
    public boolean getIsSolutionUnlocked()
    {
    	return (getBestScore(mCurrentDifficulty, mCurrentPuzzle) < 9999);
    }
    
    
    /**
     * Does nothing while dragging or in demo mode; the final closing brace wraps the button
     * updates as well. Moves shows the engine's unique move count, and Target shows the solution
     * length.
     */
    public void updateInGameIndicators(boolean duringDrag)
    {
    	if (!duringDrag && !mDemoMode)
    	{
	    	int solutionLength = eng_getSolutionLength();
	    	
	    	if (mMovesTextView != null)
	    		mMovesTextView.setText(getContext().getString(R.string.moves) + " " + String.valueOf(eng_getUniqueMovesInHistory()));
	    	
	    	if (mTargetTextView != null)
	    		mTargetTextView.setText(getContext().getString(R.string.target) + " " + String.valueOf(solutionLength));
	    	
	    	if (mBestScoreTextView != null)
	    	{
	    		int bestScore =getBestScore(mCurrentDifficulty, mCurrentPuzzle);
	    		
	    		// Levels that have not been solved hide the record box instead of showing 9999.
	    		if (bestScore >= 9999) 
	    		{
	    			mBestScoreTextView.setVisibility(View.INVISIBLE);
	    		}
	    		else
	    		{
	    			int cup = getCupType(mCurrentDifficulty, mCurrentPuzzle, solutionLength);
	    			
	    			// Cup 0 cannot occur here because the record is below 9999, so any cup other
	    			// than bronze or silver is drawn as gold.
	    			if (cup == 1) //bronze
	    				mBestScoreTextView.setBackgroundResource(R.drawable.bronze_bg);
	    			else if (cup == 2) //silver
	    				mBestScoreTextView.setBackgroundResource(R.drawable.silver_bg);
	    			else //gold
	    				mBestScoreTextView.setBackgroundResource(R.drawable.gold_bg);
	    			
	    			mBestScoreTextView.setVisibility(View.VISIBLE);
	    			mBestScoreTextView.setText(getContext().getString(R.string.record) + " " + String.valueOf(bestScore));
	    		}
	    		
	    		
	    	}
	    	
	    	if (mPuzzleNumberTextView != null)
	    	{
	    		// The puzzle index is 0-based, so puzzle 0 is shown as 1/50.
	    		mPuzzleNumberTextView.setText("Puzzle" + "\n" + String.valueOf(mCurrentPuzzle + 1) + "/" + String.valueOf(CURRENT_LEVELS_PER_DIFFICULTY));
	    	}
    	
    	//undo is only active if a move has been made and the game is not over, and never during solution playback
    	if (mUndoButton != null)
    	{
    		mUndoButton.setEnabled((eng_getUniqueMovesInHistory() > 0 && viewAccessMode == 0) && !isGameOver());
    		
    		// Half alpha (128) greys out a disabled button; full alpha (255) shows it active. The
    		// menu button below follows the same rule.
    		if (mUndoButton.isEnabled())
    			mUndoButton.setAlpha(255); //make the logo brighter...
    		else
    			mUndoButton.setAlpha(128);
    	}
    	
    	if (mMenuButton != null)
    	{
    		mMenuButton.setEnabled(viewAccessMode == 0);
    		
    		if (mMenuButton.isEnabled())
    			mMenuButton.setAlpha(255); //make the logo brighter...
    		else
    			mMenuButton.setAlpha(128);
    	}
    	
    	}
    }
    
    /**
     * Any engine result other than TEST_CONTINUES, whether solved or limit hit, counts as game
     * over.
     */
    @Override
    public boolean isGameOver()
    {
    	if (eng_testGameState() != TEST_CONTINUES)
    		return true;
    	else
    		return false;
    }
    
    /**
     * After the game ends, in normal mode and outside demo, the first ACTION_DOWN asks the
     * activity for the next puzzle and locks the view. Every other event goes to the base view's
     * drag handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	//for level end
		if (isGameOver() && viewAccessMode == 0 && !mDemoMode && !mViewLocked && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			//stop multiple attempts
			mViewLocked = true;
			
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_NEXT_PUZZLE));
			
			return true;
		}
		else
		{
			return super.onTouchEvent(event);
		}
    }
    
    
    /**
     * Commits an animated step to the engine and returns true only when a move was played. It also
     * runs from gameSpecificDragFunction with duringDrag true each time a drag crosses a full
     * square. A finished game ends here with false; unless the limit was hit, it also sends
     * MESSAGE_MOVEIT_END_ANIM_COMPLETE.
     */
    @Override
    public boolean gameSpecificMakeMove(boolean duringDrag)
	{
    	int testResult = eng_testGameState(); 
    		
    	if (testResult == TEST_LIMITHIT)
    	{
    		return false;
    	}
    	else if (testResult != TEST_CONTINUES) //finished in some way!
    	{
    		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_END_ANIM_COMPLETE));
    		
    		return false;
    	}
    	// A destination of 0 means a pause or a spring-back. Any moves already made mid-drag are
    	// merged into one history entry here, and then the board is redrawn.
    	if (m_animateMoveDestination == 0)
    	{
    		// Solution playback (ANIMATION_TYPE_HINT) replays recorded history, so there is nothing
    		// of the user's to collapse.
    		if (m_animateMoveType != ANIMATION_TYPE_HINT && m_movesMadeThisDrag > 0) //placed... for non solution mode
				eng_collapseGameHistory();
			
    		refreshBoardState(duringDrag);
			
			return false; //placed...
    	}
    		    	    		    		    		
    	mMoveData[0] = mHighlightedID;
		mMoveData[1] = m_animateMoveDestination;
    	
		// Mid-drag redraws skip the full wipe of temporary square data. So before the engine moves
		// the piece, the cells it covers now are cleared and invalidated, or its old images would
		// remain.
		if (duringDrag)
		{
	    	int numberShapes;
	    	int maxX = eng_getMaxX();
	    	
	    	numberShapes = eng_getNumShapes();
	    	
	    	for (int ii=0; ii<numberShapes; ii++)
	    	{
	    		mShapeLocation = eng_getShape(ii+1);
	    		
	    		if (mShapeLocation[0] == mHighlightedID)
	    		{
	    			for (int jj=0; jj<25; jj++)
	    			{
	    				if (KShapeList[mShapeLocation[1]][jj] != __)
	    				{
	    					//real position on grid
	    					int posX = (mShapeLocation[3]-1) + (jj%5);
	    				 	int posY = (mShapeLocation[4]-1) + (jj/5);   						    					    					
	    				 	
	    				 	int gridPos = (posY*maxX)+posX;
	    				 				    				 							 					    					
	    					GridSquareBase square = getSquare(gridPos);
	   						if (square != null) 
	   						{
	   							square.clearGridSquare_Temporary();
								invalidate(square.posX, square.posY, square.posX+square.sizeX, square.posY+square.sizeY);		   										    								    								    							
	   						}
	    				}
	    			}
	    			
	    			break;
	    		}
	    	}
		}
    	
	    if (eng_isMoveLegal(mMoveData))
	    {		    		    		    		    	
	    	// Playback advances the engine one step through the recorded history instead of
	    	// playing a new move, and counts down the moves left.
	    	if (m_animateMoveType == ANIMATION_TYPE_HINT) //re-running through solution
	    	{		    		
	    		eng_repositionGame(eng_getCurrentMovesInHistory() + 1);
	    		
	    		m_solutionModeMovesLeft--;
	    	}
	    	else if (m_animateMoveType == ANIMATION_TYPE_STANDARD)
	    	{		    		
	    		eng_playUserMove(mMoveData);
	    		// A mid-drag move stays a separate history entry until the drag ends, when it is
	    		// merged into one.
	    		if (!duringDrag)
	    			eng_collapseGameHistory();
	    		
	    		testResult = eng_testGameState();
	    		
	    		if (testResult == TEST_SOLUTIONFOUND)
	    		{
	    			setFocusable(false);
	    			mPieceSelected = false;
	    			
	    			int movesThisGame = eng_getUniqueMovesInHistory();
	    			int bestScore = getBestScore(mCurrentDifficulty, mCurrentPuzzle);
	    			boolean usedHint = getUsedHintFromBestScore(mCurrentDifficulty, mCurrentPuzzle);
	    			
	    			//get a cup for matching the last record without using a hint this time
	    			boolean improvedOnHintCup = usedHint && mHintUsedThisGame == 0 && movesThisGame <= bestScore;
	    			
	    			mLastWonCup = 0; 
	    			mLastAchievement = 0;
	    			mLastPuzzleWasPerfect = false;
	    			
	    			if (improvedOnHintCup || movesThisGame < bestScore)
	    			{
	    				// The achievement must be computed before setBestScore, because it only
	    				// fires while this level still reads 9999.
	    				mLastAchievement = getAchievementAfterPuzzleComplete(mCurrentDifficulty, mCurrentPuzzle);
	    				
	    				setBestScore(eng_getUniqueMovesInHistory(), mCurrentDifficulty, mCurrentPuzzle, mHintUsedThisGame);
	    				
	    				//REWARDS
	    				mLastWonCup = getCupType(mCurrentDifficulty, mCurrentPuzzle, eng_getSolutionLength());
	    				
	    				if (mHintUsedThisGame == 0)
	    				{
	    					// A perfect solve uses no more moves than the engine's solution
	    					// length, with no hint.
	    					mLastPuzzleWasPerfect = (eng_getUniqueMovesInHistory() <= eng_getSolutionLength());
	    				}
	    			}
	    			
	    			updateInGameIndicators(false);
	    			
	    			//SOUND EFFECT
	    			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PUZZLE_COMPLETE_SFX));
	    		}
	    		else if (testResult == TEST_LIMITHIT)
	    		{
	    			// The move has already been played in the engine. The view stops taking focus
	    			// and selection, tells the activity, and redraws, but reports no move so that
	    			// nothing follows.
	    			setFocusable(false);
	    			mPieceSelected = false;	
	    			//SOUND EFFECT
	    			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_LIMIT_HIT));
	    			
	    			refreshBoardState(duringDrag);		    			
	    			return false;
	    		}
	    		else
	    		{
	    			if (eng_getNeedToPlayReward() && !mDemoMode)
	    			{			    				    				    			
	    				mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_REWARD_SFX));			    				
	    			}
	    				
	    			// Passing false keeps the piece just moved highlighted, even though the
	    			// ordered lists are rebuilt from the new position.
	    			BuildPieceList(false);
	    		}
	    	}
	    	
	    	refreshBoardState(duringDrag);
	    	
	    	return true;
	    }
	    
	    return false;
	}
    
    /**
     * Runs after a hint's playback. If the puzzle is now solved, it may store a record and then
     * always sends MESSAGE_MOVEIT_PUZZLE_COMPLETE, even during full playback. startSolutionMode
     * has already set mHintUsedThisGame to 1, so a record saved here carries the hint marker. An
     * unsolved position only rebuilds the piece lists.
     */
    public void testAfterHintAccepted()
    {
		int testResult = eng_testGameState(); 

		if (testResult == TEST_SOLUTIONFOUND)
    	{
			//getting the hint makes it a non perfect cup, and ensures a record is saved
			if (mShowingSolution == 0)
    		{
				mLastWonCup = 0; 
    			mLastAchievement = 0;
    			mLastPuzzleWasPerfect = false;
    					
				//to store, we need to have beaten the last record
    			if (eng_getUniqueMovesInHistory() < getBestScore(mCurrentDifficulty, mCurrentPuzzle))
    			{	
    				mLastAchievement = getAchievementAfterPuzzleComplete(mCurrentDifficulty, mCurrentPuzzle);
    						
    				setBestScore(eng_getUniqueMovesInHistory(), mCurrentDifficulty, mCurrentPuzzle, mHintUsedThisGame);
    					    				    				
    				//REWARDS
    				mLastWonCup = getCupType(mCurrentDifficulty, mCurrentPuzzle, eng_getSolutionLength());
    				    		
    				updateInGameIndicators(false);
    				    		    				  		
    				if (mHintUsedThisGame == 0)
    				{
    					mLastPuzzleWasPerfect = (eng_getUniqueMovesInHistory() <= eng_getSolutionLength());
    				}	    		    				
    			}	    		    		
			}			
			
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PUZZLE_COMPLETE));
    	}
		else
		{
			//need to reset board for next use
			short savedHighlightID = mHighlightedID;
			BuildPieceList(true);
			mHighlightedID = savedHighlightID; //so it doesn't reset on hint
		}
    }
    
    /**
     * Prepares the next playback animation and returns false when there is nothing left. It reads
     * the move at the current history position, so a pause, which does not advance the engine or
     * decrement the moves left, replays that same move on the next call. For example, with Total 8
     * and Fast 3, the first call pauses, the next three moves run at 7 frames each, a pause
     * follows when Left reaches 5, and the rest run at 15 frames.
     */
    public boolean setupNextSolutionMove() 
    {
    	if (m_solutionModeMovesLeft > 0)
    	{
    		int moveInHistory = eng_getCurrentMovesInHistory();
    		
    		mMoveData = eng_getMoveDataFromHistory(moveInHistory);
    		
    		mHighlightedID = (short) mMoveData[0];
    		m_animateMoveType = ANIMATION_TYPE_HINT;
    		
    		setBeingAnimated_FloatType(mHighlightedID);
    		
			//pauses so we see all the solution go by...
			if (!m_solutionModeFirstPauseDone && m_solutionModeMovesTotal == m_solutionModeMovesLeft)
			{
				m_animateMoveDestination = 0;
				setupAnimation(0, 0, 0, 0, 30, 20);
				
				m_solutionModeFirstPauseDone = true;
			}
			else if (!m_solutionModeSecondPauseDone && (m_solutionModeMovesTotal-m_solutionModeMovesFast == m_solutionModeMovesLeft))
			{
				m_animateMoveDestination = 0;
				setupAnimation(0, 0, 0, 0, 30, 20);
				
				m_solutionModeSecondPauseDone = true;
			}
			else
			{
				m_animateMoveDestination = mMoveData[1];
    				
				GridSquareBase square = getSquareOfFloaterID(mHighlightedID);
    	    	
				if (square == null)
				{
					clearAllDraggingAndAnimation();
					return false; //fail
				}
    	    	
				int endShiftX = 0;
				int endShiftY = 0;
    			
				switch (m_animateMoveDestination)
				{
				case KStepY: endShiftY = square.sizeY; break;
				case -KStepY: endShiftY = -square.sizeY;  break;
				case -1: endShiftX = -square.sizeX;  break;
				case 1: endShiftX = square.sizeX; break;
				// An unexpected direction code stops playback. The false result makes the caller
				// end solution mode.
				default: clearAllDraggingAndAnimation(); //final fail
				return false;
				}
    			    			
				// Rotation maps a shift of (x, y) to (-y, -x). For example, a move down one row,
				// with a Y shift of sizeY, becomes an X shift of -sizeY on the rotated screen.
				if (mRotate90Degrees)
				{
					int temp = endShiftX;
					endShiftX = -endShiftY;
					endShiftY = -temp;
				}
    				
				int framesOfAnim = 15;
				
				//moves already made by the user play back faster
				if (eng_getCurrentMovesInHistory() < m_solutionModeMovesFast)
					framesOfAnim/=2;
				
				setupAnimation(0, 0, endShiftX, endShiftY, framesOfAnim, 20);
			}
			
    		return true;
    	}
    	else if (!m_solutionModeEndPauseDone)
    	{
    		// The last move played is at current history minus 1, so the final pause keeps that
    		// piece highlighted. The flag makes this happen only once.
    		int moveInHistory = eng_getCurrentMovesInHistory()-1;
    		
    		mMoveData = eng_getMoveDataFromHistory(moveInHistory);
    		
    		mHighlightedID = (short) mMoveData[0];
    		m_animateMoveType = ANIMATION_TYPE_HINT;
    		
    		setBeingAnimated_FloatType(mHighlightedID);
    		
			m_animateMoveDestination = 0;
			
			setupAnimation(0, 0, 0, 0, 30, 40); //end of move pause
			
			m_solutionModeEndPauseDone = true;
			
			return true;
    	}
    	else
    	{
    		//we are finished
    		return false;
    	}
    }
    
    
    
    /**
     * Called by the base view when an animation ends. ANIMATION_TYPE_HINT chains solution steps
     * until setupNextSolutionMove runs out, then reports MESSAGE_SOLUTION_DONE once.
     * ANIMATION_TYPE_ENDLEVEL_FADE is the end-of-level slide. Its completion goes through a
     * message, and the main piece is then hidden from later redraws.
     */
    @Override
    public boolean gameSpecificGetNextAnimation() {
    	    	   	
    	if (m_animateMoveType == ANIMATION_TYPE_HINT) //solution mode
    	{
    		if (m_solutionModeMovesLeft > 0 || !m_solutionModeEndPauseDone)
    		{
    			// A false result here also covers setupNextSolutionMove failing on a missing
    			// square or an unknown direction, so the activity is still told that playback
    			// ended.
    			if (setupNextSolutionMove())
    				return true; //we are going to go round again...

    			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_SOLUTION_DONE));
    			return false;
    		}

    		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_SOLUTION_DONE));
    		return false;
    	}
    	
    	if (m_animateMoveType == ANIMATION_TYPE_ENDLEVEL_FADE)
    	{
    		//message so we do not collide with onTouch stuff hopefully
    		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PUZZLE_COMPLETE));
    		
    		// Set after the message is posted. refreshBoardState then leaves shape 1 off the board
    		// until SetUpNewGame clears the flag.
    		mHideMainPiece = true;
    	}
    	
    	return false;
    }
    
    /**
     * Only in normal mode. It calls eng_prepareSolutionMode, ignores the count it returns, then
     * redraws and resets the highlight to the first piece.
     */
    public void rewindToStart()
    {
    	if (viewAccessMode == 0)
		{
    	    eng_prepareSolutionMode();
        	
        	refreshBoardState(false);
        	BuildPieceList(true);
		}
    }
    
    /**
     * Ignored unless in normal mode. A locked level or a hint request replays from the current
     * position with no end pause. An unlocked level gets full playback from a freshly loaded
     * puzzle. Both paths set viewAccessMode to 1 to block input, and drop back to 0 if the first
     * animation cannot be set up.
     */
    public void startSolutionMode(boolean aHintOnly)
    {    	
    	if (viewAccessMode == 0)
		{           		
    		//if locked, or hint mode - just run through solution from current position
    		if (!getIsSolutionUnlocked() || aHintOnly)
    		{
    			mHintUsedThisGame = 1; //true
    			
    			int moveInHistory = eng_getCurrentMovesInHistory();    			
    			int newMoves = eng_prepareSolutionMode();
    			
    			mShowingSolution = 0; //is not full playback
    			
    			m_solutionModeMovesTotal = eng_getTotalMovesInHistory();
    		
    			// The engine's count of new moves is subtracted from the total, and the rest play
    			// at double speed. For example, a total of 12 with 5 new moves gives 7 fast moves,
    			// then a pause, then 5 at normal speed.
    			m_solutionModeMovesFast = m_solutionModeMovesTotal-newMoves;
    			
    			m_solutionModeMovesLeft = m_solutionModeMovesTotal;
    			m_solutionModeFirstPauseDone = false;
    			m_solutionModeSecondPauseDone = false;
    			m_solutionModeEndPauseDone = true; //no end pause after hint
    			
    			// With no moves made there is nothing to show before playback, so the opening
    			// pause is skipped. Likewise, no fast moves means no boundary pause.
    			if (moveInHistory == 0) m_solutionModeFirstPauseDone = true;
    			
    			if (m_solutionModeMovesFast == 0) m_solutionModeSecondPauseDone = true;
    		
    	        viewAccessMode = 1;
    	        
    	        refreshBoardState(false);
    		
    	        if (!setupNextSolutionMove())
    	        	viewAccessMode = 0;
    		}
    	    else
    	    {
    	    	//full playback
    	    	int moveInHistory = eng_getCurrentMovesInHistory();
    	    	boolean showingAtEndOfGame = true;
    	    	
    	    	// A finished game is replayed as it stands. An unfinished one is prepared by the
    	    	// engine before the puzzle is reloaded.
    	    	if (!isGameOver())
    	    	{
    	    		showingAtEndOfGame = false;
    	    		eng_prepareSolutionMode();
    	    	}
    			    			
    			// SetUpNewGame resets mHintUsedThisGame and mShowingSolution, so both are set
    			// after it, never before.
    			SetUpNewGame(mCurrentDifficulty, mCurrentPuzzle, true);
    			
    			mHintUsedThisGame = 1; //true
    			
    			mShowingSolution = 1; //is full playback
    			
    			if (showingAtEndOfGame)
    				mShowingSolution = 2;
    			
    			m_solutionModeMovesTotal = eng_getTotalMovesInHistory();    		
    			m_solutionModeMovesFast = 0;    			
    			m_solutionModeMovesLeft = m_solutionModeMovesTotal;
    			
    			m_solutionModeFirstPauseDone = false;
    			m_solutionModeSecondPauseDone = true;
    			m_solutionModeEndPauseDone = false;
    			
    			if (moveInHistory == 0) m_solutionModeFirstPauseDone = true;
    			
    			viewAccessMode = 1;
    	        
    	        refreshBoardState(false);
    	    		
    	        if (!setupNextSolutionMove())
    	        	viewAccessMode = 0;
    	    }
		}
    }
    
    /**
     * Demo playback has every pause switched off and runs all recorded moves at normal speed. The
     * call does nothing outside demo mode.
     */
    public void startDemoMode()
    {
    	if (mDemoMode)
    	{
    		m_solutionModeMovesTotal = eng_getTotalMovesInHistory();
			m_solutionModeMovesFast = 0;
			
			m_solutionModeMovesLeft = m_solutionModeMovesTotal;
			
			m_solutionModeFirstPauseDone = true;
			m_solutionModeSecondPauseDone = true;
			m_solutionModeEndPauseDone = true;
	    	
	        viewAccessMode = 1;
	        
	        refreshBoardState(false);
		
	        if (!setupNextSolutionMove())
	        	viewAccessMode = 0;
    		
    	}
    }
    
    /**
     * Clears the full-playback flag, has the engine restore its saved game states, redraws, and
     * resets the highlight to the first piece.
     */
    public void revertAfterSolutionMode()
    {
    	mShowingSolution = 0;
    	
    	eng_restoreSavedGameStates();
    	
    	refreshBoardState(false);
    	BuildPieceList(true);
    }
   	
   	@Override
    public boolean gameSpecificIsLegalDragTarget(int highlighted)
   	{
   		// Drags are refused in demo mode and after the game ends.
   		if (mDemoMode || isGameOver()) return false; //no drag in demo mode
   		
   		return true;
   	}
   	
    /*
     * Work out which way the square has been moved, on finish drag
     */
    @Override
    public int gameSpecificFinishDrag(short aX, short aY)
	{
    	GridSquareBase square = getSquareOfFloaterID(mHighlightedID);
		
		if (square == null) {
			// The assert only fires with assertions enabled; otherwise the call just returns 0.
			assert(false);
			return 0;
		}
		
		// A touch drag ends the selection so that the highlight follows the next touch.
		if (isInTouchMode() && mPieceSelected) mPieceSelected = false;
		
    	int xShift = square.floaterShiftX;
		int yShift = square.floaterShiftY;

		int DIR_LEFT = -1;
		int DIR_RIGHT = 1;
		int DIR_UP = -KStepY;
		int DIR_DOWN = KStepY;
		
		// Screen directions are remapped to board directions when drawn rotated: screen left is a
		// row down, screen up is a column right.
		if (mRotate90Degrees)
		{
			DIR_LEFT = KStepY;
			DIR_RIGHT = -KStepY;
			
			DIR_UP = 1;
			DIR_DOWN = -1;
		}
		
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		
		if (xShift < -square.sizeX/2)
		{	    				
			if (IsMoveLegal(DIR_LEFT))
			{
				int endShiftX = -square.sizeX-xShift;
				
				m_animateMoveDestination = DIR_LEFT;
				
				setupAnimation(xShift, yShift, endShiftX, 0, (Math.abs(endShiftX)*15)/square.sizeX, 20);
    				
				// Floater type 1 is the main piece, which gets its own sound.
				if (square.floaterTypeID == 1) //main piece
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
				else
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
			}
		}
		else if (xShift > square.sizeX/2)
		{
			if (IsMoveLegal(DIR_RIGHT))
			{
				int endShiftX = square.sizeX-xShift;
				
				m_animateMoveDestination = DIR_RIGHT;
    				
				setupAnimation(xShift, yShift, endShiftX, 0, (Math.abs(endShiftX)*15)/square.sizeX, 20);
    				
				if (square.floaterTypeID == 1) //main piece
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
				else
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
			}
		}
		else if (yShift < -square.sizeY/2)
		{   				    			
			if (IsMoveLegal(DIR_UP))
			{
				int endShiftY = -square.sizeX-yShift;
				
				m_animateMoveDestination = DIR_UP;
    				
				setupAnimation(xShift, yShift, 0, endShiftY, (Math.abs(endShiftY)*15)/square.sizeY, 20);
    				
				if (square.floaterTypeID == 1) //main piece
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
				else
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
			}
		}
		else if (yShift > square.sizeY/2)
		{   				
			if (IsMoveLegal(DIR_DOWN))
			{
				int endShiftY = square.sizeY-yShift;
				
				m_animateMoveDestination = DIR_DOWN;
    				
				setupAnimation(xShift, yShift, 0, endShiftY, (Math.abs(endShiftY)*15)/square.sizeY, 20);
    				
				if (square.floaterTypeID == 1) //main piece
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
				else
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
			}
		}
		else if (xShift == 0 && yShift == 0)
			//just put back in place, collapse the history of this drag
		{
			if (m_movesMadeThisDrag > 0)
			{
				eng_collapseGameHistory();
				
				//SFX
				if (square.floaterTypeID == 1) //main piece
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
				else
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
			}
			
			refreshBoardState(false);
		}
		else
			//animate back to the resting position
		{	
			// Released short of half a square: the piece springs back with destination 0, so no
			// new move is played. If the drag had already crossed squares, a sound still plays for
			// those moves.
			if (m_movesMadeThisDrag > 0)
			{
				//SFX
				if (square.floaterTypeID == 1) //main piece
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
				else
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
			}
			
			int intervals;
			
			if (xShift != 0)
				intervals = ((Math.abs(xShift)*15)/square.sizeY);
			else
				intervals = ((Math.abs(yShift)*15)/square.sizeY);
			
			m_animateMoveDestination = 0;
			
			setupAnimation(xShift, yShift, -xShift, -yShift, intervals, 20);
		}
		
    	return 1;
	}
    
    /**
     * Follows the finger within one square of the drag origin. Axes whose move is illegal are
     * clamped to zero. Only the dominant axis may move, so a drag never goes diagonal, and equal X
     * and Y shifts move nothing. When the shift reaches a full square, the move is committed at
     * once. The origin then resets to the current point, so the next square starts from zero. For
     * example, with sizeX 60, a drag to -75 clamps to -60 and moves left.
     */
    @Override
    public int gameSpecificDragFunction(short aX, short aY)
    {
    	GridSquareBase square = getSquareOfFloaterID(mHighlightedID);
		
		if (square == null) {
			assert(false);
			return 0;
		}
		
		int squareSizeX = square.sizeX;
		int squareSizeY = square.sizeY;
		
		//keep it on the selected square
		int xShift = aX - mDragStartX;
		int yShift = aY - mDragStartY;
		
		if (xShift > squareSizeX) xShift = squareSizeX;
		if (xShift < -squareSizeX) xShift = -squareSizeX;
		
		if (yShift > squareSizeY) yShift = squareSizeY;
		if (yShift < -squareSizeY) yShift = -squareSizeY;
		
		int DIR_LEFT = -1;
		int DIR_RIGHT = 1;
		int DIR_UP = -KStepY;
		int DIR_DOWN = KStepY;
		
		if (mRotate90Degrees)
		{
			DIR_LEFT = KStepY;
			DIR_RIGHT = -KStepY;
			
			DIR_UP = 1;
			DIR_DOWN = -1;
		}
		
    	//cut off based on the legal moves for square
    	if (xShift < 0)
    	{
    		if (!IsMoveLegal(DIR_LEFT))
    			xShift = 0;
    	}
    	
    	if (xShift > 0)
    	{
    		if (!IsMoveLegal(DIR_RIGHT))
    			xShift = 0;
    	}
    	
    	if (yShift < 0)
    	{
    		if (!IsMoveLegal(DIR_UP))
    			yShift = 0;
    	}
    	
    	if (yShift > 0)
    	{
    		if (!IsMoveLegal(DIR_DOWN))
    			yShift = 0;
    	}
    	
		
		boolean allowLeft = false;
		if (xShift < 0 && Math.abs(xShift) > Math.abs(yShift)) 
		{
			if (IsMoveLegal(DIR_LEFT))
				allowLeft = true;
		else
			allowLeft = false;
		
		}
		
		boolean allowRight = false;
		if (xShift > 0 && Math.abs(xShift) > Math.abs(yShift)) 
		{
			if (IsMoveLegal(DIR_RIGHT))
				allowRight = true;
			else
				allowRight = false;
		}
			
		
		boolean allowUp = false;
		if (yShift < 0 && Math.abs(xShift) < Math.abs(yShift)) 
		{
			if (IsMoveLegal(DIR_UP))
				allowUp = true;
			else
				allowUp = false;
		}
		
		boolean allowDown = false;
		if (yShift > 0 && Math.abs(xShift) < Math.abs(yShift)) 
		{
			if (IsMoveLegal(DIR_DOWN))
				allowDown = true;
			else
				allowDown = false;
		}
		
		
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		
		if (allowLeft && !allowDown && !allowUp) //because any pressure to down/up will generate a diagonal drag - annoying.
		{ 				
			setDragShift(xShift, 0);
			
			if (xShift <= -squareSizeX) 
			{
				m_animateMoveDestination = DIR_LEFT;
				if (gameSpecificMakeMove(true))
				{
					//TRAILS
		    		setBeingAnimated_FloatType(mHighlightedID);
		    		
					mDragStartX = aX;
					mDragStartY = aY;
					setDragShift(0, 0);
					
					// Counts moves committed mid-drag, so that the release handler and
					// gameSpecificMakeMove can merge them into one history entry.
					m_movesMadeThisDrag++;
				}				
			}
		}
		else if (	allowRight && !allowDown && !allowUp) //because any pressure to down/up will generate a diagonal drag - annoying.				
		{
			setDragShift(xShift, 0);
			
			if (xShift >= squareSizeX) 
			{
				m_animateMoveDestination = DIR_RIGHT;
				if (gameSpecificMakeMove(true))
				{
					//TRAILS
		    		setBeingAnimated_FloatType(mHighlightedID);
		    		
					mDragStartX = aX;
					mDragStartY = aY;
					setDragShift(0, 0);
					
					m_movesMadeThisDrag++;
				}
			}
		}
		else if (	allowUp && !allowLeft && !allowRight) //because any pressure to left/right will generate a diagonal drag - annoying. 				
		{
			setDragShift(0, yShift);
			
			if (yShift <= -squareSizeY) 
			{
				m_animateMoveDestination = DIR_UP;
				if (gameSpecificMakeMove(true))
				{
					//TRAILS
		    		setBeingAnimated_FloatType(mHighlightedID);
		    		
					mDragStartX = aX;
					mDragStartY = aY;
					setDragShift(0, 0);
					
					m_movesMadeThisDrag++;
				}
			}
		}
		else if (	allowDown && !allowLeft && !allowRight) //because any pressure to left/right will generate a diagonal drag - annoying.				
		{
			setDragShift(0, yShift);
			
			if (yShift >= squareSizeY) 
			{
				m_animateMoveDestination = DIR_DOWN;
				if (gameSpecificMakeMove(true))
				{
					//TRAILS
		    		setBeingAnimated_FloatType(mHighlightedID);
		    		
		    		mDragStartX = aX;
					mDragStartY = aY;
					setDragShift(0, 0);
					
					m_movesMadeThisDrag++;
				}
			}
		}
		
    	return 1;
    }
    
    //sort by average position, just to help choose the order the pieces appear on screen
    
    public void BuildPieceList(boolean aResetHighlight)
	{
		int moveCount;
		boolean addedAlready;
		int numberShapes;
		int newPiece;
		
		moveCount = eng_generateLegalMoves();
		
		for (int ii=0; ii<MAX_BOARD_SQUARES; ii++)
		{
			m_blockIDList_Horiz[ii] = -1;
			m_blockIDList_Vert[ii] = -1;
			m_averagePieceCount[ii]  = 0;
			m_averagePiecePositionsX[ii] = 0;
			m_averagePiecePositionsY[ii] = 0;
		}
		
		m_blockIDList_Count = 0;
		
		for (int ii=0; ii<moveCount; ii++)
		{
			mMoveData = eng_getMoveData(ii);
			   	  	
		   	//has blockID in mMoveData[0]
		   	newPiece = mMoveData[0];
		   	
		    addedAlready = false;
		    
	    	// The list is filled from the front, so the first -1 ends the duplicate search.
	    	for (int jj=0; jj<MAX_BOARD_SQUARES; jj++)
	    	{
	    		if (m_blockIDList_Horiz[jj] == -1)	break;
	    				
	    		if (m_blockIDList_Horiz[jj] == newPiece) 
	    		{
	    			addedAlready = true;
	    			break;
	    		}
	    	}
	    		    	
	    	if (!addedAlready)
	    	{
	    		numberShapes = eng_getNumShapes();
	    		       
	    	        for (int jj=0; jj<numberShapes; jj++)
	    	        {
	    	        	mShapeLocation = eng_getShape(jj+1);
	    	        	
	    	        	if (mShapeLocation[0] == newPiece)
	    	        	{   
	    	        		for (int kk=0; kk<25; kk++)
	    	        		{
	    	        			if (KShapeList[mShapeLocation[1]][kk] != __)
	    	        			{
	    	        				m_averagePiecePositionsX[m_blockIDList_Count] += ((mShapeLocation[3]+(kk%5))*1000 + (kk/5)*100);
	    	        				m_averagePiecePositionsY[m_blockIDList_Count] += ((mShapeLocation[4]+(kk/5))*1000 + (kk%5)*100);
	    	        				
	    	        				m_averagePieceCount[m_blockIDList_Count] += 1;
	    	        			}
	    	        		}
	    	        	}
	    	        }
	    	        
	    	        m_blockIDList_Horiz[m_blockIDList_Count] = newPiece;
	    	        m_blockIDList_Vert[m_blockIDList_Count] = newPiece;
	    	        m_blockIDList_Count++;
	    	}

		}
		
		for (int ii=0; ii<m_blockIDList_Count; ii++)
		{
			m_averagePiecePositionsX[ii] /= m_averagePieceCount[ii];
			m_averagePiecePositionsY[ii] /= m_averagePieceCount[ii];
			
			// Adding a thousandth of the other axis breaks ties between pieces at the same
			// average. The Y key uses the X key just updated.
			m_averagePiecePositionsX[ii] += m_averagePiecePositionsY[ii]/1000; //so we break ties
			m_averagePiecePositionsY[ii] += m_averagePiecePositionsX[ii]/1000; //for horiz and vert
		}
		
		//sort
		boolean done = false;
		int temp_ID;
		int tempX;

		// Bubble sort, repeated until a pass makes no swap. The list is at most MAX_BOARD_SQUARES
		// long, and in practice holds only the movable pieces.
		while (!done)
		{
			done = true;
			for (int ii=0; ii<m_blockIDList_Count-1; ii++)
			{						
				if (m_averagePiecePositionsX[ii] > m_averagePiecePositionsX[ii+1])
				{
					temp_ID = m_blockIDList_Horiz[ii];							
					m_blockIDList_Horiz[ii] = m_blockIDList_Horiz[ii+1];
					m_blockIDList_Horiz[ii+1] = temp_ID;
							
					tempX = m_averagePiecePositionsX[ii];
					m_averagePiecePositionsX[ii] = m_averagePiecePositionsX[ii+1];
					m_averagePiecePositionsX[ii+1] = tempX;

					done = false;
				}
			}
		}
		
		done = false;
		int tempY;
		while (!done)
		{
			done = true;
			for (int ii=0; ii<m_blockIDList_Count-1; ii++)
			{							
				if (m_averagePiecePositionsY[ii] > m_averagePiecePositionsY[ii+1])
				{
					temp_ID = m_blockIDList_Vert[ii];							
					m_blockIDList_Vert[ii] = m_blockIDList_Vert[ii+1];
					m_blockIDList_Vert[ii+1] = temp_ID;
							
					tempY = m_averagePiecePositionsY[ii];
					m_averagePiecePositionsY[ii] = m_averagePiecePositionsY[ii+1];
					m_averagePiecePositionsY[ii+1] = tempY;
					
					done = false;
				}
			}
		}
		
		if (aResetHighlight)
			mHighlightedID = (short) (m_blockIDList_Horiz[0]);
		
	}
    
    /**
     * Moves the highlight one place along the horizontal order, without wrapping. An ID not in the
     * list is treated as index 0. For example, with 4 entries and the highlight at index 3, a
     * direction of 1 gives 4, which equals the count, so it returns false and the highlight stays.
     */
    public boolean ShiftSelection_Horiz(int aDirection) //direction is -1 or 1...
    {  
    	
    	int pos = 0;
    	boolean result = false;
    	
    	for (int ii=0; ii<m_blockIDList_Count; ii++)
    	{
    		if (mHighlightedID == m_blockIDList_Horiz[ii])
    		{
    			pos = ii;
    			break;
    		}
	    	
    	}
	    	
    	pos += aDirection;
    		    		
		if (pos != -1 && pos != m_blockIDList_Count)
		{
			mHighlightedID = (short) m_blockIDList_Horiz[pos];
			result = true;
		}
		
		return result;
    }
    
    /**
     * Same as the horizontal shift, but walks the vertical order.
     */
    public boolean ShiftSelection_Vert(int aDirection) //direction is -1 or 1...
    {
    	int pos = 0;
    	boolean result = false;
    	
    	for (int ii=0; ii<m_blockIDList_Count; ii++)
    	{
    		if (mHighlightedID == m_blockIDList_Vert[ii])
    		{
    			pos = ii;
    			break;
    		}
    	}    		    		
	    		    		
		pos += aDirection;
			
		if (pos != -1 && pos != m_blockIDList_Count)
		{
			mHighlightedID = (short) m_blockIDList_Vert[pos];
			result = true;
		}
			
		return result;
    }
    
    /**
     * Picks the piece nearest the side focus came from. Arriving upward in landscape takes the
     * last piece in vertical order; a direction other than up or right takes the last in
     * horizontal order; up and right take the first.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    	
    	//pick the piece nearest to where the focus came from
    	if (mLandscapeMode && direction == View.FOCUS_UP)
    	{
    		mHighlightedID = (short) (m_blockIDList_Vert[m_blockIDList_Count-1]);
    	}
    	else if (direction != View.FOCUS_UP && direction != View.FOCUS_RIGHT)
    	{
    		mHighlightedID = (short) (m_blockIDList_Horiz[m_blockIDList_Count-1]);
    	}
    	else
    	{
    		mHighlightedID = (short) (m_blockIDList_Horiz[0]);
    	}
    	
    	mHasFocus = gainFocus;
    	
    	invalidate();
    }
        
    /**
     * Every key is consumed during playback, in demo mode and after the game ends. Back undoes one
     * move, and digits pick the piece showing that number. With a piece selected, the arrows move
     * it; without one, they walk the sorted piece lists. Center toggles selection before the key
     * is passed to the base view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	       
    	if (viewAccessMode != 0) return true; //consume or keys will ding
    	if (mDemoMode || isGameOver()) return true;

    	if (msg.getAction() != KeyEvent.ACTION_DOWN) return true; //consume actions, only want down
    	
    	//hardware undo key
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
            rewindMove();
            
            return true; //consume...
    	}
    	    	
    	GridSquareBase square = getSquareOfFloaterID(mHighlightedID);
    			
		int DIR_LEFT = -1;
		int DIR_RIGHT = 1;
		int DIR_UP = -KStepY;
		int DIR_DOWN = KStepY;
		
		if (mRotate90Degrees)
		{
			DIR_LEFT = KStepY;
			DIR_RIGHT = -KStepY;
			
			DIR_UP = 1;
			DIR_DOWN = -1;
		}
		
		//number keys select the piece showing that number
    	int numberSelected = -1;
    	
    	//check for number input
    	if (msg.getAction() == KeyEvent.ACTION_DOWN)
    	{
    		if (keyCode == KeyEvent.KEYCODE_1)
    			numberSelected = 1;
	    	if (keyCode == KeyEvent.KEYCODE_2)
	    		numberSelected = 2;
	    	if (keyCode == KeyEvent.KEYCODE_3)
	    		numberSelected = 3;
	    	if (keyCode == KeyEvent.KEYCODE_4)
	    		numberSelected = 4;
	    	if (keyCode == KeyEvent.KEYCODE_5)
	    		numberSelected = 5;
	    	if (keyCode == KeyEvent.KEYCODE_6)
	    		numberSelected = 6;
	    	if (keyCode == KeyEvent.KEYCODE_7)
	    		numberSelected = 7;
	    	if (keyCode == KeyEvent.KEYCODE_8)
	    		numberSelected = 8;
	    	if (keyCode == KeyEvent.KEYCODE_9)
	    		numberSelected = 9;
	    	if (keyCode == KeyEvent.KEYCODE_0)
	    		numberSelected = 0;
	    							
			if (numberSelected == -1)
			{				
				if (msg.getUnicodeChar() >= '0' && msg.getUnicodeChar() <= '9')
				{
					numberSelected = msg.getUnicodeChar() - '0'; 
				}
			}
			
    	}

	    if (numberSelected != -1)
	    {
	    	int numberShapes;
	    	numberShapes = eng_getNumShapes();
	
	    	for (int ii=0; ii<numberShapes; ii++)
	    	{
	    		mShapeLocation = eng_getShape(ii+1);
	    		if (mShapeLocation[5] == numberSelected)
	    		{
	    			// The engine decides whether the numbered piece can take its expected move. If
	    			// so, it becomes highlighted, and the block below starts that move on the same
	    			// key press.
	    			if (mHighlightedID != mShapeLocation[0] && eng_setExpectedMove(mShapeLocation[0], true) == 1) 
	    			{
    					mHighlightedID = (short)mShapeLocation[0];
    					mPieceSelected = true;
	    			}

	    			if (mHighlightedID == mShapeLocation[0]) //already have this one!
	    			{
    					clearAllDraggingAndAnimation();
    					setBeingAnimated_FloatType(mHighlightedID);
    					
    					eng_setExpectedMove(mHighlightedID, false);
	    				// An index of -1 fetches the last move data, which eng_setExpectedMove has
	    				// just filled for this piece.
	    				mMoveData = eng_getMoveData(-1); //gets last move
	    				
	    				mPieceSelected = true;
	    				
	    				//SFX
	    				if (square.floaterTypeID == 1) //main piece
							mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
						else
							mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
    				
    					m_animateMoveType = ANIMATION_TYPE_STANDARD;
    					
    					// Rotated screens turn the board directions: +1 slides up, -1 down, KStepY
    					// left, and -KStepY right.
    					if (!mRotate90Degrees)
    					{						
	    					m_animateMoveDestination = mMoveData[1];
							if (mMoveData[1] == 1) setupAnimation(0, 0, square.sizeX, 0, 15, 20); 
							else if (mMoveData[1] == -1) setupAnimation(0, 0, -square.sizeX, 0, 15, 20);
							else if (mMoveData[1] == KStepY) setupAnimation(0, 0, 0, square.sizeY, 15, 20);
							else setupAnimation(0, 0, 0, -square.sizeY, 15, 20);										    								    								    								    								    								
    					}
    					else
    					{
	    					m_animateMoveDestination = mMoveData[1];
							if (mMoveData[1] == 1) setupAnimation(0, 0, 0, -square.sizeY, 15, 20); 
							else if (mMoveData[1] == -1) setupAnimation(0, 0, 0, square.sizeY, 15, 20);
							else if (mMoveData[1] == KStepY) setupAnimation(0, 0, -square.sizeX, 0, 15, 20);
							else setupAnimation(0, 0, square.sizeX, 0, 15, 20);										    								    								    								    								    								
    					}
	    				return true;
    				}
	    			
	    			// The engine gave no expected move, so the piece is only selected and redrawn.
	    			mHighlightedID = (short) mShapeLocation[0];
	    			mPieceSelected = true;
	    			invalidate();
	    			return true;
				}
	    	}
    	}
    	
    	
    	//only allow arrows to move piece during selected state
    	if (mPieceSelected)
    	{
	    	// An illegal arrow move is still consumed, so the key does not fall through to
	    	// selection changes or focus movement.
	    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)            	    	            	    
	       	{
	    		if (IsMoveLegal(DIR_LEFT))
	    		{
    				//SFX
    				if (square.floaterTypeID == 1) //main piece
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
					else
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
	    		
	    			m_animateMoveType = ANIMATION_TYPE_STANDARD;
	    			m_animateMoveDestination = DIR_LEFT;
				
	    			clearAllDraggingAndAnimation();
								
	    			//TRAILS
					mPieceSelected = true;
					setBeingAnimated_FloatType(mHighlightedID);
					
					setupAnimation(0, 0, -square.sizeX, 0, 15, 20); 
	    		}
	    		
	    		return true;
	       	}
	    	
	    	if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)                 
	       	{
	    		if (IsMoveLegal(DIR_RIGHT))
	    		{
	    			//SFX
	    			if (square.floaterTypeID == 1) //main piece
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
					else
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
	    		
	    			//TRAILS
					m_animateMoveType = ANIMATION_TYPE_STANDARD;
					m_animateMoveDestination = DIR_RIGHT;
				
					clearAllDraggingAndAnimation();
					
					mPieceSelected = true;
					setBeingAnimated_FloatType(mHighlightedID);
					setupAnimation(0, 0, square.sizeX, 0, 15, 20); 
	    		}
	    		
	    		return true;
	       	}
	    	
	    	if (keyCode == KeyEvent.KEYCODE_DPAD_UP)                 
	       	{
	    		if (IsMoveLegal(DIR_UP))
	    		{
	    			//SFX
	    			if (square.floaterTypeID == 1) //main piece
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
					else
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
	    	
	    			//TRAILS
					m_animateMoveType = ANIMATION_TYPE_STANDARD;
					m_animateMoveDestination = DIR_UP;
							
					clearAllDraggingAndAnimation();
					
					mPieceSelected = true;
					setBeingAnimated_FloatType(mHighlightedID);
					setupAnimation(0, 0, 0, -square.sizeY, 15, 20); 
	    		}    	        
	            
	            return true;
	       	}
	    	
	    	if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)                 
	       	{
	    		if (IsMoveLegal(DIR_DOWN))
	    		{
	    			//SFX
	    			if (square.floaterTypeID == 1) //main piece
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX_2));
					else
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_MOVEIT_PIECE_SFX));
	    		
	    			//TRAILS
					m_animateMoveType = ANIMATION_TYPE_STANDARD;
					m_animateMoveDestination = DIR_DOWN;
							
					clearAllDraggingAndAnimation();
									
					mPieceSelected = true;
					setBeingAnimated_FloatType(mHighlightedID);
					
					setupAnimation(0, 0, 0, square.sizeY, 15, 20); 
	    		}    	   
	            
	            return true;
	       	}
	
    	}
    	else
    	{
    		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)                 
    	    {
    			// On the rotated board, screen up follows the horizontal order forward and screen
    			// down follows it backward. Screen left and right walk the vertical order in the
    			// same way.
    			if (mRotate90Degrees)
    			{
    				if (ShiftSelection_Horiz(1))
    				{
        	            invalidate();
        	            return true;
    				}
    			}
    			else
    			{
	    			if (ShiftSelection_Vert(-1))
	    			{
	    	            invalidate();
	    	            return true;
	    			}
    			}
    	    }
    		
    		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)                 
    	    {
    			if (mRotate90Degrees)
    			{
    				if (ShiftSelection_Horiz(-1))
    				{
        	            invalidate();
        	            return true;
    				}
    			}
    			else
    			{
	    			if (ShiftSelection_Vert(1))
	    			{
	    	            invalidate();
	    	            return true;
	    			}
    			}
    	    }
    		
    		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)                 
    	    {
    			if (mRotate90Degrees)
    			{
    				if (ShiftSelection_Vert(1))
    				{
        	            invalidate();
        	            return true;
    				}
    			}
    			else
    	    	{
	    			if (ShiftSelection_Horiz(-1))
	    			{
	    	            invalidate();
	    	            return true;
	    			}
    	    	}   
    	    }
    		
    		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)                 
    	    {
    			if (mRotate90Degrees)
    			{
    				if (ShiftSelection_Vert(-1))
    				{
        	            invalidate();
        	            return true;
    				}
    			}
    			else
    	    	{
	    			if (ShiftSelection_Horiz(1))
	    			{
	    	            invalidate();
	    	            return true;
	    			}
    	    	}   
    	    }
    		
    	}
    	    	
    	//only select piece with button click
    	if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)             
        {
    		toggleSelectPiece();
    		invalidate();
        }
        return super.onKeyDown(keyCode, msg);
    }
    
    /**
     * Demo puzzles use difficulty 0 and wrap after the last levelsDemo row. Each is loaded with
     * its solution and then played back.
     */
    public void SetUpNextDemoLevel()
    {    	
		mCurrentDifficulty = 0;
   	    mCurrentPuzzle++;
   	    	
   	    if (mCurrentPuzzle >= levelsDemo.length)
   	    	mCurrentPuzzle = 0;
    	
    	SetUpNewGame(mCurrentDifficulty, mCurrentPuzzle, true); //fill with solution for the demo
    	
    	startDemoMode();
    }
    
    /*
     * aDifficulty is 1 to max
     */
    public void SetUpNewGame(int aDifficulty, int aLevel, boolean aFillWithSolution)
    {
    	int maxX;
    	int maxY;
    		
    	mCurrentDifficulty = aDifficulty;
        mCurrentPuzzle = aLevel;
        	
        mHintUsedThisGame = 0;
        
        mHideMainPiece = false;
    	
    	eng_initNewGame(mCurrentDifficulty, mCurrentPuzzle + 1 , mDemoMode || aFillWithSolution);
    			
       	maxX = eng_getMaxX();
       	maxY = eng_getMaxY();
    	
    	//copy to control
    	basicBoardDef = new byte[maxY][maxX];
    	basicBoardIDs = new short[maxY][maxX];
    	
    	basicBoardEstateX = new short[maxY][maxX];
    	basicBoardEstateY = new short[maxY][maxX];
    	
    	for (int ii=0; ii<maxX; ii++)
    	{
    		for (int jj=0; jj<maxY; jj++)
    		{
    			// IDs are row-major, so a square's ID matches the gridPos that refreshBoardState
    			// computes as row*maxX+column.
    			basicBoardIDs[jj][ii] = (short) ((jj*maxX)+ii);
    			
    			// Every square gets the same 10 units of space, so refreshGridPositions sizes them
    			// all equally.
    			basicBoardEstateX[jj][ii] = 10;
    			basicBoardEstateY[jj][ii] = 10;
    		}
    	}
    	
    	clearAllBitmaps();
    	defineGrid(basicBoardIDs, basicBoardEstateX, basicBoardEstateY);
    	
    	refreshGridPositions(mControlWidth, mControlHeight);
        
        updateInGameIndicators(false);        
        
        mPieceSelected = false;
        BuildPieceList(true);
        
        mViewLocked = false;
        
        mShowingSolution = 0;
            
        // Demo views stay unfocusable, matching onSizeChangedSpecific.
        if (!mDemoMode)
        	setFocusable(true);
        
        refreshBoardState(false);
        
        invalidate();
    }
    
    /**
     * Sizes and centres the squares for the control; it returns at once for a zero or negative
     * size. Units are summed down the first column and along the first row, and each row or column
     * short of 7 adds 5 units of padding. For example, a 6 by 6 board in a rotated 480 by 800 view
     * measures 65 by 65 units against 800 by 480 pixels; the smaller ratio, 7.38, gives 73-pixel
     * squares.
     */
    @Override
    public void refreshGridPositions(int aWidth, int aHeight)
    {
    	if (aWidth <=0 || aHeight <=0) return;
    	
    	//x and y are swapped when drawing rotated
    	if (mRotate90Degrees)
    	{
    		int temp = aWidth;
    		aWidth = aHeight;
    		aHeight = temp;
    	}
	    
    	clearAllBitmaps();
		   	
		int yCount = 0;
    	int xCount = 0;
    	
    	for (int ii=0; ii<gridDefinition.length; ii++)
    	{
    		yCount += gridDefinition[ii][0].estateY;
    	}
    	
    	for (int ii=0; ii<gridDefinition[0].length; ii++)
    	{
    		xCount += gridDefinition[0][ii].estateX;
    	}
    	
    	//pad boards smaller than 7 squares
		if (!mRotate90Degrees)
    	{
    		yCount += Math.max(0, 7 - gridDefinition.length)*5; 
    		xCount += Math.max(0, 7 - gridDefinition[0].length)*5;
    	}
    	else
    	{
    		yCount += Math.max(0, 7 - gridDefinition.length)*5; 
    		xCount += Math.max(0, 7 - gridDefinition[0].length)*5;
    	}
		
		float xRatio = (float)aWidth/(float)xCount;
		float yRatio = (float)aHeight/(float)yCount;
		
		float ratio = xRatio;
		
		// A single ratio for both axes keeps squares from stretching; the tighter axis decides it.
		if (yRatio < xRatio) ratio = yRatio;
		
		for (int ii=0; ii<gridDefinition.length; ii++)
    	{
    		for (int jj=0; jj<gridDefinition[ii].length; jj++)
    		{
    			gridDefinition[ii][jj].sizeX = (short) (gridDefinition[ii][jj].estateX * ratio);
    			gridDefinition[ii][jj].sizeY = (short) (gridDefinition[ii][jj].estateY * ratio);
    		}
    	}
		
		mGridWidth = 0;
		mGridHeight = 0;
		
		for (int ii=0; ii<gridDefinition.length; ii++)
    	{    		
    		mGridHeight += gridDefinition[ii][0].sizeY;
    	}
    	
    	for (int ii=0; ii<gridDefinition[0].length; ii++)
    	{
    		mGridWidth += gridDefinition[0][ii].sizeX;
    	}
    	
    	// The start point centres the grid in the possibly swapped space.
    	int startX = aWidth/2-mGridWidth/2;
    	int startY = aHeight/2-mGridHeight/2;
    	
		if (!mRotate90Degrees)
    	{
	    	short currentY = (short) startY;
	    	
	    	for (int ii=0; ii<gridDefinition.length; ii++)
	    	{
	    		short currentX = (short) startX;
	    		
	    		for (int jj=0; jj<gridDefinition[ii].length; jj++)
	    		{   			
	    			gridDefinition[ii][jj].posX = currentX;
	    			gridDefinition[ii][jj].posY = currentY;	    		
	    			
	    			currentX += gridDefinition[ii][jj].sizeX;
	    		}
	    		
	    		currentY += gridDefinition[ii][0].sizeY;
	    	}
    	}
    	else
    	{
	    	// Rotated placement runs rows from right to left across the real screen and columns
	    	// from bottom to top. Each square is mirrored from the unrotated layout using the real
	    	// height and width.
	    	short currentY = (short) startY;
	    	
	    	for (int ii=0; ii<gridDefinition.length; ii++)
	    	{
	    		short currentX = 0;
	    		
	    		for (int jj=0; jj<gridDefinition[ii].length; jj++)
	    		{ 
	    			gridDefinition[ii][jj].posX = (short) (aHeight-currentY-gridDefinition[ii][jj].sizeY);
	    			gridDefinition[ii][jj].posY = (short) (aWidth-currentX-startX-gridDefinition[ii][jj].sizeX);
	    			
	    			currentX += gridDefinition[ii][jj].sizeX;
	    		}
	    		
	    		currentY += gridDefinition[ii][0].sizeY;
	    	}
    	}
		
		postRefreshGridPositionsSpecific(aWidth, aHeight);
    }
    
    /**
     * Big-endian, so 258 becomes 0, 0, 1, 2. byteArrayToInt reverses it; its first byte keeps its
     * sign, so negative numbers come back unchanged.
     */
    public static final byte[] intToByteArray(int value) {
            return new byte[] {
                        (byte)(value >>> 24),
                        (byte)(value >>> 16),
                        (byte)(value >>> 8),
                        (byte)value};
    }
    
    public static final int byteArrayToInt(byte [] b) {
        return (b[0] << 24)
                        + ((b[1] & 0xFF) << 16)
                        + ((b[2] & 0xFF) << 8)
                        + (b[3] & 0xFF);
    }
    
    /**
     * The game can be interrupted only in normal mode outside demo. Saving also needs an
     * unfinished game.
     */
    public boolean IsGameInterruptibleNow()
    {
    	if (viewAccessMode == 0 && !mDemoMode)
    		return true;
    	
    	return false;
    }
    
    public boolean IsGameSavableNow()
    {
    	if (viewAccessMode == 0 && !mDemoMode && !isGameOver())
    		return true;
    	
    	return false;
    } 
    
    
    /**
     * A finished game leaves nothing to resume.
     */
    public boolean existingSaveShouldBeDeleted()
    {
    	if (isGameOver())
    		return true;
    	
    	return false;
    }
    
    /**
     * Writes the version byte, the 6 last-chosen bytes and six 400-byte score rows, 2407 bytes in
     * all. mCurrentDifficulty must be at least 1 because it indexes mLastChosenLevels. Errors are
     * printed, not reported.
     */
    public void SaveCurrentRecords(FileOutputStream aOutputStream) {
    	
            try {
            	
            	mLastChosenLevels[mCurrentDifficulty-1] = (byte) mCurrentPuzzle;
            	
            	aOutputStream.write(SAVE_VERSION_NUMBER_RECORDS);
            	aOutputStream.write(mLastChosenLevels);
            	
            	aOutputStream.write(mBestScores[0]);
            	aOutputStream.write(mBestScores[1]);
            	aOutputStream.write(mBestScores[2]);
            	aOutputStream.write(mBestScores[3]);
            	aOutputStream.write(mBestScores[4]);
            	aOutputStream.write(mBestScores[5]);
            	
            } catch (IOException e) {
                    e.printStackTrace();
            }
    }

    /**
     * Reads the same layout back into the arrays already allocated, and returns false for a newer
     * version or an IOException. Version 1 files hold 200 bytes per row, which are copied into the
     * start of each row; the remaining bytes keep their current values.
     */
    public boolean RestoreCurrentRecords(FileInputStream aInputStream) {

            try {
            		
            	byte[] save_version = new byte[1];
        		aInputStream.read(save_version);
        		
        		if (save_version[0] > SAVE_VERSION_NUMBER_RECORDS)
        		{
        			assert(false);
        			return false;
        		}
            	
            	aInputStream.read(mLastChosenLevels);
            	
            	//backwards compatible
            	if (save_version[0] <= 1)
            	{
            		byte[] tempArray = new byte[MAX_LEVELS_PER_DIFFICULTY];
            		
            		for (int jj=0; jj<6; jj++)
            		{
            			aInputStream.read(tempArray);
        
	                    for (int ii=0; ii<MAX_LEVELS_PER_DIFFICULTY; ii++)
	                    {
	                    	mBestScores[jj][ii] = tempArray[ii];
	                    }
            		}
            		
            	}
            	else
            	{
	            	aInputStream.read(mBestScores[0]);
	            	aInputStream.read(mBestScores[1]);
	            	aInputStream.read(mBestScores[2]);
	            	aInputStream.read(mBestScores[3]);
	            	aInputStream.read(mBestScores[4]);
	            	aInputStream.read(mBestScores[5]);
            	}            	
            	
            } catch (IOException e) {
                    e.printStackTrace();
                    return false;
            }
            
            return true;
    }


	/**
	 * Writes the version byte, then difficulty and puzzle as 4-byte big-endian ints, then the hint
	 * byte and the current move count. The move buffer follows only when the count is above 0.
	 * Each move is cut to two signed bytes: a direction of -13 is written as 0xF3 and reads back
	 * as -13.
	 */
	public boolean SaveCurrentGame(FileOutputStream aOutputStream) {
		
		boolean result = true;
		
		if (mCurrentDifficulty <= 0 || mCurrentPuzzle < 0)
		{
			assert(false);
			return false; //no puzzle loaded
		}
	
        try {
        		aOutputStream.write(SAVE_VERSION_NUMBER_GAME);
        		
        		aOutputStream.write(intToByteArray(mCurrentDifficulty));
        		
        		aOutputStream.write(intToByteArray(mCurrentPuzzle));
        		
        		aOutputStream.write(mHintUsedThisGame);
                
                int currentMovesInHistory = eng_getCurrentMovesInHistory();
                
                aOutputStream.write(intToByteArray(currentMovesInHistory));
                
        		for (int ii=0; ii<currentMovesInHistory; ii++)
        		{
        			mMoveData = eng_getMoveDataFromHistory(ii);
    		   	       	  
        			mMoveHistory[(ii*2)] = (byte) mMoveData[0];
        			mMoveHistory[(ii*2)+1] = (byte) mMoveData[1];
        		}
        		
        		if (eng_getCurrentMovesInHistory()>0)
        		{
	        		aOutputStream.write(mMoveHistory);
        		}
                
        } catch (IOException e) {
               e.printStackTrace();
               result = false;
        }
        
        return result;
	}

	/**
	 * Refuses newer versions and unset puzzle values. Version 1 files have no hint byte, so the
	 * flag stays 0. The puzzle is reloaded without its solution, and the saved moves are replayed
	 * straight into the engine without animation. The hint flag is assigned after SetUpNewGame,
	 * which would otherwise clear it.
	 */
	public boolean RestoreSavedGame(FileInputStream aInputStream) {
		
		try {
			
			byte[] temp = new byte[4];
			
			//backwards compatible
			byte[] hintUsed = new byte[1]; //zero by default
		
    		byte[] save_version = new byte[1];
    		aInputStream.read(save_version);
    		
    		if (save_version[0] > SAVE_VERSION_NUMBER_GAME)
    		{
    			assert(false);
    			return false;
    		}
    		
    		aInputStream.read(temp);
    		mCurrentDifficulty = byteArrayToInt(temp);

    		aInputStream.read(temp);
    		mCurrentPuzzle = byteArrayToInt(temp);
    	
    		if (mCurrentDifficulty <= 0 || mCurrentPuzzle < 0)
    		{
    			assert(false);
    			return false; //no puzzle loaded
    		}
    		
    		//version 1 saves have no hint flag
    		if (save_version[0] == 2)
    		{
    			aInputStream.read(hintUsed); 
    		}
    		
    		aInputStream.read(temp);
    		
    		int totalMoves = byteArrayToInt(temp);
    		
    		// Reads the full buffer, matching SaveCurrentGame, which writes the whole buffer
    		// whenever any move exists.
    		if (totalMoves > 0)
    			aInputStream.read(mMoveHistory);
    		
    		SetUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false);
    		
    		mHintUsedThisGame = hintUsed[0];
    		
    		for (int ii=0; ii<totalMoves; ii++)
    		{
    			mMoveData[0] = mMoveHistory[(ii*2)];
    			mMoveData[1] = mMoveHistory[(ii*2)+1];
    			
    			eng_playUserMove(mMoveData);
    		}
            
            updateInGameIndicators(false);
            
            mPieceSelected = false;
            BuildPieceList(true);
    		
		} catch (IOException e) {
            e.printStackTrace();
            return false;
		}
		
		return true;
	}
	
	byte GetRotatedCellType(byte aCellType)
    {
    	//left and right dimensions are switched, so need to apply for shape definitions too.
    	byte returnCell = aCellType;
    	
    	switch (aCellType)
    	{
    	case H_U:                       {returnCell = H_R; break;}
    	case H_R:                       {returnCell = H_U; break;}
    	
    	case U_U:                               {returnCell = U_R; break;}	
        case U_R:                               {returnCell = U_U; break;} 
        case U_D:                               {returnCell = U_L; break;} 
        case U_L:                               {returnCell = U_D; break;} 
        
        case L_U:                               {returnCell = L_U; break;} 
        case L_R:                               {returnCell = L_L; break;} 
        case L_D:                               {returnCell = L_D; break;} 
        case L_L:                               {returnCell = L_R; break;} 
        
        case C_U:                               {returnCell = C_U; break;} 
        case C_R:                               {returnCell = C_L; break;} 
        case C_D:                               {returnCell = C_D; break;} 
        case C_L:                               {returnCell = C_R; break;} 
        case I_U:                               {returnCell = I_L; break;} 
        case I_R:                               {returnCell = I_D; break;} 
        case I_D:                               {returnCell = I_R; break;} 
        case I_L:                               {returnCell = I_U; break;}
        
        default: break;
    	}
    	
    	return returnCell;
	}
    
    /**
     * Stops all square animation flags and sets half alpha (128) on every square whose floater
     * type is not 1, so only the main piece stays at full strength.
     */
    public void fadeOtherBlocksAtEndOfGame()
    {
    	for (int ii=0; ii<gridDefinition.length; ii++)
    	{    		
    		for (int jj=0; jj<gridDefinition[ii].length; jj++)
    		{
    			gridDefinition[ii][jj].beingAnimated = false;
    			
    			if (gridDefinition[ii][jj].floaterTypeID != 1) //everything but the main piece is faded
    				gridDefinition[ii][jj].floaterAlpha = 128;
    		}
    	}
    	
    	invalidate();
    }
    
    /**
     * Slides the main piece off the board. It goes upward if any of its squares lies below row 1
     * in portrait, and sideways otherwise. Setting ANIMATION_TYPE_ENDLEVEL_FADE makes
     * gameSpecificGetNextAnimation send the completion message when the slide ends.
     */
    public void startEndOfLevelAnim()
    {
    	//work out whether the main piece slides up or sideways
    	int maxMainPieceRow = 0;
    	
    	for (int ii=0; ii<gridDefinition.length; ii++)
    	{    		
    		for (int jj=0; jj<gridDefinition[ii].length; jj++)
    		{
    			gridDefinition[ii][jj].beingAnimated = false;
    			
    			if (gridDefinition[ii][jj].floaterTypeID == 1) //main piece
				{
					// Tracks the lowest board row the main piece reaches, and flags only its
					// squares for the slide.
					if (ii > maxMainPieceRow) maxMainPieceRow = ii;
					
					gridDefinition[ii][jj].beingAnimated = true;
				} 			
    		}
    	}
    	
    	m_animateMoveType = ANIMATION_TYPE_ENDLEVEL_FADE;

    	if (maxMainPieceRow > 1 && !mLandscapeMode)
    	{
    		// The slide covers half the control height or width over 50 frames.
    		setupAnimation(0, 0, 0, -mControlHeight/2, 50, 5); 
    	}
    	else
    	{
    		setupAnimation(0, 0, mControlWidth/2, 0, 50, 5); 
    	}
    }
    
	/**
	 * Compares the base view's m_animationType, not m_animateMoveType, with the standard type.
	 * Only standard animations redraw the board when they finish.
	 */
	@Override
	public void postAnimationRefreshBoardState(boolean aDuringDrag)
	{
		if (m_animationType == ANIMATION_TYPE_STANDARD) //only at end of animation that is changing location
			refreshBoardState(aDuringDrag);
	}
	
    /**
     * Redraws every base square and every shape from the engine. Mid-drag it skips the full wipe
     * of temporary data, because gameSpecificMakeMove has already cleared the moving piece's old
     * cells. Indicators and invalidation run only outside a drag.
     */
    @Override
    public void refreshBoardState(boolean aDuringDrag) {
    				   	
		if (!aDuringDrag)
		{
			//standard wipe
			clearGridSquareTempData();
		}
    	   	
    	int numberShapes;
    	int maxX;
    	int maxY;
    	int gridPos;
    	
    	maxX = eng_getMaxX();
    	maxY = eng_getMaxY();
    	
    	// The solution shape's X and Y mark the bottom-right corner of a 2 by 2 target area. Its
    	// squares run from column X-1 to X and row Y-1 to Y.
    	mShapeLocation = eng_getSolutionShape();
    	    
   		int xTarget = mShapeLocation[3];
    	int yTarget = mShapeLocation[4];
    		  	
    	for (int ii=0; ii<maxX; ii++)
    	{
    		for (int jj=0; jj<maxY; jj++)
    		{
    			int id = (jj*maxX)+ii;
    			
    			//static ground image, the target is a 2x2 area
    			if (ii == xTarget && jj == yTarget || ii == xTarget-1 && jj == yTarget-1 ||  ii == xTarget-1 && jj == yTarget ||	 ii == xTarget && jj == yTarget-1 )	
    				loadBaseImage((short) id, R.drawable.target_square);
    			else
    				loadBaseImage((short) id, R.drawable.grid_square_white);
    		}
    	}
    	
    	int[] defaultIDs = pieceIDs_1;
    	
    	if (mPieces == 1)
    		defaultIDs = pieceIDs_2;	    
    	
    	numberShapes = eng_getNumShapes();
    	
    	boolean numberDone;
    	
    	for (int ii=0; ii<numberShapes; ii++)
    	{
    		numberDone = false;
    		
    		mShapeLocation = eng_getShape(ii+1);
    		
    		if (mHideMainPiece && mShapeLocation[0] == 1)
    			continue;
    		    		
    		for (int jj=0; jj<25; jj++)
    		{
    			if (KShapeList[mShapeLocation[1]][jj] != __)
    			{    	               			
    				byte cellType = KShapeList[mShapeLocation[1]][jj];
    				 					
    				 int posX = (mShapeLocation[3]-1) + (jj%5);
    				 int posY = (mShapeLocation[4]-1) + (jj/5);   						 				 
    				 
    				 if (mRotate90Degrees)
					 {
    					 cellType = GetRotatedCellType(cellType);
    				 }
    				 
    				 // Image index = cellType - B__ + colourSet*20. For example, U_R (44) in
    				 // colour set 2 gives 5 + 40 = 45. Shape ID 1 always uses set 0, and
    				 // highlights always use set 9, the last 20 entries of the 200.
    				 int colourSet = mShapeLocation[6];
    				 if (mShapeLocation[0] == 1) //do same colour for main solution piece
    					 colourSet = 0;
    				 
    				 gridPos = (posY*maxX)+posX;
    				 loadFloaterImage(gridPos, defaultIDs[cellType -B__ + (colourSet * 20)], (short) mShapeLocation[0]);
    				 loadHighlightImage(gridPos, defaultIDs[cellType - B__ + (9*20)]);
    				
    				// Only the first drawn cell of each shape gets the number. An overlay value
    				// must be 0 to 9 to index numberIDs; negative values mean no number.
    				if (mRenderNumbers && !aDuringDrag && viewAccessMode == 0 && !isGameOver() && !numberDone &&  mShapeLocation[5] >= 0)
    				{
    					loadExtraImage(gridPos, numberIDs[mShapeLocation[5]]);
    					numberDone = true;
    				}
    				
    			}
    		}
    	}
		
		if (!aDuringDrag)
		{
			updateInGameIndicators(aDuringDrag);
			invalidate();
		}
	}
  
    /**
     * Implemented in the native library loaded in initView. Calling any of them before that throws
     * UnsatisfiedLinkError. The engine holds the game; the Java side only reads ints and int
     * arrays back from it.
     */
    public native int eng_testGameState();
    
    public native int eng_prepareSolutionMode();    
    
    native public int eng_getCurrentMovesInHistory(); //move number in game
    native public int eng_getTotalMovesInHistory();
    native public int eng_getUniqueMovesInHistory();
    native public int eng_getSolutionLength();
    native public int[] eng_getSolutionLengths(int d, int l);
    native public int eng_getMaxMovesInHistory();
    native public boolean eng_getNeedToPlayReward();
    native public boolean eng_getPuzzleHasSplitPiece();
    
    native public int eng_getGameStage();
    
    native public boolean eng_initNewGame(int d, int l, boolean s);
    native public int eng_generateLegalMoves();
    
    native public boolean eng_playUserMove(int[] data);
    native public int eng_setExpectedMove(int aID, boolean aNew);
    native public void eng_rewindSingleMove();
    native public void eng_restoreSavedGameStates();
    native public int[] eng_getMoveData(int aIndex); //aIndex uses last if -1
    
    native public int[] eng_getMoveDataFromHistory(int aIndex);
    
    native public void eng_collapseGameHistory();
    
    //shapeID, shapeTypeID, stateID, X, Y, numberOverlay, colourSet
    native public int[] eng_getSolutionShape();
    
    /**
     * Callers pass 1-based indices (loop index + 1). The result has the seven-int layout given for
     * eng_getSolutionShape.
     */
    native public int[] eng_getShape(int aBlockIndex);

    native public int eng_getMaxX();
    native public int eng_getMaxY();
    native public int eng_getNumShapes();
    
    native public boolean eng_isMoveLegal(int[] aData);
    native public void eng_repositionGame(int aMove);
    
    /**
     * Indexed by a shape's overlay number, 0 to 9.
     */
    private static final int numberIDs[] = 
	{
    	R.drawable.number_overlay_00,		
    	R.drawable.number_overlay_01,		
    	R.drawable.number_overlay_02,
    	R.drawable.number_overlay_03,
    	R.drawable.number_overlay_04,		
    	R.drawable.number_overlay_05,		
    	R.drawable.number_overlay_06,
    	R.drawable.number_overlay_07,
    	R.drawable.number_overlay_08,		
    	R.drawable.number_overlay_09,		
	};
    
    //20 cell images per colour set, highlight set last
    private static final int pieceIDs_1[] =
   	{
       	R.drawable.b__red, R.drawable.m__red, R.drawable.h_ured, R.drawable.h_rred, R.drawable.u_ured, R.drawable.u_rred, R.drawable.u_dred, R.drawable.u_lred, R.drawable.l_ured, R.drawable.l_rred, R.drawable.l_dred, R.drawable.l_lred, R.drawable.c_ured, R.drawable.c_rred, R.drawable.c_dred, R.drawable.c_lred, R.drawable.i_ured, R.drawable.i_rred, R.drawable.i_dred, R.drawable.i_lred,

		R.drawable.b__turquoise, R.drawable.m__turquoise, R.drawable.h_uturquoise, R.drawable.h_rturquoise, R.drawable.u_uturquoise, R.drawable.u_rturquoise, R.drawable.u_dturquoise, R.drawable.u_lturquoise, R.drawable.l_uturquoise, R.drawable.l_rturquoise, R.drawable.l_dturquoise, R.drawable.l_lturquoise, R.drawable.c_uturquoise, R.drawable.c_rturquoise, R.drawable.c_dturquoise, R.drawable.c_lturquoise, R.drawable.i_uturquoise, R.drawable.i_rturquoise, R.drawable.i_dturquoise, R.drawable.i_lturquoise,

		R.drawable.b__yellow, R.drawable.m__yellow, R.drawable.h_uyellow, R.drawable.h_ryellow, R.drawable.u_uyellow, R.drawable.u_ryellow, R.drawable.u_dyellow, R.drawable.u_lyellow, R.drawable.l_uyellow, R.drawable.l_ryellow, R.drawable.l_dyellow, R.drawable.l_lyellow, R.drawable.c_uyellow, R.drawable.c_ryellow, R.drawable.c_dyellow, R.drawable.c_lyellow, R.drawable.i_uyellow, R.drawable.i_ryellow, R.drawable.i_dyellow, R.drawable.i_lyellow,

		R.drawable.b__blue, R.drawable.m__blue, R.drawable.h_ublue, R.drawable.h_rblue, R.drawable.u_ublue, R.drawable.u_rblue, R.drawable.u_dblue, R.drawable.u_lblue, R.drawable.l_ublue, R.drawable.l_rblue, R.drawable.l_dblue, R.drawable.l_lblue, R.drawable.c_ublue, R.drawable.c_rblue, R.drawable.c_dblue, R.drawable.c_lblue, R.drawable.i_ublue, R.drawable.i_rblue, R.drawable.i_dblue, R.drawable.i_lblue,

		R.drawable.b__green, R.drawable.m__green, R.drawable.h_ugreen, R.drawable.h_rgreen, R.drawable.u_ugreen, R.drawable.u_rgreen, R.drawable.u_dgreen, R.drawable.u_lgreen, R.drawable.l_ugreen, R.drawable.l_rgreen, R.drawable.l_dgreen, R.drawable.l_lgreen, R.drawable.c_ugreen, R.drawable.c_rgreen, R.drawable.c_dgreen, R.drawable.c_lgreen, R.drawable.i_ugreen, R.drawable.i_rgreen, R.drawable.i_dgreen, R.drawable.i_lgreen,

		R.drawable.b__purple, R.drawable.m__purple, R.drawable.h_upurple, R.drawable.h_rpurple, R.drawable.u_upurple, R.drawable.u_rpurple, R.drawable.u_dpurple, R.drawable.u_lpurple, R.drawable.l_upurple, R.drawable.l_rpurple, R.drawable.l_dpurple, R.drawable.l_lpurple, R.drawable.c_upurple, R.drawable.c_rpurple, R.drawable.c_dpurple, R.drawable.c_lpurple, R.drawable.i_upurple, R.drawable.i_rpurple, R.drawable.i_dpurple, R.drawable.i_lpurple,

		R.drawable.b__orange, R.drawable.m__orange, R.drawable.h_uorange, R.drawable.h_rorange, R.drawable.u_uorange, R.drawable.u_rorange, R.drawable.u_dorange, R.drawable.u_lorange, R.drawable.l_uorange, R.drawable.l_rorange, R.drawable.l_dorange, R.drawable.l_lorange, R.drawable.c_uorange, R.drawable.c_rorange, R.drawable.c_dorange, R.drawable.c_lorange, R.drawable.i_uorange, R.drawable.i_rorange, R.drawable.i_dorange, R.drawable.i_lorange,

		R.drawable.b__pink, R.drawable.m__pink, R.drawable.h_upink, R.drawable.h_rpink, R.drawable.u_upink, R.drawable.u_rpink, R.drawable.u_dpink, R.drawable.u_lpink, R.drawable.l_upink, R.drawable.l_rpink, R.drawable.l_dpink, R.drawable.l_lpink, R.drawable.c_upink, R.drawable.c_rpink, R.drawable.c_dpink, R.drawable.c_lpink, R.drawable.i_upink, R.drawable.i_rpink, R.drawable.i_dpink, R.drawable.i_lpink,

		R.drawable.b__red, R.drawable.m__red, R.drawable.h_ured, R.drawable.h_rred, R.drawable.u_ured, R.drawable.u_rred, R.drawable.u_dred, R.drawable.u_lred, R.drawable.l_ured, R.drawable.l_rred, R.drawable.l_dred, R.drawable.l_lred, R.drawable.c_ured, R.drawable.c_rred, R.drawable.c_dred, R.drawable.c_lred, R.drawable.i_ured, R.drawable.i_rred, R.drawable.i_dred, R.drawable.i_lred,

       	R.drawable.b__highlight, R.drawable.m__highlight, R.drawable.h_uhighlight, R.drawable.h_rhighlight, R.drawable.u_uhighlight, R.drawable.u_rhighlight, R.drawable.u_dhighlight, R.drawable.u_lhighlight, R.drawable.l_uhighlight, R.drawable.l_rhighlight, R.drawable.l_dhighlight, R.drawable.l_lhighlight, R.drawable.c_uhighlight, R.drawable.c_rhighlight, R.drawable.c_dhighlight, R.drawable.c_lhighlight, R.drawable.i_uhighlight, R.drawable.i_rhighlight, R.drawable.i_dhighlight, R.drawable.i_lhighlight,
    };
    
    /**
     * Same layout as pieceIDs_1, 10 sets of 20 images with the highlight set last, drawn when
     * mPieces is 1.
     */
    private static final int pieceIDs_2[] =
   	{
       	R.drawable.b__red_2, R.drawable.m__red_2, R.drawable.h_ured_2, R.drawable.h_rred_2, R.drawable.u_ured_2, R.drawable.u_rred_2, R.drawable.u_dred_2, R.drawable.u_lred_2, R.drawable.l_ured_2, R.drawable.l_rred_2, R.drawable.l_dred_2, R.drawable.l_lred_2, R.drawable.c_ured_2, R.drawable.c_rred_2, R.drawable.c_dred_2, R.drawable.c_lred_2, R.drawable.i_ured_2, R.drawable.i_rred_2, R.drawable.i_dred_2, R.drawable.i_lred_2,

		R.drawable.b__turquoise_2, R.drawable.m__turquoise_2, R.drawable.h_uturquoise_2, R.drawable.h_rturquoise_2, R.drawable.u_uturquoise_2, R.drawable.u_rturquoise_2, R.drawable.u_dturquoise_2, R.drawable.u_lturquoise_2, R.drawable.l_uturquoise_2, R.drawable.l_rturquoise_2, R.drawable.l_dturquoise_2, R.drawable.l_lturquoise_2, R.drawable.c_uturquoise_2, R.drawable.c_rturquoise_2, R.drawable.c_dturquoise_2, R.drawable.c_lturquoise_2, R.drawable.i_uturquoise_2, R.drawable.i_rturquoise_2, R.drawable.i_dturquoise_2, R.drawable.i_lturquoise_2,

		R.drawable.b__yellow_2, R.drawable.m__yellow_2, R.drawable.h_uyellow_2, R.drawable.h_ryellow_2, R.drawable.u_uyellow_2, R.drawable.u_ryellow_2, R.drawable.u_dyellow_2, R.drawable.u_lyellow_2, R.drawable.l_uyellow_2, R.drawable.l_ryellow_2, R.drawable.l_dyellow_2, R.drawable.l_lyellow_2, R.drawable.c_uyellow_2, R.drawable.c_ryellow_2, R.drawable.c_dyellow_2, R.drawable.c_lyellow_2, R.drawable.i_uyellow_2, R.drawable.i_ryellow_2, R.drawable.i_dyellow_2, R.drawable.i_lyellow_2,

		R.drawable.b__blue_2, R.drawable.m__blue_2, R.drawable.h_ublue_2, R.drawable.h_rblue_2, R.drawable.u_ublue_2, R.drawable.u_rblue_2, R.drawable.u_dblue_2, R.drawable.u_lblue_2, R.drawable.l_ublue_2, R.drawable.l_rblue_2, R.drawable.l_dblue_2, R.drawable.l_lblue_2, R.drawable.c_ublue_2, R.drawable.c_rblue_2, R.drawable.c_dblue_2, R.drawable.c_lblue_2, R.drawable.i_ublue_2, R.drawable.i_rblue_2, R.drawable.i_dblue_2, R.drawable.i_lblue_2,

		R.drawable.b__green_2, R.drawable.m__green_2, R.drawable.h_ugreen_2, R.drawable.h_rgreen_2, R.drawable.u_ugreen_2, R.drawable.u_rgreen_2, R.drawable.u_dgreen_2, R.drawable.u_lgreen_2, R.drawable.l_ugreen_2, R.drawable.l_rgreen_2, R.drawable.l_dgreen_2, R.drawable.l_lgreen_2, R.drawable.c_ugreen_2, R.drawable.c_rgreen_2, R.drawable.c_dgreen_2, R.drawable.c_lgreen_2, R.drawable.i_ugreen_2, R.drawable.i_rgreen_2, R.drawable.i_dgreen_2, R.drawable.i_lgreen_2,

		R.drawable.b__purple_2, R.drawable.m__purple_2, R.drawable.h_upurple_2, R.drawable.h_rpurple_2, R.drawable.u_upurple_2, R.drawable.u_rpurple_2, R.drawable.u_dpurple_2, R.drawable.u_lpurple_2, R.drawable.l_upurple_2, R.drawable.l_rpurple_2, R.drawable.l_dpurple_2, R.drawable.l_lpurple_2, R.drawable.c_upurple_2, R.drawable.c_rpurple_2, R.drawable.c_dpurple_2, R.drawable.c_lpurple_2, R.drawable.i_upurple_2, R.drawable.i_rpurple_2, R.drawable.i_dpurple_2, R.drawable.i_lpurple_2,

		R.drawable.b__orange_2, R.drawable.m__orange_2, R.drawable.h_uorange_2, R.drawable.h_rorange_2, R.drawable.u_uorange_2, R.drawable.u_rorange_2, R.drawable.u_dorange_2, R.drawable.u_lorange_2, R.drawable.l_uorange_2, R.drawable.l_rorange_2, R.drawable.l_dorange_2, R.drawable.l_lorange_2, R.drawable.c_uorange_2, R.drawable.c_rorange_2, R.drawable.c_dorange_2, R.drawable.c_lorange_2, R.drawable.i_uorange_2, R.drawable.i_rorange_2, R.drawable.i_dorange_2, R.drawable.i_lorange_2,

		R.drawable.b__pink_2, R.drawable.m__pink_2, R.drawable.h_upink_2, R.drawable.h_rpink_2, R.drawable.u_upink_2, R.drawable.u_rpink_2, R.drawable.u_dpink_2, R.drawable.u_lpink_2, R.drawable.l_upink_2, R.drawable.l_rpink_2, R.drawable.l_dpink_2, R.drawable.l_lpink_2, R.drawable.c_upink_2, R.drawable.c_rpink_2, R.drawable.c_dpink_2, R.drawable.c_lpink_2, R.drawable.i_upink_2, R.drawable.i_rpink_2, R.drawable.i_dpink_2, R.drawable.i_lpink_2,

		R.drawable.b__red_2, R.drawable.m__red_2, R.drawable.h_ured_2, R.drawable.h_rred_2, R.drawable.u_ured_2, R.drawable.u_rred_2, R.drawable.u_dred_2, R.drawable.u_lred_2, R.drawable.l_ured_2, R.drawable.l_rred_2, R.drawable.l_dred_2, R.drawable.l_lred_2, R.drawable.c_ured_2, R.drawable.c_rred_2, R.drawable.c_dred_2, R.drawable.c_lred_2, R.drawable.i_ured_2, R.drawable.i_rred_2, R.drawable.i_dred_2, R.drawable.i_lred_2,

       	R.drawable.b__highlight_2, R.drawable.m__highlight_2, R.drawable.h_uhighlight_2, R.drawable.h_rhighlight_2, R.drawable.u_uhighlight_2, R.drawable.u_rhighlight_2, R.drawable.u_dhighlight_2, R.drawable.u_lhighlight_2, R.drawable.l_uhighlight_2, R.drawable.l_rhighlight_2, R.drawable.l_dhighlight_2, R.drawable.l_lhighlight_2, R.drawable.c_uhighlight_2, R.drawable.c_rhighlight_2, R.drawable.c_dhighlight_2, R.drawable.c_lhighlight_2, R.drawable.i_uhighlight_2, R.drawable.i_rhighlight_2, R.drawable.i_dhighlight_2, R.drawable.i_lhighlight_2,
    };
    
}
