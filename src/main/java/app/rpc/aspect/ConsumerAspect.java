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
       private Object invokeRemote( ProceedingJoinPoint  point) throws Throwable {
             RpcRequest request;
             (request = new RpcRequest()).setRequestId(UUID.randomUUID().toString());  //请求参数
             ConsumerMethod method_;
             Method methodSignature;
             MethodSignature method1 = (MethodSignature)point.getSignature();
        /**
         *获取调用方法
         */
             methodSignature = method1.getMethod();
             method_ = methodSignature.getAnnotation(ConsumerMethod.class);
             request.setServiceName(method_.group() + ":" + method_.name()); //服务名
             request.setMethodName(methodSignature.getName());      //方法名
             request.setParameterTypes(methodSignature.getParameterTypes());  //参数类型
             request.setParameters(point.getArgs());      //参数对象
             List childrens;
             /**
              * 根据服务分组名称和提供者名称查询服务提供者列表，多个时随机选一个
              */
             if((childrens = this.discovery.getChildren((new StringBuilder()).append("/").
                     append(method_.group()).append("/").toString() + method_.name()) )!=  null && childrens.size() != 0) {
                   String dat;
                   if (childrens.size() == 1) {
                         dat = (String)childrens.get(0);
                   } else {
                         dat = (String)childrens.get(ThreadLocalRandom.current().nextInt(childrens.size()));
                }
                   String arg = this.discovery.getData((new StringBuilder()).append("/").append(method_.group()).append("/").append(method_.name()).append("/").append(dat).toString());
                   String[] serviceAddress;
                   String host = (serviceAddress = arg.split(":"))[0];
                   int port = Integer.parseInt(serviceAddress[1]);
                   RpcClient client;
                   RpcResponse response;
                   if ((response = (client = new RpcClient()).sendRequest(request, host, port)).getError() != null) {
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
