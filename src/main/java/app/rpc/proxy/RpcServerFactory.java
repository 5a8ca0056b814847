package app.rpc.proxy;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.rpc.registry.ZooKeeperRegistry;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * @ClassName RpcServerFactory
 * @Description RPC 서버 구성에 사용할 빈 팩토리
 */
public final class RpcServerFactory implements FactoryBean<Object>, InitializingBean {

    /** 서버 구현체를 매핑하는 전역공간 registry */
    public static Map<String, Object> registeredServices = new HashMap<>();

    /** 서비스 키별로 공개하는 인터페이스 - 이 인터페이스의 메서드만 원격 호출 가능 */
    public static Map<String, Class<?>> registeredInterfaces = new HashMap<>();

    /** RPC 서버를 이미 가동했는지 체크*/
    private static boolean initialized = false;

    /** 서버에 의해 구현이 되는 인터페이스 명 */
    private String interfaceName;
    /** 서비스 구현체 */
    private Object target;
    private Object proxy;
    /** 현재 서버가 사용하고 있는 zookeeper registry - 서비스 등록과 자신의 서비스 주소 가져오기 역할 */
    private ZooKeeperRegistry registry;

    /** 현 서버가 제공하는 서비스 목록 */
    private List<String> serviceKeys = new ArrayList<>();

    /**
     * RPC서버 구성. 다음과 같은 작업을 수행함
     * 1. jvm 캐시에 등록된 구현체정보 확인
     * 2. 현재 서버의 서비스 목록과 비교 - 만일 없으면 zookeeper + jvm 캐시에 추가
     * 3. 처음 호출된 경우 RPC서버 생성 및 가동(bossGroup, workerGroup)
     */
    @Override
    public final void afterPropertiesSet() throws Exception {
        this.proxy = this.target;

        if (!initialized) {
            initialized = true;
            /* jvm에 등록되지 않은 서비스가 있는지 검사*/
            for (String key : serviceKeys) {
                if (!registeredServices.containsKey(key)) {
                    String serviceName = key.split(":")[0], serviceVersion = key.split(":")[1];
                    if (!registry.pathExists("/" + serviceName)) {// 해당 서비스가 존재하지 않다면 전체 경로를 구성
                        registry.createPersistent("/" + serviceName, "");
                    }
                    if (!registry.pathExists("/" + serviceName + "/" + serviceVersion)) {
                        registry.createPersistent("/" + serviceName + "/" + serviceVersion, "");
                    }
                    registry.createEphemeralSequential("/" + serviceName + "/" + serviceVersion + "/sub", registry.getUrl());
                    registeredServices.put(key, this.target);
                    registeredInterfaces.put(key, Class.forName(interfaceName));
                }
            }
            /*
                Socket server init
             */
            //서버에 접속할 수 있는 ip주소, 서버가 접속할 수 있는 port번호
            String url = registry.getUrl();
            String host = url.split(":")[0];
            int port = Integer.parseInt(url.split(":")[1]);

            //boss그룹 : server accept 클라이언트 연결 수락
            EventLoopGroup bossGroup = new NioEventLoopGroup();
            //worker그룹 : 수락된 연결의 입출력 처리
            EventLoopGroup workerGroup = new NioEventLoopGroup();
            try {
                //ServerBootstrap 을 생성
                ServerBootstrap b = new ServerBootstrap();
                //생성한 bootstrap 에 Group을 연결
                b = b.group(bossGroup, workerGroup);
                //Channel 방식을 설정
                b = b.channel(NioServerSocketChannel.class);
                //child handler 생성 - pipeline 설정
                b = b.childHandler(new ServerChannelInitializer(this));
                //SO_BACKLOG 설정을 통하여 접속 대기열 크기를 조정
                b = b.option(ChannelOption.SO_BACKLOG, 128);
                //설정된 ServerBootstrap 으로 부터 포트를 연결하고 accept 시작한다
                ChannelFuture f = b.bind(host, port).sync();
                //serverSocketChannel이 닫히면 EventLoop 에 할당된 thread를 gracefully 종료 (기다리지 않음)
                f.channel().closeFuture().addListener(closed -> {
                    bossGroup.shutdownGracefully();
                    workerGroup.shutdownGracefully();
                });
            } catch (Exception e) {
                //시작 실패시 EventLoop 에 할당된 thread를 gracefully 종료
                bossGroup.shutdownGracefully();
                workerGroup.shutdownGracefully();
                throw e;
            }
        } else {
            /* jvm에 등록되지 않은 서비스가 있는지 검사*/
            for (String key : serviceKeys) {
                if (!registeredServices.containsKey(key)) {
                    String serviceName = key.split(":")[0], serviceVersion = key.split(":")[1];
                    if (!registry.pathExists("/" + serviceName)) {// 해당 서비스가 존재하지 않다면 전체 경로를 구성
                        registry.createPersistent("/" + serviceName, "");
                    }
                    if (!registry.pathExists("/" + serviceName + "/" + serviceVersion)) {
                        registry.createPersistent("/" + serviceName + "/" + serviceVersion, "");
                    }
                    registry.createEphemeralSequential("/" + serviceName + "/" + serviceVersion + "/sub", registry.getUrl());
                    registeredServices.put(key, this.target);
                    registeredInterfaces.put(key, Class.forName(interfaceName));
                }
            }
        }

    }

    /**
     * factory bean 이 생성한 객체 반환
     * @return 서비스 구현체
     */
    @Override
    public final Object getObject() {
        return this.proxy;
    }

    /**
     * 반환할 객체의 타입을 반환
     */
    @Override
    public final Class<?> getObjectType() {
        if (proxy == null) {
            return Object.class;
        }
        return proxy.getClass();
    }

    /**
     * 모든 객체들은 singleton
     */
    @Override
    public final boolean isSingleton() {
        return true;
    }

    private String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    private Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    private Object getProxy() {
        return proxy;
    }

    private void setProxy(Object proxy) {
        this.proxy = proxy;
    }

    private ZooKeeperRegistry getRegistry() {
        return registry;
    }

    public void setRegistry(ZooKeeperRegistry registry) {
        this.registry = registry;
    }

    private List<String> getList() {
        return serviceKeys;
    }

    public void setList(List<String> serviceKeys) {
        this.serviceKeys = serviceKeys;
    }
}
