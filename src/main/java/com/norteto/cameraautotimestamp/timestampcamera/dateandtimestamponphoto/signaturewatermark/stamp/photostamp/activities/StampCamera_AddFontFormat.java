/*
 * Lets the user pick up to 20 downloadable font families from a string-array resource and saves
 * the picks under the "SelectedFonts" preference key when Done is tapped. onCreate loads saved
 * picks into selectedFonts, then setupRecyclerView builds the name list and calls
 * loadMoreFonts(true), which requests the saved fonts and then one page of names. Each page's
 * fonts are collected and handed to FontStyleAdapter in one batch. The adapter's footer button
 * pages further through onLoadMore, with mFamilyNameListIndex as the cursor shared across calls.
 * Taps on rows toggle selection and refresh the toolbar count.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontsContractCompat;
import android.support.v4.util.ArraySet;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ClickListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.Font;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DialogFactory;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.RateThisApp;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.StampCamera_RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class StampCamera_AddFontFormat extends AppCompatActivity implements View.OnClickListener, ClickListener {

    Button btnAdd;
    Toolbar toolbar;
    ActionBar actionBar;
    RecyclerView rvFonts;
    FontStyleAdapter fontStyleAdapter;
    EditText edtFontName;
    ProgressBar progressBar;
    /**
     * Family names the user has chosen; filled from preferences in onCreate, capped at 20 by
     * onClick(View,int), written back on Done, and used for the toolbar title.
     */
    Set<String> selectedFonts;

    private InterstitialAd interstitialAd;

    /**
     * Names requested per page; because startIndex stays 0, it is also the loop's upper bound in
     * loadMoreFonts.
     */
    int elementInPage = 50;
    /**
     * Stays -1 until the name list runs out, so lastElement - 1 is -2 and matches no index; on the
     * final page it is set to the loop position where names ran out.
     */
    int lastElement = -1;
    /**
     * mFamilyNameList holds every family name from the resource; mFamilyNameListIndex is advanced
     * once per request and never reset, so each name is requested at most once.
     */
    List<String> mFamilyNameList;
    int mFamilyNameListIndex = 0;
    /**
     * Null until getHandlerThreadHandler first creates it.
     */
    private Handler mHandler = null;
    /**
     * Passed to the adapter, whose footer button calls it to request the next page.
     */
    OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
        public void onLoadMore() {
            loadMoreFonts(false);
        }
    };

    /**
     * Order matters: selectedFonts must be filled before initToolbar (title uses its size) and
     * before setupRecyclerView, whose loadMoreFonts(true) iterates it and skips its names in the
     * page; progressBar must also be found before that call shows it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampcamera_activity_add_font_format);


        AdView adView = new AdView(this, getString(R.string.banner_fb3), AdSize.BANNER_HEIGHT_50);

                 // Find the Ad Container
                 LinearLayout adContainer = findViewById(R.id.banner_container);

                 // Add the ad view to your activity layout
                 adContainer.addView(adView);

                 // Only errors are handled, by logging the message under the "bannerr" tag; the
                 // other callbacks do nothing.
                 adView.setAdListener(new AdListener() {
                     @Override
                     public void onError(Ad ad, AdError adError) {
            Log.d("bannerr",adError.getErrorMessage()+"");
                     }

                     @Override
                     public void onAdLoaded(Ad ad) {

                     }

                     @Override
                     public void onAdClicked(Ad ad) {

                     }

                     @Override
                     public void onLoggingImpression(Ad ad) {

                     }

                 });
                 // Request an ad
                 adView.loadAd();



        // A set keeps each name once, so a name added twice still counts once toward the 20 limit.
        selectedFonts = new ArraySet<>();

        // When no list was saved the set stays empty and the toolbar shows the plain add-font
        // title.
        if (StampCamera_PrefsUtils.containsKey(this, "SelectedFonts")) {
            Set<String> set = StampCamera_PrefsUtils.getList(this, "SelectedFonts", new ArraySet<>());
            selectedFonts.addAll(set);
        }
        edtFontName = findViewById(R.id.edtFontName);
        btnAdd = findViewById(R.id.btnAdd);
        initToolbar();
        btnAdd.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        setupRecyclerView();
        RateThisApp.showRateDialogIfNeeded(this);



    }

    /**
     * Copies R.array.family_names into a mutable list, starts the adapter with an empty list,
     * requests the first page, and routes row taps to onClick(View,int).
     */
    private void setupRecyclerView() {
        rvFonts = findViewById(R.id.rvFonts);
        rvFonts.setLayoutManager(new LinearLayoutManager(this));
        mFamilyNameList = new ArrayList<>();
        mFamilyNameList.addAll(Arrays.asList(getResources().getStringArray(R.array.family_names)));
        fontStyleAdapter = new FontStyleAdapter(getBaseContext(), onLoadMoreListener, new ArrayList<Font>());
        rvFonts.setAdapter(fontStyleAdapter);
        loadMoreFonts(true);
        rvFonts.addOnItemTouchListener(new StampCamera_RecyclerTouchListener(this, rvFonts, this));
    }

    /**
     * fontsToAdd is local to one call and shared by every callback started in it; only the
     * callback for the page's last index hands it to the adapter. On the initial load the saved
     * fonts are requested too and a null footer is appended to the batch.
     */
    public void loadMoreFonts(final boolean isInitialLoad) {
        final ArrayList<Font> fontsToAdd = new ArrayList<>();
        if (isInitialLoad) {
            progressBar.setVisibility(View.VISIBLE);
            // These callbacks add each saved font already marked selected; they never call
            // addItems, so their fonts reach the adapter only through fontsToAdd when a page
            // callback passes it on. Failures add nothing.
            for (final String fontName : selectedFonts) {
                StampCamera_CommonUtilities.requestDownload(getBaseContext(), fontName, new FontsContractCompat.FontRequestCallback() {
                    public void onTypefaceRetrieved(Typeface typeface) {
                        Font font = new Font();
                        font.setFamilyName(fontName);
                        font.setTypeface(typeface);
                        font.setSelected(true);
                        fontsToAdd.add(font);
                    }

                    public void onTypefaceRequestFailed(int reason) {
                    }
                }, getHandlerThreadHandler());
            }
        }
        // Page size is elementInPage. With 121 names: the first call requests indices 0..49, the
        // second 50..99, the third 100..120, then it stops at i = 21.
        for (int i = startIndex; i < elementInPage; i++) {
            // Once every name has been requested, lastElement marks where the page ended and the
            // loop returns before reading a name.
            if (mFamilyNameListIndex >= mFamilyNameList.size()) {
                lastElement = i;
                return;
            }
            final String familyName = mFamilyNameList.get(mFamilyNameListIndex);
            // A final copy of i is needed so each callback knows its own position in the page.
            final int elementIndex = i;
            FontsContractCompat.FontRequestCallback fontRequestCallback = new FontsContractCompat.FontRequestCallback() {
                public void onTypefaceRetrieved(Typeface typeface) {
                    Font font = new Font();
                    font.setFamilyName(familyName);
                    font.setTypeface(typeface);
                    // Saved selections were already added as selected items, so they are skipped
                    // here to avoid duplicates. A failed request (null typeface) adds no row.
                    if (typeface != null && !selectedFonts.contains(familyName)) {
                        fontsToAdd.add(font);
                    }
                    // Only the callback for the page's last index (49, or lastElement - 1 on the
                    // final page) passes the batch to the adapter, whether that request succeeds
                    // or fails.
                    if (elementIndex == elementInPage - 1 || elementIndex == lastElement - 1) {
                        if (isInitialLoad) {
                            progressBar.setVisibility(View.GONE);
                            // The null becomes the load-more footer (VIEW_TYPE_LOADING); later
                            // batches are inserted before it by addItems.
                            fontsToAdd.add(null);
                        }
                        fontStyleAdapter.addItems(fontsToAdd);
                    }
                }

                public void onTypefaceRequestFailed(int reason) {
                    // Routing failure through the success path with a null typeface lets a failed
                    // last-index request still deliver the batch.
                    onTypefaceRetrieved(null);
                }
            };
            StampCamera_CommonUtilities.requestDownload(getBaseContext(), familyName, fontRequestCallback, getHandlerThreadHandler());
            // Advanced after the request so the next call continues at the following name.
            mFamilyNameListIndex++;
        }
    }

    /**
     * Toolbar Up acts as Back; selections are not saved on this path.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Creates one HandlerThread named "fonts" on first use and reuses its Handler for all font
     * requests; onDestroy quits its looper.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * With three saved picks the title is font_selected formatted with 3; with none it is
     * add_font_format.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (selectedFonts.isEmpty()) {
            toolbar.setTitle(R.string.add_font_format);
        } else {
            toolbar.setTitle(getString(R.string.font_selected, selectedFonts.size()));
        }
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.font_option, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Saves the current set under "SelectedFonts"; other menu items fall through to the
            // superclass.
            StampCamera_PrefsUtils.putList(this, "SelectedFonts", selectedFonts);

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The footer entry is null and ignored. The flag is flipped first and then checked: with 20
     * names already chosen, tapping an unselected row flips it to true, hits the size check, flips
     * it back and shows the dialog, so the set stays at 20.
     */
    public void onClick(View view, int position) {
        Font font = fontStyleAdapter.fontList.get(position);
        if (font != null) {
            font.setSelected(!font.isSelected());
            if (!font.isSelected()) {
                selectedFonts.remove(font.getFamilyName());
            } else if (selectedFonts.size() >= 20) {
                font.setSelected(false);
                DialogFactory.showDialogWithOneButton(this, null, getString(R.string.cannot_select_more_than_20_items), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                selectedFonts.add(font.getFamilyName());
            }
            if (selectedFonts.isEmpty()) {
                toolbar.setTitle(R.string.add_font_format);
            } else {
                toolbar.setTitle(getString(R.string.font_selected, selectedFonts.size()));
            }
            // Rebinding the row makes its checkbox match the new flag.
            fontStyleAdapter.notifyItemChanged(position);
        }
    }

    public void onLongClick(View view, int position) {
    }


    public void onPause() {

        super.onPause();
    }

    public void onResume() {

        super.onResume();
    }

    public void onDestroy() {
        if (mHandler != null) {
            // Ends the font thread's looper.
            mHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * Never changed, so every page loops positions 0 to elementInPage - 1 and mFamilyNameListIndex
     * does the actual paging.
     */
    int startIndex = 0;

    /**
     * fontList holds Font rows plus at most one trailing null footer; isLoading decides whether
     * the footer shows a spinner or the load-more button.
     */
    public class FontStyleAdapter extends RecyclerView.Adapter {
        boolean isLoading;
        Context context;
        List<Font> fontList;
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        public OnLoadMoreListener onLoadMoreListener;

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public Button btnLoadMore;
            public ProgressBar progressBar;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                this.progressBar = itemView.findViewById(R.id.progressBar1);
                this.btnLoadMore = itemView.findViewById(R.id.btnLoadMore);
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkbox;
            TextView txtName;

            public ItemViewHolder(View v) {
                super(v);
                this.txtName = v.findViewById(R.id.txtName);
                this.checkbox = v.findViewById(R.id.checkbox);
            }
        }

        public FontStyleAdapter(Context context, OnLoadMoreListener onLoadMoreListener, List<Font> fontList) {
            this.context = context;
            this.fontList = fontList;
            this.onLoadMoreListener = onLoadMoreListener;
        }

        /**
         * A null entry is the load-more footer. Every other entry is a font row.
         */
        public int getItemViewType(int position) {
            return this.fontList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        /**
         * The first batch (ending with the footer) is appended; later batches go just before the
         * last entry, keeping the footer last. For [A, B, null] and batch [C] the list becomes [A,
         * B, C, null]; if every name has now been requested the last entry is removed, giving [A,
         * B, C].
         */
        public void addItems(List<Font> list) {
            if (this.fontList.size() == 0) {
                this.fontList.addAll(list);
            } else {
                this.fontList.addAll(this.fontList.size() - 1, list);
            }
            // Clearing the flag makes the footer show its button again on the rebind below.
            this.isLoading = false;
            if (mFamilyNameList.size() == mFamilyNameListIndex) {
                this.fontList.remove(this.fontList.size() - 1);
            }
            notifyDataSetChanged();
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.stampcamera_font_style_item_view, parent, false));
            } else if (viewType == VIEW_TYPE_LOADING) {
                return new LoadingViewHolder(LayoutInflater.from(this.context).inflate(R.layout.stampcamera_item_loading, parent, false));
            } else {
                // Only the two view types above are produced by getItemViewType.
                return null;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).txtName.setText(this.fontList.get(position).getFamilyName());
                ((ItemViewHolder) holder).txtName.setTypeface(this.fontList.get(position).getTypeface());
                ((ItemViewHolder) holder).checkbox.setChecked(this.fontList.get(position).isSelected());
            } else if (holder instanceof LoadingViewHolder) {
                final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // Rebinding keeps the spinner visible while a page is loading.
                if (this.isLoading) {
                    loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                    loadingViewHolder.btnLoadMore.setVisibility(View.GONE);
                } else {
                    loadingViewHolder.progressBar.setVisibility(View.GONE);
                    loadingViewHolder.btnLoadMore.setVisibility(View.VISIBLE);
                }
                // Shows the spinner at once and sets isLoading so a rebind keeps it, then calls
                // onLoadMore, which runs loadMoreFonts(false).
                loadingViewHolder.btnLoadMore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                        loadingViewHolder.btnLoadMore.setVisibility(View.GONE);
                        FontStyleAdapter.this.isLoading = true;
                        FontStyleAdapter.this.onLoadMoreListener.onLoadMore();
                    }
                });
            }
        }

        public int getItemCount() {
            return this.fontList.size();
        }

        public long getItemId(int position) {
            return position;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
