/*
 * Builds two home-screen widgets through Robolectric's shadow widget manager, clicks both buttons
 * on each, and checks that every click starts MoveItFreeActivity with mStartMode 1 for Resume and
 * 2 for New Game.
 */
package uk.co.zalnovik.moveitfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void eachWidgetsButtonsOpenTheGameAsResumeAndNewGame() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		
		// createWidgets calls Widget.onUpdate for the new ids, as the widget host does
		int[] ids = widgets.createWidgets(Widget.class, R.layout.layout_widget, 2);
		
		for (int id : ids) {
			View view = widgets.getViewFor(id);
			int[] buttons = {R.id.Widget_Resume, R.id.Widget_NewGame};
			for (int ii = 0; ii < buttons.length; ii++) {
				view.findViewById(buttons[ii]).performClick();
				// getNextStartedActivity takes the oldest started intent off the queue, so each
				// check reads the intent from the click just made.
				Intent started = shadowOf(app).getNextStartedActivity();
				assertEquals(MoveItFreeActivity.class.getName(), started.getComponent().getClassName());
				// Button index ii maps to mode ii + 1 (Resume 1, New Game 2); the default 0 makes
				// a missing extra fail.
				assertEquals(ii + 1, started.getIntExtra("mStartMode", 0));
			}
		}
	}
}
