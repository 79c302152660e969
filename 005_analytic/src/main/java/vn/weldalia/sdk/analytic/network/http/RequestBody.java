package vn.weldalia.sdk.analytic.network.http;

/**
 * The bytes that a POST request writes as its body.
 */
public abstract class RequestBody {
    public abstract byte[] getContent();
}
