package app.rpc.config;

/**
 * @ClassName RpcConstants rpc 세팅
 */
public interface RpcConstants {

    /** 타임아웃 시간 */
    int TIMEOUT_MS = 5000;

}
