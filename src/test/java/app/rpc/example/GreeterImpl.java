/*
 * Serves greet for both provider styles, through the Greeter interface and through the annotated
 * method.
 */
package app.rpc.example;

import app.rpc.annotation.ProviderMethod;
import app.rpc.annotation.ServiceComponent;

/**
 * 示例服务实现，两种方式的提供方共用
 */
@ServiceComponent
public class GreeterImpl implements Greeter {

    @Override
    @ProviderMethod(group = "greeting", name = "greet")
    public String greet(String name) {
        // isBlank treats whitespace-only names as empty, so " " is rejected too; a null name
        // throws NullPointerException.
        if (name.isBlank()) {
            throw new IllegalArgumentException("empty name");
        }
        return "Hello, " + name;
    }
}
