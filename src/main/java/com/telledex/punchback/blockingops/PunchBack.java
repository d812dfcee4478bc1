/*
 * Shows a full-screen splash image, fades it out, then opens ConfigurationSetup and closes itself.
 * A background thread waits one second, then steps every 60 ms, lowering alpha by 10 each time.
 * Each step posts a message to a handler that applies the alpha to the image on the UI thread.
 */
package com.telledex.punchback.blockingops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telledex.punchback.R;

public class PunchBack extends Activity {
    TextView textview;
	ImageView imageview;
    private Handler mHandler=new Handler();

    // Fades the splash image out, then opens the setup screen
    private Runnable mRunnable = new Runnable() {
        public void run() {
          // The stage field drives the loop: 0 means the first wait, 1 means fading, and 2 means
          // stop, set either by the last fade step or by onDestroy.
          while (stage < 2) {  
            try {
            	if (stage == 0) {
                  Thread.sleep(1000);
                  stage = 1;
            	} else {
                  Thread.sleep(60);
            	}
                updateApp();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
          }
        }
    };
      
    private Thread mThread=new Thread(mRunnable);
    
    int alpha = 255; 
    int stage = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.second);

        imageview = (ImageView) findViewById(R.id.picture);
        imageview.setAlpha(alpha);
        mThread.start(); 
        
        mHandler=new Handler(){
            public void handleMessage(Message msg) {   
                super.handleMessage(msg);   
                imageview.setAlpha(alpha);
                imageview.invalidate(); 
            }    
        }; 
    }
    
    // Stops the fade thread so that a splash left early opens nothing
    @Override
    protected void onDestroy() {
        // Setting stage first means an interrupted sleep is caught and the loop ends, instead of
        // going on to open the setup screen.
        stage = 2;
        mThread.interrupt();
        super.onDestroy();
    }

    public void updateApp() {
    	// Starting from 255, the 25th step reaches 5 and ends the fade, about 2.4 s after start
    	// (1000 + 24 × 60 ms).
    	alpha = alpha-10;
    	if (alpha <=5) {
    	  stage = 2;
    	  Intent in = new Intent(this, ConfigurationSetup.class);
    	  startActivity(in);
    	  finish();	
    	}
    	mHandler.sendMessage(mHandler.obtainMessage());     
    }
}
