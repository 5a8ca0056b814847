/*
 * Loads consumer.xml and, for each command-line name, calls greet once through the greeter proxy
 * bean and once through the GreeterConsumer bean. It prints either the reply or the innermost
 * cause of the failure, and the context closes when the loop ends.
 */
package app.rpc.example;

import java.util.function.Supplier;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例消费方：用两种方式问候命令行给出的每个名字并打印结果
 */
public class ConsumerMain {

    public static void main(String[] args) {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("consumer.xml")) {
            Greeter greeter = (Greeter) context.getBean("greeter");
            GreeterConsumer consumer = context.getBean(GreeterConsumer.class);
            for (String name : args) {
                print("proxy", () -> greeter.greet(name));
                print("aspect", () -> consumer.greet(name));
            }
        }
    }

    private static void print(String style, Supplier<String> call) {
        try {
            System.out.println(style + ": " + call.get());
        } catch (RuntimeException e) {
            System.out.println(style + ": remote error " + rootCause(e));
        }
    }

    /**
     * 远程异常被包装在调用链中，取最内层的原因
     */
    static Throwable rootCause(Throwable e) {
        // Follows getCause to the end, so a wrapper around an IllegalArgumentException yields that
        // IllegalArgumentException.
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }
}
