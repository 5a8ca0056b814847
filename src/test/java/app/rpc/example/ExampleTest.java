package app.rpc.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import app.rpc.TestZooKeeper;
import app.rpc.annotation.ConsumerMethod;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * 示例配置的端到端调用：两个提供方在守护线程上，消费方在测试中
 */
public class ExampleTest {

    private static GenericXmlApplicationContext consumer;

    /**
     * 只为测试null分支：服务节点存在但没有在线的提供方
     */
    public static class NobodyConsumer {
        @ConsumerMethod(group = "nobody", name = "home")
        public String greet(String name) {
            return "local";
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        String zkAddress = TestZooKeeper.start();
        startProvider("provider-factory.xml", "factory.port");
        startProvider("provider-annotated.xml", "annotated.port");

        // 提供方注册后会话结束，临时节点随之消失
        ZooKeeper zk = new ZooKeeper(zkAddress, 5000, event -> { });
        zk.create("/nobody", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        zk.create("/nobody/home", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        zk.create("/nobody/home/sub", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
        zk.close();

        consumer = new GenericXmlApplicationContext();
        consumer.load("consumer.xml");
        consumer.registerBean(NobodyConsumer.class);
        consumer.refresh();
    }

    @AfterClass
    public static void stop() {
        consumer.close();
    }

    private static void startProvider(String config, String portProperty) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(portProperty, String.valueOf(port));
        Thread provider = new Thread(() -> ProviderMain.main(new String[]{config}));
        provider.setDaemon(true);
        provider.start();
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        fail(config + " did not start serving");
    }

    private static void assertRemoteError(Runnable call) {
        try {
            call.run();
            fail("no remote error");
        } catch (RuntimeException e) {
            Throwable cause = ConsumerMain.rootCause(e);
            assertEquals(IllegalArgumentException.class, cause.getClass());
            assertEquals("empty name", cause.getMessage());
        }
    }

    @Test
    public void annotatedMethodCallsAnnotatedProvider() {
        GreeterConsumer greeter = consumer.getBean(GreeterConsumer.class);
        assertEquals("Hello, Ann", greeter.greet("Ann"));
        assertRemoteError(() -> greeter.greet(""));
    }

    @Test
    public void interfaceProxyCallsExportedImplementation() {
        Greeter greeter = (Greeter) consumer.getBean("greeter");
        assertEquals("Hello, Bob", greeter.greet("Bob"));
        assertRemoteError(() -> greeter.greet(""));
    }

    @Test
    public void aspectAnswersNullWithoutLiveProvider() {
        assertNull(consumer.getBean(NobodyConsumer.class).greet("Ann"));
    }
}
