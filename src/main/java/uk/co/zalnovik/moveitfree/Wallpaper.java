/*
 * Runs a live wallpaper that paints a background image stretched to the surface and animates
 * coloured block bitmaps falling down it. onSurfaceChanged sizes everything from the surface
 * dimensions: it recycles old bitmaps, renders the background and each piece into fresh bitmaps,
 * then seeds one falling element per piece. drawFrame locks the canvas, draws, and reposts itself
 * on the shared Handler every mFrameTime ms while visible. Hiding the wallpaper, losing the
 * surface or destroying the engine cancels the pending post.
 */
package uk.co.zalnovik.moveitfree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.TypedValue;
import android.view.SurfaceHolder;

import java.util.Random;

public class Wallpaper extends WallpaperService {
	
	/**
	 * Created by the service and shared by every engine it returns; each engine posts its own
	 * mDrawFrame here, so removeCallbacks only cancels that engine's frames.
	 */
	private final Handler mHandler = new Handler();
	
	
	@Override
    public void onCreate() {
        super.onCreate();
    }
	
	
	 @Override
	public void onDestroy() {
		 super.onDestroy();
	}
	
	 @Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
	 
	 class WallpaperEngine extends Engine {

		private boolean mVisible;
		
		private Context mContext = null;
		private int mScreenSizeX;
		private int mScreenSizeY;
		private int mDensity;
		
		//the falling bitmaps to choose from
		private final int [] fallingPieces = {
			R.drawable.purple_2bar,
			R.drawable.pink_c, 
			R.drawable.orange_zigzag, 
			R.drawable.blue_l, 
			R.drawable.green_sq, 
			R.drawable.pink_2bar, 
			R.drawable.green_l, 
			R.drawable.blue_4bar,					
			R.drawable.orange_3bar, 
			R.drawable.purple_cross, 
			R.drawable.red_sq, 
			R.drawable.turquoise_t, 
			R.drawable.turquoise_joined, 
			R.drawable.yellow_zigzag, 
			R.drawable.yellow_t
		};
		/**
		 * Width of each piece in grid units, matched by index to fallingPieces and
		 * fallingPiecesSizeY, so all three arrays must keep the same length and order.
		 */
		private final int [] fallingPiecesSizeX =
		{
			1, 2, 3, 2, 1, 2, 2, 1,     1, 3, 2, 2, 3, 2, 3
		};
		private final int [] fallingPiecesSizeY = 
		{
				2, 3, 2, 2, 1, 1, 3, 4,     3, 3, 2, 3, 3, 3, 2
		};
		
		/**
		 * One grid unit in pixels, set to a sixteenth of the shorter surface side.
		 */
		private int mFallerSizeBase;
		/**
		 * One falling element per piece, so element i always draws bitmap i.
		 */
		private final int mMaxFallers = fallingPieces.length;
		private final float mMaxScale = 0.7f;
		/**
		 * 20 ms per frame gives at most 50 frames per second.
		 */
		private final int mFrameTime = 20;		//ms per frame (1000/mFrameTime)  = FPS
		private final float mFallRate = 0.7f;
		/**
		 * Count of frames still to paint the whole background before switching to repainting only
		 * the strips under pieces; reset to 5 whenever visibility or the surface changes.
		 */
		private int mRenderInitDone = 5;
		
		//the background - bg image
		private Bitmap mBitmapBackground = null;
		//the falling pieces
		private Bitmap [] mFallingBitmaps = new Bitmap[20];
		/**
		 * Sized 20 but only the first fallingPieces.length slots are filled and read.
		 */
		private int [] mBitmapSizeX = new int[20];
		private int [] mBitmapSizeY = new int[20];
		//the falling elements
		private FallingElement[] mFallingElements = new FallingElement[mMaxFallers];
		
