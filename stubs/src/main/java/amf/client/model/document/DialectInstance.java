// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client.model.document;

import amf.client.model.domain.DialectDomainElement;

/**
 * A document written in a dialect: its location, its YAML as read, and the element it encodes.
 */
public class DialectInstance extends BaseUnit {

    final String location;

    final Object document;

    private final DialectDomainElement encodes;

    DialectInstance(String location, Object document, DialectDomainElement encodes) {

        this.location = location;
        this.document = document;
        this.encodes = encodes;
    }

    public DialectDomainElement encodes() {

        return encodes;
    }
}
