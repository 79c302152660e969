/*
 * Shares one UTF-8 Charset constant; the throwing private constructor blocks instances, even by
 * reflection.
 */
package vn.weldalia.sdk.analytic.utils;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private Charsets() {
        throw new UnsupportedOperationException("Not allowed instantiate object");
    }
}
