/*
 * Starts the embedded ZooKeeper, loads registry.xml, and uses the registry bean to create nodes
 * that the client bean then reads back.
 */
package app.rpc.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import app.rpc.TestZooKeeper;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * @ClassName RegistryTest
 * @Description Spring 이 만든 registry 가 등록한 노드를 client 가 찾음
 */
public class RegistryTest {

    @Test
    public void registryCreatesWhatTheClientFinds() throws Exception {
        TestZooKeeper.start();
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("registry.xml")) {
            ZooKeeperRegistry registry = context.getBean(ZooKeeperRegistry.class);
            ZooKeeperClient discovery = context.getBean(ZooKeeperClient.class);

            // createPersistent returns true when it creates the node and false when the path
            // already exists.
            assertTrue(registry.createPersistent("/registry", ""));
            assertFalse(registry.createPersistent("/registry", ""));
            assertTrue(registry.pathExists("/registry"));
            // Fails because the parent /missing does not exist.
            assertFalse(registry.createEphemeralSequential("/missing/sub", registry.getUrl()));
            assertTrue(registry.createEphemeralSequential("/registry/sub", registry.getUrl()));
            // A second create under the same name also succeeds, because each node gets its own
            // sequence suffix, which leaves two children.
            assertTrue(registry.createEphemeralSequential("/registry/sub", registry.getUrl()));

            List<String> children = discovery.getChildren("/registry");
            assertEquals(2, children.size());
            // Both children hold the same URL, so it does not matter which one is listed first.
            assertEquals("127.0.0.1:9000", discovery.getData("/registry/" + children.get(0)));
        }
    }
}
