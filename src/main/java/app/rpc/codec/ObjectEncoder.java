/*
 * Writes each outgoing message of messageClass as a 4-byte length followed by its Protostuff
 * bytes, the frame that ObjectDecoder reads.
 */
package app.rpc.codec;

import app.rpc.registry.ProtostuffSerializer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 编码和序列化
 *
 */
public final class ObjectEncoder extends MessageToByteEncoder {
    private Class<?> messageClass;

    public ObjectEncoder(Class<?> messageClass) {
        this.messageClass = messageClass;
    }

    public final void encode(ChannelHandlerContext channelHandlerContext, Object msg, ByteBuf out) {

        // Messages of any other type write nothing to the channel.
        if (messageClass.isInstance(msg)) {
            /**
             * 对数据进行序列化，先写入长度再写入序列化后的数据
             */
            byte[] bytes = ProtostuffSerializer.serialize(msg);
            /**
             * 4字节长度
             */
            out.writeInt(bytes.length);
            out.writeBytes(bytes);
        }

    }
}
