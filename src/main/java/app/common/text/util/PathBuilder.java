package app.common.text.util;

/**
 * 路径拼接
 */
public class PathBuilder {

    /**
     * Joins two path parts with one slash between them, whichever side carries it.
     */
    public static String join(String first, String second) {
        boolean firstSlash = first.endsWith("/");
        boolean secondSlash = second.startsWith("/");
        if (firstSlash && secondSlash) {
            // "a/" and "/b" give "a/b". Only one slash is dropped, so "a//" and "/b" give "a//b".
            return first + second.substring(1);
        }
        // With no slash on either side, "a" and "b" give "a/b". An empty first part still gets the
        // slash: "" and "b" give "/b".
        return firstSlash || secondSlash ? first + second : first + "/" + second;
    }

    public static StringBuilder builderOf(String path) {
        return new StringBuilder(path);
    }
}
