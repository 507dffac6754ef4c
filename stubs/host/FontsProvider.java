// Stand-in for Google Play services' downloadable-fonts provider (authority
// com.google.android.gms.fonts), which does not run here. Every family gets one face, the
// project's own src/main/assets/fonts/OpenSans-Regular.ttf (read from the checkout, where the
// tests run); the test that installs it sets up the package and its signature.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract;

import java.io.File;
import java.io.FileNotFoundException;

public class FontsProvider extends ContentProvider {
    private static final File FONT_FILE = new File("src/main/assets/fonts/OpenSans-Regular.ttf");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{FontsContract.Columns._ID, FontsContract.Columns.FILE_ID,
                FontsContract.Columns.TTC_INDEX, FontsContract.Columns.VARIATION_SETTINGS, FontsContract.Columns.WEIGHT,
                FontsContract.Columns.ITALIC, FontsContract.Columns.RESULT_CODE});
        // Weight 400, upright, whatever the query asks; the real provider answers the face
        // matching the query.
        cursor.addRow(new Object[]{1, 1, 0, null, 400, 0, FontsContract.Columns.RESULT_CODE_OK});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(FONT_FILE, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
