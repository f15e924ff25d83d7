package com.alrofen.double_camera;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Robolectric lists every file below an asset folder by its relative path ("1/frame.png");
 * Android lists the folder's direct children ("1"), as CameraActivity.loadFrames expects.
 */
@Implements(AssetManager.class)
public class ChildAssets extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // The first path segment is kept. The LinkedHashSet drops repeats in first-seen order:
        // "1/frame.png", "1/mask.png", "2/frame.png" give "1", "2". A name without "/" stays as it
        // is.
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        LinkedHashSet<String> children = new LinkedHashSet<String>();
        for (String name : names) {
            children.add(name.split("/")[0]);
        }
        return children.toArray(new String[0]);
    }
}
