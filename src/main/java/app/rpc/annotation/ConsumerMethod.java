package app.rpc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 调用远程服务提供方方法的注释，用于业务类方法上
 */
//注解应用到方法上面
@Target(ElementType.METHOD)
//运行时保留
@Retention(RetentionPolicy.RUNTIME)
//生成javadoc
@Documented
public @interface ConsumerMethod {
    /**
     * 分组名称
     */
    String group();

    /**
     * 服务名称
     */
    String name();
}
