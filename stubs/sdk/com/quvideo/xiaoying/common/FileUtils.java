// Stand-in for the maker's common SDK (not available): file helpers (only the charset constant is used).
package com.quvideo.xiaoying.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private FileUtils() {
    }
}
