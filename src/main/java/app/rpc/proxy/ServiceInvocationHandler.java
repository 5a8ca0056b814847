package app.rpc.proxy;

import app.rpc.codec.RpcRequest;
import app.rpc.codec.RpcResponse;
import app.rpc.net.RpcClient;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import lombok.SneakyThrows;
import org.springframework.cglib.proxy.InvocationHandler;

/**
 * @ClassName ServiceInvocationHandler
 * @Description 클라이언트 : 프록시 메서드 호출 핸들러
 */
final class ServiceInvocationHandler implements InvocationHandler {

    private ServiceProxyFactory factory;

    ServiceInvocationHandler(ServiceProxyFactory factory) {
        this.factory = factory;
    }

    /**
     * 클라이언트 빈의 메서드 호출 시 실행
     * 1. RpcRequest 생성 (reqID / 서비스명 / 메서드명 / 파라미터 배열 / 파라미터 타입)
     * 2. zooKeeper 에서 해당 서비스를 제공하는 서버 목록을 읽기
     * 3. 부하 분산 알고리즘에 따라 하나의 서버를 선택(현재는 난수)
     * 4. rpc 클라이언트 생성
     * 5. 실제 RPC 호출
     * @param proxy 파라미터로 동적으로 생성된 프록시 객체
     * @param method 프록시 메서드
     * @param args 메서드 호출 시 사용된 인자 배열
     * @return 최종 요청이 반환한 값
     */
    @Override
    @SneakyThrows
    public final Object invoke(Object proxy, Method method, Object[] args) {
        /* 1. RpcRequest 생성 */
        RpcRequest request = new RpcRequest();
        request.setRequestId(UUID.randomUUID().toString());
        String serviceName = factory.map.get(method.getName());
        request.setServiceName(serviceName); request.setMethodName(method.getName());
        request.setParameters(args); request.setParameterTypes(method.getParameterTypes());
        String serverName = serviceName.split(":")[0], serviceVersion = serviceName.split(":")[1];

        /* 2. zooKeeper 에서 해당 서비스를 제공하는 서버 목록 가져오기 */
        List<String> addressList = factory.zkClient.getChildren("/" + serverName + "/" + serviceVersion);

        /* 3. 부하 분산 알고리즘에 따라 하나의 address 선택. 현재는 난수 사용 */
        String select = addressList.size() == 1? addressList.get(0) :
                addressList.get(ThreadLocalRandom.current().nextInt(addressList.size()));
        String address = factory.zkClient.getData("/" + serverName + "/" + serviceVersion + "/" + select);

        /* 4. rpc 클라이언트 생성 */
        String host = address.split(":")[0];
        int port = Integer.parseInt(address.split(":")[1]);
        RpcClient client = new RpcClient();

        /* 5. 실제 RPC 호출 */
        RpcResponse response = client.sendRequest(request, host, port);
        if (response.getError() != null) {
            throw response.getError();
        }
        return response.getResult();
    }
}
