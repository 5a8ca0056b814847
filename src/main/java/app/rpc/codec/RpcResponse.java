/*
 * Carries one call's outcome from the service handler back to the client, keyed by the request id,
 * with the result or the thrown error set.
 */
package app.rpc.codec;

/**
 * <h1>服务响应类</h1>
 *
 */
public class RpcResponse {
    //请求id
    private String requestId;
    //异常
    private Throwable error;
    //请求结果
    private Object result;

    private String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * A non-null error makes ConsumerAspect rethrow it instead of returning the result.
     */
    public final Throwable getError() {
        return error;
    }

    public final void setError(Throwable error) {
        this.error = error;
    }

    public final Object getResult() {
        return result;
    }

    public final void setResult(Object result) {
        this.result = result;
    }

}
