/*
 * Holds one expansion-file entry: its file, its expected byte size and an integer texture format.
 * equals and hashCode cover all three fields, and a null file equals only another null, so
 * descriptors can serve as hash keys. toString shows the format through
 * EngineGPUInfo.formatToName.
 */
package com.belvavik.application;

import java.io.File;

public class AssetDescriptor {
    public File file;

    /**
     * Expected length in bytes; VerifyFilesTask passes it to Helpers.doesFileExist.
     */
    public long size;

    public int textureFormat;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AssetDescriptor other = (AssetDescriptor) obj;
        if (size != other.size) {
            return false;
        }
        if (textureFormat != other.textureFormat) {
            return false;
        }
        if (file == null) {
            if (other.file != null) {
                return false;
            }
        } else if (!file.equals(other.file)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the long into an int by XORing its high and low halves. With size 0, format 0 and
        // a null file the result is 31, then 961, then 29791.
        result = prime * result + (int) (size ^ (size >>> 32));
        result = prime * result + textureFormat;
        result = prime * result + ((file == null) ? 0 : file.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AssetDescriptor [file=" + file + ", size=" + size + ", textureFormat=" + EngineGPUInfo.formatToName(textureFormat) +"]";
    }
}
