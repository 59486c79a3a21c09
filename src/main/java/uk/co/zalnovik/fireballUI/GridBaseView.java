package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * A board of GridSquareBase squares: it places and draws their images, lets a finger drag a piece
 * (the squares sharing a floaterTypeID) and animates pieces by shifting their floaters. What a
 * drag or an animation means for the game is left to the subclass's gameSpecific methods.
 */
public abstract class GridBaseView extends View {
	
	/**
	 * The activity's handler. Messages 0 to 3 on it are kept for this view, which sends none.
	 */
	public Handler mActivityHandler;
	
	public GridSquareBase[][] gridDefinition;
	
	//the same squares in one list, row by row
	private GridSquareBase[] mSquares = new GridSquareBase[0];
	
	public int mControlWidth;
	public int mControlHeight;
	public int mGridWidth;
	public int mGridHeight;
	
	/**
	 * Set when the board is drawn turned a quarter. Square places already include the turn, and
	 * images are drawn unturned.
	 */
	public boolean mRotate90Degrees;
	
	//0 normal, 1 playback: touches start no drag
	public int viewAccessMode;
	
	/**
	 * The piece that is dragged, moved by keys or animated. Its squares get the highlight.
	 */
	public short mHighlightedID;
	public boolean mPieceSelected;
	public boolean mHasFocus;
	
	//set by the subclass once its game is ready; until then a size change places nothing
	public boolean mViewInitialised;
	
	/**
	 * When set, a touch drags every square of the touched piece, otherwise only the touched
	 * square.
	 */
	public boolean mFloaterTypeBasedMovement;
	
	//what onTouchEvent returns for a touch that starts no drag
	public boolean mTouchBooleanOnConsume;
	
	//where the drag started; the subclass moves it on when a drag plays a step
	public short mDragStartX;
	public short mDragStartY;
	public int m_movesMadeThisDrag;
	
	//0 is standard; the subclass gives other values their meaning
	public int m_animationType;
	
	private boolean mDragging;
	private boolean mAnimating;
	
	private int mAnimStartShiftX;
	private int mAnimStartShiftY;
	private int mAnimEndShiftX;
	private int mAnimEndShiftY;
	private int mAnimFrames;
	private int mAnimFrame;
	private int mAnimFrameTimeMs;
	
	private final Handler mFrameHandler = new Handler(Looper.getMainLooper());
	private final Runnable mNextFrame = new Runnable() {
		public void run() {
			nextAnimationFrame();
		}
	};
	
	//bitmaps keyed by resource ID, width and height
	private final HashMap<Long, Bitmap> mBitmaps = new HashMap<Long, Bitmap>();
	private final Paint mPaint = new Paint();
	
	public GridBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GridBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void InitGridBaseView(Handler aActivityHandler)
	{
		mActivityHandler = aActivityHandler;
	}
	
	public abstract boolean isGameOver();
	
	/**
	 * Loads every square's images from the game state. During a drag the temporary data is kept.
	 */
	public abstract void refreshBoardState(boolean aDuringDrag);
	
	/**
	 * Sets every square's size and place for a control of this size, and ends by calling
	 * postRefreshGridPositionsSpecific.
	 */
	public abstract void refreshGridPositions(int aWidth, int aHeight);
	
	/**
	 * Plays the move that the ended animation or drag step showed. Returns true when a move was
	 * played.
	 */
	public abstract boolean gameSpecificMakeMove(boolean duringDrag);
	
	/**
	 * Called when an animation ends. Returns true when it set up another animation.
	 */
	public abstract boolean gameSpecificGetNextAnimation();
	
	public abstract boolean gameSpecificIsLegalDragTarget(int highlighted);
	
	//the finger moved to aX, aY during a drag
	public abstract int gameSpecificDragFunction(short aX, short aY);
	
	//the finger left at aX, aY, or the drag was cancelled there
	public abstract int gameSpecificFinishDrag(short aX, short aY);
	
	public int getMaxBitmaps()
	{
		return 50;
	}
	
	public void onSizeChangedSpecific(int w, int h)
	{
	}
	
	public void postRefreshGridPositionsSpecific(int aWidth, int aHeight)
	{
	}
	
	public boolean getRenderHighlights()
	{
		return mPieceSelected;
	}
	
	public boolean getRenderHighlightsOnAnim()
	{
		return getRenderHighlights();
	}
	
	//called last when an animation ends
	public void postAnimationRefreshBoardState(boolean aDuringDrag)
	{
		refreshBoardState(aDuringDrag);
	}
	
	public void cleanUpGridBaseView()
	{
		clearAllDraggingAndAnimation();
		handlerCleanUp();
		clearAllBitmaps();
	}
	
