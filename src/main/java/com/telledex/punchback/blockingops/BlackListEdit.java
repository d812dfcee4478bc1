/*
 * Activity for adding or editing one blacklist entry: a phone number, a caller id, an optional
 * weapon and a screen mode picked from a spinner. The integer extra "start" chooses add or update
 * mode. In update mode the row id comes from saved state, a lookup of the droplog number, or the
 * "_id" extra. Fields can be filled from the contacts picker, the call-log screen, a manual-entry
 * dialog or the weapon list, and each of these returns through onActivityResult. The menu, the
 * back key and the empty-pretender dialog all save through saveBlackList, which validates the
 * fields and then inserts or updates through PunchBackDbAdapter, opening and closing the database
 * around each use.
 */
package com.telledex.punchback.blockingops;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.telledex.punchback.R;
import com.telledex.punchback.utils.PhoneUtil;
import com.telledex.punchback.utils.SysUtil;

public class BlackListEdit extends Activity {

	private EditText mPhonenumber;
	private EditText mCallerid;
	private EditText mWeapon;
	/**
	 * Row id of the entry being edited; null until onCreate resolves it.
	 */
	private Long mRowId;
	/**
	 * One of the MODE_ values, set by the spinner listener; this is the value stored in the row,
	 * not the spinner position.
	 */
	private int mScreenMode;
	private Button addNumberButton;
	private Button addWeaponButton;
	private Spinner mScreenModeView;
	private Bundle extras;
	/**
	 * At most one of these two flags is set in onCreate, depending on the "start" extra.
	 */
	private Boolean mIsAdding = false;
	private Boolean mIsUpdating = false;
	/**
	 * True only while the empty-pretender dialog's Continue button calls saveBlackList, so that
	 * one call skips the empty-weapon check.
	 */
	private Boolean isContinue = false;
	
	private PunchBackDbAdapter mDbHelper;
	
	private ViewFlipper mFlipper;

	private static final int ACTIVITY_CREATE=0;
	private static final int ACTIVITY_PICK_CONTACT=1;
	private static final int ACTIVITY_PICK_CONTACT_FROM_CALLLOG = 2;
	private static final int ACTIVITY_PICK_WEAPON=3;
	public static final int ACTIVITY_EDIT_FROMDROPLOG = 4;
	public static final int ACTIVITY_ADD_FROMDROPLOG = 5;

	/**
	 * Spinner positions used by the listener and initialFields. They differ from the MODE_ values
	 * saved in the row: position 1 maps to MODE_BLOCK_NO_VOICEMAIL = 5.
	 */
	static final int BLOCK_ALL_TIME = 0;
	static final int BLOCK_NO_VOICEMAIL = 1;
	static final int BLOCK_ON_CALENDAR_EVENT = 2;
	static final int SELECT_PRETENDER_ON_CALL_START = 3;
	static final int PRETENDER_AUTO_START = 4;

	/**
	 * Screen-mode values written to the blacklist row; initialFields maps them back to spinner
	 * positions.
	 */
	public static final int	MODE_BLOCK_ALL_TIME=	1;
	public static final int	MODE_BLOCK_ON_CALENDAR=	2;
	public static final int	MODE_PRETENDER_SELECT=	3;
	public static final int	MODE_PRETENDER_AUTO=	4;
	public static final int	MODE_BLOCK_NO_VOICEMAIL=5;

	public static final int DIALOG_PICK_LIST = 1;
	public static final int DIALOG_MANUAL_INPUT = 2;
	public static final int DIALOG_EMPTY_PHONENUMBER = 3;
	public static final int DIALOG_DUPLICATE_BLACKLIST = 4;
	public static final int DIALOG_EMPTY_PRETENDER = 5;

	/**
	 * Ids for the two options-menu items handled in onMenuItemSelected.
	 */
	private static final int CONFIRM_ID = Menu.FIRST;
	private static final int GOBACK_ID = Menu.FIRST + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mDbHelper = new PunchBackDbAdapter(this);
        
    	mRowId = null;

        setContentView(R.layout.blacklistedit);
        
        // get the reference to spinner in res id
        mScreenModeView = (Spinner) findViewById(R.id.weaponspinner);
        
