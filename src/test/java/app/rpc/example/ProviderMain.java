package app.rpc.example;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例提供方：启动命令行指定的配置，服务期间阻塞
 */
public class ProviderMain {

    public static void main(String[] args) {
        new ClassPathXmlApplicationContext(args[0]);
    }
}
