package com.alrofen.utils;

/**
 * Stand-in for the maker's native YUV decoder, in Java: converts an NV21 camera preview frame
 * (a full-size Y plane, then interleaved V and U samples for each 2x2 block) to ARGB pixels.
 */
public class NativeYuv {

    public static void decodeYUV420SP(int[] argb, byte[] nv21, int width, int height) {
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uv = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int index = row * width + col;
                int y = Math.max((nv21[index] & 0xff) - 16, 0);
                int v = (nv21[uv + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (col & ~1) + 1] & 0xff) - 128;
                // BT.601 video range, fixed point with 10 fraction bits
                int luma = 1192 * y;
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                argb[index] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value >> 10, 0), 255);
    }
}
