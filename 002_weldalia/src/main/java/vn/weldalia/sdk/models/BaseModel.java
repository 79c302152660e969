/*
 * Base for request models; holds the final appId that helpers read when they build URIs.
 */
package vn.weldalia.sdk.models;

public class BaseModel {
    public final int appId;

    public BaseModel(int appId) {
        this.appId = appId;
    }
}
