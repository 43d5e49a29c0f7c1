/*
 * Parses, resolves and validates the metadata file named by the first argument, exiting with
 * status 1 when it does not conform, then prints what the handler reads from it. Endpoints and
 * operations are walked through the element model by vocabulary URIs. The path and method found
 * for each are passed back to the handler's per-operation lookups.
 */
import java.io.File;

import amf.client.model.document.DialectInstance;
import amf.client.model.domain.DialectDomainElement;
import metadata.RestConnectMetadataHandler;

/**
 * Reads the metadata file named by the first argument and prints what the handler answers; an
 * invalid file gets its validation report on standard error instead.
 */
public class Example {

    public static void main(String[] args) throws Exception {

        RestConnectMetadataHandler handler = new RestConnectMetadataHandler("rest-connect-metadata.yaml");

        // Resolution runs before validation, so validate sees the resolved instance; with no
        // argument, args[0] throws ArrayIndexOutOfBoundsException.
        DialectInstance metadata = handler.resolveMetadata(handler.parseMetadata(new File(args[0])));

        if (!handler.validate(metadata)) {
            System.exit(1);
        }

        System.out.println("Base URIs: " + handler.getBaseUri(metadata));

        System.out.println("Base URI type: " + handler.getBaseUriType(metadata));

        System.out.println("Multiple base URIs: " + handler.getMultipleBaseUris(metadata));

        handler.getPagingMethods(metadata).forEach((name, paging) -> {

            var parameter = paging.getParameter();

            // Parameters the strategy leaves out print as null, while the three expressions are
            // appended through text only when they are set.
            System.out.println("Paging " + name + ": type " + paging.getType()
                    + ", offset " + parameter.getOffsetParamName() + " from " + parameter.getInitialOffset()
                    + ", page number " + parameter.getPageNumberParamName() + " from " + parameter.getInitialPageNumber()
                    + ", next token " + parameter.getNextTokenParamName()
                    + text("next token", parameter.getNextTokenExpression())
                    + text("total results", parameter.getTotalResultsExpression())
                    + text("paging response", parameter.getPagingResponseExpression()));
        });

        System.out.println("API paths: " + handler.getApiPaths(metadata));

        for (DialectDomainElement endpoint : handler.getEndpoints(metadata)) {

            // get(0) takes the first path value; an endpoint with no path gives an empty list, and
            // get(0) then throws.
            String path = endpoint.getScalarByPropertyUri("http://a.ml/vocabularies/apiContract#path").get(0).toString();

            System.out.println(path + " ignored: " + handler.isEndpointIgnored(metadata, path));

            for (DialectDomainElement operation : endpoint
                    .getObjectPropertyUri("http://a.ml/vocabularies/apiContract#supportedOperation")) {

                String method = operation.getScalarByPropertyUri("http://a.ml/vocabularies/apiContract#method")
                        .get(0).toString();

                // As the tests show, each of these lookups answers false or null for a path or
                // method it does not find, so no check is needed here.
                System.out.println("  " + method + " ignored: " + handler.isOperationMethodIgnored(metadata, path, method)
                        + ", paginated: " + handler.isOperationMethodPaginated(metadata, path, method)
                        + ", default media type: " + handler.getDefaultMediaType(metadata, path, method)
                        + ", operation name: " + handler.geOperationName(metadata, path, method));
            }
        }
    }

    private static String text(String name, metadata.model.Expression expression) {

        // An absent expression gives an empty string, so the printed line drops it; for content
        // payload.total, text("total results", e) gives ", total results " then the language, then
        // ": payload.total".
        return expression == null ? "" : ", " + name + " " + expression.getLanguage() + ": " + expression.getContent();
    }
}
