// Stand-in for the system media store (MediaStore images, authority "media"), which Robolectric
// does not bring. A test or example installs it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Backs image rows with an SQLite table holding only the id, file path, display name, title, MIME
 * type and two insert-time dates. Only the images collection URI and its numeric item form are
 * accepted, and any other URI throws IllegalArgumentException. Inserts, queries, deletes and
 * "scan_file" calls all go through the shared where and whereArgs helpers, which pin item URIs to
 * their row id.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media-stub.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Like the system store, the dates default to the time of the insert.
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, mime_type TEXT,"
                        + " date_added INTEGER DEFAULT (strftime('%s','now')),"
                        + " datetaken INTEGER DEFAULT (strftime('%s','now') * 1000))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == IMAGE_ID ? "vnd.android.cursor.item/image" : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != IMAGES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        notifyChange(itemUri);
        return itemUri;
    }

    /** Like the system store, deleting a row also deletes the file it names. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] whereArgs = whereArgs(uri, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"_data"}, where, whereArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    new File(cursor.getString(0)).delete();
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(TABLE, where, whereArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and ignores the values, so no row ever changes in this stub, unlike the
        // system media store, which applies the values to the matching rows and returns how many
        // it changed.
        return 0;
    }

    /** Like the system store, "scan_file" answers the content Uri of the file's row, added when there is none. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_id"}, "_data=?", new String[]{arg}, null, null, null);
        Uri itemUri;
        try {
            if (cursor.moveToFirst()) {
                itemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            } else {
                ContentValues values = new ContentValues();
                values.put("_data", arg);
                itemUri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } finally {
            cursor.close();
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, itemUri);
        return out;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    // An item URI narrows the caller's selection to its row; values always travel as arguments.
    private static String where(Uri uri, String selection) {
        if (match(uri) != IMAGE_ID) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) != IMAGE_ID) {
            return selectionArgs;
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[1 + extra];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }
}
