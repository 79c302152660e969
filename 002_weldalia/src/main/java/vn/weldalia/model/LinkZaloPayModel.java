/*
 * Carries the requestId that LinkZaloPayHelper puts, together with appId, into the query of the
 * link URI.
 */
package vn.weldalia.model;

import vn.weldalia.sdk.models.BaseModel;

public class LinkZaloPayModel extends BaseModel {
    public final String requestId;

    public LinkZaloPayModel(int appId, String requestId) {
        super(appId);
        this.requestId = requestId;
    }
}
