package b.b.b.a.a;

/** Stand-in for the ad service's AdListener. */
public abstract class b_2 {

    /** failed to load */
    public void a(int errorCode) {
    }

    /** loaded */
    public void d() {
    }
}