	/**
	 * Builds a new grid, every square with its ID and estate. Rows come first in all three
	 * arrays. A drag or animation of the old grid is stopped.
	 */
	public void defineGrid(short[][] aIDs, short[][] aEstateX, short[][] aEstateY)
	{
		clearAllDraggingAndAnimation();
		
		gridDefinition = new GridSquareBase[aIDs.length][];
		int count = 0;
		
		for (int ii=0; ii<aIDs.length; ii++)
		{
			gridDefinition[ii] = new GridSquareBase[aIDs[ii].length];
			
			for (int jj=0; jj<aIDs[ii].length; jj++)
				gridDefinition[ii][jj] = new GridSquareBase(aIDs[ii][jj], aEstateX[ii][jj], aEstateY[ii][jj]);
			
			count += aIDs[ii].length;
		}
		
		mSquares = new GridSquareBase[count];
		count = 0;
		
		for (GridSquareBase[] row : gridDefinition)
		{
			for (GridSquareBase square : row)
				mSquares[count++] = square;
		}
	}
	
	public GridSquareBase getSquare(int aID)
	{
		for (GridSquareBase square : mSquares)
		{
			if (square.id == aID)
				return square;
		}
		
		return null;
	}
	
	/**
	 * Returns the first square, row by row, that holds a floater of piece aID, or null.
	 */
	public GridSquareBase getSquareOfFloaterID(short aID)
	{
		for (GridSquareBase square : mSquares)
		{
			if (square.floaterTypeID == aID)
				return square;
		}
		
		return null;
	}
	
	public void loadBaseImage(short aID, int aResID)
	{
		GridSquareBase square = getSquare(aID);
		
		if (square != null)
			square.baseImageID = aResID;
	}
	
	public void loadFloaterImage(int aID, int aResID, short aFloaterTypeID)
	{
		GridSquareBase square = getSquare(aID);
		
		if (square != null)
		{
			square.floaterImageID = aResID;
			square.floaterTypeID = aFloaterTypeID;
		}
	}
	
	public void loadHighlightImage(int aID, int aResID)
	{
		GridSquareBase square = getSquare(aID);
		
		if (square != null)
			square.highlightImageID = aResID;
	}
	
	public void loadExtraImage(int aID, int aResID)
	{
		GridSquareBase square = getSquare(aID);
		
		if (square != null)
			square.extraImageID = aResID;
	}
	
	public void clearGridSquareTempData()
	{
		for (GridSquareBase square : mSquares)
			square.clearGridSquare_Temporary();
	}
	
	/**
	 * Returns the resource drawn at this size, from the cache when it is there. A full cache is
	 * emptied first.
	 */
	private Bitmap getBitmap(int aResID, int aWidth, int aHeight)
	{
		Long key = ((long) aResID << 32) | (aWidth << 16) | aHeight;
		Bitmap bitmap = mBitmaps.get(key);
		
		if (bitmap == null)
		{
			if (mBitmaps.size() >= getMaxBitmaps())
				clearAllBitmaps();
			
			Drawable drawable = getResources().getDrawable(aResID);
			bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, aWidth, aHeight);
			drawable.draw(bitmapCanvas);
			
			mBitmaps.put(key, bitmap);
		}
		
