/*
 * Mutable carrier for one remote call: a request id, a service name, a method name, and two arrays
 * holding the parameter types and the argument values, which nothing here checks for equal length.
 */
package app.rpc.codec;

/**
 * <h1>服务请求类</h1>
 *
 */
public class RpcRequest {
    //请求id
    private String requestId;
    //服务名
    private String serviceName;
    //方法名
    private String methodName;
    //参数类型
    private Class<?>[] parameterTypes;
    //参数对象
    private Object[] parameters;

    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final String getServiceName() {
        return serviceName;
    }

    public final void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public final String getMethodName() {
        return methodName;
    }

    public final void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * The array is stored and returned by reference, so later changes to the caller's array show
     * up in the request.
     */
    public final Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public final void setParameterTypes(Class<?>[] parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    public final Object[] getParameters() {
        return parameters;
    }

    public final void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }

}
