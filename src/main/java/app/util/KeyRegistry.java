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
     * Builds a new ad request on each call, so keys added to either set before the call are
     * included.
     */
    public static d_2 createRequest() {
        d_2.a_2 builder = new d_2.a_2();
        for (String id : knownKeys) {
            builder.a(id);
        }
        for (String id : otherKeys) {
            builder.a.a.add(id);
        }
        return new d_2(builder, null);
    }
}
