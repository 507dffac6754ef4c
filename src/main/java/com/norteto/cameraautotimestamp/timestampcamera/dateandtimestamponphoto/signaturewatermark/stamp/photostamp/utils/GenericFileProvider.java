package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.support.v4.content.FileProvider;

/**
 * Its own subclass, so its manifest entry is a separate FileProvider.
 */
public class GenericFileProvider extends FileProvider {
    // Not really anything unique here
}
