/*
 * Static helper that reads a file fully into memory in one call and encodes it for text transport.
 */
package im.maka.wenzy.base;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImageUtils {

    /**
     * The file's bytes in Base64 (no line breaks), or "" when it cannot be read.
     */
    public static String toBase64(File file) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }
}
