// Stand-in for the Flutter engine's standard codec. The stand-in messenger passes messages as
// objects, so there is nothing to encode.
package io.flutter.plugin.common;

public class StandardMessageCodec {
}
