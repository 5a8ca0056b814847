/*
 * Spring calls setApplicationContext before afterPropertiesSet. The first collects beans annotated
 * with ServiceComponent under the group:name of their ProviderMethod methods. The second registers
 * each name in ZooKeeper and starts a Netty server on the registry url. ServerInitializer hands
 * the services map to each connection's ServiceHandler. The url, in host:port form, is both the
 * bind address and the data that consumers read.
 */
package app.rpc.net;

import app.rpc.annotation.ProviderMethod;
import app.rpc.annotation.ServiceComponent;
import app.rpc.registry.ZooKeeperRegistry;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <h1>RPC服务端</h1>
 *
 */
public final class RpcServer implements InitializingBean, ApplicationContextAware {
    /**
     * Must be set through setRegistry before afterPropertiesSet, which uses it without a check.
     */
    private ZooKeeperRegistry registry;
    //服务名到服务实例的映射
    Map<String, Object> services = new HashMap<String, Object>();

    public final void setApplicationContext(ApplicationContext applicationContext) {

        Map<String, Object> serviceBeanMap = applicationContext.getBeansWithAnnotation(ServiceComponent.class);
        // Cleared so a second context callback rebuilds the map instead of merging into it.
        services.clear();

        for (Object serviceBean : serviceBeanMap.values()) {
            /**
             * 以 分组:名称 为键登记标注了@ProviderMethod注解的方法所在的服务实例
             */
            for (Method method : serviceBean.getClass().getDeclaredMethods()) {

                if (method.isAnnotationPresent(ProviderMethod.class)) {

                    // Duplicate group:name keys keep the bean seen last; a bean with several
                    // annotated methods is stored once per key.
                    String serviceName = method.getAnnotation(ProviderMethod.class).group() + ":" + method.getAnnotation(ProviderMethod.class).name();
                    services.put(serviceName, serviceBean);
                }
            }
        }
    }


    public final void afterPropertiesSet() throws Exception {

        String url = registry.getUrl();
        String[] address = url.split(":");
        String host = address[0];
        int port = Integer.parseInt(address[1]);

        for (String serviceName : services.keySet()) {

            String group = serviceName.split(":")[0];
            String name = serviceName.split(":")[1];

            // Parent nodes are created only if missing, so several servers can share one group and
            // name.
            if (!registry.pathExists("/" + group)) {
                registry.createPersistent("/" + group, "");
            }

            if (!registry.pathExists("/" + group + "/" + name)) {
                registry.createPersistent("/" + group + "/" + name, "");
            }
            // Each server adds its own child holding its url; ConsumerAspect lists these children
            // and reads one child's data as the address.
            registry.createEphemeralSequential("/" + group + "/" + name + "/sub", url);

        }

        EventLoopGroup bossGroup = new NioEventLoopGroup();
        EventLoopGroup workerGroup = new NioEventLoopGroup();

        try {
            //netty相关的启动封装
            ServerBootstrap bootstrap = new ServerBootstrap();
            bootstrap.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class).childHandler(new ServerInitializer(this)).option(ChannelOption.SO_BACKLOG, 128);

            //绑定端口，不阻塞启动；通道关闭时释放线程组
            ChannelFuture future = bootstrap.bind(host, port).sync();
            future.channel().closeFuture().addListener(closed -> {
                bossGroup.shutdownGracefully();
                workerGroup.shutdownGracefully();
            });
        } catch (Exception e) {
            // Reached when the bind fails, before the close listener exists, so the groups are
            // freed here instead.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            throw e;
        }
    }


    private ZooKeeperRegistry getRegistry() {
        return registry;
    }

    public void setRegistry(ZooKeeperRegistry zooKeeperRegistry) {
        this.registry = zooKeeperRegistry;
    }
}
