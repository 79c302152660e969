/*
 * Holds the transaction token and redirect URL for a payment, plus appId from BaseModel; the
 * constructor takes redirectUrl before zpTransToken.
 */
package vn.weldalia.model;

import vn.weldalia.sdk.models.BaseModel;

public class ZPPaymentModel extends BaseModel {

    public final String zpTransToken;
    public final String redirectUrl;

    public ZPPaymentModel(int appId, String redirectUrl, String zpTransToken) {
        super(appId);
        this.zpTransToken = zpTransToken;
        this.redirectUrl = redirectUrl;
    }
}
