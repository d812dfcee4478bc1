/*
 * Answers two platform questions: whether a content provider authority is installed, and which SDK
 * level the device reports. The first HasContentProvider call reads installed authorities from the
 * PackageManager into a static set and reuses it afterwards, so providers installed later are not
 * seen. GetSDKVersion repeats PhoneUtil's reflection lookup, and PhoneUtil's picker, column and
 * voicemail helpers call this copy.
 */
package com.telledex.punchback.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SysUtil{
    private static final String LOG_TAG= SysUtil.class.getSimpleName();
    /**
     * HasContentProvider fills this set lazily and every caller shares it. null means it has not
     * been loaded yet.
     */
    private static HashSet<String> m_providers= null;

    public static boolean HasContentProvider(Context ctx, Uri uri){
        boolean bExisting= false;
        if (m_providers==null){
            m_providers= new HashSet<String>(32);
            PackageManager pm= ctx.getPackageManager();
            // A null process name asks for providers across all processes. Entries with a null or
            // empty authority are skipped.
            List<ProviderInfo> pis= pm.queryContentProviders(null, 0, 0);
            if (pis!=null){
                Iterator<ProviderInfo> it= pis.iterator();
                while (it.hasNext()){
                    ProviderInfo pi= it.next();
                    if ((pi.authority!=null) && (pi.authority.length()>0)){
                        m_providers.add(pi.authority);
                    }
                }
            }
        }
        // If no authorities were found, the answer is false. Otherwise it is whether the URI's
        // authority, such as "com.android.calendar", is in the set.
        if (m_providers.size()<=0){
            bExisting= false;
        } else{
            String strAuth= uri.getAuthority();
            bExisting= m_providers.contains(strAuth);
        }
        return bExisting;
    }

    /*
     * Reflection helpers - older platforms expose only the SDK string, newer ones SDK_INT
     */
    @SuppressWarnings("unchecked")
    private static int _GetClassIntegerField(Class cls, Object obj, 
                                            String strFieldName){
        // A missing field yields Integer.MIN_VALUE and any other failure yields
        // -Integer.MAX_VALUE. Both are negative, which triggers the fallback in GetSDKVersion.
        int nValue= Integer.MIN_VALUE;
        try{
            Field field= cls.getField(strFieldName);
            nValue= ((Integer)(field.get(obj))).intValue();
        } catch (java.lang.NoSuchFieldException ex){
        } catch (Exception ex){
            nValue= (-Integer.MAX_VALUE);
        }
        return nValue;
    }

    @SuppressWarnings("unchecked")
    private static String _GetClassStringField(Class cls, Object obj, 
                                            String strFieldName){
        // The placeholders "(unavailable)" and "(error)" fail integer parsing, so GetSDKVersion
        // ends with 0.
        String strValue= "(unavailable)";
        try{
            Field field= cls.getField(strFieldName);
            strValue= (String)(field.get(obj));
        } catch (java.lang.NoSuchFieldException ex){
        } catch (Exception ex){
            strValue= "(error)";
        }
        return strValue;
    }

    public static final int GetSDKVersion(){
        int nSDKVersion= 0;
        // A negative result from a missing SDK_INT sends the lookup to the SDK string. If that
        // string cannot be parsed, the level stays 0.
        nSDKVersion= _GetClassIntegerField(Build.VERSION.class, null, "SDK_INT");
        if (nSDKVersion<=0){
            nSDKVersion= 0;
            try{
                String build = _GetClassStringField(Build.VERSION.class, null, "SDK");
                nSDKVersion= Integer.parseInt(build);
            } catch (NumberFormatException exNum){
                // Squash here
            }
        }
        return nSDKVersion;
    }


}
