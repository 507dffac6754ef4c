/*
 * Lets the user configure the signature stamp: whether it is on, its text, colour, font size,
 * typeface, position and an optional logo image. Each control takes its starting value from
 * StampCamera_PrefsUtils when the view is built, and most changes are written straight back under
 * the same keys, so the preference store holds the settings rather than the fragment. Clicks go
 * through onClick to clickedView, which opens dialogs or activities against the host
 * StampCamera_StampSettingsActivity. A logo pick runs selectImage, then onActivityResult loads the
 * image with Glide, saves it and ticks the add-logo box. An interstitial ad is created and
 * preloaded with each view, shown when the stamp switch turns on, reloaded after dismissal and
 * destroyed with the view.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_AddFontFormat;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_StampPositionActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_StampSettingsActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.FontSizeSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DialogFactory;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.FontFormatSelectionDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.FontSizeSelectionDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.RateThisApp;

/**
 * Acts as its own click and checked-change listener, and its onCheckedChanged is also called
 * directly by the stamp switch's replacement listener.
 */
public class StampCamera_SignatureStampFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Fallback text used whenever no signature has been saved under "SignatureStampText".
     */
    public static final String DEFAULT_SIGNATURE = "Signature";

    SwitchCompat switchStamp;
    TextView txtDateFormatLabel, txtDateFormat, txtFontSize, txtFontFormat;
    LinearLayout llStampColor, llFontSize, llLogo;
    ImageView imgSelectedColor, ivLogo;
    ImageView imgGetMoreFont;
    CheckBox cbAddLogo;

    /**
     * Set only when the host is a StampCamera_StampSettingsActivity; the dialogs, intents and
     * selection listeners all use it as their Context, so they rely on that host type.
     */
    StampCamera_StampSettingsActivity stampSettingsActivity;
    /**
     * Colour shown in the swatch; it starts from "SignatureStampColor", or the hex fallback, and
     * onColorSelected replaces it.
     */
    int signatureStampColor;
    /**
     * Read once in onCreateView; the signature dialog's confirm handler uses a local of the same
     * name, so edits update the text views and prefs but not this field.
     */
    String signature;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stampcamera_fragment_signature_settings, container, false);

        // The ad is created and its load requested as soon as the view is made, so it may be ready
        // by the time the switch is turned on.
        initFBInterstitial(getActivity());
        loadFBInterstitial();
        // The cast is guarded, so with any other host the field stays null.
        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = (StampCamera_StampSettingsActivity) getActivity();

        }

        // Must be read before initViews, which writes it into both the signature label and the
        // font preview.
        signature = StampCamera_PrefsUtils.getString(getActivity(), "SignatureStampText", DEFAULT_SIGNATURE);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        switchStamp = view.findViewById(R.id.switchStamp);
        switchStamp.setOnCheckedChangeListener(this);
        // At this point the fragment itself is still the listener, so restoring the saved state
        // runs onCheckedChanged and writes the same value back to "SignatureStampEnabled".
        switchStamp.setChecked(StampCamera_PrefsUtils.getBoolean(getActivity(), "SignatureStampEnabled", false));
        txtDateFormatLabel = view.findViewById(R.id.txtDateFormatLabel);
        switchStamp.setText(R.string.signature_stamp);
        switchStamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // this listener replaces the fragment's own one, so keep saving the switch state here
                StampCamera_SignatureStampFragment.this.onCheckedChanged(compoundButton, isChecked);
                // Turning the stamp on shows the interstitial only if its load has finished;
                // turning it off only saves the state.
                if (isChecked) {
                    showFBInterstitial();
                }
            }
        });
        // The label's layout text is replaced at runtime with the signature string resource.
        txtDateFormatLabel.setText(R.string.signature);

        llStampColor = view.findViewById(R.id.llStampColor);
        llStampColor.setOnClickListener(this);
        imgSelectedColor = view.findViewById(R.id.imgSelectedColor);
        // The stored colour wins; the parsed hex value is used only when nothing has been saved.
        signatureStampColor = StampCamera_PrefsUtils.getInt(getActivity(),
                "SignatureStampColor", Color.parseColor("#FADC4F"));
        imgSelectedColor.setBackgroundColor(signatureStampColor);

        txtDateFormat = view.findViewById(R.id.txtDateFormat);
        // The same text appears here and in txtFontFormat, so the signature dialog updates both
        // together.
        txtDateFormat.setText(signature);
        view.findViewById(R.id.llDateFormat).setOnClickListener(this);

        llFontSize = view.findViewById(R.id.llFontSize);
        llFontSize.setOnClickListener(this);
        txtFontSize = view.findViewById(R.id.txtFontSize);
        // The fallback of 14 matches the one passed to FontSizeSelectionDialog in clickedView, so
        // the label and the dialog agree before any size is saved.
        txtFontSize.setText(String.valueOf(StampCamera_PrefsUtils.getInt(getActivity(),
                "SignatureFontSize", 14)));
        view.findViewById(R.id.llFontFormat).setOnClickListener(this);
        txtFontFormat = view.findViewById(R.id.txtFontFormat);
        // The typeface fallback file name matches the one given to FontFormatSelectionDialog, so
        // the preview and the dialog start on the same font.
        StampCamera_CommonUtilities.setTypeFace(getActivity(), StampCamera_PrefsUtils.getString(getActivity(),
                "SignatureFontFormat",
                "OpenSans-Regular.ttf"), txtFontFormat);
        // txtFontFormat previews the signature text in the chosen typeface rather than showing the
        // font's name.
        txtFontFormat.setText(signature);
        imgGetMoreFont = view.findViewById(R.id.imgGetMoreFont);
        imgGetMoreFont.setOnClickListener(this);

        view.findViewById(R.id.llStampPosition).setOnClickListener(this);

        llLogo = view.findViewById(R.id.llLogo);
        llLogo.setOnClickListener(this);
        ivLogo = view.findViewById(R.id.ivLogo);
        // The layout's image is replaced only when a logo bitmap has been saved.
        if ((StampCamera_PrefsUtils.getBitmap(getActivity(), "tag_logo")) != null) {
            ivLogo.setImageBitmap(StampCamera_PrefsUtils.getBitmap(getActivity(), "tag_logo"));
        }

        cbAddLogo = view.findViewById(R.id.cbAddLogo);
        // The saved state is applied before the listener is attached, so restoring it neither
        // rewrites the preference nor opens the picker.
        cbAddLogo.setChecked(StampCamera_PrefsUtils.getBoolean(getActivity(),
                "tag_add_logo", false));

        cbAddLogo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The choice is saved before any picker opens, and a cancelled pick does not set
                // it back.
                StampCamera_PrefsUtils.putBoolean(getActivity(), "tag_add_logo", isChecked);
                // The picker opens only when the box is ticked and no logo is stored; with a
                // stored logo, ticking just toggles the flag.
                if (StampCamera_PrefsUtils.getBitmap(getActivity(), "tag_logo") == null &&
                        isChecked) {
                    selectImage();
                }
            }
        });
    }

    private InterstitialAd interstitialAd;

    private void initFBInterstitial(Context context) {
        // The placement id comes from a string resource; the parameter supplies the resources,
        // while the ad itself is tied to getActivity().
        this.interstitialAd = new InterstitialAd(getActivity(), context.getResources().getString(R.string.interstitial_fb2));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloading after each dismissal lets a later switch-on show another ad; the other
                // callbacks are empty, so a failed load is not retried here.
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        });
    }

    private void loadFBInterstitial() {
        // Skips the request when an ad is already loaded, so repeated calls do not start duplicate
        // loads.
        if (this.interstitialAd != null && !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }

    public void showFBInterstitial() {
        // Does nothing when no ad is ready, so callers need not check first.
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    public int count=0;

    @Override
    public void onClick(View v) {

        // The logo row bypasses clickedView, so it skips the RateThisApp.onCreate call made for
        // every other click.
        if(v.getId() == R.id.llLogo) {
            selectImage();
        }
        else {
            clickedView(v);
        }
    }

    private void clickedView(View v) {
        // The host reference is refreshed from the current activity before each dispatch.
        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = (StampCamera_StampSettingsActivity) getActivity();
        }

        // Runs on every click that reaches clickedView, before the switch picks an action.
        RateThisApp.onCreate(getActivity());
        switch (v.getId()) {
            case R.id.llDateFormat:

                // Inflated with a null root because the dialog, not a parent view, hosts this
                // layout.
                View dialogView = LayoutInflater.from(stampSettingsActivity).inflate(R.layout.stampcamera_signature_input_view, null);
                final EditText editText = dialogView.findViewById(R.id.edtSignature);
                // Reads the preference rather than the field, so the box shows the latest saved
                // signature.
                editText.setText(StampCamera_PrefsUtils.getString(stampSettingsActivity, "SignatureStampText", DEFAULT_SIGNATURE));
                // Puts the cursor after the existing text so the user can append to it.
                editText.setSelection(editText.getText().length());

                DialogFactory.showCustomAlertDialog(stampSettingsActivity, dialogView, R.string.enter_signature, -1, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String signature = editText.getText().toString();
                        // Empty input shows an error and returns before dismissing or saving, so
                        // nothing is stored.
                        if (TextUtils.isEmpty(signature)) {
                            editText.setError(getString(R.string.please_enter_sgnature));
                            return;
                        }
                        dialogInterface.dismiss();
                        // Saved first, then both views that show the signature are updated.
                        StampCamera_PrefsUtils.putString(stampSettingsActivity, "SignatureStampText", signature);
                        txtDateFormat.setText(signature);
                        txtFontFormat.setText(signature);
                    }
                });

                break;

            case R.id.llFontSize:

                // The current size is passed in so the dialog can start on it; the choice comes
                // back through fontSizeSelectListener.
                new FontSizeSelectionDialog(stampSettingsActivity, fontSizeSelectListener, StampCamera_PrefsUtils.getInt(stampSettingsActivity,
                        "SignatureFontSize", 14)).show();
                break;

            case R.id.llFontFormat:
                // Gets the saved signature to preview and the current font file; the choice comes
                // back through fontFormatSelectListener.
                new FontFormatSelectionDialog(stampSettingsActivity, StampCamera_PrefsUtils.getString(stampSettingsActivity,
                        "SignatureStampText", DEFAULT_SIGNATURE),
                        StampCamera_PrefsUtils.getString(stampSettingsActivity, "SignatureFontFormat",
                                "OpenSans-Regular.ttf"),
                        fontFormatSelectListener).show();
                break;

            case R.id.imgGetMoreFont:
                startActivity(new Intent(stampSettingsActivity, StampCamera_AddFontFormat.class));
                break;

            case R.id.llStampPosition:
                Intent intent = new Intent(stampSettingsActivity, StampCamera_StampPositionActivity.class);
                intent.putExtra("AdjustStampType", 1);
                startActivity(intent);

                break;

            case R.id.llStampColor:

                // Skips opening the picker when the host activity is already finishing.
                if (!stampSettingsActivity.isFinishing()) {

                    // A custom picker with an alpha slider and no presets, starting on the current
                    // colour.
                    ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                            .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                            .setAllowPresets(false)
                            .setColor(signatureStampColor)
                            .setShowAlphaSlider(true)
                            .create();
                    FragmentTransaction fragmentTransaction = stampSettingsActivity.getFragmentManager().beginTransaction();
                    fragmentTransaction.add(colorPickerDialog, null);
                    // commitAllowingStateLoss lets the dialog be added even after the activity's
                    // state has been saved, where commit() would throw IllegalStateException.
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;

        }
    }

    /**
     * The item is cast to String because the font dialog reports a font file name; it is saved,
     * then applied to the preview.
     */
    ItemSelectListener fontFormatSelectListener = new ItemSelectListener() {
        @Override
        public void onSelect(int position, Object item) {
            String fontFormat = (String) item;
            StampCamera_PrefsUtils.putString(stampSettingsActivity, "SignatureFontFormat", fontFormat);
            StampCamera_CommonUtilities.setTypeFace(stampSettingsActivity, fontFormat, txtFontFormat);
        }
    };

    /**
     * Saves the chosen size and mirrors it in the label, keeping both in step.
     */
    FontSizeSelectListener fontSizeSelectListener = new FontSizeSelectListener() {
        @Override
        public void onSelect(int position, int size) {
            StampCamera_PrefsUtils.putInt(stampSettingsActivity, "SignatureFontSize", size);
            txtFontSize.setText(String.valueOf(size));
        }
    };

    /**
     * Opens a chooser over ACTION_GET_CONTENT for any image type, with an empty list of extra
     * entries; the result returns to onActivityResult with request code 1.
     */
    public void selectImage() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[0]);

        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 is the request code used by selectImage. Cancelled picks and results without a URI are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null && data.getData() != null) {
            // Glide decodes the picked image to a bitmap; the listener saves it and ticks the box,
            // and Glide then shows it in ivLogo.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(data.getData())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; nothing is saved
                            // and the checkbox is unchanged.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            StampCamera_PrefsUtils.putBitmap(getActivity(), "tag_logo", resource);
                            // If the box was unticked, this fires its listener, which saves
                            // "tag_add_logo" as true; the logo was just stored, so the picker does
                            // not reopen.
                            cbAddLogo.setChecked(true);
                            // Returning false lets Glide still set the bitmap into ivLogo.
                            return false;
                        }
                    }).into(ivLogo);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Runs on every switch change, including the restore done in initViews.
        RateThisApp.onCreate(getActivity());

        StampCamera_PrefsUtils.putBoolean(getActivity(), "SignatureStampEnabled", isChecked);

    }

    /**
     * Updates only the in-memory colour and the swatch.
     */
    public void onColorSelected(int dialogId, @ColorInt int color) {
        signatureStampColor = color;
        // Looks the swatch up again when the field is unset but the fragment has a view; with
        // neither, only the field changes.
        if (imgSelectedColor == null && getView() != null) {
            imgSelectedColor = getView().findViewById(R.id.imgSelectedColor);
        }

        if (imgSelectedColor != null) {
            imgSelectedColor.setBackgroundColor(color);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Each view makes its own interstitial in onCreateView, so it is released with the view.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }
}
