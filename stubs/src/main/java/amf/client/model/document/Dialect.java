// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client.model.document;

import amf.client.model.domain.DialectDomainElement;
import amf.client.validate.ValidationReport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

/**
 * An AML 1.0 dialect: the node mappings that its instances are read and checked by.
 */
public class Dialect {

    private record Property(String uri, String range, boolean mandatory, boolean allowMultiple) {
    }

    private final String nameAndVersion;

    private final String root;

    private final Map<String, Map<String, Property>> nodeMappings = new HashMap<>();

    private Dialect(Map<String, Object> dialect) {

        nameAndVersion = dialect.get("dialect") + " " + dialect.get("version");

        root = String.valueOf(map(map(dialect.get("documents")).get("root")).get("encodes"));

        Map<String, Object> external = map(dialect.get("external"));

        map(dialect.get("nodeMappings")).forEach((name, nodeMapping) -> {

            Map<String, Property> properties = new LinkedHashMap<>();

            map(map(nodeMapping).get("mapping")).forEach((key, value) -> {

                Map<String, Object> property = map(value);

                String[] term = String.valueOf(property.get("propertyTerm")).split("\\.", 2);

                // This stub looks prefixes up only under external; AML also lets a dialect bring
                // in vocabularies under uses, which is not read here, so a term from such a
                // vocabulary fails here with a NullPointerException.
                String namespace = (String) Objects.requireNonNull(external.get(term[0]),
                        "Unknown vocabulary in propertyTerm of " + name + "." + key);

                properties.put(key, new Property(namespace + term[term.length - 1],
                        String.valueOf(property.get("range")), Boolean.TRUE.equals(property.get("mandatory")),
                        Boolean.TRUE.equals(property.get("allowMultiple"))));
            });
            nodeMappings.put(name, properties);
        });
    }

    /**
     * Reads the dialect document at the URL.
     */
    public static Dialect load(String url) {

        return new Dialect(map(new Yaml().load(read(url))));
    }

    /**
     * The text at the URL; file: and jar: URLs both serve.
     */
    public static String read(String url) {

        try (InputStream in = new URL(url).openStream()) {

            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String nameAndVersion() {

        return nameAndVersion;
    }

    /**
     * Builds the instance that the YAML text encodes. Keys the node mappings lack are left out.
     */
    public DialectInstance instance(String location, String text) {

        Object document = new Yaml().load(text);

        return new DialectInstance(location, document, element(map(document), root));
    }

    private DialectDomainElement element(Map<String, Object> node, String nodeMapping) {

        DialectDomainElement element = new DialectDomainElement();

        nodeMappings.get(nodeMapping).forEach((key, property) -> {

            for (Object value : values(node.get(key), property)) {

                if (!nodeMappings.containsKey(property.range())) {
                    element.addScalar(property.uri(), value);
                } else if (value instanceof Map) {
                    element.addObject(property.uri(), element(map(value), property.range()));
                }
            }
        });
        return element;
    }

    /**
     * Lists each mandatory property that is missing, each value not of its property's range, and
     * each key that its node mapping lacks.
     */
    public ValidationReport validate(DialectInstance instance, String profile) {

        List<String> violations = new ArrayList<>();

        validate(map(instance.document), root, "", violations);
        return new ValidationReport(instance.location, profile, violations);
    }

    private void validate(Map<String, Object> node, String nodeMapping, String path, List<String> violations) {

        Map<String, Property> properties = nodeMappings.get(nodeMapping);

        node.keySet().stream().filter(key -> !properties.containsKey(key)).forEach(key ->
                violations.add(path + "/" + key + ": property not in node mapping " + nodeMapping));

        properties.forEach((key, property) -> {

            Object value = node.get(key);

            List<Object> values = values(value, property);

            if (values.isEmpty() && property.mandatory()) {
                violations.add(path + "/" + key + ": mandatory property missing (" + property.uri() + ")");
            }
            for (int i = 0; i < values.size(); i++) {

                String at = path + "/" + key + (value instanceof List ? "[" + i + "]" : "");

                if (!inRange(values.get(i), property.range())) {
                    violations.add(at + ": expected " + property.range() + " (" + property.uri() + ")");
                } else if (values.get(i) instanceof Map) {
                    validate(map(values.get(i)), property.range(), at, violations);
                }
            }
        });
    }

    private boolean inRange(Object value, String range) {

        return switch (range) {
            case "integer" -> value instanceof Integer || value instanceof Long || value instanceof BigInteger;
            case "boolean" -> value instanceof Boolean;
            default -> nodeMappings.containsKey(range) ? value instanceof Map
                    : !(value instanceof Map || value instanceof List);
        };
    }

    @SuppressWarnings("unchecked")
    private static List<Object> values(Object value, Property property) {

        return value == null ? List.of() : value instanceof List && property.allowMultiple()
                ? (List<Object>) value : List.of(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {

        return value instanceof Map ? (Map<String, Object>) value : Map.of();
    }
}
