package com.telledex.punchback.contentobserver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.telledex.punchback.blockingops.PunchBackDbAdapter;
import com.telledex.punchback.sms.PrivateSmsDbAdapter;
import com.telledex.punchback.utils.PhoneUtil;
import com.telledex.punchback.utils.aTrace;

public class SmsContentObserverSrvc extends Service {

    static private final String LOG_TAG = SmsContentObserverSrvc.class.getSimpleName();

    static final private int MSG_SMS_CHANGED = 800;

    static final public int MESSAGE_TYPE_INBOX = 1;
    static final public int MESSAGE_TYPE_SENT = 2;
    static final public int MESSAGE_TYPE_OUTBOX = 4;

    private Handler m_handler;
    private ContentResolver m_cr;
    private Uri m_smsUri;

    private PrivateSmsDbAdapter mDbHelper;

    private ContentObserver m_cobs;

    private ActivityManager activityManager;

    private static int m_inboxcount;

    private PunchBackDbAdapter mBlockerDbHelper;

    private Boolean isBlockSmsUnknown = false;
    private Boolean isBlockSmsBlacklist = false;
    private Boolean killOtherSMS = false;

    public SmsContentObserverSrvc() {
        aTrace.DOut(LOG_TAG, "SmsObserverSrvc()");
    }

    public void onCreate() {
        super.onCreate();
        aTrace.DOut(LOG_TAG, "onCreate()");

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        _InitHandler();

        m_smsUri = Uri.parse("content://sms");

        m_cr = getContentResolver();

        mDbHelper = new PrivateSmsDbAdapter(this);

        mBlockerDbHelper = new PunchBackDbAdapter(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        isBlockSmsUnknown = sharedPref.getBoolean("unknown_sms", false);
        isBlockSmsBlacklist = sharedPref.getBoolean("blacklist_sms", false);
        killOtherSMS = sharedPref.getBoolean("killsms", false);

        m_inboxcount = 0;

        _StartSmsObserver(true);
    }

    private void _InitHandler() {
        m_handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SMS_CHANGED:
                        _SmsChanged();
                        break;
                }

            }

        };
    }

    private void _SmsChanged() {
        Cursor c = m_cr.query(m_smsUri, null, null, null,
                "date DESC");
        if (c != null && c.getCount() > 0) {
            m_inboxcount = c.getCount();

            mDbHelper.open();

            mBlockerDbHelper.open();

            int addrcolumn = c.getColumnIndex("address");
            int idcolumn = c.getColumnIndex("_id");
            int typecolumn = c.getColumnIndex("type");
            int readcolumn = c.getColumnIndex("read");

            while (c.moveToNext()) {
                String phonenumber = c.getString(addrcolumn);
                long id = c.getLong(idcolumn);
                int read = c.getInt(readcolumn);

                int type = 0;
                try {
                    type = Integer.parseInt(c.getString(typecolumn));
                } catch (Exception ex) {
                    type = 0;
                }

                if (type == MESSAGE_TYPE_INBOX && read == 0) {
                    // found unread SMS

                    // Step1: check if it is in the Private List
                    boolean privatelist = mDbHelper.isInPrivateList(phonenumber);
                    if (privatelist) {
                        _deleteMsg(id);
                        break;
                    }

                    // Step2: check if it is in the Blacklist
                    if (isBlockSmsBlacklist) {
                        boolean blacklist = mBlockerDbHelper
                                .isInBlackList(phonenumber);
                        if (blacklist) {
                            _deleteMsg(id);
                            break;
                        }
                    }

                    // Step3: check if it is an unknown number
                    if (isBlockSmsUnknown) {
                        Boolean isKnowNumber = PhoneUtil.callerIdLookUp(
                                phonenumber, SmsContentObserverSrvc.this);
                        if (!isKnowNumber) {
                            _deleteMsg(id);
                            break;
                        }
                    }
                }
            }

            if (c != null)
                c.close();

            mDbHelper.close();

            mBlockerDbHelper.close();
        } else if (c != null) {
            c.close();
        }

    }

    private int _deleteMsg(long id) {
        String where = "_id = " + id;

        if (killOtherSMS) {
            activityManager.restartPackage("com.android.mms");
            activityManager.restartPackage("com.handcent.nextsms");
        }

        return (m_cr.delete(m_smsUri, where, null));
    }

    private void _StartSmsObserver(boolean bStart) {
        if (bStart && m_cobs == null) {
            // init
            m_cobs = new ContentObserver(new Handler()) {

                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }

                @Override
                public void onChange(boolean selfChange) {
                    _SubmitSmsChangedMsg();

                }

            };
            m_cr.registerContentObserver(m_smsUri, true, m_cobs);
        } else if (!bStart && m_cobs != null) {
            // uninit
            m_handler.removeMessages(MSG_SMS_CHANGED);

            m_cr.unregisterContentObserver(m_cobs);
            m_cobs = null;
        }
    }

    private void _SubmitSmsChangedMsg() {
        m_handler.removeMessages(MSG_SMS_CHANGED);
        m_handler.sendEmptyMessage(MSG_SMS_CHANGED);
    }

    public void onDestroy() {
        aTrace.DOut(LOG_TAG, "onDestroy()");
        _StartSmsObserver(false);
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent it, int nStartId, int flag) {
        super.onStartCommand(it, nStartId, flag);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent it) {
        return null;
    }

}
