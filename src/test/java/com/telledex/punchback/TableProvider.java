/*
 * Serves content-provider calls from an in-memory SQLite database. install() registers one
 * instance under an authority and runs the given DDL on it. Every query, insert, delete and update
 * then goes through target(), which turns a URI into a table expression and an optional id filter.
 * Insert and delete notify observers of the URI, but update does not. column() and openCursors()
 * are static helpers for assertions.
 */
package com.telledex.punchback;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part in tests: a device content provider (call log, calendar, contacts, SMS, media)
 * over an in-memory SQLite table per first path segment. alias() maps a segment onto another
 * table expression and the column its last segment selects.
 */
public class TableProvider extends ContentProvider {

    /**
     * Each installed provider gets its own database, which lives as long as the instance.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    /**
     * Maps a segment to {table expression, key column}; a null key column means the last segment
     * never filters.
     */
    private final Map<String, String[]> aliases = new HashMap<String, String[]>();
    /**
     * Returned unchanged by getType(), and null until a test sets it.
     */
    public String type;

    public static TableProvider install(String authority, String... ddl) {
        TableProvider provider = Robolectric.setupContentProvider(TableProvider.class, authority);
        for (String sql : ddl) {
            provider.db.execSQL(sql);
        }
        return provider;
    }

    public TableProvider alias(String segment, String tables, String keyColumn) {
        aliases.put(segment, new String[] {tables, keyColumn});
        return this;
    }

    /** The values of one column of every row, each followed by ';'; closes the cursor. */
    public static String column(Cursor c, int index) {
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getString(index)).append(';');
        }
        c.close();
        return out.toString();
    }

    /** Each method of owner that made a cursor still open since ShadowCloseGuard.reset(), followed by ';'. */
    public static String openCursors(Class<?> owner) {
        StringBuilder out = new StringBuilder();
        for (Throwable made : ShadowCloseGuard.getErrors()) {
            if (String.valueOf(made.getMessage()).contains("AbstractCursor")) {
                for (StackTraceElement frame : made.getStackTrace()) {
                    // The first frame whose class starts with "com." and is not this class is
                    // taken as the cursor's maker. The loop stops there either way, so deeper
                    // callers are never counted.
                    if (frame.getClassName().startsWith("com.") && !frame.getClassName().equals(TableProvider.class.getName())) {
                        if (frame.getClassName().equals(owner.getName())) {
                            out.append(frame.getMethodName()).append(';');
                        }
                        break;
                    }
                }
            }
        }
        return out.toString();
    }

    public SQLiteDatabase db() {
        return db;
    }

    private String[] target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? uri.getAuthority() : segments.get(0);
        String[] alias = aliases.get(first);
        if (alias == null) {
            alias = new String[] {first, "_id"};
        }
        String key = segments.size() > 1 && alias[1] != null ? uri.getLastPathSegment() : null;
        return new String[] {alias[0], key == null ? null : alias[1] + "=" + DatabaseUtils.sqlEscapeString(key)};
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] target = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target[0]);
        if (target[1] != null) {
            builder.appendWhere(target[1]);
        }
        // SQLiteQueryBuilder joins the id filter and the caller's selection with AND, and the
        // caller owns the returned cursor and must close it.
        return builder.query(db, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table expression is used here, so a trailing id in the URI does not narrow an
        // insert, delete or update.
        long id = db.insert(target(uri)[0], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // db.insert returns -1 on failure, and that -1 then becomes the URI's last segment.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(target(uri)[0], selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(target(uri)[0], values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return type;
    }
}
