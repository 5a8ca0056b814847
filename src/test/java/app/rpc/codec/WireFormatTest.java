/*
 * Tests the codec pair by encoding a message on an ObjectEncoder channel and feeding the bytes to
 * an ObjectDecoder channel, both bound to one message class. The tests check that request and
 * response fields come back intact, that a frame split across two writes is held until it is
 * complete, and that a negative length prefix closes the channel. They also check that a message
 * of another class encodes to nothing.
 */
package app.rpc.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import org.junit.Test;

/**
 * 长度前缀帧与Protostuff序列化的往返
 */
public class WireFormatTest {

    /**
     * Encodes msg, passes the single outbound buffer to the decoding channel, and returns the
     * first decoded object, or null if the decoder produced none.
     */
    private static Object roundTrip(Object msg, Class<?> messageClass) {
        EmbeddedChannel out = new EmbeddedChannel(new ObjectEncoder(messageClass));
        out.writeOutbound(msg);
        EmbeddedChannel in = new EmbeddedChannel(new ObjectDecoder(messageClass));
        in.writeInbound((ByteBuf) out.readOutbound());
        return in.readInbound();
    }

    @Test
    public void requestAndResponsesCrossIntact() {
        RpcRequest request = new RpcRequest();
        request.setRequestId("1");
        request.setServiceName("greeting:greet");
        request.setMethodName("greet");
        // Class objects must come back equal to the same loaded classes, not just to matching
        // names.
        request.setParameterTypes(new Class<?>[]{String.class});
        request.setParameters(new Object[]{"Ann"});
        RpcRequest got = (RpcRequest) roundTrip(request, RpcRequest.class);
        assertEquals("1", got.getRequestId());
        assertEquals("greeting:greet", got.getServiceName());
        assertEquals("greet", got.getMethodName());
        assertArrayEquals(new Class<?>[]{String.class}, got.getParameterTypes());
        assertArrayEquals(new Object[]{"Ann"}, got.getParameters());

        RpcResponse result = new RpcResponse();
        result.setResult("Hello, Ann");
        assertEquals("Hello, Ann", ((RpcResponse) roundTrip(result, RpcResponse.class)).getResult());

        RpcResponse error = new RpcResponse();
        // The error check covers both the concrete exception class and its message, so the decoder
        // must rebuild the original exception type.
        error.setError(new IllegalArgumentException("empty name"));
        RpcResponse gotError = (RpcResponse) roundTrip(error, RpcResponse.class);
        assertEquals(IllegalArgumentException.class, gotError.getError().getClass());
        assertEquals("empty name", gotError.getError().getMessage());
    }

    @Test
    public void partialFrameWaitsForTheRest() {
        RpcResponse response = new RpcResponse();
        response.setResult("whole");
        EmbeddedChannel out = new EmbeddedChannel(new ObjectEncoder(RpcResponse.class));
        out.writeOutbound(response);
        ByteBuf frame = out.readOutbound();

        EmbeddedChannel in = new EmbeddedChannel(new ObjectDecoder(RpcResponse.class));
        // readBytes copies all but the last byte into a new buffer and advances frame's reader
        // index, so writing frame later delivers exactly that one remaining byte.
        in.writeInbound(frame.readBytes(frame.readableBytes() - 1));
        assertNull(in.readInbound());
        in.writeInbound(frame);
        assertEquals("whole", ((RpcResponse) in.readInbound()).getResult());
    }

    @Test
    public void negativeLengthClosesAndOtherClassesAreNotEncoded() {
        EmbeddedChannel in = new EmbeddedChannel(new ObjectDecoder(RpcRequest.class));
        // A lone four-byte int of -1 read as the length prefix.
        in.writeInbound(in.alloc().buffer().writeInt(-1));
        assertFalse(in.isOpen());

        EmbeddedChannel out = new EmbeddedChannel(new ObjectEncoder(RpcRequest.class));
        // An encoder bound to RpcRequest writes an empty buffer for an RpcResponse instead of
        // failing.
        out.writeOutbound(new RpcResponse());
        assertEquals(0, ((ByteBuf) out.readOutbound()).readableBytes());
    }
}
