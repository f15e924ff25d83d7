package app.util;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoFiles {
    public File backFile;
    public File frontFile;

    public Paint paint = new Paint();
    public PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    public Rect sourceRect = new Rect();

    /**
     * Null is ignored; close failures are printed, not thrown.
     */
    public final void close(Closeable o) {
        try {
            if (o != null) o.close();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }


    /** 保存图片数据到指定文件*/
    public void saveBack(byte[] data, File output) throws IOException {
        // backFile changes only after the write and close succeed; on IOException it keeps its
        // previous value.
        try (FileOutputStream fos = new FileOutputStream(output)) {
            fos.write(data);
        }
        this.backFile = output;
    }

    /** 保存数据到指定文件，并记为 frontFile*/
    public void saveFront(byte[] data, File output) throws IOException {
        // Same as saveBack, but it records frontFile, leaving backFile untouched.
        try (FileOutputStream fos = new FileOutputStream(output)) {
            fos.write(data);
        }
        frontFile = output;
    }
  }
