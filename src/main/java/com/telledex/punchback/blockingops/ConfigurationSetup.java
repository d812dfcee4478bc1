/*
 * Builds the blocker's settings screen in code and runs the password dialogs that guard it, with
 * every choice stored in the app's default shared preferences. onCreate builds the preference tree
 * and shows it. In the invisible version only, it also adds a password checkbox and a "New
 * Password" entry, and ties them together. Listeners on those two entries open dialogs by id
 * through showDialog, and onCreateDialog builds each one. The dialog buttons chain into one
 * another and write "enableblockerpassword" and "blockerpassword" through one shared editor. The
 * stored string "unknown" stands for "no password set".
 */
package com.telledex.punchback.blockingops;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telledex.punchback.R;
import com.telledex.punchback.main.App;

public class ConfigurationSetup extends PreferenceActivity {
  
	 /**
	  * Dialog ids passed to showDialog and matched in onCreateDialog. DIALOG_PASSWORD_MISMATCH
	  * follows a failed create or change, and DIALOG_PASSWORD_MISMATCH_1 follows a failed check
	  * against the stored password.
	  */
	 public final static int  DIALOG_CREATE_PASSWORD = 1;
	 public final static int  DIALOG_PASSWORD_MISMATCH =2;
	 public final static int  DIALOG_VERIFY_PASSWORD =3;
	 public final static int  DIALOG_PASSWORD_MISMATCH_1 =4;
	 public final static int  DIALOG_SET_PASSWORD_WARNING =5;
	 public final static int  DIALOG_CHANGE_PASSWORD =6;

	 /**
	  * Read by the listeners and dialogs to test whether a password is stored; set once in
	  * onCreate before any of them can fire.
	  */
	 private SharedPreferences sharedPref;
     /**
      * One editor shared by every dialog button; each write path ends in commit, so values reach
      * storage at once.
      */
     private SharedPreferences.Editor editor;
     /**
      * Only assigned in the invisible version; the cancel buttons use it to untick the box on
      * screen, and those buttons can only be reached through listeners that exist in that version.
      */
     private CheckBoxPreference enableblockerpassword;
     
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Default shared preferences are the same store the preference entries below persist into,
		// so the keys set on them are the keys read here.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		editor = sharedPref.edit();
		
	    // The hierarchy must be attached before _ConfigPreferences runs, because findPreference
	    // only searches the attached screen.
	    setPreferenceScreen(createPreferenceHierarchy());
	    
