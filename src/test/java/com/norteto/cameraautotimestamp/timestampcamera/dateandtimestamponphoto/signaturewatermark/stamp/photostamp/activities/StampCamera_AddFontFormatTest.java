/*
 * Tests the font-picking screen that opens from the date/time tab of the stamp settings. A
 * FontsProvider is registered under the downloadable-fonts authority and signed with the
 * certificate the app's resources list. Against it, the screen pages through the families in
 * R.array.family_names, shows each family in its own typeface, saves the picks and enforces a
 * 20-font limit. setUp builds a fresh settings activity for each test; the tests that need the
 * provider install it first, and the last test leaves it out to check that the screen survives
 * failed requests.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import host.FontsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampCamera_AddFontFormatTest {
    private Application app;
    /**
     * The family names in the order the screen is expected to list them; the tests compare rows
     * against this array by index.
     */
    private String[] families;
    private StampCamera_StampSettingsActivity settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        families = app.getResources().getStringArray(R.array.family_names);
        // setup() runs create, start and resume, so the tab fragments' views exist for openFonts
        // to click.
        settings = Robolectric.buildActivity(StampCamera_StampSettingsActivity.class).setup().get();
    }

    /** Google Play services' font provider, signed with the first certificate of the array. */
    static void installFontsProvider() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        TypedArray certs = res.obtainTypedArray(R.array.com_google_android_gms_fonts_certs);
        // Takes the first string of the array that the first certificate entry refers to. It is
        // Base64 text that becomes the package signature, which the font request checks against
        // the app's certificates.
        String dev = res.getStringArray(certs.getResourceId(0, 0))[0];
        certs.recycle();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontsProvider.class.getName();
        PackageInfo gms = new PackageInfo();
        gms.packageName = provider.packageName;
        gms.signatures = new Signature[]{new Signature(Base64.decode(dev, Base64.DEFAULT))};
        gms.providers = new ProviderInfo[]{provider};
        // Installing the package lets the package manager resolve the authority and report its
        // signature; buildContentProvider then attaches a FontsProvider to that same ProviderInfo.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        Robolectric.buildContentProvider(FontsProvider.class).create(provider);
    }

    /** Opens the screen through the date/time tab's "more fonts" icon. */
    private StampCamera_AddFontFormat openFonts() {
        // Robolectric records the activity that performClick starts instead of launching it, so
        // the screen is built here from the recorded intent.
        settings.pagerAdapter.fragments[0].getView().findViewById(R.id.imgGetMoreFont).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(StampCamera_AddFontFormat.class, intent).setup().get();
    }

    private static void waitForRows(StampCamera_AddFontFormat screen, int count) throws InterruptedException {
        // Polls up to 400 times at 50 ms (about 20 s). Each pass idles the main looper so that
        // results posted by the background font requests reach the adapter. The assertion
        // afterwards fails with the actual count instead of hanging.
        for (int i = 0; i < 400 && screen.fontStyleAdapter.getItemCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, screen.fontStyleAdapter.getItemCount());
    }

    private static View showRow(RecyclerView list, int position) {
        // Scrolling and then idling for 100 ms lets the list lay the row out, so
        // findViewHolderForAdapterPosition returns a holder and not null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on a row, through the list's touch listener. */
    private static View tapRow(RecyclerView list, int position) {
        View row = showRow(list, position);
        // The events go to the RecyclerView itself rather than through performClick, so they pass
        // through its item touch listener. x=20 and the row's vertical centre pick the row, and a
        // DOWN/UP pair 10 ms apart counts as a tap.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return row;
    }

    @Test
    public void firstPageListsFiftyFamiliesInTheirFacesAndLoadMoreAddsNextPage() throws Exception {
        installFontsProvider();
        StampCamera_AddFontFormat screen = openFonts();
        // 51 rows: the 50 families of the first page plus one null entry that stands for the
        // load-more row.
        waitForRows(screen, 51);
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertEquals(families[0], screen.fontStyleAdapter.fontList.get(0).getFamilyName());
        assertEquals(families[49], screen.fontStyleAdapter.fontList.get(49).getFamilyName());
        assertNull(screen.fontStyleAdapter.fontList.get(50));
        TextView name = (TextView) showRow(screen.rvFonts, 3).findViewById(R.id.txtName);
        assertEquals(families[3], name.getText().toString());
        // The row draws the family in its own typeface, the very object the font item holds.
        assertNotNull(screen.fontStyleAdapter.fontList.get(3).getTypeface());
        assertSame(screen.fontStyleAdapter.fontList.get(3).getTypeface(), name.getTypeface());

        // Row 50 is the load-more row. Its button requests the next page, which takes its place
        // and puts a new load-more row at 100.
        showRow(screen.rvFonts, 50).findViewById(R.id.btnLoadMore).performClick();
        waitForRows(screen, 101);
        assertEquals(families[50], screen.fontStyleAdapter.fontList.get(50).getFamilyName());
        assertNull(screen.fontStyleAdapter.fontList.get(100));

        // The last page lists families 100-120 and drops the load-more row.
        showRow(screen.rvFonts, 100).findViewById(R.id.btnLoadMore).performClick();
        // The load-more row at 100 becomes a family, so 121 rows hold families 0 to 120.
        waitForRows(screen, 121);
        assertEquals(families[120], screen.fontStyleAdapter.fontList.get(120).getFamilyName());
    }

    @Test
    public void picksAreSavedOnDoneComeBackTickedAndAppearInFontDialog() throws Exception {
        installFontsProvider();
        StampCamera_AddFontFormat screen = openFonts();
        waitForRows(screen, 51);
        // Two taps through the touch listener tick families 1 and 4.
        tapRow(screen.rvFonts, 1);
        tapRow(screen.rvFonts, 4);
        // Done stores the ticked families under SelectedFonts and finishes the screen.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(screen.isFinishing());
        Set<String> saved = StampCamera_PrefsUtils.getList(app, "SelectedFonts", new ArraySet<String>());
        assertEquals(new ArraySet<>(Arrays.asList(families[1], families[4])), saved);

        // A second screen reads the saved set back: exactly the two saved families must come back
        // ticked, both in the model and on the row's checkbox.
        screen = openFonts();
        waitForRows(screen, 51);
        int ticked = 0;
        for (int i = 0; i < 50; i++) {
            if (screen.fontStyleAdapter.fontList.get(i).isSelected()) {
                assertTrue(saved.contains(screen.fontStyleAdapter.fontList.get(i).getFamilyName()));
                assertTrue(((CheckBox) showRow(screen.rvFonts, i).findViewById(R.id.checkbox)).isChecked());
                ticked++;
            }
        }
        assertEquals(2, ticked);

        // The font-format row of the date/time tab opens the font choice dialog, whose list must
        // hold OpenSans-Regular.ttf and every saved family.
        settings.pagerAdapter.fragments[0].getView().findViewById(R.id.llFontFormat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter fonts = ((android.support.v7.app.AlertDialog) dialog).getListView().getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < fonts.getCount(); i++) {
            names.add(fonts.getItem(i));
        }
        assertTrue(names.contains("OpenSans-Regular.ttf"));
        assertTrue(names.containsAll(saved));
    }

    @Test
    public void twentyFirstPickIsRefusedAndLeftUnticked() throws Exception {
        installFontsProvider();
        // Twenty families are saved beforehand, so the screen starts at the limit.
        StampCamera_PrefsUtils.putList(app, "SelectedFonts", new ArraySet<>(Arrays.asList(families).subList(0, 20)));
        StampCamera_AddFontFormat screen = openFonts();
        waitForRows(screen, 51);
        assertEquals(families[20], screen.fontStyleAdapter.fontList.get(20).getFamilyName());
        // No dialog exists before the tap, so the dialog read after it must be the refusal.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View row = tapRow(screen.rvFonts, 20);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals(app.getString(R.string.cannot_select_more_than_20_items), shadowOf(refusal).getMessage().toString());
        assertFalse(screen.fontStyleAdapter.fontList.get(20).isSelected());
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        // The refused pick is not added; the set still holds only the 20 saved families.
        assertEquals(20, screen.selectedFonts.size());
    }

    @Test
    public void withoutProviderScreenStillRuns() throws Exception {
        // The provider is not installed here, so none of the screen's font requests can be served.
        StampCamera_AddFontFormat screen = openFonts();
        // Every request fails: no family is listed, the spinner goes and "load more" stays.
        waitForRows(screen, 1);
        assertFalse(screen.isFinishing());
        // The single row is the null load-more entry.
        assertNull(screen.fontStyleAdapter.fontList.get(0));
        assertEquals(View.GONE, screen.progressBar.getVisibility());
    }
}
