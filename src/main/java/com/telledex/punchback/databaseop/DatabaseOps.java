package com.telledex.punchback.databaseop;

import android.content.Context;
import android.os.Environment;

import com.telledex.punchback.main.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class DatabaseOps {

    public static final String DB_DIR_NAME = "/data/data/"
            + App.GetInstance().getPackageName() + "/databases/";

    public static final String EXPORT_DIR_NAME = "/com.telledex.punchback/";

    public static final String DB_BACKUP = "db_backup";

    public static final String DB_RESTORE = "db_restore";

    public static boolean dbupdated = false;

    private Context m_ctx;

    public DatabaseOps(Context ctx) {
        m_ctx = ctx;
    }

    /**
     * 备份数据库
     */
    public String backupDatabase(String databasename) {

        String rev_val = null;
        File exportDir = null;

        exportDir = Environment.getExternalStorageDirectory();
        try {
            /*导出数据库*/
            if (exportDir != null) {
                String fileName = m_ctx.getDatabasePath(databasename).getPath();
                File currentDB = new File(fileName);
                if (currentDB.exists()) {
                    File path = new File(Environment.getExternalStorageDirectory() + EXPORT_DIR_NAME);
                    path.mkdir();

                    fileName = Environment.getExternalStorageDirectory() + EXPORT_DIR_NAME + databasename;
                    Calendar c = Calendar.getInstance(TimeZone.getDefault());
                    String timeStampExt = fileName + "." + c.get(Calendar.YEAR)
                            + "_"
                            + (c.get(Calendar.MONTH) + 1)
                            + "_"
                            + c.get(Calendar.DAY_OF_MONTH)
                            + "_"
                            + c.get(Calendar.HOUR_OF_DAY)
                            + "_"
                            + c.get(Calendar.MINUTE);
                    File newDB = new File(fileName);
                    newDB.createNewFile();
                    File timeStampDB = new File(timeStampExt);
                    timeStampDB.createNewFile();

                    try (InputStream in = new FileInputStream(currentDB);
                         OutputStream out = new FileOutputStream(newDB);
                         OutputStream timeStampOut = new FileOutputStream(timeStampDB)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            timeStampOut.write(buf, 0, len);
                        }
                    }
                    rev_val = fileName;
                }
            }
        } catch (IOException ex) {
            rev_val = null;
        }
        return rev_val;
    }

    /**
     * 恢复数据库
     */
    public boolean restoreDatabase(String databasename) {
        boolean rev_val = true;
        File exportDir = null;
        exportDir = Environment.getExternalStorageDirectory();
        try {
            if (exportDir != null) {
                String fileName = Environment.getExternalStorageDirectory()
                        + EXPORT_DIR_NAME + databasename;
                File currentDB = new File(fileName);
                if (currentDB.exists()) {
                    fileName = m_ctx.getDatabasePath(databasename).getPath();
                    File newDB = new File(fileName);

                    newDB.createNewFile();
                    try (InputStream in = new FileInputStream(currentDB);
                         OutputStream out = new FileOutputStream(newDB)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    rev_val = true;
                } else
                    rev_val = false;

            }
        } catch (IOException ex) {
            rev_val = false;
        }

        return rev_val;
    }

}
