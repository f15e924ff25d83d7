/*
 * Orders Camera.Size objects by pixel area with the largest first, because the first area is
 * subtracted from the second.
 */
package app.util;

import android.hardware.Camera;

import java.util.Comparator;

/** 相机尺寸比较器*/
public final class CameraSizeComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        Camera.Size prev = (Camera.Size) first;
        Camera.Size curr = (Camera.Size) second;
        return (curr.width * curr.height) - (prev.width * prev.height);
    }
}
