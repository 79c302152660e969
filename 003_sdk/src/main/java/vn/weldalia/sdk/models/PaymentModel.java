package vn.weldalia.sdk.models;

public class PaymentModel extends BaseModel {
    public final String zpTransToken;
    public final String redirectUrl;

    /**
     * Takes redirectUrl before zpTransToken, the reverse of payOrder's order; both are Strings, so
     * swapped arguments still compile.
     */
    public PaymentModel(int appId, String redirectUrl, String zpTransToken) {
        super(appId);
        this.zpTransToken = zpTransToken;
        this.redirectUrl = redirectUrl;
    }
}
