/*
 * Builds each accepted connection's pipeline, where requests are decoded, responses encoded, and a
 * new ServiceHandler is given the server's services map.
 */
package app.rpc.net;

import app.rpc.codec.ObjectDecoder;
import app.rpc.codec.ObjectEncoder;
import app.rpc.codec.RpcRequest;
import app.rpc.codec.RpcResponse;
import app.rpc.codec.ServiceHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

/**
 * 用于服务端的Channel初始化工作
 *
 */
final class ServerInitializer extends ChannelInitializer<SocketChannel> {
    private RpcServer server;

    ServerInitializer(RpcServer server) {
        this.server = server;
    }

    private void configurePipeline(SocketChannel channel) {
        // server.services is read at each new connection, so the handler gets the map that
        // setApplicationContext filled.
        channel.pipeline().addLast(new ObjectDecoder(RpcRequest.class)).addLast(new ObjectEncoder(RpcResponse.class)).addLast(new ServiceHandler(server.services));
    }

    @Override
    protected final void initChannel(SocketChannel channel) {

            configurePipeline(channel);

    }
}
