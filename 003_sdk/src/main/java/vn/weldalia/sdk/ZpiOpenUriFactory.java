/*
 * Wraps a URL as the redirect_url query parameter of a fixed web link. appendQueryParameter
 * percent-encodes that URL on the way in.
 */
package vn.weldalia.sdk;

import android.net.Uri;

class ZpiOpenUriFactory {

    private static final String ZPI_OPEN_DEEPLINK = "https://zalo.me/zalopay";

    static Uri create(String redirectUrl) {
        return Uri.parse(ZPI_OPEN_DEEPLINK)
                .buildUpon()
                .appendQueryParameter("redirect_url", redirectUrl)
                .build();
    }
}
