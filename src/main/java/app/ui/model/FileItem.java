/*
 * Describes one scanned file and orders items by kind, ascending, and within a kind by newest
 * modification time first.
 */
package app.ui.model;

import java.io.File;

/**
 * 文件信息
 */
public class FileItem implements Comparable {

    public String name;
    public String sizeText;
    public String path;
    public int kind;

    public FileItem(String name, String path, String size, int type) {
        this.name = name;
        this.path = path;
        this.sizeText = size;
        this.kind = type;
    }

    @Override
    public int compareTo(Object o) {
        final FileItem first   = this;
        final FileItem second = (FileItem) o;

        final int kind = this.kind;
        // Different kinds are ordered by the difference of their values, e.g. kinds 0 and 2 give
        // -2, so kind 0 sorts first.
        if(kind == second.kind){
            final File firstFile = new File(first.path);
            final File secondFile = new File(second.path);

            // Each comparison reads lastModified from disk; a missing file reads as 0, so it sorts
            // after existing files of its kind.
            final long secondModified = secondFile.lastModified();
            final long firstModified = firstFile.lastModified();
            // compare modification dates
            if(secondModified < firstModified) return -1;
            if(secondModified == firstModified) return 0;
            return 1;
        }
        // compare kind
        return kind - second.kind;
    }
}
