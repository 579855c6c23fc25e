/*
 * Orders files by lastModified ascending, oldest first; a missing file reports 0 and so sorts to
 * the front.
 */
package com.example.blesdk.internal.obfuscated;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FileTimeComparator<T> implements Comparator<File> {
    @Override
    public final int compare(File file1, File file2) {
        return ComparisonsKt.compareValues(Long.valueOf(file1.lastModified()), Long.valueOf(file2.lastModified()));
    }
}
