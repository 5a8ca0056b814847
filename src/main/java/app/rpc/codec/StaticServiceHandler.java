/*
 * Follows the same request-to-response flow as ServiceHandler, but takes the bean and its exported
 * interface from the static maps in RpcServerFactory. The method is resolved on that interface, so
 * only methods declared there can be called. Each connection handles one request and is closed
 * after the response is written.
 */
package app.rpc.codec;

import app.rpc.proxy.RpcServerFactory;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

/**
 * 服务调用处理类
 * 客户端请求的方法都由已登记的服务提供者执行
 */
public final class StaticServiceHandler extends ChannelHandlerAdapter {
    @Override
    public final void channelRead(ChannelHandlerContext ctx, Object msg) {

        RpcRequest request = (RpcRequest) msg;

        RpcResponse response = new RpcResponse();
        response.setRequestId(request.getRequestId());

        try {
            Object result = invokeService(request);

            response.setResult(result);

        } catch (Throwable t) {

            // Any failure, such as an unknown name or method, is returned to the client as the
            // response error.
            response.setError(t);

        }

        // Closing after the write tells the client the response is complete.
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    @Override
    public final void channelReadComplete(ChannelHandlerContext ctx) {
        ctx.flush();
    }

    /**
     * 通过反射调用服务方法
     */
    private static Object invokeService(RpcRequest request) throws Throwable {

        String serviceName = request.getServiceName();

        Object serviceBean = RpcServerFactory.registeredServices.get(serviceName);
        //只调用导出接口的方法
        Class<?> serviceClass = RpcServerFactory.registeredInterfaces.get(serviceName);

        String methodName = request.getMethodName();
        Class<?>[] parameterTypes = request.getParameterTypes();
        Object[] parameters = request.getParameters();

        FastClass serviceFastClass = FastClass.create(serviceClass);
        FastMethod serviceFastMethod = serviceFastClass.getMethod(methodName, parameterTypes);
        return serviceFastMethod.invoke(serviceBean, parameters);
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        System.out.println("exception happen");
        ctx.close();
    }
}
