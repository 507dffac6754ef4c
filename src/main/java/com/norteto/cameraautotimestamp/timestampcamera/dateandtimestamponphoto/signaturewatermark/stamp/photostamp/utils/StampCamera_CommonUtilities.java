/*
 * Static helpers shared across screens: fonts from assets or the downloadable fonts provider, a
 * network check, geocoding in both directions, burning stamps into a photo, resetting stamp
 * places, rounding, share intents and deletion through the media store. drawText is the main path.
 * It decodes the JPEG, turns it upright, scales the preview-pixel places saved by the position
 * screen to the picture, draws each enabled stamp and the logo, then writes a JPEG and registers
 * it. It shares its preference keys and defaults with StampCamera_StampPositionActivity and
 * resetStampPosition, so a key renamed in one place must be renamed in all of them. The class
 * keeps no state of its own.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StampCamera_CommonUtilities {

    /**
     * A name ending in .ttf or .otf is a bundled font under assets/fonts/; any other name is a
     * downloadable family added in StampCamera_AddFontFormat, set at once so that the view is
     * measured in it. The current face stays when the family cannot be fetched.
     */
    public static void setTypeFace(Context context, String fontName, final TextView textView) {
        // A null name skips the lookup entirely.
        Typeface typeface = fontName == null ? null : getTypeface(context, fontName);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * True for a bundled font file under assets/fonts/ (.ttf or .otf).
     */
    public static boolean isAssetFont(String fontName) {
        // Lowercasing with Locale.US makes the check case-insensitive, so .TTF counts, without
        // locale-specific letter rules.
        return fontName != null && (fontName.toLowerCase(Locale.US).endsWith(".ttf") || fontName.toLowerCase(Locale.US).endsWith(".otf"));
    }

    private static FontRequest getFontRequest(String familyName) {
        // The authority and package name identify the downloadable fonts provider, and the
        // certificates array lets the platform verify it. Both the blocking and the asynchronous
        // lookups build their request here.
        return new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", familyName, R.array.com_google_android_gms_fonts_certs);
    }

    public static void requestDownload(Context context, String familyName, FontsContractCompat.FontRequestCallback callback, Handler handler) {
        // Unlike getTypeface, this does not block; the callback receives the result on the
        // handler's thread.
        FontsContractCompat.requestFont(context, getFontRequest(familyName), callback, handler);
    }

    /**
     * Blocking lookup; null (the default face) when a family cannot be fetched.
     */
    private static Typeface getTypeface(Context context, String fontName) {
        if (isAssetFont(fontName)) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        }
        try {
            // fetchFonts waits for the provider's answer, and a null cancellation signal means the
            // wait cannot be cancelled. NameNotFoundException comes when the provider package is
            // not installed.
            FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, getFontRequest(fontName));
            // Any status other than STATUS_OK, such as an unknown family, falls through to null.
            if (result.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_OK) {
                return FontsContractCompat.buildTypeface(context, null, result.getFonts());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        // With no active network, NetworkInfo is null, which counts as unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The chosen parts of the first address found, in the order area, city, state, country.
     * Null when the geocoder finds nothing or none of the chosen parts is known.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude, boolean area, boolean city, boolean state, boolean country) {
        List<Address> addresses;
        try {
            // Only one result is asked for. An IOException (geocoder service unreachable) or an
            // IllegalArgumentException (latitude or longitude out of range) gives null, the same
            // as no match.
            addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        List<String> parts = new ArrayList<>();
        if (area && address.getSubLocality() != null) {
            parts.add(address.getSubLocality());
        }
        if (city && address.getLocality() != null) {
            parts.add(address.getLocality());
        }
        if (state && address.getAdminArea() != null) {
            parts.add(address.getAdminArea());
        }
        if (country && address.getCountryName() != null) {
            parts.add(address.getCountryName());
        }
        // Example: with city and country chosen and both known, the result is "city, country". An
        // unknown part is skipped without leaving a gap.
        return parts.isEmpty() ? null : TextUtils.join(", ", parts);
    }

    public static Address getLocationFromAddress(Context context, String strAddress) {
        try {
            // Returns the best single match for the text, or null when there is none or the
            // geocoder fails.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(strAddress, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Burns the enabled stamps into the picture where the preview showed them, saves it as a JPEG
     * in the pictures folder, adds it to the media store and returns its path (null on failure).
     */
    public static String drawText(Context context, byte[] jpeg, String timeStamp, String locationStamp) {
        // decodeByteArray returns null for bytes that are not a decodable image, so nothing is
        // written in that case.
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null) {
            return null;
        }
        // Turn the picture upright by its EXIF orientation.
        Matrix matrix = new Matrix();
        matrix.postRotate(Exif.getOrientation(jpeg));
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        // Rotating about the origin moves the picture into negative coordinates. Mapping its
        // bounds finds the offset, and the translation moves the picture back to 0,0. Example: a
        // 4000x3000 picture turned 90 degrees maps to x -3000..0 and y 0..4000, so it is shifted
        // right by 3000 and the result is 3000x4000.
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        Bitmap result = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded source is freed at once, so only the upright copy stays in memory while the
        // stamps are drawn.
        source.recycle();

        // Saved places are in preview pixels.
        int previewWidth = StampCamera_PrefsUtils.getInt(context, "PreviewWidth", result.getWidth());
        int previewHeight = StampCamera_PrefsUtils.getInt(context, "PreviewHeight", result.getHeight());
        // With no saved preview size, both defaults equal the picture's size, giving a scale of 1.
        // Example: a 1080x1440 preview and a 3000x4000 picture give scaleX and scaleY of about
        // 2.78, so a stamp saved at x 750 lands at about 2083.
        float scaleX = (float) result.getWidth() / previewWidth;
        float scaleY = (float) result.getHeight() / previewHeight;
        // Stamps are drawn in the order time, signature, logo, location, so a later one covers an
        // earlier one where they overlap. The row arguments 0, 2 and 1 set how many lines above
        // the bottom each unsaved stamp goes.
        if (StampCamera_PrefsUtils.getBoolean(context, "TimeStampEnabled", true)) {
            drawStamp(context, canvas, timeStamp, "Time", "TimeStampYPosition", scaleX, scaleY, previewWidth, previewHeight, 0);
        }
        if (StampCamera_PrefsUtils.getBoolean(context, "SignatureStampEnabled", false)) {
            drawStamp(context, canvas, StampCamera_PrefsUtils.getString(context, "SignatureStampText", "Signature"), "Signature", "SignatureTimeStampYPosition", scaleX, scaleY, previewWidth, previewHeight, 2);
        }
        Bitmap logo = StampCamera_PrefsUtils.getBitmap(context, "tag_logo");
        if (StampCamera_PrefsUtils.getBoolean(context, "tag_add_logo", false) && logo != null) {
            // The logo's place is its top-left corner; the preview shows it at most 96dp wide and high.
            float logoScale = Math.min(1f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, context.getResources().getDisplayMetrics()) / Math.max(logo.getWidth(), logo.getHeight()));
            // logoScale shrinks the logo so its longer side is at most 96dp of the preview, and
            // never enlarges it; that preview size is then scaled to the picture. Without a saved
            // place, the logo sits 30 px from the left with its bottom 25 px above the preview's
            // bottom.
            float left = StampCamera_PrefsUtils.getInt(context, "LogoXPosition", 30) * scaleX;
            float top = StampCamera_PrefsUtils.getInt(context, "LogoYPosition", Math.round(previewHeight - logo.getHeight() * logoScale - 25)) * scaleY;
            canvas.drawBitmap(logo, null, new RectF(left, top, left + logo.getWidth() * logoScale * scaleX, top + logo.getHeight() * logoScale * scaleX), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        if (StampCamera_PrefsUtils.getBoolean(context, "LocationStampEnabled", false)) {
            drawStamp(context, canvas, locationStamp, "Location", "LocationTimeStampYPosition", scaleX, scaleY, previewWidth, previewHeight, 1);
        }

        // Each save goes to a StampCamera folder in the public pictures directory; mkdirs does
        // nothing when the folder already exists.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StampCamera");
        folder.mkdirs();
        long now = System.currentTimeMillis();
        // The name comes from the current time in milliseconds, which is also used as DATE_TAKEN
        // below.
        File file = new File(folder, "IMG_" + now + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block frees the bitmap whether the write succeeded or not.
            result.recycle();
        }
        ContentValues values = new ContentValues();
        // The row points at the saved file so that media store queries list it. DATE_TAKEN is in
        // milliseconds, while DATE_ADDED is in seconds, as the media store expects.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /**
     * Draws one text stamp with the colour, size, font, orientation and place saved for it
     * (keys prefix + StampColor, FontSize, FontFormat, StampOrientation, StampXPosition, and yKey),
     * as the camera screen lays out its stamp views: X is the left edge (of a vertical stamp, the
     * right end of its unturned text), Y the bottom edge; a vertical stamp is that text turned 90
     * degrees about its centre. Without a saved place it goes to the bottom right, row lines up.
     */
    private static void drawStamp(Context context, Canvas canvas, String text, String prefix, String yKey, float scaleX, float scaleY, int previewWidth, int previewHeight, int row) {
        // A null or empty text, such as an unset location that getLocationText returns as "",
        // draws nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(StampCamera_PrefsUtils.getInt(context, prefix + "StampColor", Color.parseColor("#FADC4F")));
        // The sp size is turned into pixels by the display metrics, as the preview's TextView
        // does. It is then multiplied by scaleX, so the stamp keeps its size relative to the
        // picture.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, StampCamera_PrefsUtils.getInt(context, prefix + "FontSize", 14), context.getResources().getDisplayMetrics()) * scaleX);
        paint.setTypeface(getTypeface(context, StampCamera_PrefsUtils.getString(context, prefix + "FontFormat", "OpenSans-Regular.ttf")));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        // height is the font's full top-to-bottom extent. It is used both for the default row
        // spacing and to turn the saved bottom edge into a top.
        float height = fontMetrics.bottom - fontMetrics.top;
        boolean vertical = StampCamera_PrefsUtils.getInt(context, prefix + "StampOrientation", 0) == 1;
        float right = (previewWidth - 30) * scaleX;
        // Saved X is in preview pixels. The default is divided by the scale and rounded so that it
        // goes through the same multiply as a saved value. Example: scale 2, preview width 1080
        // and text 600 px wide give right 2100 and a default of 750, so left is 1500.
        float left = StampCamera_PrefsUtils.getInt(context, prefix + "StampXPosition", Math.round((vertical ? right : right - width) / scaleX)) * scaleX;
        if (vertical) {
            // A vertical stamp's X is the right end of its unturned text, so the width is taken
            // off to get the left.
            left = left - width;
        }
        // Example for the default: preview height 1000, both scales 2, height 40 and row 1 give
        // round((1950 - 60) / 2) = 945, so the top is 1890 - 40 = 1850.
        float top = StampCamera_PrefsUtils.getInt(context, yKey, Math.round(((previewHeight - 25) * scaleY - row * (height + 10 * scaleX)) / scaleY)) * scaleY - height;
        // save and restore keep the rotation from carrying over to later stamps and the logo drawn
        // on the same canvas.
        canvas.save();
        if (vertical) {
            canvas.rotate(90, left + width / 2, top + height / 2);
        }
        // fontMetrics.top is negative, so the baseline sits that far below top and the tallest
        // glyphs start at top.
        canvas.drawText(text, left, top - fontMetrics.top, paint);
        canvas.restore();
    }

    /**
     * Forgets the saved stamp and logo places, so the camera screen's defaults apply again.
     */
    public static void resetStampPosition(Context context) {
        // The keys match X_KEYS and Y_KEYS in StampCamera_StampPositionActivity, plus the logo's.
        // Orientations, colours and fonts are kept.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("TimeStampXPosition").remove("TimeStampYPosition")
                .remove("SignatureStampXPosition").remove("SignatureTimeStampYPosition")
                .remove("LocationStampXPosition").remove("LocationTimeStampYPosition")
                .remove("LogoXPosition").remove("LogoYPosition")
                .apply();
    }

    public static float roundOffDecimals(float value, int places) {
        // Going through Float.toString rounds the decimal the float prints as, not its binary
        // expansion. Example: 2.675f with 2 places becomes 2.68.
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    public static void sendShareImageIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share image"));
    }

    public static void sendMultipleImageShareIntent(Activity activity, List<Image> imageList) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Image image : imageList) {
            // getUriForFile needs the authority, here the package name plus .FileProvider, to
            // match a FileProvider declared for this package. The file must also lie in one of its
            // configured paths; otherwise it throws IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", new File(image.path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share images"));
    }

    /**
     * Removes the photo's media store row and its file; true only when both are gone.
     */
    public static boolean deleteFile(Context context, long imageId) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = MediaStore.Images.Media._ID + " = ?";
        String[] selectionArgs = {String.valueOf(imageId)};
        String path = null;
        // The file path is read before the row is deleted, since it can no longer be looked up
        // afterwards. No matching row means false, with nothing deleted.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            return false;
        }
        int deletedRows = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
        File file = new File(path);
        // When no row was deleted, the file is left alone and the result is false; a file that is
        // already missing counts as removed.
        return deletedRows > 0 && (!file.exists() || file.delete());
    }
}
