package uk.co.zalnovik.moveitfree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {

	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds ) {
	    final int N = appWidgetIds.length;
	     
	    // Perform this loop procedure for each App Widget that belongs to this provider
	    for ( int i = 0; i < N; i++ ) {
	        int appWidgetId = appWidgetIds[i];
	         
	        // Create an intent to launch MoveItFreeActivity for A RESUME
	        Intent intentResume = new Intent( context, MoveItFreeActivity.class );
	        // Extras do not make PendingIntents distinct. Without separate actions, both buttons
	        // would share one PendingIntent (same request code 0), and FLAG_UPDATE_CURRENT would
	        // leave both with the last extras.
	        intentResume.putExtra("mStartMode", 1);
	        intentResume.setAction("Launch 1");
	        PendingIntent pendingIntentResume = PendingIntent.getActivity( context, 0, intentResume, PendingIntent.FLAG_UPDATE_CURRENT );
	         
	        // Create an intent to launch NEW GAME
	        Intent intentNewGame = new Intent( context, MoveItFreeActivity.class );
	        intentNewGame.putExtra("mStartMode", 2);
	        intentNewGame.setAction("Launch 2");
	        // Reuses an existing activity instance at the top of the task instead of stacking a
	        // new one.
	        intentNewGame.setFlags(
	                Intent.FLAG_ACTIVITY_CLEAR_TOP 
	                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pendingIntentNewGame = PendingIntent.getActivity( context, 0, intentNewGame, PendingIntent.FLAG_UPDATE_CURRENT );
	         
	        // Get the layout for the App Widget and attach an on-click listener to the buttons
	        RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.layout_widget );
	        // Every widget instance gets the same two PendingIntents, so all instances behave
	        // identically.
	        views.setOnClickPendingIntent(R.id.Widget_Resume, pendingIntentResume);
	        views.setOnClickPendingIntent(R.id.Widget_NewGame, pendingIntentNewGame);
	         
	        // Tell the AppWidgetManager to perform an update on the current app widget
	        appWidgetManager.updateAppWidget( appWidgetId, views );
	         
	    }
	}
}
