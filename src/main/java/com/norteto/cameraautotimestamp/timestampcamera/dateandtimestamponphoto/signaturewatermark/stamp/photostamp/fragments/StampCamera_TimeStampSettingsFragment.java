/*
 * Shows and edits the settings of the date and time stamp, stored through StampCamera_PrefsUtils
 * under the keys TimeStampEnabled, TimeStampColor, TimeFormat, TimeFontSize and TimeFontFormat.
 * onCreateView reads the stored date pattern, and initViews loads the other values into the
 * switch, colour swatch and text rows and wires their click handlers. Clicking a row opens a
 * dialog or starts an activity. The choices from these dialogs come back through onSelect,
 * fontSizeSelectListener and fontFormatSelectListener, which write the preference and refresh the
 * row. Toggling the switch is saved at once, and the host activity reference is resolved again
 * before each click because the handlers use it as their context.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_AddFontFormat;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_StampPositionActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_StampSettingsActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.FontSizeSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.FontFormatSelectionDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.FontSizeSelectionDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.StampCamera_SingleChoiceDialog;

/**
 * Acts as its own switch, click and date-format selection listener, so the switch, every row and
 * the date format dialog call back into this one instance.
 */
public class StampCamera_TimeStampSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ItemSelectListener {
    TextView txtDateFormat;
    StampCamera_StampSettingsActivity stampSettingsActivity;
    /**
     * Date text made from the stored TimeFormat pattern. It is shown both in the date format row
     * and as the sample text of the font row.
     */
    String currentDateFormat;

    SwitchCompat switchStamp;
    LinearLayout llStampColor,llFontSize,llFontFormat,llStampPosition;
    TextView txtDateFormatLabel,txtFontSize,txtFontFormat;
    public ImageView imgSelectedColor;
    /**
     * Colour shown in the swatch and given to the colour picker as its starting colour;
     * onColorSelected replaces it.
     */
    int timeStampColor;

    ImageView imgGetMoreFont;

