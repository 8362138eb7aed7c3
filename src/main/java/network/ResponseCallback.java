/*
 * Result contract for NetworkClient.post, which calls one of these methods once per request, on
 * the main thread.
 */
package network;

/**
 * 请求结果，在主线程回调
 */
public interface ResponseCallback {
    void onSuccess(String responseBody);

    void onFailure(String errorMessage);
}
