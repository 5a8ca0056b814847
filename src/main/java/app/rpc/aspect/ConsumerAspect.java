/*
 * Turns each call to a method annotated with ConsumerMethod into a remote call. The around advice
 * builds an RpcRequest from the method and its arguments, lists provider nodes under /group/name
 * through the ZooKeeperClient, picks one address and sends the request with a fresh RpcClient. The
 * discovery client must be set through setDiscovery before any intercepted call, since the advice
 * uses it without a check. The local method body is not run, as point.proceed is never called.
 */
package app.rpc.aspect;

import app.rpc.annotation.ConsumerMethod;
import app.rpc.codec.RpcRequest;
import app.rpc.codec.RpcResponse;
import app.rpc.net.RpcClient;
import app.rpc.registry.ZooKeeperClient;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 远程方法注释的扫描和切点配置
 *
 */
@Aspect
public final class ConsumerAspect {

    private ZooKeeperClient discovery;

    /**
     * 拦截标注了ConsumerMethod的方法，转为远程调用
     */
    @Around(value = "@annotation(app.rpc.annotation.ConsumerMethod)")
    private Object invokeRemote(ProceedingJoinPoint point) throws Throwable {
        RpcRequest request = new RpcRequest();
        request.setRequestId(UUID.randomUUID().toString());  //请求参数
        MethodSignature signature = (MethodSignature) point.getSignature();
        /**
         *获取调用方法
         */
        Method method = signature.getMethod();
        ConsumerMethod consumerMethod = method.getAnnotation(ConsumerMethod.class);
        // The service name is group and name joined by a colon, e.g. group "user" and name "find"
        // give "user:find", the same key RpcServer registers and ServiceHandler checks against the
        // ProviderMethod.
        request.setServiceName(consumerMethod.group() + ":" + consumerMethod.name()); //服务名
        request.setMethodName(method.getName());      //方法名
        request.setParameterTypes(method.getParameterTypes());  //参数类型
        request.setParameters(point.getArgs());      //参数对象
        /**
         * 根据服务分组名称和提供者名称查询服务提供者列表，多个时随机选一个
         */
        List<String> children = this.discovery.getChildren("/" + consumerMethod.group() + "/" + consumerMethod.name());
        // With a null or empty provider list the call returns null instead of failing.
        if (children != null && children.size() != 0) {
            String child;
            if (children.size() == 1) {
                child = children.get(0);
            } else {
                // nextInt(size) yields 0 to size-1, e.g. three children give index 0, 1 or 2 with
                // equal chance.
                child = children.get(ThreadLocalRandom.current().nextInt(children.size()));
            }
            String address = this.discovery.getData("/" + consumerMethod.group() + "/" + consumerMethod.name() + "/" + child);
            String[] serviceAddress = address.split(":");
            String host = serviceAddress[0];
            int port = Integer.parseInt(serviceAddress[1]);
            // A new RpcClient per call, since sendRequest keeps the response in the client's own
            // field.
            RpcResponse response = new RpcClient().sendRequest(request, host, port);
            // A remote exception travels back inside the response and is rethrown here as if the
            // local method had thrown it.
            if (response.getError() != null) {
                throw response.getError();
            } else {
                return response.getResult();
            }
        } else {
            return null;
        }
    }

    private ZooKeeperClient getDiscovery() {
        return this.discovery;
    }

    public void setDiscovery(ZooKeeperClient zooKeeperClient) {
        this.discovery = zooKeeperClient;
    }
}
