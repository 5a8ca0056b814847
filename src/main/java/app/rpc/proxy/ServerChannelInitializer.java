/*
 * Sets up each connection accepted by the RPC server's Netty bootstrap, which uses an instance as
 * its child handler. initChannel adds a decoder built with RpcRequest, an encoder built with
 * RpcResponse, and StaticServiceHandler last.
 */
package app.rpc.proxy;

import app.rpc.codec.ObjectDecoder;
import app.rpc.codec.ObjectEncoder;
import app.rpc.codec.RpcRequest;
import app.rpc.codec.RpcResponse;
import app.rpc.codec.StaticServiceHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

/**
 * @ClassName ServerChannelInitializer
 * @Description RPC서버 bootstrap 설정을 위한 child handler 설정
 */
final class ServerChannelInitializer extends ChannelInitializer<SocketChannel> {

    private RpcServerFactory server;

    ServerChannelInitializer(RpcServerFactory server) {}

    private static void addHandlers(SocketChannel socketChannel) {
        ChannelPipeline pipeline = socketChannel.pipeline();
        pipeline.addLast(new ObjectDecoder(RpcRequest.class))
                .addLast(new ObjectEncoder(RpcResponse.class))
                .addLast(new StaticServiceHandler());
    }

    @Override
    protected final void initChannel(SocketChannel socketChannel) {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // Inbound reads pass head to tail, so the decoder runs before StaticServiceHandler;
        // replies written from the handler travel back toward the head through the encoder, so it
        // must sit before the handler.
        pipeline.addLast( new ObjectDecoder(RpcRequest.class))
                .addLast(new ObjectEncoder(RpcResponse.class))
                .addLast(new StaticServiceHandler());
    }

}
