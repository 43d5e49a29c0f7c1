// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client.model.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a dialect instance, holding its values by property URI.
 */
public class DialectDomainElement {

    private final Map<String, List<Object>> scalars = new HashMap<>();

    private final Map<String, List<DialectDomainElement>> objects = new HashMap<>();

    /**
     * The scalar values of the property, empty when it is absent.
     */
    public List<Object> getScalarByPropertyUri(String uri) {

        return scalars.getOrDefault(uri, List.of());
    }

    /**
     * The nested elements of the property, empty when it is absent.
     */
    public List<DialectDomainElement> getObjectPropertyUri(String uri) {

        return objects.getOrDefault(uri, List.of());
    }

    public void addScalar(String uri, Object value) {

        scalars.computeIfAbsent(uri, key -> new ArrayList<>()).add(value);
    }

    public void addObject(String uri, DialectDomainElement element) {

        objects.computeIfAbsent(uri, key -> new ArrayList<>()).add(element);
    }
}
