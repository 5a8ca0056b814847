/*
 * Starts the provider context named by the first argument, then joins its own thread, which never
 * returns and keeps the process alive.
 */
package app.rpc.example;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例提供方：启动命令行指定的配置，服务在后台进行，主线程等待到进程结束
 */
public class ProviderMain {

    public static void main(String[] args) throws InterruptedException {
        new ClassPathXmlApplicationContext(args[0]);
        Thread.currentThread().join();
    }
}
