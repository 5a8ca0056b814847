package app.rpc.proxy;

import java.util.HashMap;
import java.util.Map;

import app.rpc.registry.ZooKeeperClient;
import lombok.SneakyThrows;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.cglib.proxy.Proxy;

/**
 * @ClassName ServiceProxyFactory
 * @Description 클라이언트의 의존성을 주입할 때 사용하는 빈팩토리
 */
public final class ServiceProxyFactory implements FactoryBean<Object>, InitializingBean {

    /** 인터페이스명. 인터페이스의 패키지명 + 인터페이스명 */
    private String interfaceName;
    /** 적용할 타겟 */
    private Object target;
    /** 적용된 프록시 */
    private Object proxy;

    /** 해당 인터페이스의 메소드명과 서비스명 */
    Map<String, String> map = new HashMap<>();
    /** zooKeeper 클라이언트 */
    ZooKeeperClient zkClient;

    /**
     * 구성 맵 설정 후 처리
     */
    @Override
    @SneakyThrows
    public final void afterPropertiesSet() {
        this.proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{Class.forName(interfaceName)},
                new ServiceInvocationHandler(this));
    }

    /**
     * factory bean 이 생성한 객체 반환
     * @return 클라이언트 빈에 들어갈 동적 프록시 객체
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
     * 모든 객체들은 싱글톤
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

    private void setTarget(Object target) {
        this.target = target;
    }

    private Object getProxy() {
        return proxy;
    }

    private void setProxy(Object proxy) {
        this.proxy = proxy;
    }

    private Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    private ZooKeeperClient getZkClient() {
        return zkClient;
    }

    public void setZkClient(ZooKeeperClient zkClient) {
        this.zkClient = zkClient;
    }
}
