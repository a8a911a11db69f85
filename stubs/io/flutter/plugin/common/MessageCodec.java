// Stand-in for Flutter's MessageCodec (the Flutter engine does not run here). Messages pass
// in-process as Java values, so nothing is encoded and the codec is a type only.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
