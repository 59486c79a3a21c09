package uk.co.zalnovik.moveitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private static Object field(Object aOwner, String aName) throws Exception {
		Field f = aOwner.getClass().getDeclaredField(aName);
		f.setAccessible(true);
		return f.get(aOwner);
	}

	@Test
	public void piecesFallEveryFrameWhileVisibleAndStopWhenHidden() throws Exception {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		
		// the background fills the surface; piece i is its footprint in 30 px units (480/16)
		// scaled by 0.5 + (i+1)/15
		Bitmap background = (Bitmap) field(engine, "mBitmapBackground");
		assertEquals(480, background.getWidth());
		assertEquals(800, background.getHeight());
		Bitmap[] bitmaps = (Bitmap[]) field(engine, "mFallingBitmaps");
		int[] footX = {1, 2, 3, 2, 1, 2, 2, 1, 1, 3, 2, 2, 3, 2, 3};
		int[] footY = {2, 3, 2, 2, 1, 1, 3, 4, 3, 3, 2, 3, 3, 3, 2};
		for (int ii = 0; ii < 15; ii++) {
			float scale = 0.5f + (float) (ii + 1) / 15;
			assertEquals((int) (30 * footX[ii] * scale), bitmaps[ii].getWidth());
			assertEquals((int) (30 * footY[ii] * scale), bitmaps[ii].getHeight());
		}
		
		// a frame: the surface under Robolectric gives drawFrame no canvas, so its drawing step
		// runs on one of ours
		Wallpaper.WallpaperEngine.FallingElement[] fallers =
				(Wallpaper.WallpaperEngine.FallingElement[]) field(engine, "mFallingElements");
		float[] before = new float[fallers.length];
		for (int ii = 0; ii < fallers.length; ii++)
			before[ii] = fallers[ii].mPositionY;
		// one piece just past the bottom comes back at -4 units, above the top
		fallers[0].mPositionY = 821f;
		((Wallpaper.WallpaperEngine) engine).drawBackground(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(-120f, fallers[0].mPositionY, 0.01f);
		for (int ii = 1; ii < fallers.length; ii++) {
			assertTrue(fallers[ii].mYDrift > 0);
			assertEquals(before[ii] + fallers[ii].mYDrift, fallers[ii].mPositionY, 0.01f);
		}
		
		// while visible a frame is always pending, every 20 ms
		engine.onVisibilityChanged(true);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofMillis(20));
		assertEquals(Duration.ofMillis(20), looper.getNextScheduledTaskTime().minus(Duration.ofMillis(SystemClock.uptimeMillis())));
		engine.onVisibilityChanged(false);
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}
}
