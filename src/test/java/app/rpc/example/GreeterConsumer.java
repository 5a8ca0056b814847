/*
 * Its annotation routes greet to group greeting, name greet; callers get the remote reply, not
 * null.
 */
package app.rpc.example;

import app.rpc.annotation.ConsumerMethod;

/**
 * 示例消费方，方法体不执行，由ConsumerAspect转为远程调用
 */
public class GreeterConsumer {

    @ConsumerMethod(group = "greeting", name = "greet")
    public String greet(String name) {
        return null;
    }
}
