// Example of a caller: a clock service reached through a grpc-gateway. No gateway can be had here, so
// Ktor's MockEngine stands in for it and computes each reply from the request it gets.
package kr.fennevio.protobuf.example

import com.google.protobuf.Duration
import com.google.protobuf.Timestamp
import com.google.protobuf.util.Durations
import com.google.protobuf.util.JsonFormat
import com.google.protobuf.util.Timestamps
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import kr.fennevio.protobuf.grpc.ClientOption
import kr.fennevio.protobuf.grpc.GrpcService
import kr.fennevio.protobuf.grpc.gateway.GrpcGatewayClientOption
import kr.fennevio.protobuf.grpc.gateway.GrpcGatewayService
import kr.fennevio.protobuf.kotlinx.ProtobufJsonFormat
import kr.fennevio.protobuf.kotlinx.ProtobufMessageSerializer

interface Clock {
    suspend fun after(duration: Duration): Timestamp
}

class ClockClient(private val http: HttpClient) : Clock {
    override suspend fun after(duration: Duration): Timestamp = http.post("v1/clock:after") { setBody(duration) }.body()
}

object ClockGatewayService : GrpcGatewayService<Clock, ClockClient> {
    override fun createClient(http: HttpClient) = ClockClient(http)
}

object ClockService : GrpcService<Clock, ClockClient> {
    /**
     * Accepts only a GrpcGatewayClientOption; any other ClientOption fails the cast with
     * ClassCastException.
     */
    override fun createClient(option: ClientOption) = ClockGatewayService.createClient((option as GrpcGatewayClientOption).http)
}

// The gateway's stand-in: answers the epoch plus the Duration sent, and refuses a negative one.
private val gateway = MockEngine { request ->
    val duration = Duration.newBuilder().also { JsonFormat.parser().merge(String(request.body.toByteArray()), it) }.build()
    // With the default inputs, 90s yields 1970-01-01T00:01:30Z and 1.5s yields
    // 1970-01-01T00:00:01.500Z, while -5s gets the 400 that main reports in its catch branch.
    if (Durations.isNegative(duration)) respond("{\"message\":\"negative duration\"}", HttpStatusCode.BadRequest)
    else respond(JsonFormat.printer().print(Timestamps.add(Timestamps.EPOCH, duration)))
}

fun main(args: Array<String>) = runBlocking {
    val format = ProtobufJsonFormat(SerializersModule {
        // Duration and Timestamp are protobuf-java classes with no generated serializer, so each
        // is registered as contextual for lookup by type.
        contextual(ProtobufMessageSerializer(Duration.getDefaultInstance()))
        contextual(ProtobufMessageSerializer(Timestamp.getDefaultInstance()))
    })
    val clock: Clock = ClockService.createClient(GrpcGatewayClientOption("http://gateway/", gateway, format))
    // Inputs must be in the text form Durations.parse reads, such as 90s; the defaults cover a
    // whole, a fractional and a negative duration.
    for (input in args.ifEmpty { arrayOf("90s", "1.5s", "-5s") }) {
        try {
            println("$input after the epoch: ${Timestamps.toString(clock.after(Durations.parse(input)))}")
        } catch (e: ClientRequestException) {
            println("$input refused: ${e.message}")
        }
    }
}
