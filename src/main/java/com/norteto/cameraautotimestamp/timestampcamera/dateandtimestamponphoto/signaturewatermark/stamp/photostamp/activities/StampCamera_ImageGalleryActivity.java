/*
 * Shows the device's photos in two modes: a three-column grid split into date sections with sticky
 * headers, and a full-screen zoomable pager over the same images. After the storage permission is
 * granted, the list comes from GalleryImageViewModel's LiveData, and each emission is copied into
 * both adapters in the same order. Because of that shared order, an image's flat index is both its
 * pager page and its grid position. Tapping a grid cell grows the pager out of that cell; a swipe
 * down or the grid menu item shrinks it back. The open and close animations share startBounds,
 * finalBounds, globalOffset and startScale, so a close reuses the geometry from the last open.
 * Deletions remove the same entries from both adapters so the two lists stay in step.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.adapters.StickyHeaderGridAdapter;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.animation.SimpleGestureListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.Image;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.ImageData;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DialogFactory;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_AndroidUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StickyHeaderGridLayoutManager;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.CustomProgressDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.CustomViewPager;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.FastScrollRecyclerView;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.viewmodels.GalleryImageViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampCamera_ImageGalleryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * View references are filled in by initViews and setupGalleryScreenRecyclerView. The adapters
     * stay null until the first non-empty image list arrives, which is why most handlers check
     * them for null.
     */
    RelativeLayout rlGalleryScreen, rlImagePager;
    ImageView ivBack, ivAlbum, ivShare, ivDelete, ivCancel;
    TextView tvTitle;
    FastScrollRecyclerView rvGalleryScreen;
    CustomViewPager vpGallery;
    GalleryPagerAdapter galleryPagerAdapter;
    GalleryScreenAdapter galleryScreenAdapter;
    Toolbar toolbarViewPager;

    /**
     * Built at the end of onCreate from simpleGestureListener and fed by dispatchTouchEvent; only
     * a downward fling has an effect.
     */
    private GestureDetector mDetector;

    SimpleGestureListener simpleGestureListener;

    /**
     * finalBounds and globalOffset are refilled from rlImagePager on every open, and the close
     * animation reads them back.
     */
    final Rect finalBounds = new Rect();
    final Point globalOffset = new Point();
    /**
     * startScale is the thumbnail-to-pager scale computed in openGalleryViewPager and reused when
     * zooming out. pagerImageScale is the current page's PhotoView scale after roundOffDecimals(…,
     * 1), and 0 means the pager is closed.
     */
    float startScale, pagerImageScale = 0.0f;

    /**
     * 1 while the pager is showing and 0 once hideGalleryViewPager has run. Together with
     * pagerImageScale it decides whether touches reach the swipe detector.
     */
    int showGalleryScreen = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampcamera_activity_image_gallery);

        initViews();

        setupGalleryScreenRecyclerView();

        // Request code 101 has to match the check in onRequestPermissionsResult. When this returns
        // true the images load at once; otherwise loading waits for the permission callback.
        if (StampCamera_AndroidUtils.requestRuntimePermission(this, "Allow access to storage to add stamp on photo.", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101)) {
            setGalleryImage();
        }

        simpleGestureListener = new SimpleGestureListener(new SimpleGestureListener.Listener() {
            @Override
            public void onFling(int direction) {
                // Only SWIPE_DOWN does anything; the scroll callbacks below are left empty.
                if (direction == SimpleGestureListener.SWIPE_DOWN) {
                    Answers.getInstance().logCustom(new CustomEvent("Swipe Down Action"));

                    hideGalleryViewPager();
                }
            }

            @Override
            public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            }

            @Override
            public void onScrollHorizontal(float y) {

            }

            @Override
            public void onScrollVertical(float y) {

            }
        });

        mDetector = new GestureDetector(this, simpleGestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swipe detection runs only while the pager is showing and the photo is not zoomed in
        // (scale at most 1.0), so panning a zoomed photo cannot be read as a swipe down. The event
        // is always passed on to super, so the views still get every touch.
        if (ev != null && showGalleryScreen==1 && pagerImageScale <= 1.0f) {
            mDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One permission is requested, so only the first grant result is checked. A denial leaves
        // the screen without images.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setGalleryImage();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes even while the pager is open; the pager itself closes only through a swipe down
        // or the grid menu item.
        finish();
    }

    private void initViews() {
        rlGalleryScreen = findViewById(R.id.rlGalleryScreen);

        ivBack = findViewById(R.id.ivBack);
        ivAlbum = findViewById(R.id.ivAlbum);
        ivShare = findViewById(R.id.ivShare);
        ivDelete = findViewById(R.id.ivDelete);
        ivCancel = findViewById(R.id.ivCancel);
        tvTitle = findViewById(R.id.tvTitle);

        // All five header buttons go to this activity's onClick, which switches on the view id.
        ivBack.setOnClickListener(this);
        ivAlbum.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivCancel.setOnClickListener(this);

        vpGallery = findViewById(R.id.vpGallery);
        initImagePagerToolbar();
        rlImagePager = findViewById(R.id.rlImagePager);

        // Keeps pagerImageScale in step with the newly selected page. That page's PhotoView is
        // found through the tag instantiateItem set to its position. If the page is not attached
        // yet, the old value stays.
        vpGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PhotoView photoViewCurrentTag = vpGallery.findViewWithTag(position);
                if (photoViewCurrentTag != null) {
                    pagerImageScale = StampCamera_CommonUtilities.roundOffDecimals(photoViewCurrentTag.getScale(), 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void initImagePagerToolbar() {
        toolbarViewPager = findViewById(R.id.toolbarViewPager);
        // The toolbar carries its own menu and click listener instead of the activity options
        // menu; its visibility is toggled by taps on a photo.
        toolbarViewPager.inflateMenu(R.menu.image_options);
        toolbarViewPager.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbarViewPager.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_white));
        toolbarViewPager.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarViewPager.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Sends the current page's path and date to the stamp screen under
                    // "image_data". Request code 100 brings control back to onActivityResult. With
                    // no adapter the screen still opens, but without that extra.
                    case R.id.action_stamp:
                        Intent intent = new Intent(StampCamera_ImageGalleryActivity.this, StampCamera_AddStampOnPhotoActivity.class);
                        if (galleryPagerAdapter != null && vpGallery != null) {
                            Image image = galleryPagerAdapter.getItem(vpGallery.getCurrentItem());

                            ImageData imageData = new ImageData();
                            if (image == null) {
                                Crashlytics.log("Image is null adding stamp on existing photo.");
                                Toast.makeText(StampCamera_ImageGalleryActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                // A null image only comes from an empty pager list, and then the
                                // stamp screen is not opened.
                                return false;
                            }
                            imageData.setFilPath(image.path);
                            imageData.setDateTaken(image.dateAdded);

                            intent.putExtra("image_data", imageData);
                        }
                        startActivityForResult(intent, 100);
                        break;
                    // Passes the current page's file to the media scanner; when the scan
                    // completes, SingleMediaScanner opens the resulting uri with ACTION_VIEW.
                    case R.id.action_view_as_grid:
                        Image image;
                        if (galleryPagerAdapter != null) {
                            image = galleryPagerAdapter.getItem(vpGallery.getCurrentItem());
                        } else {
                            image = null;
                        }
                        if (image != null) {
                            new SingleMediaScanner(StampCamera_ImageGalleryActivity.this, new File(image.path));
                        } else {
                            Toast.makeText(StampCamera_ImageGalleryActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.action_grid:
                        hideGalleryViewPager();
                        break;
                    case R.id.action_share:
                        if (galleryPagerAdapter != null) {
                            Image imageItem = galleryPagerAdapter.getItem(vpGallery.getCurrentItem());
                            if (imageItem != null) {
                                // The FileProvider authority is the package name plus
                                // ".FileProvider". getUriForFile throws if no provider with that
                                // authority and a matching path entry is declared.
                                StampCamera_CommonUtilities.sendShareImageIntent(StampCamera_ImageGalleryActivity.this, FileProvider.getUriForFile(StampCamera_ImageGalleryActivity.this, getPackageName() + ".FileProvider", new File(imageItem.path)));
                            } else {
                                Toast.makeText(StampCamera_ImageGalleryActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case R.id.action_delete:
                        Answers.getInstance().logCustom(new CustomEvent("Action Delete image"));

                        // On confirm, the pager first removes the page through
                        // CustomViewPager.remove, and the file is deleted in the removal callback.
                        DialogFactory.showDialogWithTwoButton(StampCamera_ImageGalleryActivity.this, null, getString(R.string.photo_delete_message), getString(R.string.delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (galleryPagerAdapter != null && vpGallery != null) {
                                    // currentItem is captured before the page is removed. The
                                    // callback looks the image up by this index, not by its own
                                    // position argument, and both adapters drop the same index.
                                    // Example: deleting page 3 removes index 3 from the pager list
                                    // and the grid's flat list, and the grid then renumbers its
                                    // positions from 0.
                                    int currentItem = vpGallery.getCurrentItem();
                                    vpGallery.remove(currentItem, new CustomViewPager.OnViewRemovedListener() {
                                        @Override
                                        public void onRemoved(int position, int itemsLeft) {
                                            Image imageItem = galleryPagerAdapter.getItem(currentItem);
                                            if (imageItem != null && StampCamera_CommonUtilities.deleteFile(StampCamera_ImageGalleryActivity.this, imageItem.id)) {
                                                galleryPagerAdapter.removeItem(currentItem);
                                                if (galleryScreenAdapter != null) {
                                                    galleryScreenAdapter.removeItem(currentItem);
                                                }
                                            } else {
                                                // If the delete fails, the image stays in the lists,
                                                // and notifyDataSetChanged makes the pager rebuild
                                                // its pages through getItemPosition.
                                                Toast.makeText(StampCamera_ImageGalleryActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                                galleryPagerAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        break;
                }
                // Every branch ends by returning false, including the early exit for a null image.
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after returning from the stamp screen: the permission is checked again and the
        // image list reloads.
        if (requestCode == 100) {
            if (StampCamera_AndroidUtils.requestRuntimePermission(this, "Allow access to storage to add stamp on photo.", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101)) {
                setGalleryImage();
            }
        }
    }

    public void setupGalleryScreenRecyclerView() {
        rvGalleryScreen = findViewById(R.id.rvGalleryScreen);

        // Three columns per row; each date section starts with a header row, which
        // getAbsoluteItemPosition has to count.
        rvGalleryScreen.setLayoutManager(new StickyHeaderGridLayoutManager(3));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivAlbum:
                openGallery();
                break;
            case R.id.ivShare:
                // Shares whatever the grid adapter has selected; the button is only visible while
                // that selection is non-empty.
                if (galleryScreenAdapter != null) {
                    StampCamera_CommonUtilities.sendMultipleImageShareIntent(StampCamera_ImageGalleryActivity.this, galleryScreenAdapter.getSelectedImageList());
                }
                break;
            case R.id.ivDelete:
                Answers.getInstance().logCustom(new CustomEvent("Action Delete multiple image"));

                DialogFactory.showDialogWithTwoButton(StampCamera_ImageGalleryActivity.this, null, getString(R.string.selected_photo_delete_message), getString(R.string.delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (galleryScreenAdapter != null) {
                            // The files are deleted off the main thread; the task copies the
                            // selection before it runs.
                            new DeleteMultipleImageTask(galleryScreenAdapter.getSelectedImageList()).execute();
                        }
                    }
                });
                break;
            case R.id.ivCancel:
                if (galleryScreenAdapter != null) {
                    galleryScreenAdapter.clearSelection();
                }
                break;
        }
    }

    private void setGalleryImage() {
        // Scoped to this activity, so repeated calls get the same view model and the same
        // LiveData.
        GalleryImageViewModel galleryImageViewModel = ViewModelProviders.of(this).get(GalleryImageViewModel.class);

        CustomProgressDialog progressDialog = new CustomProgressDialog(StampCamera_ImageGalleryActivity.this);
        progressDialog.show();

        // Each call registers a new observer on the LiveData. The first emission hides the
        // progress dialog.
        galleryImageViewModel.getGalleryImageData().observe(this, new Observer<List<Image>>() {
            @Override
            public void onChanged(@Nullable List<Image> images) {
                progressDialog.hide();
                // A null or empty list leaves both adapters as they were, so the grid and pager
                // keep any earlier content.
                if (images != null && !images.isEmpty()) {
                    if (galleryPagerAdapter != null) {
                        galleryPagerAdapter.updateImageList(images);
                        // On a refresh the pager goes back to the first page instead of keeping
                        // its old index, which may no longer point at the same image.
                        vpGallery.setCurrentItem(0);
                    } else {
                        galleryPagerAdapter = new GalleryPagerAdapter(StampCamera_ImageGalleryActivity.this, images);
                        vpGallery.setAdapter(galleryPagerAdapter);
                    }

                    if (galleryScreenAdapter != null) {
                        galleryScreenAdapter.updateImageList(images);
                    } else {
                        galleryScreenAdapter = new GalleryScreenAdapter(StampCamera_ImageGalleryActivity.this, images);
                        rvGalleryScreen.setAdapter(galleryScreenAdapter);
                    }
                }
            }
        });
    }

    public void hideGalleryViewPager() {
        Answers.getInstance().logCustom(new CustomEvent("Hide View Pager"));

        // Resetting pagerImageScale to 0 and showing the toolbar means the next open starts
        // unzoomed with the toolbar visible.
        showGalleryScreen = 0;
        toolbarViewPager.setVisibility(View.VISIBLE);
        pagerImageScale = 0.0f;
        // Turns the pager's flat index into the grid adapter position, which includes the section
        // headers; with no grid adapter it falls back to 0.
        int finalPosition = galleryScreenAdapter != null ? galleryScreenAdapter.getAbsoluteItemPosition(vpGallery.getCurrentItem()) : 0;

        StickyHeaderGridLayoutManager gridLayoutManager = (StickyHeaderGridLayoutManager) rvGalleryScreen.getLayoutManager();
        gridLayoutManager.scrollToPositionIfNotVisible(finalPosition);

        // findViewByPosition only returns cells that have been laid out, so the lookup waits 100
        // ms for the scroll to settle. If the cell is still not there it returns null, and the
        // animation then falls back to the previous bounds.
        rvGalleryScreen.postDelayed(new Runnable() {
            @Override
            public void run() {
                StickyHeaderGridLayoutManager gridLayoutManager = (StickyHeaderGridLayoutManager) rvGalleryScreen.getLayoutManager();
                performZoomOutImageAnimation(gridLayoutManager.findViewByPosition(finalPosition));
            }
        }, 100);
    }

    final Rect startBounds = new Rect();

    public void performZoomOutImageAnimation(View imageView) {
        // With no target cell, startBounds still holds the rectangle from the last open, so the
        // pager shrinks back to where it came from.
        if (imageView != null) {
            imageView.getGlobalVisibleRect(startBounds);
            rlImagePager.getGlobalVisibleRect(finalBounds, globalOffset);
            startBounds.offset(-globalOffset.x, -globalOffset.y);
        }

        AnimatorSet set = new AnimatorSet();
        // Each animator is given only an end value, so it starts from the pager's current X, Y and
        // scale. The pivot of 0,0 set in openGalleryViewPager makes the scale line up with the X
        // and Y targets.
        set.play(ObjectAnimator.ofFloat(vpGallery, View.X, startBounds.left)).with(ObjectAnimator.ofFloat(vpGallery, View.Y, startBounds.top)).with(ObjectAnimator.ofFloat(vpGallery, View.SCALE_X, startScale)).with(ObjectAnimator.ofFloat(vpGallery, View.SCALE_Y, startScale));
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The pager is only hidden, not reset. Its shrunk position and scale stay until
                // the next open animates from startBounds again.
                rlImagePager.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                rlImagePager.setVisibility(View.INVISIBLE);
            }
        });
        set.start();
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        // The picker is started with startActivity, not startActivityForResult, so no picked image
        // comes back to this activity.
        photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(photoPickerIntent);
        } else {
            Toast.makeText(this, "No Application found to select image.", Toast.LENGTH_LONG).show();
            Crashlytics.log("No Application found to select image.");
        }
    }


    /**
     * Keeps its own copy of the flat list in imageList and rebuilds itemList, the date sections,
     * from it. selectedImageList holds the Image objects picked in selection mode. Each Image's
     * position field is its flat index, which is also its pager page.
     */
    public class GalleryScreenAdapter extends StickyHeaderGridAdapter {
        private List<Image> imageList;
        public List<List<Image>> itemList;
        Context context;
        public List<Image> selectedImageList = new ArrayList<>();

        public GalleryScreenAdapter(Context context, List<Image> imageList) {
            this.context = context;
            this.itemList = new ArrayList<>();
            this.imageList = new ArrayList<>();
            this.imageList.addAll(imageList);
            // Builds the sections at once, so getSectionCount is valid before the adapter is
            // attached.
            notifyImageDataChanged();
        }

        public void updateImageList(List<Image> imageList) {
            this.imageList.clear();
            this.imageList.addAll(imageList);
            notifyImageDataChanged();
        }

        public List<Image> getSelectedImageList() {
            return selectedImageList;
        }

        /**
         * Groups the flat list into sections by comparing each image's formatted day ("EEE, MMM
         * dd, yyyy") with the first image of the current section. Only consecutive images merge:
         * for days A, A, B, A you get three sections, [A, A], [B], [A]. Positions are renumbered
         * from 0 and every selection is cleared.
         */
        public void notifyImageDataChanged() {
            int count = 0;
            itemList.clear();
            List<Image> headerImageList = new ArrayList<>();
            // The first section is added before the loop, so an empty image list still gives one
            // empty section; onBindHeaderViewHolder checks for that.
            itemList.add(headerImageList);
            for (Image image : imageList) {
                image.setPosition(count++);
                image.setSelected(false);
                if (headerImageList.isEmpty()) {
                    headerImageList.add(image);
                } else {
                    // Comparing whole formatted strings groups by calendar day; the time of day
                    // never separates two images.
                    if (DateUtil.format(image.dateAdded, "EEE, MMM dd, yyyy").equalsIgnoreCase(DateUtil.format(headerImageList.get(0).dateAdded, "EEE, MMM dd, yyyy"))) {
                        headerImageList.add(image);
                    } else {
                        headerImageList = new ArrayList<>();
                        headerImageList.add(image);
                        itemList.add(headerImageList);
                    }
                }
            }
            // Rebuilding drops every selection, so the header buttons switch back to the normal
            // set.
            selectedImageList.clear();
            toggleGalleryScreenOption();
            notifyAllSectionsDataSetChanged();
        }

        /**
         * Clears the flags on the images in itemList as well as the list itself; otherwise the
         * checkmarks would stay drawn.
         */
        public void clearSelection() {
            for (int i = 0; i < itemList.size(); i++) {
                for (Image image : itemList.get(i)) {
                    image.setSelected(false);
                }
            }
            selectedImageList.clear();
            toggleGalleryScreenOption();
            notifyAllSectionsDataSetChanged();
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            return new GalleryHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.stampcamera_gallery_view_header, null));
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            return new GalleryItemViewHolder(LayoutInflater.from(context).inflate(R.layout.stampcamera_gallery_view_item, null));
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
            // Only the first image's date is read, which needs a non-empty section; the empty
            // section from an empty list is skipped.
            if (viewHolder instanceof GalleryHeaderViewHolder && !itemList.get(section).isEmpty()) {
                GalleryHeaderViewHolder headerViewHolder = (GalleryHeaderViewHolder) viewHolder;
                headerViewHolder.tvHeaderTitle.setText(DateUtil.format(itemList.get(section).get(0).dateAdded, "EEE, MMM dd, yyyy"));
            }
        }

        @Override
        public void onBindItemViewHolder(final ItemViewHolder viewHolder, final int section, final int itemPosition) {
            if (viewHolder instanceof GalleryItemViewHolder) {
                final GalleryItemViewHolder itemHolder = (GalleryItemViewHolder) viewHolder;

                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.image_placeholder).centerCrop().error(R.drawable.image_placeholder);
                // Grid cells load from a file uri, center-cropped, with the same placeholder while
                // loading and on error.
                Glide.with(context).load(Uri.fromFile(new File(itemList.get(section).get(itemPosition).path))).apply(requestOptions).into(itemHolder.ivGalleryImage);

                itemHolder.ivGalleryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Answers.getInstance().logCustom(new CustomEvent("Image click in grid"));

                        // getAdapterPosition is negative while the holder is being removed or
                        // rebound. The section and offset are worked out at tap time instead of
                        // using the bound values, which can be stale after removals.
                        if (itemHolder.getAdapterPosition() < 0) {
                            Crashlytics.log("position " + itemHolder.getAdapterPosition() + " < 0");
                            return;
                        }
                        final int adapterPositionSection = getAdapterPositionSection(itemHolder.getAdapterPosition());
                        final int itemSectionOffset = getItemSectionOffset(adapterPositionSection, itemHolder.getAdapterPosition());

                        // With nothing selected, a tap opens the pager at the image's flat
                        // position; once anything is selected, a tap toggles that image instead.
                        if (selectedImageList.isEmpty()) {
                            openGalleryViewPager(itemHolder.ivGalleryImage, itemList.get(adapterPositionSection).get(itemSectionOffset).getPosition());
                        } else {
                            if (itemList.get(adapterPositionSection).get(itemSectionOffset).isSelected()) {
                                itemList.get(adapterPositionSection).get(itemSectionOffset).setSelected(false);
                                selectedImageList.remove(itemList.get(adapterPositionSection).get(itemSectionOffset));
                            } else {
                                itemList.get(adapterPositionSection).get(itemSectionOffset).setSelected(true);
                                selectedImageList.add(itemList.get(adapterPositionSection).get(itemSectionOffset));
                            }
                        }
                        toggleGalleryScreenOption();
                        notifySectionItemChanged(adapterPositionSection, itemSectionOffset);
                    }
                });

                // Setting the checkmark on every bind also resets it on recycled holders that last
                // showed a selected image.
                if (itemList.get(section).get(itemPosition).isSelected()) {
                    itemHolder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.ivSelected.setVisibility(View.GONE);
                }

                // A long press always toggles selection, so it is the way into selection mode.
                // Returning true keeps the press from also firing the click.
                itemHolder.ivGalleryImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Answers.getInstance().logCustom(new CustomEvent("Image Long press in grid"));

                        // Same guard as the tap: a holder being removed or rebound has no position.
                        if (itemHolder.getAdapterPosition() < 0) {
                            Crashlytics.log("position " + itemHolder.getAdapterPosition() + " < 0");
                            return true;
                        }
                        final int adapterPositionSection = getAdapterPositionSection(itemHolder.getAdapterPosition());
                        final int itemSectionOffset = getItemSectionOffset(adapterPositionSection, itemHolder.getAdapterPosition());

                        // Adds or removes the same Image object that the tap handler uses, so the
                        // two paths share one selection.
                        if (itemList.get(adapterPositionSection).get(itemSectionOffset).isSelected()) {
                            itemList.get(adapterPositionSection).get(itemSectionOffset).setSelected(false);
                            selectedImageList.remove(itemList.get(adapterPositionSection).get(itemSectionOffset));
                        } else {
                            itemList.get(adapterPositionSection).get(itemSectionOffset).setSelected(true);
                            selectedImageList.add(itemList.get(adapterPositionSection).get(itemSectionOffset));
                        }
                        toggleGalleryScreenOption();
                        notifySectionItemChanged(adapterPositionSection, itemSectionOffset);
                        return true;
                    }
                });
            }
        }

        /**
         * Switches the header bar between the album button and the selection actions (share,
         * delete, cancel) with a count such as "2 Selected".
         */
        public void toggleGalleryScreenOption() {
            if (selectedImageList.isEmpty()) {
                tvTitle.setText("");
                ivAlbum.setVisibility(View.VISIBLE);
                ivShare.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                ivCancel.setVisibility(View.GONE);
            } else {
                tvTitle.setText(selectedImageList.size() + " " + "Selected");
                ivAlbum.setVisibility(View.GONE);
                ivShare.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
                ivCancel.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each section adds one header row before its items, so flat index p in section s sits at
         * adapter position p + s + 1. Example: with sections of 3 and 2 images, index 4 is in
         * section 1 and gives 4 + 1 + 1 = 6 (rows H0, 0, 1, 2, H1, 3, 4). An index that matches no
         * image gives -1.
         */
        public int getAbsoluteItemPosition(int position) {
            int absolutePosition = -1;
            for (int section = 0; section < itemList.size(); section++) {
                for (Image image : itemList.get(section)) {
                    if (position == image.getPosition()) {
                        absolutePosition = (section + position) + 1;
                        break;
                    }
                }
            }
            return absolutePosition;
        }

        /**
         * Takes a flat index, the same index the pager removes, and then rebuilds sections and
         * positions.
         */
        public void removeItem(int itemPosition) {
            if (!imageList.isEmpty()) {
                imageList.remove(itemPosition);
                notifyImageDataChanged();
            }
        }

        /**
         * removeAll matches by Image.equals. Images whose files were not deleted stay in the list.
         */
        public void removeMultipleItem(List<Image> removedImageList) {
            if (!imageList.isEmpty()) {
                imageList.removeAll(removedImageList);
                notifyImageDataChanged();
            }
        }

        @Override
        public int getSectionCount() {
            return itemList.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            return itemList.get(section).size();
        }

        public class GalleryItemViewHolder extends ItemViewHolder {
            public final ImageView ivGalleryImage, ivSelected;

            public GalleryItemViewHolder(View itemView) {
                super(itemView);
                ivGalleryImage = itemView.findViewById(R.id.ivGalleryImage);
                ivSelected = itemView.findViewById(R.id.ivSelected);
            }
        }

        public class GalleryHeaderViewHolder extends HeaderViewHolder {
            TextView tvHeaderTitle;

            public GalleryHeaderViewHolder(View itemView) {
                super(itemView);
                tvHeaderTitle = itemView.findViewById(R.id.tvHeaderTitle);
            }
        }
    }

    /**
     * Shows the pager on the flat index of the tapped image and grows it out of the thumbnail
     * view. The pager must already have an adapter that holds that index.
     */
    public void openGalleryViewPager(View view, int position) {
        Answers.getInstance().logCustom(new CustomEvent("Open View Pager"));

        showGalleryScreen = 1;

        // Runs getItemPosition before the jump, so pages at scale 1 or more are rebuilt. Jumping
        // with smooth scroll off puts the target page in place before the animation starts.
        if (vpGallery.getAdapter() != null) {
            vpGallery.getAdapter().notifyDataSetChanged();
        }
        vpGallery.setCurrentItem(position, false);

        // Both rectangles are moved into rlImagePager's coordinates, because the animators set
        // vpGallery's X and Y inside that container.
        view.getGlobalVisibleRect(startBounds);
        rlImagePager.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Widens the start rectangle to the pager's aspect ratio so one uniform scale fits.
        // Example: pager 1080x1920 and thumbnail 360x360 take the else branch: startScale =
        // 360/1080 ≈ 0.333, start height ≈ 640, so 140 px is added above and below, giving a
        // 360x640 start centered on the thumbnail.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        rlImagePager.setVisibility(View.VISIBLE);

        // Scaling about the top-left corner keeps the scaled view's edge on the animated X and Y;
        // a centered pivot would shift it.
        vpGallery.setPivotX(0f);
        vpGallery.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        // Animates from the thumbnail rectangle at startScale to the full bounds at scale 1 over
        // 200 ms. startBounds and startScale stay set for performZoomOutImageAnimation.
        set.play(ObjectAnimator.ofFloat(vpGallery, View.X, startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(vpGallery, View.Y, startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(vpGallery, View.SCALE_X, startScale, 1f)).with(ObjectAnimator.ofFloat(vpGallery, View.SCALE_Y, startScale, 1f));
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Pages over its own copy of the flat image list; a page's index matches the Image position
     * the grid assigns.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        List<Image> imageList = new ArrayList<>();

        Context context;

        public GalleryPagerAdapter(Context context, List<Image> imageList) {
            this.context = context;
            this.imageList.addAll(imageList);
        }

        public void updateImageList(List<Image> imageList) {
            this.imageList.clear();
            this.imageList.addAll(imageList);
            notifyDataSetChanged();
        }

        public Image getItem(int position) {
            // Returns null only for an empty list; an index outside a non-empty list still throws.
            if (imageList.isEmpty()) {
                return null;
            } else {
                return imageList.get(position);
            }
        }

        public void removeItem(int position) {
            if (!imageList.isEmpty()) {
                imageList.remove(position);
                notifyDataSetChanged();
            }
        }

        public void removeMultipleItem(List<Image> removedImageList) {
            if (!imageList.isEmpty()) {
                imageList.removeAll(removedImageList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.stampcamera_gallery_pager_item_view, null);

            final PhotoView photoView = itemView.findViewById(R.id.ivGalleryImage);
            // The tag is the page index, which onPageSelected uses with findViewWithTag to read
            // that page's scale.
            photoView.setTag(position);

            // Keeps pagerImageScale up to date while zooming, so dispatchTouchEvent stops swipe
            // detection once the photo is above 1.0.
            photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    pagerImageScale = StampCamera_CommonUtilities.roundOffDecimals(photoView.getScale(), 1);
                }
            });

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the photo shows or hides the toolbar.
                    if (toolbarViewPager.getVisibility() == View.VISIBLE) {
                        toolbarViewPager.setVisibility(View.GONE);
                    } else {
                        toolbarViewPager.setVisibility(View.VISIBLE);
                    }
                }
            });

            final ProgressBar progressBar = itemView.findViewById(R.id.imageProgress);
            progressBar.setVisibility(View.VISIBLE);

            // Glide loads into a hidden ImageView, and the listener copies the drawable into the
            // PhotoView. Returning false in both callbacks lets Glide go on and handle the hidden
            // target itself.
            Glide.with(context).load(imageList.get(position).path).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    photoView.setImageDrawable(resource);
                    return false;
                }
            }).into((ImageView) itemView.findViewById(R.id.ivGalleryImageHidden));

            // The page is inflated without a parent and attached here; the returned view is the
            // key that isViewFromObject compares.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            if (object instanceof View) {
                PhotoView photoView = ((View) object).findViewById(R.id.ivGalleryImage);
                // Pages at scale 1 or more report POSITION_NONE, so notifyDataSetChanged destroys
                // and re-creates them with fresh tags and images. Pages below 1 keep the default
                // position.
                if (!(photoView.getScale() < 1.0)) {
                    return POSITION_NONE;
                }
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public class DeleteMultipleImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * imageList is the copy to delete; removedImageList collects only the images whose files
         * were actually deleted.
         */
        List<Image> imageList, removedImageList = new ArrayList<>();
        CustomProgressDialog customProgressDialog;

        public DeleteMultipleImageTask(List<Image> imageList) {
            // A copy, so the background loop does not share the adapter's live selection.
            this.imageList = new ArrayList<>(imageList);
            this.customProgressDialog = new CustomProgressDialog(StampCamera_ImageGalleryActivity.this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (customProgressDialog != null) {
                customProgressDialog.show();
            }
        }

        /**
         * Deletes by the image's id on a background thread. A failed delete leaves that image out
         * of removedImageList, so it stays visible.
         */
        @Override
        public Void doInBackground(Void... voids) {
            for (Image image : imageList) {
                if (image != null && StampCamera_CommonUtilities.deleteFile(StampCamera_ImageGalleryActivity.this, image.id)) {
                    removedImageList.add(image);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapters are changed in onPostExecute, on the main thread. galleryScreenAdapter
            // is used without a null check because the task is only started when it exists.
            if (galleryPagerAdapter != null) {
                galleryPagerAdapter.removeMultipleItem(removedImageList);
            }
            // Clearing first resets the flags on every image, including any that failed to delete
            // and stay in the grid.
            galleryScreenAdapter.clearSelection();
            galleryScreenAdapter.removeMultipleItem(removedImageList);
            if (customProgressDialog != null) {
                customProgressDialog.hide();
            }
        }
    }

    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context,File f) {
            mFile = f;
            // The connection is opened right away; onMediaScannerConnected runs once it is ready
            // and starts the scan of mFile.
            mMs = new MediaScannerConnection(context,this);
            mMs.connect();
        }
        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }
        public void onScanCompleted(String path,Uri uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A failed scan reports no uri, so there is nothing to open.
            if (uri != null) {
                startActivity(intent);
            }
            // Disconnects after the completion callback, so each instance scans one file.
            mMs.disconnect();
        }
    }
}
