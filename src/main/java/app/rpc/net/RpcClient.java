/*
 * Makes one blocking request per connection. sendRequest connects, writes the request and waits
 * until the channel closes, while channelRead on the event loop stores the decoded response in a
 * field that sendRequest then returns.
 */
package app.rpc.net;

import app.rpc.codec.RpcRequest;
import app.rpc.codec.RpcResponse;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * <h1>RPC客户端</h1>
 *
 */
public final class RpcClient extends ChannelHandlerAdapter {
    /**
     * Filled by channelRead; stays null if the channel closes without a response.
     */
    private RpcResponse response;
    private Object object = new Object();



    /**
     * synchronized so that concurrent calls on one instance cannot overwrite each other's
     * response.
     */
    public final synchronized RpcResponse sendRequest(final RpcRequest request,
                                                      String host,
                                                      int port) throws InterruptedException {

        EventLoopGroup group = new NioEventLoopGroup();

        try {
            //netty进行客户端启动
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group).channel(NioSocketChannel.class).handler(new ClientInitializer(this));

            ChannelFuture future = bootstrap.connect(host, port).sync();

            future.channel().writeAndFlush(request).sync();


            //等待服务端关闭连接，响应已在channelRead中保存
            future.channel().closeFuture().sync();

            return response;
        }finally {
            group.shutdownGracefully();
            // Cleared after the return value has been taken, so the next call does not see a stale
            // response.
            response = null;
        }
    }

    @Override
    public final void channelRead(ChannelHandlerContext ctx, Object msg) {
        response = (RpcResponse) msg;
    }

    @Override
    public final void channelReadComplete(ChannelHandlerContext ctx) {
        // Closing after the read completes the closeFuture that sendRequest is waiting on.
        ctx.close();
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }
}
