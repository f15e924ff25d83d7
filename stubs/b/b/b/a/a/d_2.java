package b.b.b.a.a;

import java.util.HashSet;

/** Stand-in for the ad service's AdRequest and its builder a_2: it holds test-device ids. */
public class d_2 {
    /** test-device ids */
    public final HashSet<String> a = new HashSet<String>();

    private d_2() {
    }

    public d_2(a_2 builder, Object unused) {
        a.addAll(builder.a.a);
    }

    public static class a_2 {
        /** the request being built */
        public final d_2 a = new d_2();

        /** adds a test-device id */
        public a_2 a(String id) {
            a.a.add(id);
            return this;
        }
    }
}
