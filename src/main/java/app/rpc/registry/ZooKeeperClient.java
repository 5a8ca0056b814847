package app.rpc.registry;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.rpc.config.RpcConstants;
import lombok.SneakyThrows;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooKeeper;

/**
 * @ClassName ZooKeeperClient
 * @Description RPC 클라이언트 측면에서 ZooKeeper 를 이용해서 서비스 정보를 취득하는 기능을 사용
 */
public final class ZooKeeperClient {

    /** zooKeeper 인스턴스 */
    private ZooKeeper zooKeeper;
    /** zooKeeper의 ip + port 주소 */
    private String address;
    /** 연결 latch */
    CountDownLatch connectedLatch = new CountDownLatch(1);

    /**
     * zooKeeper 클라이언트 인스턴스를 초기화. 생성 -> connect 대기
     */
    @SneakyThrows
    private void init() {
        zooKeeper = new ZooKeeper(address, RpcConstants.TIMEOUT_MS, new ClientWatcher(this));
        connectedLatch.await();
    }

    /**
     * 서비스 브로커에 연결 종료
     */
    private void close() throws InterruptedException {
        if (zooKeeper != null) {
            zooKeeper.close();
            zooKeeper = null;
        }
    }

    /**
     * 브로커에 해당 경로가 있는지 여부를 검사
     * @param path 검사할 경로
     * @return true - 존재함 / false - 존재 안함
     */
    private boolean pathExists(String path) throws KeeperException, InterruptedException {
        if (zooKeeper.exists(path, null) != null) {
            return true;
        }
        return false;
    }

    /**
     * 브로커에서 해당 경로의 데이터를 반환
     * @param path 데이터를 가져올 경로
     * @return 데이터를 문자열로 반환
     */
    public final String getData(String path) throws KeeperException, InterruptedException {
        return new String(zooKeeper.getData(path, false, null));
    }

    /**
     * 해당 경로의 자식 리스트들을 반환
     * @param path 자식리스트들을 요청할 경로
     * @return 자식 리스트
     */
    public final List<String> getChildren (String path) throws KeeperException, InterruptedException {
        return zooKeeper.getChildren(path, false);
    }

    private String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
