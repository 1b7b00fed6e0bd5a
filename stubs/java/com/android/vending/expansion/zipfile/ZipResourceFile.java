/*
 * The constructor indexes each entry by name once and closes the zip; a repeated name keeps the
 * last entry. getInputStream opens the zip again on each call and closes it when the returned
 * stream is closed. getAssetFileDescriptor serves stored entries only, by data offset and
 * uncompressed length, and answers null on an I/O failure.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the APK expansion zip library (not served by a registry): reads an expansion zip
 * for real through commons-compress.
 */
public class ZipResourceFile {

    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public final long mCRC32;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        /** Where the entry's bytes start inside the zip file. */
        public final long mOffset;
        public final int mMethod;

        ZipEntryRO(File file, ZipArchiveEntry entry) {
            mFile = file;
            mFileName = entry.getName();
            mCRC32 = entry.getCrc();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mOffset = entry.getDataOffset();
            mMethod = entry.getMethod();
        }

        public String getZipFileName() {
            return mFile.getPath();
        }
    }

    private final File file;
    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

    public ZipResourceFile(String zipFileName) throws IOException {
        file = new File(zipFileName);
        try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
            for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                entries.put(entry.getName(), new ZipEntryRO(file, entry));
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[0]);
    }

    /** The entry's uncompressed bytes, or null when the zip has no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        if (!entries.containsKey(assetPath)) {
            return null;
        }
        final ZipFile zip = ZipFile.builder().setFile(file).get();
        return new FilterInputStream(zip.getInputStream(zip.getEntry(assetPath))) {
            @Override
            public void close() throws IOException {
                super.close();
                zip.close();
            }
        };
    }

    /** A descriptor over a stored (uncompressed) entry's bytes inside the zip; else null. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || entry.mMethod != ZipArchiveEntry.STORED) {
            return null;
        }
        try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY), entry.mOffset, entry.mUncompressedLength);
        } catch (IOException e) {
            return null;
        }
    }
}
