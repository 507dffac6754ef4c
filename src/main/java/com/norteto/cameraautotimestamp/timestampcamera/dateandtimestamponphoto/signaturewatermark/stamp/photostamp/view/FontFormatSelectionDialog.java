/*
 * Builds a font list and hands it, with the index of selectedFont, to StampCamera_ChoiceDialog.
 * The list holds the names under the assets fonts folder that
 * StampCamera_CommonUtilities.isAssetFont accepts, sorted, followed by the names stored under
 * SelectedFonts, sorted on their own. Each row shows the preview text set in its font, and a pick
 * is reported by position and font name.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.content.Context;
import android.support.v4.util.ArraySet;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the bundled asset fonts, then the families added on the more-fonts screen, each row
 * showing the preview text in that font.
 */
public class FontFormatSelectionDialog extends StampCamera_ChoiceDialog {

    private final Context context;
    private final String previewText;
    private final List<String> fontList;
    private final ItemSelectListener itemSelectListener;

    public FontFormatSelectionDialog(Context context, String previewText, String selectedFont, ItemSelectListener itemSelectListener) {
        // The list is built once and passed through the private constructor, so the superclass and
        // the fontList field share one list and row positions match.
        this(context, previewText, getFontList(context), selectedFont, itemSelectListener);
    }

    private FontFormatSelectionDialog(Context context, String previewText, List<String> fontList, String selectedFont, ItemSelectListener itemSelectListener) {
        // indexOf gives -1 when selectedFont is null or not in the list.
        super(context, "Font", fontList, fontList.indexOf(selectedFont));
        this.context = context;
        this.previewText = previewText;
        this.fontList = fontList;
        this.itemSelectListener = itemSelectListener;
    }

    private static List<String> getFontList(Context context) {
        List<String> fontList = new ArrayList<>();
        try {
            String[] assetFonts = context.getAssets().list("fonts");
            if (assetFonts != null) {
                for (String font : assetFonts) {
                    if (StampCamera_CommonUtilities.isAssetFont(font)) {
                        fontList.add(font);
                    }
                }
            }
        } catch (IOException e) {
            // On an IOException the bundled fonts are left out, but the added families are still
            // appended.
            e.printStackTrace();
        }
        Collections.sort(fontList);

        // Copied into a list because a set has no order; an empty ArraySet stands in when nothing
        // was ever added.
        List<String> addedFonts = new ArrayList<>(StampCamera_PrefsUtils.getList(context, "SelectedFonts", new ArraySet<String>()));
        Collections.sort(addedFonts);
        // Appending after both sorts keeps every bundled font ahead of every added family.
        fontList.addAll(addedFonts);
        return fontList;
    }

    @Override
    void bindRow(TextView textView, int position) {
        textView.setText(previewText);
        StampCamera_CommonUtilities.setTypeFace(context, fontList.get(position), textView);
    }

    @Override
    void onItemSelected(int position) {
        itemSelectListener.onSelect(position, fontList.get(position));
    }
}
