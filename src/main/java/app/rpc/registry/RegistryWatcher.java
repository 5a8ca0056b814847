package app.rpc.registry;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * @ClassName RegistryWatcher
 * @Description zooKeeper 서비스 등록 파트에서 사용할 콜백 메서드 클래스
 */
final class RegistryWatcher implements Watcher {

    /** zookeeper 클라이언트 */
    private ZooKeeperRegistry registry;

    RegistryWatcher(ZooKeeperRegistry registry) {
        this.registry = registry;
    }

    /**
     * 서버가 zooKeeper 에 성공적으로 연결될 때 호출되는 콜백메서드 - 연결 설정 후 처리
     * - 연결 setting 완료 후 countDown
     * @param event 발생한 이벤트 정보
     */
    @Override
    public final void process(WatchedEvent event) {
        if (event.getState() == Event.KeeperState.SyncConnected) {
            registry.connectedLatch.countDown();
        }
    }
}
