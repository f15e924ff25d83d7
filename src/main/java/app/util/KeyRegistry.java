package app.util;

import b.b.b.a.a.d_2;

import java.util.HashSet;

public class KeyRegistry {

    public static final HashSet<String> knownKeys    =     new HashSet<String>();

    public static final HashSet<String> otherKeys    =     new HashSet<String>();

    static {
        knownKeys.add("YOUR_TEST_DEVICE_ID");
    }


    /**
     * Builds a new d_2 on each call, so keys added to either set before the call are included.
     */
    public static d_2 createDetector() {
        d_2.a_2 info = new d_2.a_2();
        for (String id : knownKeys) {
            info.a(id);
        }
        for (String id : otherKeys) {
            info.a.a.add(id);
        }
        return new d_2(info, null);
    }
}
