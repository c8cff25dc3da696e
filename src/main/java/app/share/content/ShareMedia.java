/*
 * Marker type for share payloads; the handlers cast it to the concrete content class.
 */
package app.share.content;

public interface ShareMedia {
}
