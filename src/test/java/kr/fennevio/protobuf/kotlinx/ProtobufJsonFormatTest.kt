/*
 * Round-trips a well-known type and an ordinary message through ProtobufJsonFormat, and checks
 * that malformed JSON is rejected. The serializers are passed in directly, so the format's empty
 * default module is enough.
 */
package kr.fennevio.protobuf.kotlinx

import com.google.protobuf.DescriptorProtos.UninterpretedOption
import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.Timestamp
import com.google.protobuf.util.Timestamps
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ProtobufJsonFormatTest {

    private val format = ProtobufJsonFormat()
    private val timestamps = ProtobufMessageSerializer(Timestamp.getDefaultInstance())
    private val options = ProtobufMessageSerializer(UninterpretedOption.getDefaultInstance())

    @Test
    fun writesAndReadsProtobufJsonMapping() {
        // The .5 fraction is printed back with three digits, as .500.
        val time = Timestamps.parse("2024-05-06T07:08:09.5Z")
        assertEquals("\"2024-05-06T07:08:09.500Z\"", format.encodeToString(timestamps, time))
        assertEquals(time, format.decodeFromString(timestamps, "\"2024-05-06T07:08:09.500Z\""))

        val option = UninterpretedOption.newBuilder().setIdentifierValue("x").setPositiveIntValue(5).build()
        val json = format.encodeToString(options, option)
        // An ordinary message prints as an object with lowerCamelCase names, and the uint64 field
        // positive_int_value is written as a JSON string.
        assertEquals("{\n  \"identifierValue\": \"x\",\n  \"positiveIntValue\": \"5\"\n}", json)
        assertEquals(option, format.decodeFromString(options, json))
    }

    @Test
    fun failsOnMalformedJson() {
        assertFailsWith<InvalidProtocolBufferException> { format.decodeFromString(timestamps, "{\"seconds\":") }
    }
}
