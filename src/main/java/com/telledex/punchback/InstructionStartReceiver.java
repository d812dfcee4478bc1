/*
 * Broadcast receiver that opens the AboutWnd guide screen for the STARTINSTRUCTION action and
 * ignores other actions and null intents.
 */
package com.telledex.punchback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telledex.punchback.instruction.AboutWnd;

public class InstructionStartReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			
	        String action = intent.getAction();
	        if (action.compareTo("com.telledex.punchback.STARTINSTRUCTION") == 0) {
	        	
	        	Intent guideIntent = new Intent(context,AboutWnd.class);
	        	// Starting an activity from a receiver's context needs the new-task flag.
	        	guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	context.startActivity(guideIntent);
	        	
	        }
	        	
		}
		
	}


}
