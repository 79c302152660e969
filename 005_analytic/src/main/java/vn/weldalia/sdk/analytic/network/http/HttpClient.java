/*
 * Sends an HttpRequest and returns the HttpResponse it gets back.
 */
package vn.weldalia.sdk.analytic.network.http;

public interface HttpClient {
    HttpResponse execute(HttpRequest request);
}
