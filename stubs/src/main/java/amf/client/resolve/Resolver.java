// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client.resolve;

import amf.client.model.document.BaseUnit;

/**
 * Resolves the links of a unit. The instances this stand-in parses hold none, so units come back
 * as they are.
 */
public class Resolver {

    public Resolver(String vendor) {
    }

    public BaseUnit resolve(BaseUnit unit) {

        return unit;
    }
}
