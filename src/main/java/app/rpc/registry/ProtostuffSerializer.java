package app.rpc.registry;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtostuffIOUtil;
import com.dyuproject.protostuff.Schema;
import com.dyuproject.protostuff.runtime.RuntimeSchema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

/**
 * @ClassName ProtostuffSerializer
 */
public final class ProtostuffSerializer {

    /** schema cache */
    private static Map<Class<?>, Schema<?>> schemaCache = new ConcurrentHashMap<>();

    private static Objenesis objenesis = new ObjenesisStd(true);

    private ProtostuffSerializer() {}

    /**
     * 클래스를 캐시에서 가져오고 없으면 RuntimeSchema 를 생성하고 캐시에 실어서 반환
     * @param cla 캐시에서 검색할 클래스
     * @return 해당 클래스의 schema
     */
    @SuppressWarnings(value = "unchecked")
    private static <T> Schema<T> getSchema(Class<T> cla) {
        Schema<T> schema = (Schema<T>) schemaCache.get(cla);
        if (schema == null) {
            schema = RuntimeSchema.createFrom(cla);
            if (schema != null) {
                schemaCache.put(cla, schema);
            }
        }
        return schema;
    }

    /**
     * 주어진 객체를 ProtoStuff를 이용하여 직렬화하여 byte 배열로 변환
     * @param obj 직렬화를 수행할 객체
     * @return 직렬화된 byte 배열
     */
    public static <T> byte[] serialize(T obj) {
        Class<T> cla = (Class<T>) obj.getClass();
        LinkedBuffer buffer = LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE);
        try {
            Schema<T> schema = getSchema(cla);
            return ProtostuffIOUtil.toByteArray(obj, schema, buffer);
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        } finally {
            buffer.clear();
        }
    }

    /**
     * 주어진 byte 배열을 원래 객체로 역직렬화
     * @param data 역직렬화 할 byte 배열
     * @param cla 역직렬화된 객체의 클래스
     * @return 역직렬화된 객체
     */
    public static <T> T deserialize(byte[] data, Class<T> cla) {
        try {
            T message = objenesis.newInstance(cla);
            Schema<T> schema = getSchema(cla);
            ProtostuffIOUtil.mergeFrom(data, message, schema);
            return message;
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

}
