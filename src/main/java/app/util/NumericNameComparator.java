package app.util;

import java.util.Comparator;

public final class NumericNameComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        // 数字文件名比较器
        String prev = (String) first;
        String next = (String) second;
        // A name that is not an integer keeps MAX_VALUE, so it sorts after the numeric names.
        int seed0 = Integer.MAX_VALUE;
        int seed1 = Integer.MAX_VALUE;
        try {
            seed0 = Integer.parseInt(prev);
        } catch (Exception e) {

        }
        try {
            seed1 = Integer.parseInt(next);
        } catch (Exception e) {

        }
        return seed0 - seed1;
    }
}
