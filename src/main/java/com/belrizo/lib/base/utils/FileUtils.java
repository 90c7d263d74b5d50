package com.belrizo.lib.base.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The file's text as UTF-8, or null when it can't be read.
     */
    public static String readFile(File file) {
        // A missing file also gives null, and the caller must check for it.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
