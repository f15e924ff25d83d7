/*
 * Static helpers for camera and image work: a largest-area-first Camera.Size comparator, bitmap
 * decoding from assets or files, a timestamp string, a same-day check and directory creation.
 */
package app.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Comparator;

public class MediaUtil {

    /** 大小比较*/
    public static Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {

        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            // Larger areas sort first, so 1920x1080 comes before 1280x720.
            return size2.width * size2.height - size1.width * size1.height;
        }
    };


    /*
     * Decode image from asset store
     */
    public static Bitmap loadAsset(AssetManager am, String path) {
        Bitmap result = null;
        InputStream in = null;
        try {
            in = am.open(path);
            // Undecodable data makes decodeStream return null, and an IOException from open also
            // leaves result null; finally closes the stream in either case.
            result = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
        return result;
    }

    public static String currentTimestamp() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so two minutes
        // shows as 2.
        String nowTime = cal.get(Calendar.YEAR) + "-" + (1 + cal.get(Calendar.MONTH)) + "-"
                + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + "-"
                + cal.get(Calendar.MINUTE) + "-" + cal.get(Calendar.SECOND) + "-"
                + cal.get(Calendar.MILLISECOND);
        return nowTime;
    }

    /**
     * Both instants are read as year and day of year in the default time zone.
     */
    public static boolean isAdFree(long nowDay) {
        Log.d("Utils", "This is Normal Version");
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setTimeInMillis(nowDay);
        int gettingday;
        gettingday = date.get(java.util.Calendar.DAY_OF_YEAR);
        int gettingyear = date.get(java.util.Calendar.YEAR);
        date.setTimeInMillis(System.currentTimeMillis());
        int now2;
        now2 = date.get(java.util.Calendar.DAY_OF_YEAR);
        Log.d("Settings","Day:" + gettingday + ", Today:" + now2);
        // Both the year and the day of year must match, so the same calendar day a year apart
        // gives false.
        return gettingday == now2 && gettingyear == date.get(java.util.Calendar.YEAR);
    }

    public static boolean ensureDirectory(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            // Returns the mkdirs result when it creates the directory, and true whenever the path
            // already exists, even if it is a regular file.
            return folder.mkdirs();
        }
        return true;
    }

    public static Bitmap loadFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

}
