/*
 * Runs an embedded ZooKeeper, starts two providers from separate configs on free ports, and then
 * builds one consumer context that all tests share. The tests check calls through the interface
 * proxy and through the annotated method, including remote errors. They also check that providers
 * refuse unexported methods and that a call answers null when its service node has no live
 * provider.
 */
package app.rpc.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import app.rpc.TestZooKeeper;
import app.rpc.annotation.ConsumerMethod;
import app.rpc.codec.RpcRequest;
import app.rpc.codec.RpcResponse;
import app.rpc.net.RpcClient;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * 示例配置的端到端调用：两个提供方在守护线程上，消费方在测试中
 */
public class ExampleTest {

    /**
     * Built once in start and closed in stop.
     */
    private static GenericXmlApplicationContext consumer;

    /**
     * 只为测试null分支：服务节点存在但没有在线的提供方
     */
    public static class NobodyConsumer {
        /**
         * Targets group nobody, name home, matching the nodes created under /nobody in start.
         */
        @ConsumerMethod(group = "nobody", name = "home")
        public String greet(String name) {
            // aspectAnswersNullWithoutLiveProvider expects null rather than "local", so the call
            // must not return this body.
            return "local";
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        String zkAddress = TestZooKeeper.start();
        // The port properties set here are later read by providersRefuseUnexportedMethods to reach
        // each provider directly.
        startProvider("provider-factory.xml", "factory.port");
        startProvider("provider-annotated.xml", "annotated.port");

        // 提供方注册后会话结束，临时节点随之消失
        ZooKeeper zk = new ZooKeeper(zkAddress, 5000, event -> { });
        // create throws if the node already exists, so these persistent parents are made once per
        // class.
        zk.create("/nobody", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        zk.create("/nobody/home", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        zk.create("/nobody/home/sub", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
        zk.close();

        consumer = new GenericXmlApplicationContext();
        consumer.load("consumer.xml");
        // Registering before refresh adds NobodyConsumer to the context, so it is created along
        // with the XML beans and getBean can find it.
        consumer.registerBean(NobodyConsumer.class);
        consumer.refresh();
    }

    @AfterClass
    public static void stop() {
        consumer.close();
    }

    private static void startProvider(String config, String portProperty) throws Exception {
        int port;
        // Binding to port 0 lets the operating system pick a free port, which is recorded before
        // the socket closes.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(portProperty, String.valueOf(port));
        // The context is built on this thread and never closed; the daemon flag keeps it from
        // holding the JVM open.
        Thread provider = new Thread(() -> new ClassPathXmlApplicationContext(config));
        provider.setDaemon(true);
        provider.start();
        // 上下文启动完成即已在服务，启动不应阻塞
        provider.join(30000);
        // If the thread is still alive after 30 seconds, context startup blocked and class setup
        // fails here.
        assertFalse(config + " did not finish starting", provider.isAlive());
    }

    private static void assertRemoteError(Runnable call) {
        try {
            call.run();
            fail("no remote error");
        } catch (RuntimeException e) {
            // Remote failures arrive wrapped; the innermost cause must be the
            // IllegalArgumentException that GreeterImpl throws for a blank name.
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
    public void providersRefuseUnexportedMethods() throws Exception {
        // Each pair holds a service name and the property with that provider's port. toString
        // exists on every object but is not exported, so each provider must answer with an error
        // and no result.
        String[][] services = {{"greeter:1.0", "factory.port"}, {"greeting:greet", "annotated.port"}};
        for (String[] service : services) {
            RpcRequest request = new RpcRequest();
            request.setServiceName(service[0]);
            request.setMethodName("toString");
            // Bypasses discovery and sends straight to the provider's port.
            RpcResponse response = new RpcClient().sendRequest(request, "127.0.0.1", Integer.getInteger(service[1]));
            assertNull(response.getResult());
            assertNotNull(response.getError());
        }
    }

    @Test
    public void aspectAnswersNullWithoutLiveProvider() {
        assertNull(consumer.getBean(NobodyConsumer.class).greet("Ann"));
    }
}
