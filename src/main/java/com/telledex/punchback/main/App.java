package com.telledex.punchback.main;

import android.app.Application;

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
    }

    public static App GetInstance() {
        return m_instance;
    }

    public boolean IsInvisibleVersion() {
        return getPackageName().endsWith(".invisible");
    }
}
