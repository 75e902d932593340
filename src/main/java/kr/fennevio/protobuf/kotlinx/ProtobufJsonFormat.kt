/*
 * Converts protobuf messages to and from protobuf's JSON mapping by way of their binary form. The
 * serializer trades bytes with ProtobufMapperEncoder or ProtobufMapperDecoder, and JsonFormat
 * prints or parses a DynamicMessage built from that serializer's message descriptor. Both
 * directions therefore need a ProtobufMessageSerializer.
 */
package kr.fennevio.protobuf.kotlinx

import com.google.protobuf.DynamicMessage
import com.google.protobuf.util.JsonFormat
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * Protobuf's JSON mapping for messages whose serializer is a ProtobufMessageSerializer: the serializer
 * gives or takes the binary form, and the message's descriptor turns it into JSON and back.
 */
public class ProtobufJsonFormat(
    override val serializersModule: SerializersModule = EmptySerializersModule(),
    private val printer: JsonFormat.Printer = JsonFormat.printer(),
    private val parser: JsonFormat.Parser = JsonFormat.parser(),
) : StringFormat {

    override fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String {
        val encoder = ProtobufMapperEncoder(serializersModule)
        serializer.serialize(encoder, value)
        return printer.print(DynamicMessage.parseFrom(messageDescriptor(serializer), encoder.result))
    }

    /**
     * Fields absent from the JSON keep their defaults; malformed JSON throws from merge before the
     * deserializer runs.
     */
    override fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T {
        val message = DynamicMessage.newBuilder(messageDescriptor(deserializer))
        parser.merge(string, message)
        return deserializer.deserialize(ProtobufMapperDecoder(message.build().toByteArray(), serializersModule))
    }

    /**
     * Any other serializer fails this cast with ClassCastException.
     */
    private fun messageDescriptor(serializer: Any) = (serializer as ProtobufMessageSerializer<*>).messageDescriptor
}
