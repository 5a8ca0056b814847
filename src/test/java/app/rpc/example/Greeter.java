package app.rpc.example;

/**
 * 示例服务接口
 */
public interface Greeter {

    /**
     * 问候，名字为空白时抛出IllegalArgumentException
     */
    String greet(String name);
}
