package app.rpc.annotation;

/**
 * 服务注释
 */
public @interface RemoteService { }
