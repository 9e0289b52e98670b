// Stand-in for the APK expansion zip library's ZipResourceFile (and its entry type): reads an
// expansion (OBB) zip through Apache commons-compress.
package com.google.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

public class ZipResourceFile {

    private final ZipFile zipFile;
    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = ZipFile.builder().setFile(zipFileName).get();
        Enumeration<ZipArchiveEntry> zipEntries = zipFile.getEntries();
        while (zipEntries.hasMoreElements()) {
            ZipArchiveEntry entry = zipEntries.nextElement();
            entries.put(entry.getName(), new ZipEntryRO(zipFileName, entry));
        }
    }

    /**
     * Every entry of the zip, in the order of its central directory.
     */
    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[entries.size()]);
    }

    /**
     * The uncompressed data of the named entry, or null when the zip has no such entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        return zipFile.getInputStream(entry.entry);
    }

    /**
     * A descriptor over the named entry's bytes inside the zip file. Only a stored (uncompressed)
     * entry has such a byte range, so an absent or compressed entry gives null.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || entry.entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(entry.zipFileName),
                    ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.entry.getDataOffset(), entry.mUncompressedLength);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final class ZipEntryRO {
        final ZipArchiveEntry entry;
        final String zipFileName;

        /** Name of the entry inside the zip. */
        public final String mFileName;
        /** CRC-32 of the uncompressed data, -1 when the zip does not give one. */
        public final long mCRC32;
        /** Compressed length in bytes. */
        public final long mCompressedLength;
        /** Uncompressed length in bytes. */
        public final long mUncompressedLength;

        ZipEntryRO(String zipFileName, ZipArchiveEntry entry) {
            this.entry = entry;
            this.zipFileName = zipFileName;
            mFileName = entry.getName();
            mCRC32 = entry.getCrc();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
        }

        /**
         * Name of the zip file holding this entry.
         */
        public String getZipFileName() {
            return zipFileName;
        }
    }
}
