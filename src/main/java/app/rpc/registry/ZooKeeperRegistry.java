package app.rpc.registry;

import java.util.concurrent.CountDownLatch;

import app.rpc.config.RpcConstants;
import lombok.SneakyThrows;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

/**
 * @ClassName ZooKeeperRegistry
 * @Description 서버 측면에서 ZooKeeper로 서비스 취득 + 서비스 등록하는 기능 제공
 */
public final class ZooKeeperRegistry {

    /** zooKeeper 인스턴스 */
    private ZooKeeper zooKeeper;
    /** zooKeeper의 ip + port 주소 */
    private String address;
    /** ip + port 주소 */
    private String url;
    /** 연결 latch */
    CountDownLatch connectedLatch = new CountDownLatch(1);

    /**
     * zooKeeper 초기화 메서드. 1. 생성자 2. connect 완료까지 대기
     */
    @SneakyThrows
    private void init() {
        zooKeeper = new ZooKeeper(this.address, RpcConstants.TIMEOUT_MS, new RegistryWatcher(this));
        connectedLatch.await();
    }

    /**
     * zooKeeper 클라이언트 해제 메서드
     */
    private void close() throws InterruptedException {
        if (zooKeeper != null) {
            zooKeeper.close();
            zooKeeper = null;
        }
    }

    /**
     * 해당 경로의 데이터 존재여부 검사
     * @param path 경로
     * @return true - 존재. false - 없는 경로
     */
    public final boolean pathExists(String path) throws KeeperException, InterruptedException {
        if (zooKeeper.exists(path, null) != null) {
            return true;
        }
        return false;
    }

    /**
     * 서버에 서비스를 위한 노드 등록.
     * PERSISTENT - 기본적인 서비스 이름과 전체 경로를 설정할 때 사용.
     * @param fullPath 노드 경로
     * @param data 데이터
     * @return 성공 여부
     */
    public final boolean createPersistent(String fullPath, String data) {
        try {
            zooKeeper.create(fullPath, data.getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            return true;
        } catch (KeeperException | InterruptedException e) {
            return false;
        }
    }

    /**
     * 브로커에 임시이면서 순번이 붙는 경로명으로 노드 생성
     * @param pathPrefix 노드 경로명 접두사
     * @param data 경로명 관련 데이터
     * @return 성공 여부
     */
    public final boolean createEphemeralSequential(String pathPrefix, String data) {
        try {
            zooKeeper.create(pathPrefix, data.getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
            return true;
        } catch (KeeperException | InterruptedException e) {
            return false;
        }
    }

    private String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public final String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
