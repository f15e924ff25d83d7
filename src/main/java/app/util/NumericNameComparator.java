/*
 * Orders strings by integer value; names that fail to parse all take Integer.MAX_VALUE and sort
 * last.
 */
package app.util;

import java.util.Comparator;

public final class NumericNameComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        // 数字文件名比较器
        String prev = (String) first;
        String next = (String) second;
        int prevNumber = Integer.MAX_VALUE;
        int nextNumber = Integer.MAX_VALUE;
        try {
            prevNumber = Integer.parseInt(prev);
        } catch (Exception e) {

        }
        try {
            nextNumber = Integer.parseInt(next);
        } catch (Exception e) {

        }
        // 2 against 10 gives -8, so "2" sorts before "10", unlike text order.
        return prevNumber - nextNumber;
    }
}
