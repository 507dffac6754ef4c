/*
 * Settings screen for the location stamp. When the view is created it loads saved preferences into
 * fields, then wires handlers for the on/off switch, color, font size, font face, stamp position
 * and a GPS format dialog. Position fixes come back through gotLocation, which stores the
 * coordinates and starts GetAddress. GetAddress turns them into text on a background thread, using
 * the four address-part flags. The activity, location text, flags, coordinates and dialog views
 * are shared fields, and stampSettingsActivity must be set before the switch is toggled or the
 * color or GPS-format rows are clicked, because those paths read it.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorInt;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_AddFontFormat;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_StampPositionActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_StampSettingsActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.FontSizeSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.LocationResult;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services.StampCamera_LocationProvider;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DialogFactory;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.FontFormatSelectionDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.FontSizeSelectionDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.RateThisApp;

public class StampCamera_LocationStampFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, LocationResult {

    SwitchCompat switchStamp;
    StampCamera_StampSettingsActivity stampSettingsActivity;
    boolean isGpsStampEnabled;
    TextView txtDateFormatLabel;
    TextView txtCurrentLocation;
    /**
     * Location text shown in the previews; it mirrors either the CurrentLocation or the
     * CustomLocation preference, depending on CurrentLocationSelected.
     */
    String location;
    /**
     * Which address parts GetAddress includes; the dialog's checkboxes overwrite these fields
     * before the address is rebuilt.
     */
    boolean isArea;
    boolean isCity;
    boolean isState;
    boolean isCountry;
    LinearLayout llStampColor;
    ImageView imgSelectedColor;
    LinearLayout llFontSize;
    TextView txtFontFormat;
    public StampCamera_LocationProvider locationProvider;
    /**
     * Zero in either coordinate is treated as having no fix yet, and the GPS dialog then asks the
     * provider again instead of reusing the coordinates.
     */
    double lat = 0;
    double lng = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.stampcamera_fragment_date_time_settings, container, false);

        // The host is looked up again here, and activity is taken from getActivity only when it is
        // non-null, so the value stored by onAttach is kept otherwise.
        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = (StampCamera_StampSettingsActivity) getActivity();
        }
        if (getActivity() != null) {
            activity = getActivity();
        }
        // CurrentLocationSelected defaults to true, so on a first run the preview reads
        // CurrentLocation, which defaults to an empty string.
        if (StampCamera_PrefsUtils.getBoolean(activity, "CurrentLocationSelected", true)) {
            location = StampCamera_PrefsUtils.getString(activity, "CurrentLocation", "");
        } else {
            location = StampCamera_PrefsUtils.getString(activity, "CustomLocation", "");
        }
        this.isGpsStampEnabled = StampCamera_PrefsUtils.getBoolean(activity, "LocationStampEnabled", false);
        isArea = StampCamera_PrefsUtils.getBoolean(activity, "AreaSelected", false);
        isCity = StampCamera_PrefsUtils.getBoolean(activity, "CitySelected", true);
        isState = StampCamera_PrefsUtils.getBoolean(getActivity(), "StateSelected", false);
        isCountry = StampCamera_PrefsUtils.getBoolean(getActivity(), "CountrySelected", false);

        // The provider gets this fragment as its LocationResult, so fixes arrive through
        // gotLocation.
        locationProvider = new StampCamera_LocationProvider(getActivity(), this);

        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Both attach overloads store the same two references, so whichever one the framework
        // calls, activity and stampSettingsActivity end up set.
        super.onAttach(context);
        if (context instanceof StampCamera_StampSettingsActivity)
            stampSettingsActivity = (StampCamera_StampSettingsActivity) context;
        if (context != null) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StampCamera_StampSettingsActivity)
            stampSettingsActivity = (StampCamera_StampSettingsActivity) activity;
        if (activity != null)
            this.activity = activity;
    }

    private void initViews(View view) {

        switchStamp = view.findViewById(R.id.switchStamp);
        // The listener is attached before setChecked, so restoring a value that differs from the
        // layout's initial state runs onCheckedChanged. That rewrites the same preference and may
        // start a location request.
        switchStamp.setOnCheckedChangeListener(this);
        switchStamp.setChecked(isGpsStampEnabled);

        // The layout is shared with the date and time settings, so the switch and format labels
        // are replaced with GPS strings.
        txtDateFormatLabel = view.findViewById(R.id.txtDateFormatLabel);

        switchStamp.setText(R.string.gps_stamp);
        txtDateFormatLabel.setText(R.string.gps_format);

        llStampColor = view.findViewById(R.id.llStampColor);
        llStampColor.setOnClickListener(this);

        imgSelectedColor = view.findViewById(R.id.imgSelectedColor);

        // The swatch starts from the saved color, or the fixed default when none is stored. The
        // field also seeds the color picker's initial color.
        locationStampColor = StampCamera_PrefsUtils.getInt(getActivity(), "LocationStampColor", Color.parseColor("#FADC4F"));
        imgSelectedColor.setBackgroundColor(locationStampColor);

        view.findViewById(R.id.llDateFormat).setOnClickListener(this);
        txtDateFormat = view.findViewById(R.id.txtDateFormat);
        // The date-format row is reused to show the location text.
        txtDateFormat.setText(location);

        llFontSize = view.findViewById(R.id.llFontSize);
        llFontSize.setOnClickListener(this);
        txtFontSize = view.findViewById(R.id.txtFontSize);
        // The default of 14 must match the one passed to FontSizeSelectionDialog in clickedView,
        // so the label and the dialog agree before any size is saved.
        txtFontSize.setText(String.valueOf(StampCamera_PrefsUtils.getInt(getActivity(), "LocationFontSize", 14)));

        view.findViewById(R.id.llFontFormat).setOnClickListener(this);
        txtFontFormat = view.findViewById(R.id.txtFontFormat);
        StampCamera_CommonUtilities.setTypeFace(getActivity(), StampCamera_PrefsUtils.getString(getActivity(), "LocationFontFormat", "OpenSans-Regular.ttf"), txtFontFormat);
        // The font-format row previews the location text in the saved typeface.
        txtFontFormat.setText(location);

        imgGetMoreFont = view.findViewById(R.id.imgGetMoreFont);
        imgGetMoreFont.setOnClickListener(this);

        view.findViewById(R.id.llStampPosition).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        clickedView(v);
    }

    /**
     * Host activity, used for preferences, dialogs and intents; it is set in onAttach and
     * refreshed in onCreateView.
     */
    Activity activity;
    TextView txtDateFormat;
    TextView txtFontSize;
    ImageView imgGetMoreFont;

    private void clickedView(View v) {

        // The host is refreshed on every click because the color and GPS-format branches
        // dereference stampSettingsActivity.
        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = (StampCamera_StampSettingsActivity) getActivity();
        }
        RateThisApp.onCreate(getActivity());
        switch (v.getId()) {
            case R.id.llDateFormat:
                processGpsFormat();
                break;
            case R.id.imgGetMoreFont:
                Intent addFontFormat = new Intent(activity, StampCamera_AddFontFormat.class);
                startActivity(addFontFormat);
                break;


            case R.id.llFontSize:

                // The dialog opens at the saved size, and its choice comes back through
                // fontSizeSelectListener.
                new FontSizeSelectionDialog(activity, fontSizeSelectListener, StampCamera_PrefsUtils.getInt(activity, "LocationFontSize", 14)).show();

                break;

            case R.id.llFontFormat:
                // The current location text is passed to the dialog, and the chosen face comes
                // back through fontFormatSelectListener.
                new FontFormatSelectionDialog(activity, location, StampCamera_PrefsUtils.getString(activity, "LocationFontFormat", "OpenSans-Regular.ttf"), fontFormatSelectListener).show();
                break;

            case R.id.llStampPosition:
                Intent intent = new Intent(activity, StampCamera_StampPositionActivity.class);
                // 2 selects the location stamp
                intent.putExtra("AdjustStampType", 2);
                startActivity(intent);
                break;

            case R.id.llStampColor:
                // The picker is skipped while the host is finishing. It opens at the current color
                // with the alpha slider on and presets off.
                if (!stampSettingsActivity.isFinishing()) {
                    ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setColor(locationStampColor).setShowAlphaSlider(true).create();

                    // It is added through the host's framework fragment manager.
                    // commitAllowingStateLoss lets the commit go through even after the host has
                    // saved its state.
                    FragmentTransaction transaction = stampSettingsActivity.getFragmentManager().beginTransaction();
                    transaction.add(colorPickerDialog, null);
                    transaction.commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * Saves the chosen font file name, then restyles the preview so it matches without a reload.
     */
    ItemSelectListener fontFormatSelectListener = new ItemSelectListener() {
        @Override
        public void onSelect(int position, Object item) {
            String font = (String) item;
            StampCamera_PrefsUtils.putString(activity, "LocationFontFormat", font);
            StampCamera_CommonUtilities.setTypeFace(activity, font, txtFontFormat);
        }
    };

    /**
     * Saves the chosen size and updates the label; the size dialog reads the same key the next
     * time it opens.
     */
    FontSizeSelectListener fontSizeSelectListener = new FontSizeSelectListener() {
        @Override
        public void onSelect(int position, int fontSize) {
            StampCamera_PrefsUtils.putInt(activity, "LocationFontSize", fontSize);
            txtFontSize.setText(String.valueOf(fontSize));

        }
    };
    /**
     * Progress bar of the most recently opened GPS dialog. It stays null until that dialog has
     * been shown once, so every use checks for null.
     */
    ProgressBar pLocation;

    /**
     * Builds a new GPS format dialog on each call. It replaces txtCurrentLocation and pLocation
     * with this dialog's views, so later address results land in the newest dialog.
     */
    private void processGpsFormat() {

        final View layout = LayoutInflater.from(activity).inflate(R.layout.stampcamera_gps_format_dialog, null);

        txtCurrentLocation = layout.findViewById(R.id.txtCurrentLocation);

        final RadioButton rbCurrentLocation = layout.findViewById(R.id.rbCurrentLocation);
        final CheckBox cbArea = layout.findViewById(R.id.cbArea);
        final CheckBox cbCity = layout.findViewById(R.id.cbCity);
        final CheckBox cbState = layout.findViewById(R.id.cbState);
        final CheckBox cbCountry = layout.findViewById(R.id.cbCountry);
        final RadioButton rbCustomLocation = layout.findViewById(R.id.rbCustomLocation);
        final EditText edtCustomLocation = layout.findViewById(R.id.edtCustomLocation);
        pLocation = layout.findViewById(R.id.pLocation);

        final boolean isCurrentLocation = StampCamera_PrefsUtils.getBoolean(activity, "CurrentLocationSelected", true);
        if (isCurrentLocation) {
            // The spinner is shown only when the provider reports it can get a location. A fresh
            // fix is requested unless the host's isGPSSettingsChecked is true.
            if (locationProvider.canGetLocation()) {
                if (pLocation != null) {
                    pLocation.setVisibility(View.VISIBLE);
                }
            }
            if (!stampSettingsActivity.isGPSSettingsChecked) {
                locationProvider.getCurrentLocation();
            }
        }
        // The flags are reloaded from preferences because the checkbox listener writes them
        // immediately. Without this, changes from a dialog closed without confirming would carry
        // over.
        isArea = StampCamera_PrefsUtils.getBoolean(activity, "AreaSelected", false);
        isCity = StampCamera_PrefsUtils.getBoolean(activity, "CitySelected", true);
        isState = StampCamera_PrefsUtils.getBoolean(activity, "StateSelected", false);
        isCountry = StampCamera_PrefsUtils.getBoolean(activity, "CountrySelected", false);

        View.OnClickListener gpsFormatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are copied before GetAddress starts, since its background work reads
                // the fields. For example, ticking State with a cached fix of 40.7, -74.0 rebuilds
                // the text at once. With lat still 0 a new fix is requested, and the text follows
                // through gotLocation.
                isArea = cbArea.isChecked();
                isCity = cbCity.isChecked();
                isState = cbState.isChecked();
                isCountry = cbCountry.isChecked();
                if (lat != 0.0 && lng != 0.0) {
                    new GetAddress().execute(lat, lng);
                } else {
                    if (locationProvider.canGetLocation()) {
                        if (pLocation != null) {
                            pLocation.setVisibility(View.VISIBLE);
                        }

                    }
                    locationProvider.getCurrentLocation();
                }
            }
        };

        cbArea.setOnClickListener(gpsFormatClickListener);
        cbCity.setOnClickListener(gpsFormatClickListener);
        cbState.setOnClickListener(gpsFormatClickListener);
        cbCountry.setOnClickListener(gpsFormatClickListener);
        rbCurrentLocation.setOnClickListener(gpsFormatClickListener);

        // Each field is filled only when its key exists, so an absent key leaves the layout's own
        // text.
        if (StampCamera_PrefsUtils.containsKey(activity, "CurrentLocation")) {
            String currentLocation = StampCamera_PrefsUtils.getString(activity, "CurrentLocation", "");
            txtCurrentLocation.setText(currentLocation);
        }
        if (StampCamera_PrefsUtils.containsKey(activity, "CustomLocation")) {
            String customLocation = StampCamera_PrefsUtils.getString(activity, "CustomLocation", "");
            edtCustomLocation.setText(customLocation);
            // Puts the cursor at the end of the restored text.
            edtCustomLocation.setSelection(edtCustomLocation.getText().length());
        }

        cbArea.setChecked(isArea);
        cbCity.setChecked(isCity);
        cbState.setChecked(isState);
        cbCountry.setChecked(isCountry);

        // Exactly one of the two options is checked, matching the saved mode.
        if (isCurrentLocation) {
            rbCurrentLocation.setChecked(true);
            rbCustomLocation.setChecked(false);
        } else {
            rbCurrentLocation.setChecked(false);
            rbCustomLocation.setChecked(true);
        }

        // The flags are saved whenever confirm is pressed, but dismiss is called only when the
        // chosen mode has non-empty text. Otherwise a toast or a field error is shown.
        DialogFactory.showCustomAlertDialog(activity, layout, R.string.select_gps_format, -1, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                StampCamera_PrefsUtils.putBoolean(activity, "AreaSelected", cbArea.isChecked());
                StampCamera_PrefsUtils.putBoolean(activity, "CitySelected", cbCity.isChecked());
                StampCamera_PrefsUtils.putBoolean(activity, "StateSelected", cbState.isChecked());
                StampCamera_PrefsUtils.putBoolean(activity, "CountrySelected", cbCountry.isChecked());
                if (rbCurrentLocation.isChecked()) {
                    // Uses whatever address the dialog currently shows, whether it was restored
                    // from preferences or filled by GetAddress.
                    String currentLocation = "";
                    if (txtCurrentLocation.getText() != null) {
                        currentLocation = txtCurrentLocation.getText().toString();
                    }

                    if (TextUtils.isEmpty(currentLocation)) {
                        Toast.makeText(activity, R.string.current_location_not_found, Toast.LENGTH_LONG).show();
                    } else {
                        dialogInterface.dismiss();
                        StampCamera_PrefsUtils.putBoolean(activity, "CurrentLocationSelected", true);
                        txtDateFormat.setText(currentLocation);
                        txtFontFormat.setText(currentLocation);
                        location = currentLocation;
                        StampCamera_PrefsUtils.putString(activity, "CurrentLocation", location);
                    }
                } else {

                    // This local shadows the location field, so the field is assigned through the
                    // qualified this below.
                    String location = "";
                    if (edtCustomLocation.getText() != null) {
                        location = edtCustomLocation.getText().toString();
                    }
                    if (TextUtils.isEmpty(location)) {
                        edtCustomLocation.setError(getString(R.string.please_enter_location));
                    } else {
                        dialogInterface.dismiss();
                        StampCamera_PrefsUtils.putBoolean(activity, "CurrentLocationSelected", false);
                        txtDateFormat.setText(location);
                        txtFontFormat.setText(location);
                        StampCamera_LocationStampFragment.this.location = location;
                        StampCamera_PrefsUtils.putString(activity, "CustomLocation", StampCamera_LocationStampFragment.this.location);
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        RateThisApp.onCreate(getActivity());
        // The enable state is saved on every change. A fix is requested only when enabling, in
        // current-location mode, while the host has not marked GPS settings as checked.
        StampCamera_PrefsUtils.putBoolean(getActivity(), "LocationStampEnabled", isChecked);

        if (!stampSettingsActivity.isGPSSettingsChecked && isChecked && locationProvider != null) {
            boolean isCurrentLocation = StampCamera_PrefsUtils.getBoolean(getActivity(), "CurrentLocationSelected", true);
            if (isCurrentLocation)
                locationProvider.getCurrentLocation();
        }
    }

    /**
     * Current stamp color; it starts from preferences in initViews and is replaced by
     * onColorSelected.
     */
    int locationStampColor;

    /**
     * dialogId is ignored. The swatch is looked up again from the fragment view if the field is
     * still null, and nothing changes on screen when there is no view.
     */
    public void onColorSelected(int dialogId, @ColorInt int color) {
        locationStampColor = color;
        if (imgSelectedColor == null && getView() != null) {
            imgSelectedColor = getView().findViewById(R.id.imgSelectedColor);
        }
        if (imgSelectedColor != null) {
            imgSelectedColor.setBackgroundColor(color);
        }
    }

    @Override
    public void gotLocation(Location locationResult) {

        // A null result leaves the previous coordinates alone, but the spinner is still hidden.
        if (locationResult != null) {
            lat = locationResult.getLatitude();
            lng = locationResult.getLongitude();
            new GetAddress().execute(lat, lng);
        }
        if (pLocation != null) {
            pLocation.setVisibility(View.GONE);
        }

    }

    /**
     * Resolves params[0] as latitude and params[1] as longitude into address text, reading the
     * four part flags at the time it runs.
     */
    public class GetAddress extends AsyncTask<Double, Void, String> {

        @Override
        public String doInBackground(Double... params) {
            // Without a network connection, or with no activity, null is returned, and
            // onPostExecute then shows the connect-to-internet toast.
            if (activity != null && StampCamera_CommonUtilities.isNetworkAvailable(activity)) {
                return StampCamera_CommonUtilities.getAddressFromLocation(activity, params[0], params[1], isArea, isCity, isState, isCountry);
            }
            return null;
        }

        @Override
        public void onPostExecute(String address) {
            super.onPostExecute(address);
            if (pLocation != null) {
                pLocation.setVisibility(View.GONE);
            }
            // Once a GPS dialog has been opened, txtCurrentLocation is non-null and the address
            // only fills that dialog; it is saved when the user confirms. Before that, the address
            // becomes the stamp location only when location is empty. On a fresh install with
            // location "" the first address fills both previews and CurrentLocation, and later
            // results do not overwrite it.
            if (address != null) {
                if (txtCurrentLocation != null) {
                    txtCurrentLocation.setText(address);
                } else {
                    if (TextUtils.isEmpty(location)) {
                        StampCamera_LocationStampFragment.this.location = address;
                        StampCamera_PrefsUtils.putString(activity, "CurrentLocation", location);
                        if (txtDateFormat != null && txtFontFormat != null) {
                            txtDateFormat.setText(address);
                            txtFontFormat.setText(address);
                        }
                    }
                }
            } else {
                if (activity != null) {
                    Toast.makeText(activity, "Please connect to internet to update your location", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Creates the provider if it does not exist yet, using the stored activity, then requests a
     * fix whose result arrives through gotLocation.
     */
    public void onRequestPermissionsResult() {
        if (locationProvider == null) {
            locationProvider = new StampCamera_LocationProvider(activity, this);
        }
        locationProvider.getCurrentLocation();
    }

    /**
     * Nothing is written to the bundle; all state is read back from preferences in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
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
    public void onDestroy() {
        super.onDestroy();
    }
}
