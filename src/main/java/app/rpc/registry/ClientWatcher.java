package app.rpc.registry;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * @ClassName ClientWatcher
 * @Description 클라이언트의 zooKeeper 연결 확인
 */
final class ClientWatcher implements Watcher {

    /** zooKeeper 클라이언트 객체 */
    private ZooKeeperClient client;

    ClientWatcher(ZooKeeperClient client) {
        this.client = client;
    }

    /**
     * 클라이언트가 zooKeeper 에 성공적으로 연결될 때 호출되는 콜백 함수
     * - 이 콜백함수는 연결될 때만 동작을 수행 -> 다른 경우에는 아무 동작도 수행하지 않음
     * @param event 브로커에서 발생한 이벤트 정보
     */
    @Override
    public final void process(WatchedEvent event) {
        if (event.getState() == Event.KeeperState.SyncConnected) {
            client.connectedLatch.countDown();
        }
    }
}
