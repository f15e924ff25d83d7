/*
 * Lists the regular files directly inside a folder as FileItem entries, each with a readable size
 * and a kind taken from its extension. Subfolders are skipped, not entered, and a missing or
 * unlistable folder yields an empty list.
 */
package app.util;

import app.ui.model.FileItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/** 文件扫描信息*/
public class FileScanner {
    public static final DecimalFormat sizeFormat = new DecimalFormat("0.00");

    public static ArrayList scanFiles(String path) {
        ArrayList list = new ArrayList();

        File folder = new File(path);
        if(folder.exists()) {
            File[] filePaths = folder.listFiles();
            if (filePaths != null) {
                for (int i = 0; i < filePaths.length; i++) {
                    File file = filePaths[i];
                    if (file.isFile()) {
                        String name = file.getName();
                        // kind: 1 = .jpg, 0 = no extension, 2 = anything else
                        int kind = 2;
                        String size;

                        String full_path = file.getAbsolutePath();
                        long length = file.length();
                        // Sizes step by 1024 and show two decimals: 500 bytes gives 500B, and 1536
                        // bytes gives 1.50 with K appended, the decimal separator following the
                        // default locale.
                        if (length < 1024) {
                            size = length + "B";
                        } else if (length < 1024 * 1024) {
                            size = sizeFormat.format((float) length / 1024) + "K";
                        } else if (length < 1024 * 1024 * 1024) {
                            // The float cast keeps the fraction; the int products, up to
                            // 1024*1024*1024, still fit in an int.
                            size = sizeFormat.format(((float) length / (1024 * 1024))) + "M";
                        } else {
                            size = sizeFormat.format(((float) length / (1024 * 1024 * 1024))) + "G";
                        }

                        if (!file.isDirectory()) {
                            String ext = null;
                            // The extension runs from the last dot, so photo.JPG is kind 1,
                            // archive.tar.gz yields .gz and kind 2, and a name with no dot is kind
                            // 0.
                            int index = name.lastIndexOf(".");
                            if (index != -1) {
                                ext = name.substring(index);
                            }
                            if (ext != null) {
                                if (ext.equalsIgnoreCase(".jpg")) {
                                    kind = 1;
                                }
                            } else {
                                kind = 0;
                            }
                        }
                        list.add(new FileItem(name, full_path, size, kind));
                    }
                }
            }
        }

        return list;
    }
}
