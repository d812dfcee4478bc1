/*
 * Records itself in a static field for GetInstance and starts SmsContentObserverSrvc as soon as
 * the process starts; GetInstance returns null until onCreate has run.
 */
package com.telledex.punchback.main;

import android.app.Application;
import android.content.Intent;

import com.telledex.punchback.contentobserver.SmsContentObserverSrvc;

/**
 * The app's Application. The invisible variant is the build whose package name ends in
 * ".invisible".
 */
public class App extends Application {

    private static App m_instance;

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
        startService(new Intent(this, SmsContentObserverSrvc.class));
    }

    public static App GetInstance() {
        return m_instance;
    }

    public boolean IsInvisibleVersion() {
        // For example, a package name ending in ".invisible" gives true, and any other gives
        // false.
        return getPackageName().endsWith(".invisible");
    }
}
