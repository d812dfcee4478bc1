/*
 * Static helpers that cache device facts across calls. They provide the asset folder URL for the
 * current language and the set of installed content provider authorities. They also read the SDK
 * level by reflection, with a fallback for when Build.VERSION.SDK_INT cannot be read. The cached
 * values live in static fields shared by every caller in the process.
 */
package com.welderel.lib.applist;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

public class SysUtil {
	private static String m_strAssetRoot;
	private static String m_strSysLang;
	private static HashSet<String> m_providers;
	
	/**
	 * Recomputes only when the current language differs from the cached one. Japanese (ja) maps to
	 * the ja folder, and every other language maps to en.
	 */
	public static String GetAssetRoot(Context ctx) {
		String strLang = ctx.getResources().getConfiguration().locale.getLanguage();
		
		if (m_strAssetRoot == null || m_strSysLang == null || !strLang.equals(m_strSysLang)) {
			if (strLang.equalsIgnoreCase("ja")) {
				m_strAssetRoot = "file:///android_asset/ja/";
			} else {
				m_strAssetRoot = "file:///android_asset/en/";
			}
			
			m_strSysLang = strLang;	// Save last system language for detecting potential change in language setting.
		}
		
		return m_strAssetRoot;
	}
	
    /**
     * Test an URI's provider actually exists.
     */
    public static boolean HasContentProvider(Context ctx, Uri uri) {
    	// Authorities are gathered once, on the first call, and never refreshed, so providers
    	// installed later are not seen.
    	if (m_providers == null) {
    		m_providers = new HashSet<String>(32);
    		List<ProviderInfo> pis = ctx.getPackageManager()
    				.queryContentProviders(null, 0, 0);
    		if (pis != null) {
    			for (ProviderInfo pi : pis) {
    				if (pi.authority != null && pi.authority.length() > 0) {
    					m_providers.add(pi.authority);
    				}
    			}
    		}
    	}
    	return m_providers.size() <= 0?
    			false:
    			m_providers.contains(uri.getAuthority());
    }

    /**
     * Reads SDK_INT first. Any value at or below zero, including both failure codes from
     * _GetClassIntegerField, falls back to parsing the SDK string, and a failed parse leaves 0.
     * Example: if SDK_INT is missing and the SDK read gives (unavailable), the result is 0.
     */
    public static final int GetSDKVersion() {
        int nSDKVersion = _GetClassIntegerField(Build.VERSION.class, null, "SDK_INT");
		if(nSDKVersion <= 0)
        {
        	nSDKVersion = 0;
			try
	        {
	        	String strSDKVersion = _GetClassStringField(Build.VERSION.class, null, "SDK");
	        	nSDKVersion = Integer.parseInt(strSDKVersion);
			} 
	        catch (NumberFormatException e)	{}
        }
		
		return nSDKVersion;
    }
    
    /**
     * Returns Integer.MIN_VALUE when the field is missing and -Integer.MAX_VALUE on any other
     * failure, such as a null or non-Integer value. Both results are negative, so the caller
     * treats either as unknown.
     */
    private static int _GetClassIntegerField(Class<?> cls, Object obj, String strFieldName) {
    	int nValue = Integer.MIN_VALUE;
    	try {
    		Field field = cls.getField(strFieldName);
    		nValue = (Integer)field.get(obj);
    	} 
    	catch (NoSuchFieldException e) {}
    	catch (Exception e) {
    		nValue = -Integer.MAX_VALUE;
    	}
    	
    	return nValue;
    }
    
    /**
     * Returns placeholder text when the field is missing or unreadable, and neither placeholder
     * parses as a number.
     */
    private static String _GetClassStringField(Class<?> cls, Object obj, String strFieldName) {
    	String strValue = "(unavailable)";
    	
    	try {
    		Field field = cls.getField(strFieldName);
    		strValue = (String)field.get(obj);
    	} 
    	catch (NoSuchFieldException e) {}
    	catch (Exception e) {
    		strValue = "(error)";
    	}
    	
    	return strValue;
    }
}
