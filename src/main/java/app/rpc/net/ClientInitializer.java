/*
 * Builds each client channel's pipeline, where requests are encoded, responses decoded, and
 * decoded responses passed to the RpcClient that opened the connection.
 */
package app.rpc.net;

import app.rpc.codec.ObjectDecoder;
import app.rpc.codec.ObjectEncoder;
import app.rpc.codec.RpcRequest;
import app.rpc.codec.RpcResponse;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

/**
 * 用于客户端的Channel初始化工作
 *
 */
final class ClientInitializer extends ChannelInitializer<SocketChannel> {
    private RpcClient client;

    ClientInitializer(RpcClient client) {
        this.client = client;
    }

    private void configurePipeline(SocketChannel channel) {
        // The encoder and decoder are bound to RpcRequest and RpcResponse; ObjectEncoder writes
        // nothing for any other outgoing type.
        channel.pipeline().addLast(new ObjectEncoder(RpcRequest.class)).addLast(new ObjectDecoder(RpcResponse.class)).addLast(client);
    }

    @Override
    public final void initChannel(SocketChannel channel) {

            configurePipeline(channel);

    }
}
