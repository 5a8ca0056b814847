package app.rpc;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * @ClassName TestZooKeeper
 * @Description 테스트 JVM 안에서 루프백의 빈 포트로 가동하는 실제 ZooKeeper 서버
 */
public final class TestZooKeeper {

    private static ServerCnxnFactory factory;

    private TestZooKeeper() {}

    /**
     * JVM 당 한 번 서버를 가동하고, 포트를 설정 파일이 읽는 시스템 속성 zk.port 에 넣음
     * @return zooKeeper 의 ip + port 주소
     */
    public static synchronized String start() throws Exception {
        if (factory == null) {
            File dir = Files.createTempDirectory("zookeeper").toFile();
            factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
            factory.startup(new ZooKeeperServer(dir, dir, 2000));
            System.setProperty("zk.port", String.valueOf(factory.getLocalPort()));
        }
        return "127.0.0.1:" + factory.getLocalPort();
    }
}
