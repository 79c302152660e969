/*
 * Pairs an integer handed to the base constructor with an unchangeable transaction token.
 */
package vn.weldalia.sdk.models;

public class H5Model extends BaseModel {
    public final String zpTransToken;

    public H5Model(int appId, String zpTransToken) {
        super(appId);
        this.zpTransToken = zpTransToken;
    }
}
