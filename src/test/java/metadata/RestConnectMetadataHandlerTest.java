/*
 * Tests the handler against the sample metadata under example, which is parsed and resolved once
 * for the whole class, and against small instances written to a temporary file. The handler and
 * sample are static because the @BeforeAll method that sets them is static, while the temporary
 * folder is new for each test. The cases cover base URIs, paging strategies, paths, ignore flags,
 * media types and operation names. They also cover the false or null answers for unknown paths and
 * methods, and the failures for an invalid instance, a non-integer offset and an unknown dialect.
 */
package metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import amf.client.model.document.DialectInstance;
import metadata.model.Paging;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestConnectMetadataHandlerTest {

    private static RestConnectMetadataHandler handler;

    private static DialectInstance sample;

    @TempDir
    Path folder;

    @BeforeAll
    static void parseSample() throws Exception {

        handler = new RestConnectMetadataHandler("rest-connect-metadata.yaml");

        sample = handler.resolveMetadata(handler.parseMetadata(new File("example/metadata.yaml")));
    }

    /**
     * Writes the yaml under the dialect header into this test's temporary folder and returns it
     * parsed and resolved; a second call in the same test overwrites the same metadata.yaml.
     */
    private DialectInstance parse(String yaml) throws Exception {

        Path file = folder.resolve("metadata.yaml");

        // The first line names the dialect and version; without it the parser cannot tell which
        // registered dialect to read the file with.
        Files.writeString(file, "#%Rest Connect Metadata 1.0\n" + yaml);

        return handler.resolveMetadata(handler.parseMetadata(file.toFile()));
    }

    @Test
    void parsesTheSample() {

        assertEquals("https://api.example.com/v1", sample.encodes()
                .getObjectPropertyUri("http://a.ml/vocabularies/restConnect#baseUri").get(0)
                .getScalarByPropertyUri("http://a.ml/vocabularies/apiContract#url").get(0));
    }

    @Test
    void validatesTheSample() throws Exception {

        assertTrue(handler.validate(sample));
    }

    @Test
    void readsBaseUris() {

        assertEquals(List.of("https://api.example.com/v1"), handler.getBaseUri(sample));

        // The sample declares two base URIs, as the map below shows, yet getBaseUri lists only the
        // one that the map pairs with true.
        assertEquals("multiple", handler.getBaseUriType(sample));

        assertEquals(Map.of("https://api.example.com/v1", true, "https://eu.api.example.com/v1", false),
                handler.getMultipleBaseUris(sample));
    }

    @Test
    void readsPagingMethods() {

        assertEquals(2, handler.getPaginations(sample).size());

        Map<String, Paging> paging = handler.getPagingMethods(sample);

        assertEquals("OFFSET", paging.get("offsetPaging").getType());

        assertEquals(0, paging.get("offsetPaging").getParameter().getInitialOffset());

        assertEquals("payload.items",
                paging.get("offsetPaging").getParameter().getPagingResponseExpression().getContent());

        assertEquals("next", paging.get("tokenPaging").getParameter().getNextTokenParamName());

        assertEquals("payload.total",
                paging.get("tokenPaging").getParameter().getTotalResultsExpression().getContent());
    }

    @Test
    void tellsPaginatedOperations() {

        // The path is given in a different case from the sample's /items, and the lookup still
        // matches it.
        assertTrue(handler.isOperationMethodPaginated(sample, "/ITEMS", "get"));

        assertFalse(handler.isOperationMethodPaginated(sample, "/items", "POST"));
    }

    @Test
    void listsApiPaths() {

        assertEquals(3, handler.getEndpoints(sample).size());

        // getApiPaths still lists /internal, which the checks below report as an ignored endpoint.
        assertEquals(Set.of("/items", "/items/{id}", "/internal"), handler.getApiPaths(sample));
    }

    @Test
    void tellsIgnoredEndpointsAndOperations() {

        assertTrue(handler.isEndpointIgnored(sample, "/internal"));

        assertFalse(handler.isEndpointIgnored(sample, "/items"));

        assertTrue(handler.isOperationMethodIgnored(sample, "/items/{id}", "DELETE"));

        assertFalse(handler.isOperationMethodIgnored(sample, "/items/{id}", "GET"));
    }

    @Test
    void readsDefaultMediaType() {

        assertEquals("application/json", handler.getDefaultMediaType(sample, "/items", "POST"));

        assertNull(handler.getDefaultMediaType(sample, "/items", "GET"));
    }

    @Test
    void readsOperationName() {

        assertEquals("listItems", handler.geOperationName(sample, "/items", "GET"));

        assertEquals("createItem", handler.geOperationName(sample, "/items", "post"));
    }

    @Test
    void unknownPathsAndMethodsAnswerFalseOrNull() {

        assertFalse(handler.isEndpointIgnored(sample, "/unknown"));

        // /internal is ignored as an endpoint, yet the operation-level check still answers false
        // for its GET.
        assertFalse(handler.isOperationMethodIgnored(sample, "/internal", "GET"));

        assertFalse(handler.isOperationMethodPaginated(sample, "/unknown", "GET"));

        assertNull(handler.getDefaultMediaType(sample, "/items", "PATCH"));

        assertNull(handler.geOperationName(sample, "/unknown", "GET"));
    }

    @Test
    void missingMandatoryPropertyFailsValidation() throws Exception {

        // The baseUri entry lacks a mandatory property, and validate reports this by returning
        // false rather than throwing.
        assertFalse(handler.validate(parse("baseUri:\n  - baseUriType: single\n")));
    }

    @Test
    void nonIntegerOffsetFailsPagingMethods() throws Exception {

        // Parsing does not validate, so the string reaches getPagingMethods, which throws
        // NumberFormatException when it converts initialOffset to an integer.
        DialectInstance metadata = parse("paginationDeclarations:\n  - name: p\n    paginationType: OFFSET\n"
                + "    paginationParameters:\n      initialOffset: ten\n");

        assertThrows(NumberFormatException.class, () -> handler.getPagingMethods(metadata));
    }

    @Test
    void unknownDialectFailsConstructor() {

        // A dialect file name that cannot be found makes the constructor throw
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> new RestConnectMetadataHandler("no-such-dialect.yaml"));
    }
}