        if (App.GetInstance().IsInvisibleVersion()) {
		    _ConfigPreferences();
        }
	}
 
	 @Override
	 protected void onSaveInstanceState(Bundle outState){
	   super.onSaveInstanceState(outState);
	 } 
	 
	 @Override
	 protected void onDestroy(){
		super.onDestroy(); 
	 }
	 
	 /**
	  * Makes the password entry depend on the checkbox, so the entry is greyed out while password
	  * protection is off; both keys exist only in the invisible version, which is why the call is
	  * guarded the same way.
	  */
	 private void _ConfigPreferences(){
		 Preference password_pref = findPreference("blockerpassword");
		 password_pref.setDependency("enableblockerpassword");

	 }
	 
	 /**
	  * Builds the whole screen in three categories: user setup, call blocking and SMS blocking.
	  * Each entry's key is the shared-preferences name under which its value is saved and read
	  * elsewhere; its default value applies until the user first changes it.
	  */
	 private PreferenceScreen createPreferenceHierarchy() {
		    // Root
		    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		    // User Preference Category
		    PreferenceCategory userSetupPrefCat = new PreferenceCategory(this);
		    userSetupPrefCat.setTitle("User Setup");
		    root.addPreference(userSetupPrefCat);
  
		    // The password checkbox and entry are added only here, so in other versions no
		    // password keys are shown or edited from this screen.
		    if (App.GetInstance().IsInvisibleVersion()) {
		    	// -- Enabling Need Password --
			    enableblockerpassword = new CheckBoxPreference(this);
			    enableblockerpassword.setKey("enableblockerpassword");
			    enableblockerpassword.setTitle("Enable Password");
			    enableblockerpassword.setSummary("Enable and activate password protection of the call blocker");
			    enableblockerpassword.setDefaultValue(false);
			    userSetupPrefCat.addPreference(enableblockerpassword);
		    
		        // Fires before the new value is saved. Turning the box on with no password stored
		        // opens the warning, which leads on to the create dialog. Returning true always
		        // lets the change stand, so the box stays ticked while the dialogs run; the cancel
		        // buttons untick it again.
		        enableblockerpassword.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { 
		            public boolean onPreferenceChange(Preference preference, Object newValue) {
		                    if((Boolean) newValue == true) {
		                    	// "unknown" is the fallback when the key was never written, so a
		                    	// missing password and the literal "unknown" are treated alike.
		                    	String currentpassword = sharedPref.getString("blockerpassword", "unknown");
		                    	if ((currentpassword == null)||(currentpassword!=null && currentpassword.compareTo("unknown")==0)) {
		                    		showDialog(DIALOG_SET_PASSWORD_WARNING);      			
		                    	}
		                    }
		                    return true;
		            }
		         });
		    
			
			    // --- Password Entry ---- 	
			    Preference set_password = new Preference(this);
			    // Plain Preference with no editor of its own; its value is written only by the
			    // create and change dialogs under this key.
			    set_password.setKey("blockerpassword");
			    set_password.setTitle("New Password");
			    set_password.setSummary("Set or change your password.");
			    set_password.setDefaultValue("unknown");
			    userSetupPrefCat.addPreference(set_password);
		    
		        // Tapping the entry opens the verify dialog when a real password is stored, so the
		        // old one must be proven before a change. Otherwise it goes straight to the create
		        // dialog.
		        set_password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() { 
		            public boolean onPreferenceClick(Preference preference) {
		                	String currentpassword = sharedPref.getString("blockerpassword", "unknown");
		                    // The test reduces to: the stored value is not "unknown".
		                    if (currentpassword != null && (currentpassword == null||currentpassword!=null && currentpassword.compareTo("unknown")!=0)) {
		                    	showDialog(DIALOG_VERIFY_PASSWORD);
		                    } else {
			    		        showDialog(DIALOG_CREATE_PASSWORD);
		                    }
		        			return false;
		            }
		         });
		    }
		    
		    // --- Start Service On Boot ----
		    CheckBoxPreference start_on_boot = new CheckBoxPreference(this);
		    start_on_boot.setKey("start_on_boot");
		    start_on_boot.setDefaultValue(false);
		    start_on_boot.setTitle("Start Service On Boot");
		    start_on_boot.setSummary("Automatically start the service when phone boot up.");
		    userSetupPrefCat.addPreference(start_on_boot);
		    
		    // --- Show Notification Icon on Start ----
		    CheckBoxPreference start_notification = new CheckBoxPreference(this);
		    start_notification.setKey("start_notification");
		    start_notification.setDefaultValue(false);
		    start_notification.setTitle("Show Status Icon on Start");
		    start_notification.setSummary("Display the icon on status bar on service start.");
		    userSetupPrefCat.addPreference(start_notification);
		    
		    // --- Block Log ---- 
		    CheckBoxPreference block_log = new CheckBoxPreference(this);
		    block_log.setKey("block_log");
		    block_log.setDefaultValue(true);
		    block_log.setTitle("Log Blocking Event");
		    block_log.setSummary("Log blocked calls and sms");
		    userSetupPrefCat.addPreference(block_log);
		    
		    // --- Block Log Notification---- 
		    CheckBoxPreference block_notification = new CheckBoxPreference(this);
		    block_notification.setKey("block_notification");
		    block_notification.setDefaultValue(false);
		    block_notification.setTitle("Block Log Notification");
		    block_notification.setSummary("Show notification when block happened.");
		    userSetupPrefCat.addPreference(block_notification);
		    
		    // --- Block Calendar  ---- 
		    CheckBoxPreference block_calendar = new CheckBoxPreference(this);
		    block_calendar.setKey("block_calendar");
		    block_calendar.setDefaultValue(false);
		    block_calendar.setTitle("Block Calendar");
		    block_calendar.setSummary("Enable to schedule block calls in your calendar.");
		    userSetupPrefCat.addPreference(block_calendar);

		    // --- Ring Tone selection ---------
		    PreferenceScreen intentPref = getPreferenceManager().createPreferenceScreen(this);
		    Intent i = new Intent(this, RingtoneList.class);
		    intentPref.setIntent(i);
		    intentPref.setTitle("Ringtone Selection");
		    intentPref.setSummary("Select ringtone with first ring muted");
		    userSetupPrefCat.addPreference(intentPref);
		    
		    //=================================================
		    // Call Blocker Preference Category
		    PreferenceCategory callBlockingPrefCat = new PreferenceCategory(this);
		    callBlockingPrefCat.setTitle("Call Blocking Setup");
		    root.addPreference(callBlockingPrefCat);

		    // --- Erase call log ---- 
		    CheckBoxPreference erase_call_log = new CheckBoxPreference(this);
		    erase_call_log.setKey("erase_call_log");
		    erase_call_log.setDefaultValue(false);
		    erase_call_log.setTitle("Erase Call Log");
		    erase_call_log.setSummary("Erase blocked numbers from call log.");
		    callBlockingPrefCat.addPreference(erase_call_log);
		    // --- Block anonymous calls ---- 
		    CheckBoxPreference block_private_call = new CheckBoxPreference(this);
		    block_private_call.setKey("private_calls");
		    block_private_call.setDefaultValue(false);
		    block_private_call.setTitle("Block Anonymous Calls");
		    block_private_call.setSummary("Block calls with no valid number display on screen.");
		    callBlockingPrefCat.addPreference(block_private_call);
		    // --- Block voice mail for private calls ---- 
		    CheckBoxPreference private_call_no_vm = new CheckBoxPreference(this);
		    private_call_no_vm.setKey("no_voice_mail");
		    private_call_no_vm.setDefaultValue(false);
		    private_call_no_vm.setTitle("Block Voice Mail");
		    private_call_no_vm.setSummary("Block voice mail for anonymous calls.");
		    callBlockingPrefCat.addPreference(private_call_no_vm);
		    // --- Block Unknown calls ---- 
		    CheckBoxPreference block_unknown_call = new CheckBoxPreference(this);
		    block_unknown_call.setKey("unknow_calls");
		    block_unknown_call.setDefaultValue(false);
		    block_unknown_call.setTitle("Block Unknown Calls");
		    block_unknown_call.setSummary("Block all numbers with no associated caller id in contact list.");
		    callBlockingPrefCat.addPreference(block_unknown_call);
		    // --- Block voice mail for unknown calls ---- 
		    CheckBoxPreference unknown_call_no_vm = new CheckBoxPreference(this);
		    unknown_call_no_vm.setKey("no_voice_mail_unknown");
		    unknown_call_no_vm.setDefaultValue(false);
		    unknown_call_no_vm.setTitle("Block Voice Mail");
		    unknown_call_no_vm.setSummary("Block voice mail for unknown calls.");
		    callBlockingPrefCat.addPreference(unknown_call_no_vm);

		    // --- Block number groups ---- 
		    EditTextPreference block_group_1 = new EditTextPreference(this);
		    block_group_1.setKey("pattern_1");
		    block_group_1.setTitle("Block Number Groups 1");
		    block_group_1.setSummary("Block all numbers begin with these numbers");
		    block_group_1.setDialogTitle("Number Group 1");
		    callBlockingPrefCat.addPreference(block_group_1);

		    EditTextPreference block_group_2 = new EditTextPreference(this);
		    block_group_2.setKey("pattern_2");
		    block_group_2.setTitle("Block Number Groups 2");
		    block_group_2.setSummary("Block all numbers begin with these numbers");
		    block_group_2.setDialogTitle("Number Group 2");
		    callBlockingPrefCat.addPreference(block_group_2);
		    
		    EditTextPreference block_group_3 = new EditTextPreference(this);
		    block_group_3.setKey("pattern_3");
		    block_group_3.setTitle("Block Number Groups 3");
		    block_group_3.setSummary("Block all numbers begin with these numbers");
		    block_group_3.setDialogTitle("Number Group 3");
		    callBlockingPrefCat.addPreference(block_group_3);

		    EditTextPreference block_group_4 = new EditTextPreference(this);
		    block_group_4.setKey("pattern_4");
		    block_group_4.setTitle("Block Number Groups 4");
		    block_group_4.setSummary("Block all numbers begin with these numbers");
		    block_group_4.setDialogTitle("Number Group 4");
		    callBlockingPrefCat.addPreference(block_group_4);
		    
		    // == Anytime Numbers ====
		    EditTextPreference any_time_1 = new EditTextPreference(this);
		    any_time_1.setKey("anytime_1");
		    any_time_1.setTitle("Any Time Number 1");
		    any_time_1.setSummary("This number will never be blocked");
		    any_time_1.setDialogTitle("Any Time Number 1");
		    callBlockingPrefCat.addPreference(any_time_1);
		    
		    EditTextPreference any_time_2 = new EditTextPreference(this);
		    any_time_2.setKey("anytime_2");
		    any_time_2.setTitle("Any Time Number 2");
		    any_time_2.setSummary("This number will never be blocked");
		    any_time_2.setDialogTitle("Any Time Number 2");
		    callBlockingPrefCat.addPreference(any_time_2);
		    
		    EditTextPreference any_time_3 = new EditTextPreference(this);
		    any_time_3.setKey("anytime_3");
		    any_time_3.setTitle("Any Time Number 3");
		    any_time_3.setSummary("This number will never be blocked");
		    any_time_3.setDialogTitle("Any Time Number 3");
		    callBlockingPrefCat.addPreference(any_time_3);
		    
		    // --- Ping Me Switch ---- 
		    CheckBoxPreference ping_me = new CheckBoxPreference(this);
		    ping_me.setKey("ping_me");
		    ping_me.setDefaultValue(false);
		    ping_me.setTitle("Allow Ping Me");
		    ping_me.setSummary("Allow anytime numbers to ping me on the 3rd unanswered call");
		    callBlockingPrefCat.addPreference(ping_me);
		  
		    // === SMS Preference Category ==========
		    PreferenceCategory smsBlockingPrefCat = new PreferenceCategory(this);
		    smsBlockingPrefCat.setTitle("SMS Blocking Setup");
		    root.addPreference(smsBlockingPrefCat);
		    
		    // --- Do not erase blocked SMS ---- 
		    CheckBoxPreference save_blocked_msg = new CheckBoxPreference(this);
		    save_blocked_msg.setKey("save_blocked_msgs");
		    save_blocked_msg.setDefaultValue(false);
		    save_blocked_msg.setTitle("Save Blocked SMS");
		    save_blocked_msg.setSummary("Do not erase blocked SMS, save it first.");
		    smsBlockingPrefCat.addPreference(save_blocked_msg);
		    
		    // --- Block Unknown SMS ---- 
		    CheckBoxPreference block_unknown_sms = new CheckBoxPreference(this);
		    block_unknown_sms.setKey("unknown_sms");
		    block_unknown_sms.setDefaultValue(false);
		    block_unknown_sms.setTitle("Block Unknown SMS");
		    block_unknown_sms.setSummary("Block all SMS from unknown callers.");
		    smsBlockingPrefCat.addPreference(block_unknown_sms);
		    
		    // --- Block Blacklist SMS ---- 
		    CheckBoxPreference block_blacklist_sms = new CheckBoxPreference(this);
		    block_blacklist_sms.setKey("blacklist_sms");
		    block_blacklist_sms.setDefaultValue(false);
		    block_blacklist_sms.setTitle("Block Blacklist Caller SMS");
		    block_blacklist_sms.setSummary("Block all SMS from blacklist callers.");
		    smsBlockingPrefCat.addPreference(block_blacklist_sms);
		    
		    return root;
		  }
	 
	 	/**
	 	 * Called by the framework the first time each id is shown; later showDialog calls reuse
	 	 * the same Dialog and inflated view. That is why the OK handlers clear their text fields
	 	 * after reading them, so old input is not shown next time. Unknown ids return null.
	 	 */
	 	protected Dialog onCreateDialog(int id) {
	        Dialog dialog;
		
		    switch(id) {
		    case DIALOG_CREATE_PASSWORD:
		    	LayoutInflater factory = LayoutInflater.from(this);
		        // The layout holds a password field and a confirm field, read by id in the OK
		        // handler.
		        final View textEntryView = factory.inflate(R.layout.blocker_password_entry_confirm, null);
		    	
		        dialog = new AlertDialog.Builder(ConfigurationSetup.this)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle("Set Password")
		            .setMessage("Use at least 6 digits, do not use real phone number")
		            .setView(textEntryView)
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                   // Reads both fields, clears them for the next showing, then stores the
		                   // password only on an exact match. For example, "123456" and "123456"
		                   // store the password and set the flag true, while "123456" and "123457"
		                   // open the mismatch dialog. Two empty fields also match and store an
		                   // empty string.
		                   EditText passwordField = (EditText)textEntryView.findViewById(R.id.blockerpassword);
		                   EditText confirmField =  (EditText)textEntryView.findViewById(R.id.blockerconfirmpassword);
		                   String password = passwordField.getText().toString();
		                   String confirmpassword = confirmField.getText().toString();
		                   passwordField.setText("");
		                   confirmField.setText("");
		                   if (password.compareTo(confirmpassword)==0) {
		                	   // The flag is set here as well as the string, so a password created
		                	   // from the entry tap also switches protection on.
		                	   editor.putBoolean("enableblockerpassword", true);
		                	   editor.putString("blockerpassword",password);
		                	   editor.commit();
		                   } else {
		   		               showDialog(DIALOG_PASSWORD_MISMATCH);
		                   }
		                }
		            })
		            .setNegativeButton("CANCEL",  new  DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    // A password already stored stays in force
		                    if (sharedPref.getString("blockerpassword", "unknown").compareTo("unknown")==0) {
			                    editor.putBoolean("enableblockerpassword", false);
			                    editor.commit();
			                    // The box shown on screen keeps its own checked state, so writing
			                    // the preference alone would leave it ticked; this also brings the
			                    // view in line.
			                    enableblockerpassword.setChecked(false);
		                    }
		                }
		            })
		            .create();
		     
		    	break;
		    // Shown after either the create or the change dialog fails to match. "Try Again"
		    // always reopens the create dialog.
		    case DIALOG_PASSWORD_MISMATCH:
		    	dialog = new AlertDialog.Builder(ConfigurationSetup.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Password Mismatch")
	            .setMessage("Password does not match")
	            .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	showDialog(DIALOG_CREATE_PASSWORD);
	                }
	            })
	            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// A password already stored stays in force
	                	if (sharedPref.getString("blockerpassword", "unknown").compareTo("unknown")==0) {
		                	editor.putBoolean("enableblockerpassword", false);
		                    editor.commit();
		                    enableblockerpassword.setChecked(false);	                    
	                	}
	                }
	            })
	            .create();		    
	            break;
		    // Checks the typed text against the stored password by exact string match. A match
		    // leads to the change dialog, and a miss leads to the mismatch-with-record dialog,
		    // whose "Try Again" comes back here.
		    case DIALOG_VERIFY_PASSWORD:
		    	LayoutInflater verifyFactory = LayoutInflater.from(this);
		        final View verifyEntryView = verifyFactory.inflate(R.layout.blocker_password_entry, null);
		    	
		        dialog = new AlertDialog.Builder(ConfigurationSetup.this)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle("Verify Old Password First")
		            .setView(verifyEntryView)
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                   EditText passwordField = (EditText)verifyEntryView.findViewById(R.id.blockerenterpassword);
		                   String password = passwordField.getText().toString();
		                   String confirmpassword = sharedPref.getString("blockerpassword", "unknown");
		                   passwordField.setText("");
		                   // When no password is stored, the stored value is the "unknown"
		                   // fallback, so this compares against that string.
		                   if (confirmpassword.compareTo(password)!=0) {
		                	   showDialog(DIALOG_PASSWORD_MISMATCH_1);
		                   } else {
		   		               showDialog(DIALOG_CHANGE_PASSWORD);
		                   }
		                }
		            })
		            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    /* User clicked cancel */
		                }
		            })
		            .create();
		        break;
		    // Cancel here does nothing, so the stored password and flag stay as they were.
		    case DIALOG_PASSWORD_MISMATCH_1:
		    	dialog = new AlertDialog.Builder(ConfigurationSetup.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Password Mismatch")
	            .setMessage("Password does not match the record")
	            .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	showDialog(DIALOG_VERIFY_PASSWORD);
	                }
	            })
	            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                   
	                }
	            })
	            .create();		    
	            break;
		    // Has only an OK button. OK sends the user to verify or create with the same test as
		    // the entry tap, so a password stored meanwhile is verified rather than overwritten.
		    case DIALOG_SET_PASSWORD_WARNING:
		        dialog = new AlertDialog.Builder(ConfigurationSetup.this)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle("Set Password")
		            .setMessage("Please set your password now !")
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                   	String currentpassword = sharedPref.getString("blockerpassword", "unknown");
		                    if (currentpassword != null && ((currentpassword==null)||(currentpassword!=null && currentpassword.compareTo("unknown")!=0))) {
		                    	showDialog(DIALOG_VERIFY_PASSWORD);
		                    } else {
			    		        showDialog(DIALOG_CREATE_PASSWORD);
		                    }
		            	
		                }
		            })
		            .create();		    
		            break;
		    // Reuses the confirm layout; on a match it overwrites the stored password and keeps
		    // the flag on. Cancel leaves the old password in place.
		    case DIALOG_CHANGE_PASSWORD:
			   	LayoutInflater changepasswordfactory = LayoutInflater.from(this);
		        final View changepasswordtextEntryView = changepasswordfactory.inflate(R.layout.blocker_password_entry_confirm, null);
		    	
		        dialog = new AlertDialog.Builder(ConfigurationSetup.this)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle("Set Password")
		            .setView(changepasswordtextEntryView)
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                   EditText passwordField = (EditText)changepasswordtextEntryView.findViewById(R.id.blockerpassword);
		                   EditText confirmField = (EditText)changepasswordtextEntryView.findViewById(R.id.blockerconfirmpassword);
		                   String password = passwordField.getText().toString();
		                   String confirmpassword = confirmField.getText().toString();
		                   passwordField.setText("");
		                   confirmField.setText("");
		                   if (password.compareTo(confirmpassword)==0) {
		       		        	editor.putBoolean("enableblockerpassword", true);
		        				editor.putString("blockerpassword",password);
		        	            editor.commit();
		                   } else {
		   		               showDialog(DIALOG_PASSWORD_MISMATCH);
		                   }
		                }
		            })
		            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                   
		                }
		            })
		            .create();
		        break;

	        default:
	            dialog = null;
		    }

		    return dialog;
	    }
	 
	  @Override 
	  public boolean dispatchKeyEvent(KeyEvent event) { 
		    // Only the key-down half of Back sets the result. -1 is Activity.RESULT_OK, so the
		    // caller receives OK with an empty intent however the screen was used. The event is
		    // then passed on, so Back still closes the screen.
		    if (event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN) { 
		    	int resultCode = -1;
		    	Intent i = new Intent();
		  	    setResult(resultCode,i);
		    } 
		    
		    return super.dispatchKeyEvent(event); 
  }
}