		return bitmap;
	}
	
	//recycles every cached bitmap; they are drawn again when next needed
	public void clearAllBitmaps()
	{
		for (Bitmap bitmap : mBitmaps.values())
			bitmap.recycle();
		
		mBitmaps.clear();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		mControlWidth = w;
		mControlHeight = h;
		
		onSizeChangedSpecific(w, h);
		
		if (mViewInitialised && gridDefinition != null)
		{
			refreshGridPositions(w, h);
			refreshBoardState(false);
		}
	}
	
	/**
	 * Draws the base images, then the floaters with their shift and alpha (moving ones last, so
	 * they pass over the others), then the highlight on the highlighted piece, then the extra
	 * images.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		boolean renderHighlights = mAnimating ? getRenderHighlightsOnAnim() : getRenderHighlights();
		
		for (GridSquareBase square : mSquares)
			drawImage(canvas, square, square.baseImageID, 0, 0, 255);
		
		for (int pass=0; pass<2; pass++)
		{
			for (GridSquareBase square : mSquares)
			{
				if (square.beingAnimated == (pass == 1))
					drawImage(canvas, square, square.floaterImageID, square.floaterShiftX, square.floaterShiftY, square.floaterAlpha);
			}
		}
		
		if (renderHighlights)
		{
			for (GridSquareBase square : mSquares)
			{
				if (square.floaterTypeID == mHighlightedID)
					drawImage(canvas, square, square.highlightImageID, square.floaterShiftX, square.floaterShiftY, square.floaterAlpha);
			}
		}
		
		for (GridSquareBase square : mSquares)
			drawImage(canvas, square, square.extraImageID, square.floaterShiftX, square.floaterShiftY, square.floaterAlpha);
	}
	
	private void drawImage(Canvas aCanvas, GridSquareBase aSquare, int aResID, int aShiftX, int aShiftY, int aAlpha)
	{
		if (aResID == 0 || aSquare.sizeX <= 0 || aSquare.sizeY <= 0)
			return;
		
		mPaint.setAlpha(aAlpha);
		aCanvas.drawBitmap(getBitmap(aResID, aSquare.sizeX, aSquare.sizeY), aSquare.posX + aShiftX, aSquare.posY + aShiftY, mPaint);
	}
	
	/**
	 * A touch down on a piece that the subclass accepts starts a drag of it, in normal access mode
	 * and while nothing is animating. Moves and the release go to the subclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		short x = (short) event.getX();
		short y = (short) event.getY();
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (viewAccessMode != 0 || mAnimating)
				return mTouchBooleanOnConsume;
			
			GridSquareBase square = getSquareAt(x, y);
			
			if (square == null || square.floaterTypeID == 0 || !gameSpecificIsLegalDragTarget(square.floaterTypeID))
				return mTouchBooleanOnConsume;
			
			clearAllDraggingAndAnimation();
			
			mHighlightedID = square.floaterTypeID;
			mPieceSelected = true;
			mDragStartX = x;
			mDragStartY = y;
			m_movesMadeThisDrag = 0;
			
			if (mFloaterTypeBasedMovement)
				setBeingAnimated_FloatType(mHighlightedID);
			else
				square.beingAnimated = true;
			
			mDragging = true;
			invalidate();
			return true;
			
		case MotionEvent.ACTION_MOVE:
			if (!mDragging)
				return mTouchBooleanOnConsume;
			
			gameSpecificDragFunction(x, y);
			return true;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging)
				return mTouchBooleanOnConsume;
			
			mDragging = false;
			gameSpecificFinishDrag(x, y);
			
			//with no animation to carry the piece on, it drops back onto its place
			if (!mAnimating)
				clearAllDraggingAndAnimation();
			
			return true;
		}
		
		return mTouchBooleanOnConsume;
	}
	
	private GridSquareBase getSquareAt(int aX, int aY)
	{
		for (GridSquareBase square : mSquares)
		{
			if (aX >= square.posX && aX < square.posX + square.sizeX && aY >= square.posY && aY < square.posY + square.sizeY)
				return square;
		}
		
		return null;
	}
	
	//marks the squares of piece aID, and only them, to follow the shift
	public void setBeingAnimated_FloatType(short aID)
	{
		for (GridSquareBase square : mSquares)
			square.beingAnimated = (square.floaterTypeID == aID);
	}
	
	//moves the marked squares' floaters to this offset from their place
	public void setDragShift(int aShiftX, int aShiftY)
	{
		for (GridSquareBase square : mSquares)
		{
			if (square.beingAnimated)
			{
				square.floaterShiftX = aShiftX;
				square.floaterShiftY = aShiftY;
			}
		}
		
		invalidate();
	}
	
	/**
	 * Moves the marked squares from the start shift on by the end shift (a distance, not a place)
	 * over aFrames frames, one every aFrameTimeMs. With 0 frames the animation ends at once.
	 */
	public void setupAnimation(int aStartShiftX, int aStartShiftY, int aEndShiftX, int aEndShiftY, int aFrames, int aFrameTimeMs)
	{
		mFrameHandler.removeCallbacks(mNextFrame);
		
		mAnimStartShiftX = aStartShiftX;
		mAnimStartShiftY = aStartShiftY;
		mAnimEndShiftX = aEndShiftX;
		mAnimEndShiftY = aEndShiftY;
		mAnimFrames = aFrames;
		mAnimFrame = 0;
		mAnimFrameTimeMs = aFrameTimeMs;
		mAnimating = true;
		
		if (aFrames <= 0)
		{
			endAnimation();
			return;
		}
		
		setDragShift(aStartShiftX, aStartShiftY);
		mFrameHandler.postDelayed(mNextFrame, aFrameTimeMs);
	}
	
	private void nextAnimationFrame()
	{
		mAnimFrame++;
		
		if (mAnimFrame >= mAnimFrames)
		{
			endAnimation();
			return;
		}
		
		setDragShift(mAnimStartShiftX + (mAnimEndShiftX * mAnimFrame) / mAnimFrames,
				mAnimStartShiftY + (mAnimEndShiftY * mAnimFrame) / mAnimFrames);
		mFrameHandler.postDelayed(mNextFrame, mAnimFrameTimeMs);
	}
	
	/**
	 * The floaters go back onto their places and the subclass plays the move. It may set up the
	 * next animation; if not, the animation state is cleared. The board is redrawn last, so that
	 * whatever gameSpecificGetNextAnimation changed is shown.
	 */
	private void endAnimation()
	{
		mAnimating = false;
		setDragShift(0, 0);
		
		gameSpecificMakeMove(false);
		
		if (!gameSpecificGetNextAnimation())
			clearAllDraggingAndAnimation();
		
		postAnimationRefreshBoardState(false);
	}
	
	//stops any drag or animation and puts every floater back onto its place
	public void clearAllDraggingAndAnimation()
	{
		mFrameHandler.removeCallbacks(mNextFrame);
		mDragging = false;
		mAnimating = false;
		
		for (GridSquareBase square : mSquares)
		{
			square.floaterShiftX = 0;
			square.floaterShiftY = 0;
			square.beingAnimated = false;
		}
		
		invalidate();
	}
	
	//drops the pending animation frame
	public void handlerCleanUp()
	{
		mFrameHandler.removeCallbacks(mNextFrame);
	}
	
	public void toggleSelectPiece()
	{
		mPieceSelected = !mPieceSelected;
	}
}
