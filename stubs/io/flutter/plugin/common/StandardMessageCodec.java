// Stand-in for Flutter's StandardMessageCodec (the Flutter engine does not run here): a type only,
// as messages pass in-process as Java values.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
}
