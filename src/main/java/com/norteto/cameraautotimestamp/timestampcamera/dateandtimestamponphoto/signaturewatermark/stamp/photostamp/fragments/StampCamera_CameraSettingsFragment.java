/*
 * Builds the camera settings screen. It reads JSON lists of supported aspect ratios and
 * resolutions from preferences, puts them in display order, and picks and saves a default for each
 * when none is stored. Tapping a row opens a dialog, and the dialog calls onSelect with the index
 * of the chosen item. onSelect saves the choice and, for a new aspect ratio, drops a resolution
 * that no longer fits and filters the sizes again. The two toggles write their preference on every
 * change.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_StampSettingsActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.StampCamera_AspectRatioDialog;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.StampCamera_ResolutionsDialog;
import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.Size;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StampCamera_CameraSettingsFragment extends Fragment implements View.OnClickListener, ItemSelectListener, CompoundButton.OnCheckedChangeListener {
    LinearLayout llAspectRatio, llResolution;
    TextView tvAspectRatio, tvResolutions;

    AspectRatio selectedAspectRatio;
    Size selectedResolution;

    /**
     * aspectRatioList is the order shown in the dialog, and resolutionList holds only the sizes
     * that match selectedAspectRatio. Positions returned from the dialogs index into these exact
     * lists, so they must not be rebuilt between showing a dialog and handling its selection.
     */
    List<AspectRatio> aspectRatioList;
    /**
     * sizeList holds every supported size in descending order, and resolutionList stays null until
     * filterResolution runs.
     */
    List<Size> sizeList, resolutionList;

    StampCamera_StampSettingsActivity stampSettingsActivity;

    CheckBox cbHideStamps;
    SwitchCompat switchEnableCaptureWithVolumeDown;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stampcamera_fragment_camera_settings, container, false);

        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = (StampCamera_StampSettingsActivity) getActivity();
        }

        tvAspectRatio = rootView.findViewById(R.id.tvAspectRatio);
        tvResolutions = rootView.findViewById(R.id.tvResolutions);

        llAspectRatio = rootView.findViewById(R.id.llAspectRatio);
        llAspectRatio.setOnClickListener(this);

        llResolution = rootView.findViewById(R.id.llResolution);
        llResolution.setOnClickListener(this);

        switchEnableCaptureWithVolumeDown = rootView.findViewById(R.id.switchEnableCaptureWithVolumeDown);
        switchEnableCaptureWithVolumeDown.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked, so restoring a saved value that differs from
        // the layout's state fires onCheckedChanged, which writes the same value back. When
        // nothing is saved, the default is true.
        switchEnableCaptureWithVolumeDown.setChecked(StampCamera_PrefsUtils.getBoolean(getActivity(), "capture_with_volume_down", true));

        String savedAspectRatioListJson = StampCamera_PrefsUtils.getString(getActivity(), "support_asect_ratio",
                "");
        // The anonymous TypeToken subclass captures the generic List<AspectRatio> type, which Gson
        // needs to build typed elements.
        Type aspectRatioListType = new TypeToken<List<AspectRatio>>() {
        }.getType();

        // Either selection is null until something has been saved, and the defaults below fill
        // that gap.
        selectedAspectRatio = StampCamera_PrefsUtils.getSavedObjectFromPreference(getActivity(), "selected_asect_ratio", AspectRatio.class);
        selectedResolution = StampCamera_PrefsUtils.getSavedObjectFromPreference(getActivity(), "selected_resolutions", Size.class);


        List<AspectRatio> allAspectRatio = new Gson().fromJson(savedAspectRatioListJson, aspectRatioListType);
        aspectRatioList = new ArrayList<>(3);
        if (allAspectRatio != null && !allAspectRatio.isEmpty()) {
            // Sorting and then reversing gives descending order. After that, 3:4, 9:16 and 1:1 are
            // moved to the front in that fixed order. For example, supported {16:9, 4:3, 1:1, 3:4}
            // becomes [3:4, 1:1, 16:9, 4:3].
            Collections.sort(allAspectRatio);
            Collections.reverse(allAspectRatio);
            if (allAspectRatio.contains(AspectRatio.of(3, 4))) {
                aspectRatioList.add(AspectRatio.of(3, 4));

            }

            if (allAspectRatio.contains(AspectRatio.of(9, 16))) {
                aspectRatioList.add(AspectRatio.of(9, 16));
            }

            if (allAspectRatio.contains(AspectRatio.of(1, 1))) {
                aspectRatioList.add(AspectRatio.of(1, 1));
            }

            for (AspectRatio aspectRatio : allAspectRatio) {
                if (!aspectRatio.equals(AspectRatio.of(3, 4))
                        && !aspectRatio.equals(AspectRatio.of(9, 16))
                        && !aspectRatio.equals(AspectRatio.of(1, 1)))
                    aspectRatioList.add(aspectRatio);
            }

            if (selectedAspectRatio == null) {
                // The default is the first entry in display order, so it is 3:4 whenever the
                // device supports it. It is saved right away so that later reads find it.
                selectedAspectRatio = aspectRatioList.get(0);
                StampCamera_PrefsUtils.saveObjectToSharedPreference(getActivity(), "selected_asect_ratio", selectedAspectRatio);
            }


            tvAspectRatio.setText(selectedAspectRatio.toString());
        } else {
            // With no ratio list, selectedAspectRatio may stay null, and filterResolution then
            // keeps no sizes.
            Crashlytics.log("Aspect ratio list is null or empty @StampCamera_CameraSettingsFragment");
        }

        String savedResolutionsListJson = StampCamera_PrefsUtils.getString(getActivity(), "support_resolutions",
                "");
        Type sizeListType = new TypeToken<List<Size>>() {
        }.getType();
        sizeList = new Gson().fromJson(savedResolutionsListJson, sizeListType);
        if (sizeList != null) {
            Collections.sort(sizeList);
            // Reversed so that index 0 is the top of Size's natural ordering, which becomes the
            // default resolution in filterResolution.
            Collections.reverse(sizeList);

            filterResolution();

        } else {
            Crashlytics.log("Size list is null @StampCamera_CameraSettingsFragment");
        }

        cbHideStamps = rootView.findViewById(R.id.cbHideStamps);
        cbHideStamps.setChecked(StampCamera_PrefsUtils.getBoolean(getActivity(), "hide_stamp_while_capture", false));
        cbHideStamps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StampCamera_PrefsUtils.putBoolean(getActivity(), "hide_stamp_while_capture", isChecked);
            }
        });

        return rootView;
    }

    /**
     * Rebuilds resolutionList from sizeList, keeping only the sizes that match the current ratio.
     * It picks and saves the first match only when no resolution is selected. If nothing matches,
     * the label and selection are left as they were. onSelect clears a mismatched resolution
     * before calling this.
     */
    private void filterResolution() {
        resolutionList = new ArrayList<>();
        for (Size size : sizeList) {
            if (selectedAspectRatio != null && selectedAspectRatio.matches(size)) {
                resolutionList.add(size);
            }
        }

        if (!resolutionList.isEmpty()) {
            if (selectedResolution == null) {
                selectedResolution = resolutionList.get(0);
                StampCamera_PrefsUtils.saveObjectToSharedPreference(getActivity(), "selected_resolutions", selectedResolution);
            }

            tvResolutions.setText(selectedResolution.toString());
        }
    }


    @Override
    public void onClick(View v) {
        // The host activity is fetched again on each click because the dialogs need it as their
        // context.
        if (getActivity() instanceof StampCamera_StampSettingsActivity) {
            stampSettingsActivity = (StampCamera_StampSettingsActivity) getActivity();
        }
        switch (v.getId()) {
            case R.id.llAspectRatio:
                // Does not show a dialog while the activity is finishing.
                if (!stampSettingsActivity.isFinishing())
                    new StampCamera_AspectRatioDialog(stampSettingsActivity, aspectRatioList, selectedAspectRatio, this).show();
                break;

            case R.id.llResolution:
                if (!stampSettingsActivity.isFinishing())
                    new StampCamera_ResolutionsDialog(stampSettingsActivity, resolutionList, selectedResolution, this).show();
                break;
        }
    }

    @Override
    public void onSelect(int pos, Object object) {
        if (object instanceof AspectRatio) {
            if (!selectedAspectRatio.equals(object)) {
                tvAspectRatio.setText(object.toString());
                selectedAspectRatio = aspectRatioList.get(pos);
                StampCamera_PrefsUtils.saveObjectToSharedPreference(stampSettingsActivity, "selected_asect_ratio", selectedAspectRatio);

                if (selectedResolution != null) {
                    // A resolution that no longer fits the new ratio is cleared, so
                    // filterResolution selects the first matching size. For example, 1200x1600
                    // (3:4) is dropped when 9:16 is chosen, while a size that still matches is
                    // kept.
                    if (!selectedAspectRatio.matches(selectedResolution)) {
                        selectedResolution = null;
                    }
                }

                // Without a saved size list there is nothing to filter, as in onCreateView.
                if (sizeList != null) {
                    filterResolution();
                }
                StampCamera_CommonUtilities.resetStampPosition(stampSettingsActivity);
            }

        } else if (object instanceof Size) {
            if (!selectedResolution.equals(object)) {
                tvResolutions.setText(object.toString());
                // The selection comes from resolutionList by position, which is the same list the
                // dialog was given.
                selectedResolution = resolutionList.get(pos);
                StampCamera_PrefsUtils.saveObjectToSharedPreference(stampSettingsActivity, "selected_resolutions", selectedResolution);
                StampCamera_CommonUtilities.resetStampPosition(stampSettingsActivity);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This handler only serves the volume-key switch, because cbHideStamps has its own
        // listener, so it does not need to check buttonView.
        StampCamera_PrefsUtils.putBoolean(getActivity(), "capture_with_volume_down", isChecked);
    }

    /**
     * Each setting is saved as soon as it changes, so the lifecycle overrides only call through to
     * Fragment.
     */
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
