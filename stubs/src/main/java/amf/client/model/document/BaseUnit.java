// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client.model.document;

/**
 * A parsed document.
 */
public abstract class BaseUnit {
}
