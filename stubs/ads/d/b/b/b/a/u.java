// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

/** Video controller of a native ad. The stand-in's ads carry no video, so b stays null. */
public class u {

    /** Lock guarding b. */
    public final Object a = new Object();
    /** The video, when the ad has one. */
    public Object b;

    /** Sets the video callbacks; with no video, none are ever called. */
    public void a(a callbacks) {
    }

    /** Video lifecycle callbacks. */
    public abstract static class a {
        /** The video ended. */
        public void a() {
        }
    }
}
