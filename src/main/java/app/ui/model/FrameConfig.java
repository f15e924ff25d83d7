/*
 * Holds the icon, frame and mask image paths inside one directory, with a fromAsset flag, and
 * sorts by ascending order value.
 */
package app.ui.model;

import app.common.text.util.PathBuilder;

/**
 * 相框设置
 */
public class FrameConfig implements Comparable {

    public String iconPath;
    public String framePath;
    public String maskPath;
    public boolean fromAsset;
    public int order;

    public FrameConfig(String dirPath, boolean fromAsset, int order) {
        this.iconPath = PathBuilder.join(dirPath, "/icon.png");
        this.framePath = PathBuilder.join(dirPath, "/frame.png");
        this.maskPath = PathBuilder.join(dirPath, "/mask.png");
        this.fromAsset = fromAsset;
        this.order = order;
    }

    @Override
    public int compareTo(Object o) {
        // The result is the difference of the order values: 3 against 5 gives -2, so the lower
        // order comes first.
        return this.order - ( (FrameConfig)o ).order;
    }
}
