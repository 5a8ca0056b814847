/*
 * Reads frames made of a 4-byte length followed by that many bytes and turns each complete frame
 * into a messageClass object through ProtostuffSerializer, the reverse of what ObjectEncoder
 * writes.
 */
package app.rpc.codec;

import app.rpc.registry.ProtostuffSerializer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 解码和反序列化
 *
 */
public final class ObjectDecoder extends ByteToMessageDecoder {

    private Class<?> messageClass;

    public ObjectDecoder(Class<?> messageClass) {
        this.messageClass = messageClass;
    }


    protected final void decode(ChannelHandlerContext channelHandlerContext, ByteBuf buf, List<Object> objects) {
        // Fewer than four bytes cannot hold the length prefix, so nothing is read until more
        // arrive.
        if (buf.readableBytes() < Integer.BYTES) {
            return;
        } else {
            // Marked so that an incomplete body can rewind to before the length.
            buf.markReaderIndex();
            //1.先获取到body的长度
            int contentLength = buf.readInt();
            if (contentLength < 0) {
                //2.长度非法时关闭连接
                channelHandlerContext.close();
                return;
            }

            //数据尚未完整到达，重置读索引等待更多数据
            if (buf.readableBytes() < contentLength) {
                // E.g. length 100 with only 60 bytes readable: rewind, and decode runs again once
                // more bytes arrive.
                buf.resetReaderIndex();
            } else {
                /**
                 * 数据完整，读取消息体并反序列化
                 */
                byte[] data = new byte[contentLength];
                buf.readBytes(data);
                objects.add(ProtostuffSerializer.deserialize(data, messageClass));
            }
        }

    }
}
