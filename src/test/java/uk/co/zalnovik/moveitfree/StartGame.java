package uk.co.zalnovik.moveitfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.zalnovik.fireballUI.GridSquareBase;

/**
 * Starts the program as the launcher does (with -DmStartMode=1 or 2, as the widget's buttons do),
 * runs it for some seconds of app time and prints what the screen shows. The README's start
 * command runs it; the normal test run leaves it out (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String mode = System.getProperty("mStartMode");
		if (mode != null)
			intent.putExtra("mStartMode", Integer.parseInt(mode));
		
		Activity activity = Robolectric.buildActivity(MoveItFreeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.getInteger("seconds", 5)));
		
		int[] texts = {R.id.puzzle_text, R.id.moves_text, R.id.target_text, R.id.record_text};
		for (int id : texts) {
			TextView text = activity.findViewById(id);
			if (text != null && text.isShown())
				System.out.println(text.getText().toString().replace('\n', ' '));
		}
		
		MoveItGridView view = activity.findViewById(mode == null ? R.id.demo_view : R.id.grid_view);
		for (GridSquareBase[] row : view.gridDefinition) {
			StringBuilder line = new StringBuilder();
			for (GridSquareBase square : row)
				line.append(square.floaterTypeID > 0 ? String.format("%3d", square.floaterTypeID) : "  .");
			System.out.println(line);
		}
	}
}