        // prepare contents for spinner view and bind to adapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.screenmode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mScreenModeView.setAdapter(adapter);
        // Each position sets mScreenMode. The weapon field and its button are enabled only for the
        // auto-pretender position, and every other position disables them.
        mScreenModeView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (position==BLOCK_ALL_TIME) {
					mScreenMode = MODE_BLOCK_ALL_TIME; // screen all calls for all the time
					mWeapon.setEnabled(false);
					addWeaponButton.setEnabled(false);
				}
				else if (position==BLOCK_ON_CALENDAR_EVENT) {
					mScreenMode = MODE_BLOCK_ON_CALENDAR; // screen all calls based on Calendar schedule
					mWeapon.setEnabled(false);
					addWeaponButton.setEnabled(false);
				}
				else if (position==SELECT_PRETENDER_ON_CALL_START) {
					mScreenMode = MODE_PRETENDER_SELECT; // select to screen and pretend before picking up all the calls
					mWeapon.setEnabled(false);
					addWeaponButton.setEnabled(false);
				}
				else if (position==PRETENDER_AUTO_START) {
					mScreenMode = MODE_PRETENDER_AUTO; // auto screen and pretend on certain events
					mWeapon.setEnabled(true);
					addWeaponButton.setEnabled(true);
				}
				else if (position==BLOCK_NO_VOICEMAIL) {
					mScreenMode = MODE_BLOCK_NO_VOICEMAIL; // block all the time without voicemail
					mWeapon.setEnabled(false);
					addWeaponButton.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				// With no selection the mode falls back to block-all-time.
				mScreenMode = MODE_BLOCK_ALL_TIME; // screen all calls for all the time

			}
        	
        });
        
        mPhonenumber = (EditText) findViewById(R.id.number);
        mCallerid = (EditText) findViewById(R.id.callerid);
        mWeapon = (EditText) findViewById(R.id.weapon);
        // The weapon field starts disabled until the auto-pretender position is chosen.
        mWeapon.setEnabled(false);
        
        // initialization
        extras = getIntent().getExtras();
        // A "start" of 0 adds a blank entry and ACTIVITY_ADD_FROMDROPLOG adds one prefilled with
        // the droplog number. A "start" of 1 updates, and ACTIVITY_EDIT_FROMDROPLOG updates after
        // looking the number up. Where saved state exists, it restores the row id after the
        // activity is recreated.
        if (extras.getInt("start") == 0) {
        	
        	mIsAdding = true;
            mRowId = (savedInstanceState == null) ? null :
                savedInstanceState.getLong("_id");
        	
        }
        else if (extras.getInt("start") == ACTIVITY_ADD_FROMDROPLOG) {
        	
        	mIsAdding = true;
        	String droplognumber = extras.getString("number");
        	mPhonenumber.setText(droplognumber);
            mRowId = (savedInstanceState == null) ? null :
                savedInstanceState.getLong("_id");
        }
        else if (extras.getInt("start") == 1) {
        	mIsUpdating = true;
        	

            mRowId = (savedInstanceState == null) ? null :
                savedInstanceState.getLong("_id");
        }
        // check if it is called from the view droplog screen
        // this is the only way we can see if the phone number has already been 
        // added to the blacklist such that we can copy the blacklist's rowid
        // into mRowId
        else if (extras.getInt("start") == ACTIVITY_EDIT_FROMDROPLOG){
        	mIsUpdating = true;
        	String droplognumber = extras.getString("number");
	        
	    	// open the table and look up the number in the blacklist
	    	mDbHelper.open();
	    	Cursor droplogc = mDbHelper.queryBlackList(droplognumber);
	    	mDbHelper.close();
	    	
	    	// mRowId is taken from the match only when the number is already blacklisted;
	    	// otherwise it stays null and the "_id" extra below is used.
	    	if (droplogc.getCount() > 0) {
		    	int rowidcolumn =  droplogc.getColumnIndex("_id");
		    	mRowId = droplogc.getLong(rowidcolumn); // use the rowid of the blacklist entry
		    	droplogc.close();
	    	}
        }

        if (mRowId == null) {
    		// Bundle.getLong returns 0 when "_id" is absent, so a new entry ends up with mRowId 0
    		// rather than null.
    		mRowId = (extras != null) ? extras.getLong("_id") : null;
    	}
        
        addNumberButton = (Button) findViewById(R.id.addnumber);
        addNumberButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showDialog(DIALOG_PICK_LIST);
				
			}
		});
        
        addWeaponButton = (Button) findViewById(R.id.addweapon);
        // Disabled until the spinner selects auto-pretender mode.
        addWeaponButton.setEnabled(false);
        addWeaponButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        Intent i = new Intent(BlackListEdit.this, WeaponListDisplay.class);
		        
		        // Passes "blacklist_edit" as the "start" extra; the chosen weapon comes back under
		        // the ACTIVITY_PICK_WEAPON request code.
		        i.putExtra("start", "blacklist_edit");
		        
				startActivityForResult(i, ACTIVITY_PICK_WEAPON);
				
			}
		});
    	// open the table and populate the fields with the row
    	mDbHelper.open();
    	// Loads the row into the fields before first display; initialFields also opens and closes
    	// the database itself in update mode.
    	initialFields();
    	mDbHelper.close();
    	
    	// set up the view flipper
    	mFlipper = (ViewFlipper) findViewById(R.id.flipper);
    	mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    	mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    	// Starts the flipper cycling through its child views with the fade animations set above.
    	mFlipper.startFlipping();
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the row id so that onCreate can read it back as "_id" when the activity is
        // recreated.
        outState.putLong("_id", mRowId);
    }

    @Override
    protected void onPause() {
        // The database is closed while paused and reopened in onResume.
        mDbHelper.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDbHelper.open();
        // Re-sets each field to its own current text.
        displayFields();
    }
    
    /**
     * In update mode with a row id, copies the row's phone, caller id, weapon and screen mode into
     * the views. In add mode it only relabels the buttons, and the fields keep any text already
     * set, such as the droplog number.
     */
    private void initialFields () {

    	if (mIsUpdating) {
	    	if (mRowId != null) {
	    		mDbHelper.open();
	    		Cursor note = mDbHelper.fetchBlackList(mRowId);
	    		// The activity then manages this cursor's lifecycle along with its own.
	    		startManagingCursor(note);
	    		
	    		addNumberButton.setText("Search");
	    		addWeaponButton.setText("Search");
	        
	    		mPhonenumber.setText(note.getString(
	            		note.getColumnIndexOrThrow("phone")));
	    		mCallerid.setText(note.getString(
	            		note.getColumnIndexOrThrow("callerid")));
	    		mWeapon.setText(note.getString(
	            		note.getColumnIndexOrThrow("weaponname")));
	    		int screenmode = note.getInt(
	            		note.getColumnIndexOrThrow("screenmode"));
    		
	    		// Stored mode to spinner position: a stored 5 selects position 1, and unknown
	    		// values select block-all-time. The selection fires the spinner listener, which
	    		// sets mScreenMode and the weapon controls to match the loaded mode.
	    		switch (screenmode) {
	    		
	    			case MODE_BLOCK_ALL_TIME:
	    				
	    				mScreenModeView.setSelection(BLOCK_ALL_TIME);
	    				break;
	    				
	    			case MODE_BLOCK_ON_CALENDAR:
	    				
	    				mScreenModeView.setSelection(BLOCK_ON_CALENDAR_EVENT);
	    				break;
	    				
	    			case MODE_PRETENDER_SELECT:
	    			
	    				mScreenModeView.setSelection(SELECT_PRETENDER_ON_CALL_START);
	    				break;
	    				
	    			case MODE_PRETENDER_AUTO:
	    			
	    				mScreenModeView.setSelection(PRETENDER_AUTO_START);
	    				break;
	    				
	    				
	    			case MODE_BLOCK_NO_VOICEMAIL:
	    			
	    				mScreenModeView.setSelection(BLOCK_NO_VOICEMAIL);
	    				break;
	    				
	    			default:
	    				mScreenModeView.setSelection(BLOCK_ALL_TIME);
	    				break;
	    		
	    		}
	    		
	    		mDbHelper.close();
	    	}
    	}
    	else if (mIsAdding) {
    		
    		addNumberButton.setText("Search");
    		addWeaponButton.setText("Search");
    		mPhonenumber.setText(mPhonenumber.getText().toString());
    		mCallerid.setText(mCallerid.getText().toString());
    		mWeapon.setText(mWeapon.getText().toString());
    		mPhonenumber.setText(mPhonenumber.getText().toString());
    		mCallerid.setText(mCallerid.getText().toString());
    		mWeapon.setText(mWeapon.getText().toString());

    		
    	}
    }
    
    /**
     * Writes each field's text back to itself; called from onResume.
     */
    private void displayFields () {
    	
    	mPhonenumber.setText(mPhonenumber.getText().toString());
    	mCallerid.setText(mCallerid.getText().toString());
    	mWeapon.setText(mWeapon.getText().toString());

    }
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    	
    }
    
    private void saveState() {
        String number = mPhonenumber.getText().toString();
        String callerid = mCallerid.getText().toString();
        String weapon = mWeapon.getText().toString();
    }
    
	 /**
	  * showDialog builds each dialog here once per id and reuses it afterwards; an unknown id
	  * yields null.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {
	     
		 AlertDialog alertDialog;
		 
		 LayoutInflater factory;
	     View textEntryView;
		 
	     switch(id) {
	     
	     case DIALOG_PICK_LIST:
	    	 
	    	 alertDialog = new AlertDialog.Builder(BlackListEdit.this)
	 		.setTitle("Select Source to Add Number")
	 		
	 		.setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener() {
	 		    public void onClick(DialogInterface dialog, int which) {
	 		    	
	 		    	String[] choices = getResources().getStringArray(R.array.select_dialog_items);
	 		    	
	 		    	// which is the index into select_dialog_items: 0 opens the contacts picker, 1
	 		    	// opens the call-log screen and 2 opens the manual-entry dialog.
	 		    	switch (which) {
	 		    	
	 		    		//Pick from contact list
	 		    		case 0:
	 		    			
	 		    			PhoneUtil.pullFromContactList(BlackListEdit.this, ACTIVITY_PICK_CONTACT);
	 		    			break;
	 		    			
	 		    		case 1:
	 		    			
	 		    			pullFromCallLog();
	 		    			break;
	 		    	
	 		    		case 2:
	 		    			
	 		    			showDialog(DIALOG_MANUAL_INPUT);
	 		    			break;
	 		    	}
	 		    	
	 		    }
	 		})
	 		.create();
	     
	    	 break;
	         
	     case DIALOG_MANUAL_INPUT:

	    	 // The OK listener reads the alertname and alertnumber fields from this inflated view.
	    	 factory = LayoutInflater.from(this);
             textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
			
			 alertDialog = new AlertDialog.Builder(BlackListEdit.this)
			 .setIcon(R.drawable.alert_dialog_icon)
			 .setTitle("Choose Manually")
			 .setView(textEntryView)
			 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			     // Copies the typed number and name into the main fields without saving them.
			     public void onClick(DialogInterface dialog, int whichButton) {

		    		 EditText myname = (EditText) textEntryView.findViewById(R.id.alertname);
		    		 String name = myname.getText().toString();
		    		 
		    		 EditText mynumber = (EditText) textEntryView.findViewById(R.id.alertnumber);
		    		 String number = mynumber.getText().toString();
		    		 
		    		 if (number==null)
		    			 mPhonenumber.setText("N/A");
		    		 else
		    			 mPhonenumber.setText(number);
		    		 
		    		 if (name==null)
		    			 mCallerid.setText("N/A");
		    		 else
		    			 mCallerid.setText(name);
		    		 
			     }
			 })
			 .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int whichButton) {
			    	 
			    	 
			     }
			 })
			 
			 .create();
	     
	    	 break;
             
	     case DIALOG_EMPTY_PHONENUMBER :

	    	 alertDialog = new AlertDialog.Builder(BlackListEdit.this)
	    	  .setTitle("Empty Phone Number")
	    	  .setMessage("Phone Number in the blacklist can NOT be empty.")
	    	  .setIcon(R.drawable.alert_dialog_icon)
	    	  .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
	    	      // RETRY only closes the dialog so the number can be entered, while Cancel closes
	    	      // the activity without saving.
	    	      public void onClick(DialogInterface dialog, int whichButton) {

	    	      }
	    	  })
	    	  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int whichButton) {
	    	    	  	BlackListEdit.this.finish();
	    	      }
	    	  })
	    	  .create();
	     
	    	 break;
	         
	     case DIALOG_DUPLICATE_BLACKLIST :

	    	 alertDialog = new AlertDialog.Builder(BlackListEdit.this)
	    	  .setTitle("Duplicate Phone Number")
	    	  .setMessage("Phone number already in the blacklist.")
	    	  .setIcon(R.drawable.alert_dialog_icon)
	    	  .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
	    	      // RETRY returns to editing, while Cancel leaves without saving.
	    	      public void onClick(DialogInterface dialog, int whichButton) {

	    	      }
	    	  })
	    	  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int whichButton) {
	    	    	  	BlackListEdit.this.finish();
	    	      }
	    	  })
	    	  .create();
	     
	    	 break;
	         
	     case DIALOG_EMPTY_PRETENDER :

	    	 alertDialog = new AlertDialog.Builder(BlackListEdit.this)
	    	  .setTitle("Empty Pretender")
	    	  .setMessage("Auto Pretender mode selected but no pretender chosen.")
	    	  .setIcon(R.drawable.alert_dialog_icon)
	    	  .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	    	      // Sets isContinue just for this call, so the empty-weapon check is skipped once
	    	      // and applies again on the next save.
	    	      public void onClick(DialogInterface dialog, int whichButton) {

	    	    	  isContinue = true;
	    	    	  saveBlackList();
	    	    	  isContinue = false;
	    	      }
	    	  })
	    	  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int whichButton) {
	    	      }
	    	  })
	    	  .create();
	     
	    	 break;
	     
	     default : 
	    	 	alertDialog = null;
	     
	     }
	     
	     return alertDialog;
	 }

	 /**
	  * The call-log screen returns "number" and "name" extras under
	  * ACTIVITY_PICK_CONTACT_FROM_CALLLOG.
	  */
	 public void pullFromCallLog() {
		 
		 Intent i = new Intent(this, CallLogDisplay.class);
		 
		 startActivityForResult(i, ACTIVITY_PICK_CONTACT_FROM_CALLLOG);
		 
	 }
	 
	 @Override
	 public void onActivityResult(int reqCode, int resultCode, Intent data) {
	     super.onActivityResult(reqCode, resultCode, data);
	     
	     // Dispatch is by request code, and each case acts only on RESULT_OK. Results only fill
	     // the fields; nothing is saved here.
	     switch(reqCode) {
	     
	     case (ACTIVITY_PICK_CONTACT) :
	     
		     if (resultCode == Activity.RESULT_OK) {
		    	 
		    	 int namecol=0;
		    	 int numbercol=0;
		    	 
		    	 // Column names depend on the contacts provider. SDK 4 and below reads "number",
		    	 // while newer versions read "data1", so SDK 8 uses data1.
		    	 int sdkversion = SysUtil.GetSDKVersion(); // get the sdk version
		    	 
		    	 Uri contactData = data.getData();
		    	 Cursor c =  managedQuery(contactData, null, null, null, null);
		    	 
		    	 if (c!=null) {
		    	 
			    	 // different sdk handling
			    	 if (sdkversion <= 4) // old contacts provider
			    	 {
				    	 numbercol = c.getColumnIndex("number");
				    	 namecol = c.getColumnIndex("display_name");
			    	 }
			    	 else // newer contacts provider
			    	 {
				    	 numbercol = c.getColumnIndex("data1");
			    		 namecol = c.getColumnIndex("display_name");
			    	 }
		    	 }
		    	 
		    	 // A missing column (index -1) leaves an empty string, and a null cell shows as
		    	 // N/A.
		    	 if (c != null && c.moveToFirst()) {
		    		 
		    		 String number="";
		    		 String name="";
		    		 
		    		 if (numbercol!=-1) { number = c.getString(numbercol); }
		    		 if (namecol!=-1) { name = c.getString(namecol); }
		    		 
		    		 if (number==null)
		    			 mPhonenumber.setText("N/A");
		    		 else
		    			 mPhonenumber.setText(number);
		    		 
		    		 if (name==null)
		    			 mCallerid.setText("N/A");
		    		 else
		    			 mCallerid.setText(name);
		    		 
		    	 }
	    	 
		    }
	         break;
	         
	         
	     case(ACTIVITY_PICK_CONTACT_FROM_CALLLOG):
	     
		     if (resultCode == Activity.RESULT_OK) {
		    	 
		    	 // Reads the number and name extras set by the call-log screen.
		    	 String number = data.getExtras().getString("number");
		    	 String name = data.getExtras().getString("name");
		    	 
		    	 if (number==null)
		    		 mPhonenumber.setText("N/A");
		    	 else
		    		 mPhonenumber.setText(number);
		    		 
		    	 if (name==null)
		    		 mCallerid.setText("N/A");
		    	 else
		    		 mCallerid.setText(name);
		    	 
		     }
		     break;
		     
	     case(ACTIVITY_PICK_WEAPON):
	        
	    	 if (resultCode == Activity.RESULT_OK) {
	    		 
	    		 // The weapon list returns its selection under "name".
	    		 String weapon = data.getExtras().getString("name");
		    	 
		    	 if (weapon==null)
		    		 mWeapon.setText("N/A");
		    	 else
		    		 mWeapon.setText(weapon);
		     }
		     break;
	     
	     }
	 }
	    
	 /**
	  * Checks run in order. An empty number shows one dialog, and auto-pretender mode with an
	  * empty weapon and no Continue shows another. Otherwise the entry is inserted after a
	  * duplicate check, or updated. The activity finishes only when the write succeeds.
	  */
	 public void saveBlackList() {
		    
		 mDbHelper.open();
	    	
		 String test = mWeapon.getText().toString();
	    	
		 // Only a zero-length string counts as empty; a number of spaces passes.
		 if (mPhonenumber.getText().toString().compareToIgnoreCase("")==0) {
			    
			 showDialog(DIALOG_EMPTY_PHONENUMBER);
		 }
		 else if ((mScreenMode == MODE_PRETENDER_AUTO) && (test.compareTo("") == 0)
				 && (!isContinue)) {
			 
			showDialog(DIALOG_EMPTY_PRETENDER); 
		 }
		 else {
		    	
			 // When neither add nor update mode is set, nothing is written.
			 if (mIsAdding) { // inserting a new blacklist entry

				 // check for duplicates
				 if (mDbHelper.blacklistCheckForDuplicate(mPhonenumber.getText().toString()))
					 showDialog(DIALOG_DUPLICATE_BLACKLIST);
				 else {
					 
					 mDbHelper.createBlackList(mPhonenumber.getText().toString(),
			                 mCallerid.getText().toString(),
			                 mWeapon.getText().toString(),
			                 mScreenMode);
				 
					 finish(); // close this activity
				 }
		         	 
			}
			else if (mIsUpdating) {
		    	    	
				// A false return from updateBlackList is shown to the user as a duplicate number.
				Boolean updatereturn = mDbHelper.updateBlackList(mRowId,
	                    						mPhonenumber.getText().toString(),
	                            				mCallerid.getText().toString(),
	                            				mWeapon.getText().toString(),
	                    						mScreenMode);
				 
				if (updatereturn)
					finish();
				else
					showDialog(DIALOG_DUPLICATE_BLACKLIST);
			}
		 }
		 
		 mDbHelper.close();
	    	
	 }
	 
	 @Override
	 public boolean dispatchKeyEvent (KeyEvent event) {
			
		 // for capturing the BACK button
	     if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	        
	    	 saveBlackList();
	     }
	     return super.dispatchKeyEvent(event);	
	
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		
		 super.onCreateOptionsMenu(menu);
		 // Save calls saveBlackList, while Go back finishes without saving.
		 menu.add(0, CONFIRM_ID, 0, "Save").setIcon(R.drawable.saveblacklist);
		 menu.add(0, GOBACK_ID, 0, "Go back").setIcon(R.drawable.back);
	     return true;
	 }
	 
	 @Override
	 public boolean onMenuItemSelected(int featureId, MenuItem item) {
	     switch (item.getItemId()) {
	     
	     case (CONFIRM_ID):
	    	
	    	 saveBlackList();
	    	 return true;
	    	 
	     case (GOBACK_ID):
	    	
	    	// There is no return after finish, so control leaves the switch and reaches the super
	    	// call.
	    	finish();
	     
	     }
	     return super.onMenuItemSelected(featureId, item);
	 }

}
