package com.telledex.punchback.databaseop;

import android.os.Environment;

import com.telledex.punchback.main.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpsTest {

    private final File device = new File(DatabaseOps.DB_DIR_NAME, "OpsTestDb");

    @After
    public void removeDeviceFile() {
        device.delete();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void backupThenRestoreCopiesTheDatabaseBothWays() throws IOException {
        DatabaseOps ops = new DatabaseOps(App.GetInstance());
        write(device, "rows v1");

        String path = ops.backupDatabase("OpsTestDb");
        File backup = new File(Environment.getExternalStorageDirectory() + "/com.telledex.punchback/OpsTestDb");
        assertEquals(backup.getPath(), path);
        assertEquals("rows v1", read(backup));
        File[] stamped = backup.getParentFile().listFiles((dir, name) -> name.startsWith("OpsTestDb."));
        assertEquals(1, stamped.length);
        assertEquals("rows v1", read(stamped[0]));

        write(device, "rows v2");
        assertTrue(ops.restoreDatabase("OpsTestDb"));
        assertEquals("rows v1", read(device));
    }

    @Test
    public void missingFilesGiveNullAndFalse() {
        DatabaseOps ops = new DatabaseOps(App.GetInstance());
        assertNull(ops.backupDatabase("NoSuchDb"));
        assertFalse(ops.restoreDatabase("NoSuchDb"));
    }
}
