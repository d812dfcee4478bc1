/*
 * Checks under Robolectric that DatabaseOps copies the blocker database to external storage and
 * back. A backup must match the live file byte for byte and leave exactly one extra name starting
 * with "CallBlocker.". A restore must undo rows added after the backup. Every read and write goes
 * through PunchBackDbAdapter, bracketed by open and close. Unknown database names must give null
 * from backup and false from restore.
 */
package com.telledex.punchback.databaseop;

import android.os.Environment;

import com.telledex.punchback.TableProvider;
import com.telledex.punchback.blockingops.PunchBackDbAdapter;
import com.telledex.punchback.main.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpsTest {

    /**
     * Every use below opens and closes this adapter, so no connection stays open across a backup
     * or restore.
     */
    private final PunchBackDbAdapter db = new PunchBackDbAdapter(App.GetInstance());

    /**
     * Reads column 1 of every blacklist row; the assertions show each value followed by ';', e.g.
     * "5551234;5559999;".
     */
    private String numbers() {
        db.open();
        String numbers = TableProvider.column(db.fetchAllBlackList(), 1);
        db.close();
        return numbers;
    }

    @Test
    public void backupThenRestoreCopiesTheBlockerDatabaseBothWays() throws IOException {
        db.open();
        db.createBlackList("5551234", "Spam", "", 1);
        db.close();
        DatabaseOps ops = new DatabaseOps(App.GetInstance());

        String path = ops.backupDatabase(PunchBackDbAdapter.DATABASE_NAME_BLOCKER);
        // The backup is expected as a file named CallBlocker in the com.telledex.punchback folder
        // of external storage.
        File backup = new File(Environment.getExternalStorageDirectory() + "/com.telledex.punchback/CallBlocker");
        assertEquals(backup.getPath(), path);
        File database = App.GetInstance().getDatabasePath(PunchBackDbAdapter.DATABASE_NAME_BLOCKER);
        assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(backup.toPath()));
        // Besides the plain copy, exactly one name beginning "CallBlocker." must appear in the
        // same folder.
        File[] stamped = backup.getParentFile().listFiles((dir, name) -> name.startsWith("CallBlocker."));
        assertEquals(1, stamped.length);

        db.open();
        db.createBlackList("5559999", "Later", "", 1);
        db.close();
        assertEquals("5551234;5559999;", numbers());
        // Restoring after the second insert must bring back the one-row state captured by the
        // backup.
        assertTrue(ops.restoreDatabase(PunchBackDbAdapter.DATABASE_NAME_BLOCKER));
        assertEquals("5551234;", numbers());
    }

    @Test
    public void missingFilesGiveNullAndFalse() {
        DatabaseOps ops = new DatabaseOps(App.GetInstance());
        assertNull(ops.backupDatabase("NoSuchDb"));
        assertFalse(ops.restoreDatabase("NoSuchDb"));
    }
}
