/*
 * Reads the orientation tag from a JPEG byte array and returns it as 0, 90, 180 or 270 degrees.
 * getOrientation walks the marker segments to an APP1 segment that carries the EXIF header,
 * readOrientation parses the TIFF header and the first IFD inside it, and pack builds integers
 * from bytes in either byte order. When the markers, lengths, byte order or IFD offset do not
 * check out, it logs and returns 0 instead of reading further.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.util.Log;

public class Exif {
    private static final String TAG = "CameraExif";

    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }

        int offset = 0;

        // Each step reads a 0xFF byte and a marker byte; offset + 3 < length leaves room for the
        // marker and its two length bytes.
        while (offset + 3 < jpeg.length) {
            int next = offset + 1;
            if ((jpeg[offset] & 0xFF) != 0xFF) {
                break;
            }
            int marker = jpeg[next] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                offset = next;
                continue;
            }
            next++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                offset = next;
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Get the length and check for the EXIF header in APP1.
            int length = pack(jpeg, next, 2, false);
            if (length >= 2 && next + length <= jpeg.length &&
                    marker == 0xE1 && length >= 8 &&
                    pack(jpeg, next + 2, 4, false) == 0x45786966) {
                if (pack(jpeg, next + 6, 2, false) == 0) {
                    // Skips the 8 bytes of EXIF header and padding, so readOrientation starts at
                    // the TIFF header with the segment length that remains.
                    return readOrientation(jpeg, next + 8, length - 8);
                }
            }
            if (length < 2 || next + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }
            // Skip any other segment.
            offset = next + length;
        }

        Log.i(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Reads length bytes as an unsigned integer; for bytes 0x12 0x34, big-endian gives 0x1234 and
     * little-endian starts from the last byte and gives 0x3412.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * Walks IFD0 of the TIFF block at offset for tag 0x0112 and turns its value into degrees.
     */
    private static int readOrientation(byte[] jpeg, int offset, int length) {
        int tag = length < 8 ? 0 : pack(jpeg, offset, 4, false);
        if (tag != 0x49492A00 && tag != 0x4D4D002A) {
            Log.e(TAG, "Invalid byte order");
            return 0;
        }
        // The first accepted value marks little-endian data and the second big-endian, which then
        // decides how every later field is packed.
        boolean littleEndian = tag == 0x49492A00;
        int ifd = pack(jpeg, offset + 4, 4, littleEndian);
        // The IFD offset is relative to the TIFF header; it must point past the 8-byte header and
        // leave room for the 2-byte entry count.
        if (ifd < 8 || ifd + 2 > length) {
            Log.e(TAG, "Invalid offset");
            return 0;
        }
        int count = pack(jpeg, offset + ifd, 2, littleEndian);
        // Entries are 12 bytes each, and the loop stops after count entries or at the end of the
        // segment, whichever comes first; the 2-byte value sits at entry + 8.
        for (int entry = offset + ifd + 2; count-- > 0 && entry + 12 <= offset + length; entry += 12) {
            if (pack(jpeg, entry, 2, littleEndian) == 0x0112) {
                switch (pack(jpeg, entry + 8, 2, littleEndian)) {
                    case 6:
                        return 90;
                    case 3:
                        return 180;
                    case 8:
                        return 270;
                    default:
                        return 0;
                }
            }
        }
        Log.i(TAG, "Orientation not found");
        return 0;
    }
}