    public StampCamera_TimeStampSettingsFragment() {

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stampcamera_fragment_date_time_settings, container, false);
        // The click handlers and selection listeners use this field as their context, so they need
        // the fragment to be hosted by StampCamera_StampSettingsActivity.
        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = ((StampCamera_StampSettingsActivity)getActivity());
        }
        // This default pattern applies when nothing is stored. clickedView repeats the same
        // default for the font dialog, so the two must change together.
        currentDateFormat = DateUtil.format(StampCamera_PrefsUtils.getString(getActivity(), "TimeFormat","MMM dd,yyyy hh:mm:ss a"));
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = ((StampCamera_StampSettingsActivity)getActivity());
        }
    }

    private void initViews(View view) {
        switchStamp = view.findViewById(R.id.switchStamp);

         // The listener is attached before the stored value is restored. If setChecked changes the
         // switch state, onCheckedChanged fires and writes that same value back.
         switchStamp.setOnCheckedChangeListener(this);
        switchStamp.setChecked(StampCamera_PrefsUtils.getBoolean(getActivity(), "TimeStampEnabled", true));


        txtDateFormatLabel = view.findViewById(R.id.txtDateFormatLabel);

        switchStamp.setText(R.string.date_time_stamp);
        txtDateFormatLabel.setText(R.string.date_format);

        llStampColor = view.findViewById(R.id.llStampColor);
        llStampColor.setOnClickListener(this);
        imgSelectedColor = view.findViewById(R.id.imgSelectedColor);
        // Falls back to a fixed default colour when none has been stored yet.
        timeStampColor = StampCamera_PrefsUtils.getInt(getActivity(),"TimeStampColor",  Color.parseColor("#FADC4F"));
        imgSelectedColor.setBackgroundColor(timeStampColor);


        llStampPosition = view.findViewById(R.id.llStampPosition);
        llStampPosition.setOnClickListener(this);



        view.findViewById(R.id.llDateFormat).setOnClickListener(this);
        txtDateFormat = view.findViewById(R.id.txtDateFormat);
        txtDateFormat.setText(currentDateFormat);

        llFontSize = view.findViewById(R.id.llFontSize);
        llFontSize.setOnClickListener(this);
        txtFontSize = view.findViewById(R.id.txtFontSize);
        // The default of 14 matches the default that clickedView passes to the font size dialog.
        txtFontSize.setText(String.valueOf(StampCamera_PrefsUtils.getInt(getActivity(),"TimeFontSize", 14)));

        llFontFormat = view.findViewById(R.id.llFontFormat);
        llFontFormat.setOnClickListener(this);
        txtFontFormat = view.findViewById(R.id.txtFontFormat);
        // The font row previews the stored typeface file, by default OpenSans-Regular.ttf, applied
        // to the current date text that the next line sets.
        StampCamera_CommonUtilities.setTypeFace(getActivity(),StampCamera_PrefsUtils.getString(getActivity(),"TimeFontFormat","OpenSans-Regular.ttf"),txtFontFormat);
        txtFontFormat.setText(currentDateFormat);

        imgGetMoreFont = view.findViewById(R.id.imgGetMoreFont);
        imgGetMoreFont.setOnClickListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every toggle, including the one caused by restoring the stored state in
        // initViews.
        StampCamera_PrefsUtils.putBoolean(getActivity(), "TimeStampEnabled", isChecked);
    }

    @Override
    public void onClick(View view) {
        clickedView(view);
    }

    private void clickedView(View view){
        // Resolved again on each click, so the field is set even if onCreateView and onAttach left
        // it empty.
        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = ((StampCamera_StampSettingsActivity)getActivity());
        }

        switch (view.getId()){
            case R.id.llStampColor:
                // The picker is not shown while the host activity is finishing.
                if (!stampSettingsActivity.isFinishing()){
                    ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setColor(timeStampColor).setShowAlphaSlider(true).create();

                    FragmentManager fragmentManager = stampSettingsActivity.getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.add(dialog, null);
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, where a plain commit would throw IllegalStateException.
                    ft.commitAllowingStateLoss();
                }
                break;

            case R.id.llStampPosition:
                Intent intent=new Intent(stampSettingsActivity,StampCamera_StampPositionActivity.class);
                intent.putExtra("AdjustStampType",0);
                startActivity(intent);
                break;

            case R.id.llDateFormat:
                // Passes this fragment as the listener, so the chosen entry arrives in onSelect
                // below.
                new StampCamera_SingleChoiceDialog(stampSettingsActivity,new DateUtil().getDateFormatList(),this).show();
                break;

            case R.id.llFontSize:
                // Opens with the stored size, or 14 if none is stored. The result goes to
                // fontSizeSelectListener.
                new FontSizeSelectionDialog(stampSettingsActivity,fontSizeSelectListener,StampCamera_PrefsUtils.getInt(stampSettingsActivity,"TimeFontSize",14)).show();
                break;

            case R.id.llFontFormat:
                // Gives the dialog the current date text as its preview and the stored font file
                // name as the current choice. The result goes to fontFormatSelectListener.
                new FontFormatSelectionDialog(stampSettingsActivity, DateUtil.format(StampCamera_PrefsUtils.getString(stampSettingsActivity,"TimeFormat","MMM dd,yyyy hh:mm:ss a")),
                        StampCamera_PrefsUtils.getString(stampSettingsActivity,"TimeFontFormat","OpenSans-Regular.ttf"),fontFormatSelectListener).show();
                break;

            case R.id.imgGetMoreFont:
                startActivity(new Intent(stampSettingsActivity,StampCamera_AddFontFormat.class));
                break;
        }
    }


    /**
     * Keeps the colour for the picker and updates the swatch; the activity saves the preference.
     * If the view reference is null, it is looked up again from the fragment's view. When there is
     * no view, the call does nothing.
     */
    public void onColorSelected(int dialogId, @ColorInt int color) {
        timeStampColor = color;
        if (imgSelectedColor == null && getView() != null){
            imgSelectedColor = getView().findViewById(R.id.imgSelectedColor);
        }
        if (imgSelectedColor != null){
            imgSelectedColor.setBackgroundColor(color);
        }
    }

    @Override
    public void onSelect(int position, Object obj) {
        // Accepts only entries of the form "label\npattern". Splitting one of these gives two
        // parts, and part [1], the raw pattern, is both formatted for display and saved. An entry
        // without a newline gives one part and is ignored.
        if (obj instanceof String){
            String []dateFormat = ((String) obj).split("\n");
            if (dateFormat.length == 2){
                txtDateFormat.setText(DateUtil.format(dateFormat[1]));
                // The font row shows the date sample too, so it must be refreshed along with the
                // date row.
                txtFontFormat.setText(DateUtil.format(dateFormat[1]));
                // The raw pattern is stored, not the formatted text, because onCreateView and
                // clickedView format TimeFormat again when they read it.
                StampCamera_PrefsUtils.putString(stampSettingsActivity, "TimeFormat", dateFormat[1]);
            }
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
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Receives the font file name chosen in FontFormatSelectionDialog. obj must be a String or the
     * cast throws. The name is saved first and then applied to the preview row.
     */
    ItemSelectListener fontFormatSelectListener = new ItemSelectListener() {
        @Override
        public void onSelect(int position, Object obj) {
            String selectedFormat = (String) obj;
            StampCamera_PrefsUtils.putString(stampSettingsActivity, "TimeFontFormat", selectedFormat);
            StampCamera_CommonUtilities.setTypeFace(stampSettingsActivity,selectedFormat,txtFontFormat);
        }
    };

    /**
     * Stores the chosen size and shows it in the size row. The position argument is not used.
     */
    FontSizeSelectListener fontSizeSelectListener = new FontSizeSelectListener() {
        @Override
        public void onSelect(int position, int size) {
            StampCamera_PrefsUtils.putInt(stampSettingsActivity, "TimeFontSize", size);
            txtFontSize.setText(String.valueOf(size));
        }
    };




}