		private final Random mRandomNumber = new Random();
		private final Paint mPaint = new Paint();	//paint colours
		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		
		WallpaperEngine(Context aContext) {
			super();
			mContext = aContext;
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawFrame);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			mRenderInitDone = 5;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawFrame);
			}
		}
		
		//tidy up memory
		public void clearAllBitmaps() {
			if (mBitmapBackground!=null) {
				mBitmapBackground.recycle();
				mBitmapBackground = null;
			}
			// Nulling each slot is what lets loadBackgroundImage and loadFallingBitmaps, which
			// only build empty slots, rebuild them at the new surface size.
			for (int i=0; i<mFallingBitmaps.length; i++) {
				if (mFallingBitmaps[i]!=null) {
					mFallingBitmaps[i].recycle();
					mFallingBitmaps[i] = null;
				}
			}
		}


		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mScreenSizeX = width;
			mScreenSizeY = height;
			// Example: a 1080x1920 surface gives a base of 1080/16 = 67 pixels.
			if (mScreenSizeY > mScreenSizeX) {
				mFallerSizeBase = mScreenSizeX/16;
			} else {
				mFallerSizeBase = mScreenSizeY/16;
			}
			
            // Ten dp in pixels; on a screen with density 2.0 this is 20, so mDensity/10f in the
            // fall speed becomes 2.
            mDensity = 
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                                                            10, 
                                                            getResources().getDisplayMetrics());
			
			// Order matters: clearing first makes the loaders rebuild, and the piece bitmaps must
			// exist before initFallingElements because randomise reads mBitmapSizeX.
			clearAllBitmaps();
			loadBackgroundImage();
			loadFallingBitmaps();
			initFallingElements();
			mRenderInitDone = 5;

			drawFrame();    
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
		
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
		}
		
		
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawBackground(c);         
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing before posting keeps at most one pending frame, even when drawFrame is also
			// called directly from onVisibilityChanged or onSurfaceChanged.
			mHandler.removeCallbacks(mDrawFrame);
			if (mVisible) {
				//run again after mFrameTime ms
				mHandler.postDelayed(mDrawFrame, mFrameTime);
			}
			
		}		
		
		//prepares/loads the background image
		public void loadBackgroundImage() {
			if (mBitmapBackground==null) {
				//load in background
				Drawable bgPNG = mContext.getResources().getDrawable(R.drawable.bg2); 
				// Exactly surface size, so drawBackground can copy regions from it using screen
				// coordinates unchanged.
				mBitmapBackground = Bitmap.createBitmap(mScreenSizeX, mScreenSizeY,Bitmap.Config.ARGB_8888);
				Canvas bitmapCanvas = new Canvas(mBitmapBackground);
				bgPNG.setBounds(0, 0, mScreenSizeX, mScreenSizeY);
				bgPNG.draw(bitmapCanvas);
			}
		}
		
		public void loadFallingBitmaps() {
			for (int i=0; i<fallingPieces.length; i++) {
				if (mFallingBitmaps[i]==null) {
					Resources r=mContext.getResources();
					//load the bitmap
					Drawable piecePNG = r.getDrawable(fallingPieces[i]);
					
					//scale grows with i
					float scaler = 0.5f + (float)(i+1)/fallingPieces.length;
					// Example with base 67 and blue_4bar at index 7: scaler = 0.5 + 8/15 ≈ 1.033,
					// width = 67*1*1.033 = 69, height = 268*1.033 = 276.
					mBitmapSizeX[i] = (int)((mFallerSizeBase * fallingPiecesSizeX[i])*scaler);
					mBitmapSizeY[i] = (int)((mFallerSizeBase * fallingPiecesSizeY[i])*scaler);
					//create a bitmap and initialise
					mFallingBitmaps[i] = Bitmap.createBitmap(mBitmapSizeX[i], mBitmapSizeY[i], Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(mFallingBitmaps[i]);
					piecePNG.setBounds(0, 0, mBitmapSizeX[i], mBitmapSizeY[i]);
					piecePNG.draw(bitmapCanvas);
				}
			}
		}
		
		public void initFallingElements() {
			for (int i=0; i<mFallingElements.length; i++) {
				mFallingElements[i] = new FallingElement();
				// Passing i makes element i use bitmap i and its sizes.
				mFallingElements[i].randomise(i);
			}
		}
		
		/*
		 * Draw the background image and the falling blocks
		 */
		void drawBackground(Canvas c) {
			c.save();
			//draw the background
			if (mBitmapBackground!=null) {
				if (mRenderInitDone>0) {
					c.drawBitmap(mBitmapBackground, 0, 0, mPaint);
					mRenderInitDone--;
				} else {
					 Rect recty = new Rect();
					 RectF rectFy = new RectF();

					// Runs before pieces move, so each rectangle covers where the piece was drawn
					// last frame; copying the same background region back over it erases the old
					// image without redrawing the whole screen.
					for (int i=0; i<mFallingElements.length; i++) {
						int sizeX = mBitmapSizeX[mFallingElements[i].mBitmapIndex];
						int sizeY = mBitmapSizeY[mFallingElements[i].mBitmapIndex];
						//for speed mark out a region on the screen as if it was a small piece of the background
						recty.top = (int) mFallingElements[i].mPositionY;
						recty.left = (int) mFallingElements[i].mPositionX;
						recty.bottom = recty.top + sizeY;
						recty.right = recty.left + sizeX;
						// Extends the repainted strip up by a third of the piece height above its
						// last position.
						recty.top = recty.top - (sizeY/3);
						
						//then redraw that piece of the background over the same region
						rectFy.top = recty.top; rectFy.left = recty.left; rectFy.bottom = recty.bottom; rectFy.right = recty.right;
						c.drawBitmap(mBitmapBackground, recty, rectFy, mPaint);
					}
				}
			}
			
			//draw the falling bitmaps
			for (int i=0; i<mFallingElements.length; i++) {
				mFallingElements[i].mPositionY = mFallingElements[i].mPositionY  + mFallingElements[i].mYDrift;
				// The 20 pixel margin lets a piece clear the bottom edge before it restarts four
				// grid units above the top with a new random column and speed.
				if (mFallingElements[i].mPositionY > (mScreenSizeY+20)) {
					//reset at top
					mFallingElements[i].randomiseFixedY(i, -(mFallerSizeBase*4));
				}
	    		if (mFallingElements[i].mRotation >= 360.0f) {
	    			mFallingElements[i].mRotation = mFallingElements[i].mRotation - 360.0f;
	    		}
	    		if (mFallingElements[i].mRotation <= 0.0f) {
	    			mFallingElements[i].mRotation = mFallingElements[i].mRotation + 360.0f;
	    		}
	    		c.drawBitmap(mFallingBitmaps[mFallingElements[i].mBitmapIndex], (int)mFallingElements[i].mPositionX, (int)mFallingElements[i].mPositionY, mPaint);
			}
			c.restore();
		}
		
		
		
		class FallingElement {
			public int mBitmapIndex; //index into bitmap array
			//position
			public float mPositionX;
			public float mPositionY;
			//rotation of actual bitmap
			public float mRotation;

       		public float mScale;     //how big (scales dimensions)
			public float mRotationChange; //how much to rotate per frame
			public float mXDrift; //drift left and right as moves down screen
			public float mYDrift; //how far it falls per frame
			
			public void randomise(int aIndex) {
				mBitmapIndex = aIndex % fallingPieces.length;
				// X ranges from -base/2 up to width - base/2 - 1, so pieces may start partly off
				// the left edge.
				mPositionX = mRandomNumber.nextInt(mScreenSizeX) - (mFallerSizeBase/2);
				mPositionY = mRandomNumber.nextInt(mScreenSizeY);
				mRotation = 0.0f;
        		// Bitmap width in grid units times its size factor, e.g. 69/67 ≈ 1.03 for the
        		// example blue_4bar.
        		mScale = (float)mBitmapSizeX[aIndex]/(float)mFallerSizeBase;
				mRotationChange = (mRandomNumber.nextFloat()-0.5f)*5f;
				mXDrift = (mRandomNumber.nextFloat()-0.5f)*2f;
				// Larger pieces fall faster: with mDensity 20 and scale 1.03 the speed is
				// 0.7*2*1.63 ≈ 2.28 plus up to 0.25 pixels per frame, about 114 to 127 pixels per
				// second at 50 frames.
				mYDrift = mFallRate * (mDensity/10f) * (mScale + 0.6f) + ((mRandomNumber.nextFloat()/4f));
			}
			
			public void randomiseFixedY(int aIndex, int aY) {
				randomise(aIndex);
				// randomise picks a random Y, which is then overwritten with the given start
				// height.
				mPositionY = aY;
			}
		}
		
		
	} //class WallpaperEngine

}
