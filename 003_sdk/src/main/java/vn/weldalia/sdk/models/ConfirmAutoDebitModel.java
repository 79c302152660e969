/*
 * Holds an auto-debit confirmation's binding token and redirect URL in final fields, with the app
 * id passed to BaseModel.
 */
package vn.weldalia.sdk.models;

public class ConfirmAutoDebitModel extends BaseModel {
    public final String bindingToken;
    public final String redirectUrl;

    public ConfirmAutoDebitModel(int appId, String bindingToken, String redirectUrl) {
        super(appId);
        this.bindingToken = bindingToken;
        this.redirectUrl = redirectUrl;
    }
}
