/*
 * Outcome callbacks for a wallet link; LinkZaloPayHelper reports success, cancellation or a
 * ZaloPayError reason through them.
 */
package vn.weldalia.listeners;

import vn.weldalia.sdk.ZaloPayError;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface LinkZaloPayListener extends ZPAbstractListener {
    void onLinkSuccessfully();

    void onLinkCanceled();

    void onLinkFailed(ZaloPayError errorCode);
}
