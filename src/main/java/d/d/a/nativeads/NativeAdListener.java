/*
 * A subclass of u.a whose only override, a(), has an empty body.
 */
package d.d.a.nativeads;

import d.b.b.b.a.u;

public final class NativeAdListener extends u.a {
    @Override
    public void a() {

    }
}
