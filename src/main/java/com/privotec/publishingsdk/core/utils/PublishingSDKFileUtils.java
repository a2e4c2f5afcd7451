/*
 * Small stateless file helpers over java.io: read a stream or file as UTF-8, write a string to a
 * file, make directories, and test for or delete a file. Failures come back as false or null,
 * except in convertStreamToString, which passes its IOException to the caller.
 */
package com.privotec.publishingsdk.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PublishingSDKFileUtils {

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public String convertStreamToString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }

    public boolean makeDir(String path) {
        File dir = new File(path);
        // True when the directory already exists or when it and any missing parents were created.
        return dir.isDirectory() || dir.mkdirs();
    }

    public boolean removeFile(String path) {
        return new File(path).delete();
    }

    public boolean saveStringToFile(String path, String data) {
        // try-with-resources closes the file even when the write fails. An existing file is
        // overwritten.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    /**
     * Returns null when the file can't be read.
     */
    public String getStringFromFile(String path) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // gives null.
            return convertStreamToString(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }
}
