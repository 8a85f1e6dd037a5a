package com.belrivex.dorvolio.dorvolio.mine.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Small file writes.
 */
public class FileOperation {

    /**
     * Creates the file, and its folders, when it does not exist yet.
     */
    public static boolean createFile(File file) throws IOException {
        if (file.exists()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.createNewFile();
    }

    /**
     * Replaces the file's content with text (UTF-8).
     */
    public static void writeTxtFile(String text, File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), Charset.forName("UTF-8"))) {
            writer.write(text);
        }
    }
}
