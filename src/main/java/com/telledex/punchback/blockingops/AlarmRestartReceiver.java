package com.telledex.punchback.blockingops;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class AlarmRestartReceiver extends Activity {
	
	private Runnable task = new ActivityRunnable(this);
	/**
	 * A Thread starts only once, which holds because onCreate runs once per instance.
	 */
	private Thread   worker = new Thread(task);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstrancedState)
	{
		super.onCreate(savedInstrancedState);
		Toast.makeText(this, "received a broadcast", Toast.LENGTH_LONG).show();
		
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"));
		
		worker.start();
		startActivityForResult(intent, 1);
		// Request code 1 matches the call launched just above, so that call screen is closed at
		// once.
		finishActivity(1);
		startActivity(intent);
		finish();
	}

}
