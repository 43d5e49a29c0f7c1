/*
 * Reads a Rest Connect metadata document written in an AML dialect and answers questions about it:
 * base URIs, pagination strategies, endpoints, and flags on each operation. The constructor
 * registers the dialect with AMF through static calls. Callers then parse a file into a
 * DialectInstance, can resolve and validate it, and pass it to the query methods. Every query
 * starts from the encoded root element, follows object properties keyed by vocabulary IRIs, and
 * reads the first value of each scalar property. Endpoint and operation lookups match path and
 * method case-insensitively and stop at the first endpoint whose path matches.
 */
package metadata;

import amf.MessageStyle;
import amf.ProfileName;
import amf.client.AMF;
import amf.client.model.document.DialectInstance;
import amf.client.model.domain.DialectDomainElement;
import amf.client.parse.Aml10Parser;
import amf.client.resolve.Resolver;
import amf.client.validate.ValidationReport;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import metadata.model.Expression;
import metadata.model.Paging;
import metadata.model.PagingParameter;

public class RestConnectMetadataHandler {

    /**
     * Vocabulary IRIs used as property keys into the parsed dialect graph. Changing one changes
     * which property every lookup below reads.
     */
    private static final String AML_REST_CONNECT_PAGINATION_DECLARATIONS = "http://a.ml/vocabularies/restConnect#paginationDeclarations";
    /**
     * Holds the core name term rather than a restConnect term. getPagingMethods uses its value as
     * the key of each pagination declaration.
     */
    private static final String AML_REST_CONNECT_PAGINATION_DECLARATION = "http://a.ml/vocabularies/core#name";
    private static final String AML_REST_CONNECT_PAGINATION_TYPE = "http://a.ml/vocabularies/restConnect#paginationType";
    private static final String AML_REST_CONNECT_PAGINATION_PARAMETERS = "http://a.ml/vocabularies/restConnect#paginationParameters";
    private static final String AML_REST_CONNECT_PAGINATION_OFFSET_PARAM_NAME = "http://a.ml/vocabularies/restConnect#offsetParamName";
    private static final String AML_REST_CONNECT_PAGINATION_INITIAL_OFFSET = "http://a.ml/vocabularies/restConnect#initialOffset";
    private static final String AML_REST_CONNECT_PAGINATION_NEXT_TOKEN_PARAM_NAME = "http://a.ml/vocabularies/restConnect#nextTokenParamName";
    private static final String AML_REST_CONNECT_PAGINATION_NEXT_TOKEN_EXPRESSION = "http://a.ml/vocabularies/restConnect#nextTokenExpression";
    private static final String AML_REST_CONNECT_PAGINATION_PAGE_NUMBER_PARAM_NAME = "http://a.ml/vocabularies/restConnect#pageNumberParamName";
    private static final String AML_REST_CONNECT_PAGINATION_INITIAL_PAGE_NUMBER = "http://a.ml/vocabularies/restConnect#initialPageNumber";
    private static final String AML_REST_CONNECT_PAGINATION_TOTAL_RESULTS_EXPRESSION = "http://a.ml/vocabularies/restConnect#totalResultsExpression";
    private static final String AML_REST_CONNECT_PAGINATION_PAGING_RESPONSE_EXPRESSION = "http://a.ml/vocabularies/restConnect#pagingResponseExpression";
    private static final String AML_REST_CONNECT_EXPRESSION_LANGUAGE = "http://a.ml/vocabularies/restConnect#expressionLanguage";
    private static final String AML_REST_CONNECT_EXPRESSION_CONTENT = "http://a.ml/vocabularies/restConnect#expressionContent";
    /**
     * Only the presence of this property on an operation is checked, by isApiPathPaginated. Its
     * value is never read.
     */
    private static final String AML_REST_CONNECT_PAGINATION = "http://a.ml/vocabularies/restConnect#paginationReference";
    private static final String AML_REST_CONNECT_BASE_URI = "http://a.ml/vocabularies/restConnect#baseUri";
    private static final String AML_API_CONTRACT_URL = "http://a.ml/vocabularies/apiContract#url";
    private static final String AML_REST_CONNECT_BASE_URI_TYPE = "http://a.ml/vocabularies/restConnect#baseUriType";
    /**
     * Read from inside the first baseUri element only, by getMultipleBaseUris.
     */
    private static final String AML_REST_CONNECT_MULTIPLE_BASE_URI = "http://a.ml/vocabularies/restConnect#multipleBaseUri";
    private static final String AML_REST_CONNECT_DEFAULT_BASE_URI = "http://a.ml/vocabularies/restConnect#defaultBaseUri";
    private static final String AML_API_CONTRACT_ENDPOINT = "http://a.ml/vocabularies/apiContract#endpoint";
    private static final String AML_API_CONTRACT_PATH = "http://a.ml/vocabularies/apiContract#path";
    private static final String AML_REST_CONNECT_IGNORE = "http://a.ml/vocabularies/restConnect#ignore";
    private static final String AML_API_CONTRACT_SUPPORTED_OPERATION = "http://a.ml/vocabularies/apiContract#supportedOperation";
    private static final String AML_API_CONTRACT_METHOD = "http://a.ml/vocabularies/apiContract#method";
    private static final String AML_REST_CONNECT_DEFAULT_MEDIA_TYPE = "http://a.ml/vocabularies/restConnect#defaultMediaType";
    private static final String AML_REST_CONNECT_OPERATION_NAME = "http://a.ml/vocabularies/restConnect#operationName";

    /**
     * Registration is a side effect of construction: each new handler runs AMF init and dialect
     * registration again. The instance itself keeps no fields.
     */
    public RestConnectMetadataHandler(String dialect) throws ExecutionException, InterruptedException, MalformedURLException, URISyntaxException {
        initializeAMF(dialect);
    }

    private static void initializeAMF(String dialect)
            throws ExecutionException, InterruptedException, URISyntaxException, MalformedURLException {

        // The dialect is a resource name resolved by the context class loader. getResource returns
        // null when the resource is not found, so toURI then throws a NullPointerException.
        URI uri = Thread.currentThread().getContextClassLoader().getResource(dialect).toURI();

        // init returns a future, and get blocks until AMF is ready. This must finish before the
        // dialect is registered. A failure surfaces as an ExecutionException.
        AMF.init().get();

        // The URL string may be a file: or jar: URL, depending on where the resource was found.
        AMF.registerDialect(uri.toURL().toString()).get();
    }

    /**
     * The File becomes a file: URL for the AML 1.0 parser. The cast throws ClassCastException if
     * the parsed document is not a dialect instance.
     */
    public DialectInstance parseMetadata(File resource) throws ExecutionException, InterruptedException, MalformedURLException {

        return (DialectInstance) new Aml10Parser().parseFileAsync(resource.toURL().toString()).get();
    }

    /**
     * Runs the "AML 1.0" resolution pipeline on the parsed instance and casts the result back to a
     * DialectInstance.
     */
    public DialectInstance resolveMetadata(DialectInstance metadata) throws ExecutionException, InterruptedException {

        return (DialectInstance) new Resolver("AML 1.0").resolve(metadata);
    }

    /**
     * Returns the report's conformance result. The full report is printed to standard error only
     * when the document does not conform, so a valid document produces no output.
     */
    public boolean validate(DialectInstance metadata) throws ExecutionException, InterruptedException {

        ValidationReport report =  AMF.validate(metadata,
                ProfileName.apply("Rest Connect Metadata 1.0"), MessageStyle.apply("AMF")).get();

        //Verify if the dialect-instance is valid for the given dialect
        if(!report.conforms()){
            //Write the report to the standard error
            System.err.println(report.toString());
        }
        return report.conforms();
    }

    /**
     * Builds one string per baseUri element, in the order the list returns them, from the first
     * url value of each. An element with no url value makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public List<String> getBaseUri(DialectInstance dialectInstance) {

        List<DialectDomainElement> alternativeServerList = dialectInstance.encodes()
                .getObjectPropertyUri(AML_REST_CONNECT_BASE_URI);

        // Presized to the element count, because exactly one string is added per element.
        List<String> alternativeServers = new ArrayList<>(alternativeServerList.size());

        for (DialectDomainElement alternativeServerElement : alternativeServerList) {

            alternativeServers.add(
                    alternativeServerElement.getScalarByPropertyUri(AML_API_CONTRACT_URL).get(0).toString());
        }

        return alternativeServers;
    }

    /**
     * Reads only the first baseUri element. If the root has no baseUri, or that element has no
     * type value, get(0) throws.
     */
    public String getBaseUriType(DialectInstance dialectInstance) {

        return dialectInstance.encodes()
                .getObjectPropertyUri(AML_REST_CONNECT_BASE_URI).get(0)
                .getScalarByPropertyUri(AML_REST_CONNECT_BASE_URI_TYPE).get(0)
                .toString();
    }

    /**
     * Maps each nested URL to its default flag. For example, entries (url a, default "true") and
     * (url b, no default) give {a=true, b=false}. A repeated URL keeps the flag of the later
     * entry. HashMap iteration order is unspecified.
     */
    public Map<String, Boolean> getMultipleBaseUris(DialectInstance dialectInstance) {

        List<DialectDomainElement> multipleBaseUris = dialectInstance.encodes()
                .getObjectPropertyUri(AML_REST_CONNECT_BASE_URI).get(0)
                .getObjectPropertyUri(AML_REST_CONNECT_MULTIPLE_BASE_URI);

        Map<String, Boolean> multipleBaseUrisMap = new HashMap<>(multipleBaseUris.size());

        for (DialectDomainElement alternativeServerElement : multipleBaseUris) {

            // Possibly empty; an absent default flag becomes false below.
            List<Object> defaults =
                    alternativeServerElement.getScalarByPropertyUri(AML_REST_CONNECT_DEFAULT_BASE_URI);

            multipleBaseUrisMap
                    .put(alternativeServerElement.getScalarByPropertyUri(AML_API_CONTRACT_URL).get(0).toString(),
                    defaults.isEmpty() ? false : Boolean.valueOf(defaults.get(0).toString()));
        }

        return multipleBaseUrisMap;
    }


    /**
     * Returns the raw declaration elements; getPagingMethods converts them into Paging objects.
     */
    public List<DialectDomainElement> getPaginations(DialectInstance dialectInstance) {

        return dialectInstance.encodes()
                .getObjectPropertyUri(AML_REST_CONNECT_PAGINATION_DECLARATIONS);
    }

    /**
     * Returns one Paging per declaration, keyed by the declaration name; a repeated name keeps the
     * later declaration. Each declaration must have a name and a type value, or get(0) throws.
     * Only the first element of paginationParameters is read.
     */
    public Map<String, Paging> getPagingMethods(DialectInstance dialectInstance) {

        Map<String, Paging> pagingMap = new HashMap<>();

        for (DialectDomainElement paginationElement : getPaginations(dialectInstance)) {

            String pagingStrategyName = paginationElement.getScalarByPropertyUri
                    (AML_REST_CONNECT_PAGINATION_DECLARATION)
                    .get(0).toString();

            String pagingType = paginationElement.getScalarByPropertyUri(AML_REST_CONNECT_PAGINATION_TYPE)
                    .get(0).toString();

            List<DialectDomainElement> parameters =
                    paginationElement.getObjectPropertyUri(AML_REST_CONNECT_PAGINATION_PARAMETERS);

            // Created for every declaration, even one without parameters. In that case the Paging
            // receives this object with no setter called.
            PagingParameter pagingParameter = new PagingParameter();

            // All eight settings are applied only inside this branch, and any property that is
            // missing is set to null.
            if (!parameters.isEmpty()) {

                DialectDomainElement pagingParameterItem = parameters.get(0);

                List<Object> offsetParamName =
                        pagingParameterItem.getScalarByPropertyUri(AML_REST_CONNECT_PAGINATION_OFFSET_PARAM_NAME);

                List<Object> initialOffset =
                        pagingParameterItem.getScalarByPropertyUri(AML_REST_CONNECT_PAGINATION_INITIAL_OFFSET);

                List<Object> nextTokenParamName =
                        pagingParameterItem.getScalarByPropertyUri(AML_REST_CONNECT_PAGINATION_NEXT_TOKEN_PARAM_NAME);

                List<DialectDomainElement> nextTokenExpression =
                        pagingParameterItem.getObjectPropertyUri(AML_REST_CONNECT_PAGINATION_NEXT_TOKEN_EXPRESSION);

                List<Object> pageNumberParamName =
                        pagingParameterItem.getScalarByPropertyUri(AML_REST_CONNECT_PAGINATION_PAGE_NUMBER_PARAM_NAME);

                List<Object> initialPageNumber =
                        pagingParameterItem.getScalarByPropertyUri(AML_REST_CONNECT_PAGINATION_INITIAL_PAGE_NUMBER);

                List<DialectDomainElement> totalResultsExpression =
                        pagingParameterItem
                                .getObjectPropertyUri(AML_REST_CONNECT_PAGINATION_TOTAL_RESULTS_EXPRESSION);

                List<DialectDomainElement> pagingResponseExpression =
                        pagingParameterItem
                                .getObjectPropertyUri(AML_REST_CONNECT_PAGINATION_PAGING_RESPONSE_EXPRESSION);


                pagingParameter
                        .setOffsetParamName(offsetParamName.isEmpty() ? null :
                                offsetParamName.get(0).toString());

                // The scalar's text is parsed as a decimal integer. A value whose text is "10"
                // gives 10, while text such as "10.0" throws NumberFormatException and aborts the
                // whole map.
                pagingParameter
                        .setInitialOffset(initialOffset.isEmpty() ? null :
                                Integer.valueOf(initialOffset.get(0).toString()));

                pagingParameter
                        .setNextTokenParamName(nextTokenParamName.isEmpty() ? null :
                                nextTokenParamName.get(0).toString());

                // getExpression yields null when the property is absent, so the three expression
                // fields stay null for strategies that do not use them.
                pagingParameter
                        .setNextTokenExpression(getExpression(nextTokenExpression));

                pagingParameter
                        .setPageNumberParamName(pageNumberParamName.isEmpty() ? null :
                                pageNumberParamName.get(0).toString());

                pagingParameter
                        .setInitialPageNumber(initialPageNumber.isEmpty() ? null :
                                Integer.valueOf(initialPageNumber.get(0).toString()));

                pagingParameter
                        .setTotalResultsExpression(getExpression(totalResultsExpression));

                pagingParameter
                        .setPagingResponseExpression(getExpression(pagingResponseExpression));

            }

            // The name is stored both as the map key and inside the Paging.
            pagingMap.put(
                    pagingStrategyName, new Paging(pagingStrategyName, pagingType, pagingParameter));
        }

        return pagingMap;

    }

    /**
     * Serves the next-token, total-results and paging-response expressions alike. Only the first
     * element is used, and it must have both a language and a content value. Returns null for an
     * empty list.
     */
    public Expression getExpression(List<DialectDomainElement> expressions) {

        // Only the first element counts. If it lacks a language or content value, get(0) throws.
        if (!expressions.isEmpty()) {

            return new Expression(expressions.get(0)
                    .getScalarByPropertyUri(AML_REST_CONNECT_EXPRESSION_LANGUAGE).get(0).toString(),
                    expressions.get(0)
                            .getScalarByPropertyUri(AML_REST_CONNECT_EXPRESSION_CONTENT).get(0).toString());
        }

        return null;
    }


    /**
     * Returns false when no endpoint path matches, when that endpoint has no operation with the
     * method, or when the matched operation has no paginationReference. Path and method compare
     * ignoring case, so "/Users" and "GET" match "/users" and "get".
     */
    public boolean isOperationMethodPaginated(DialectInstance dialectInstance,
                                              String endpoint,
                                              String operationMethod) {

        boolean isOperationMethodPaginated = false;

        for (DialectDomainElement endpointsElement : getEndpoints(dialectInstance)) {

            List<Object> paths = endpointsElement.getScalarByPropertyUri(AML_API_CONTRACT_PATH);

            // Endpoints without a path value are skipped here instead of throwing.
            if (!paths.isEmpty() && paths.get(0).toString().equalsIgnoreCase(endpoint)) {

                List<DialectDomainElement> supportedOperation =
                        endpointsElement.getObjectPropertyUri(AML_API_CONTRACT_SUPPORTED_OPERATION);

                for (DialectDomainElement operationItem : supportedOperation) {

                    List<Object> methods = operationItem.getScalarByPropertyUri(AML_API_CONTRACT_METHOD);

                    // Only the first method value of an operation is compared.
                    if (!methods.isEmpty() && methods.get(0).toString().equalsIgnoreCase(operationMethod)) {

                        isOperationMethodPaginated = isApiPathPaginated(operationItem);

                        break;
                    }
                }

                // Stops after the first endpoint with a matching path, even if none of its
                // operations matched. A later endpoint with the same path is never searched.
                break;
            }
        }

        return isOperationMethodPaginated;
    }
    

    /**
     * Despite the name, this receives an operation element and reports whether it carries a
     * pagination reference.
     */
    private boolean isApiPathPaginated(DialectDomainElement operationElement) {

        return !operationElement.getScalarByPropertyUri(AML_REST_CONNECT_PAGINATION).isEmpty();
    }


    /**
     * Shared entry point for all endpoint lookups. It returns the endpoint elements of the root in
     * the list's order.
     */
    public List<DialectDomainElement> getEndpoints(DialectInstance dialectInstance) {

        return dialectInstance.encodes()
                .getObjectPropertyUri(AML_API_CONTRACT_ENDPOINT);
    }
    
    /**
     * Collects the first path value of each endpoint with its case kept, unlike the lookups, which
     * ignore case. The HashSet drops repeated paths and has no fixed order. An endpoint without a
     * path value makes get(0) throw.
     */
    public Set<String> getApiPaths(DialectInstance dialectInstance) {

        Set<String> apiPaths = new HashSet<>();
        for (DialectDomainElement endpointsElement : getEndpoints(dialectInstance)) {

            apiPaths.add(endpointsElement.getScalarByPropertyUri(AML_API_CONTRACT_PATH).get(0).toString());
        }

        return apiPaths;
    }

    /**
     * Used for both endpoint and operation elements. A missing ignore value gives false; text
     * "TRUE" gives true, and any other text gives false.
     */
    private boolean isApiPathIgnored(DialectDomainElement endpointsElement) {

        List<Object> ignores = endpointsElement.getScalarByPropertyUri(AML_REST_CONNECT_IGNORE);

        return ignores.isEmpty() ? false : Boolean.valueOf(ignores.get(0).toString());
    }


    /**
     * Returns the ignore flag of the first endpoint whose path matches, ignoring case, or false if
     * none matches. Operation-level ignore flags are not consulted.
     */
    public boolean isEndpointIgnored(DialectInstance dialectInstance, String endPoint) {

        boolean isEndpointIgnored = false;
        for (DialectDomainElement endpointsElement : getEndpoints(dialectInstance)) {

            // ofNullable guards only against a null list. An empty path list makes get(0) throw
            // inside the map step instead of skipping that endpoint. The filter empties the
            // Optional when the path differs.
            Optional<String> apiPathMetadata =
                    Optional.ofNullable(endpointsElement.getScalarByPropertyUri(AML_API_CONTRACT_PATH))
                            .map(x -> x.get(0)).map(Object::toString)
                            .filter(path -> path.equalsIgnoreCase(endPoint));

            if (apiPathMetadata.isPresent()) {

                isEndpointIgnored = isApiPathIgnored(endpointsElement);

                break;
            }

        }

        return isEndpointIgnored;
    }

    /**
     * Follows the same search as isOperationMethodPaginated but returns the matched operation's
     * own ignore flag. The endpoint-level ignore flag is not combined in, so an ignored endpoint
     * can still report false here.
     */
    public boolean isOperationMethodIgnored(DialectInstance dialectInstance, String endpoint,
                                            String operationMethod) {

        boolean isOperationMethodIgnored = false;

        for (DialectDomainElement endpointsElement : getEndpoints(dialectInstance)) {

            List<Object> paths = endpointsElement.getScalarByPropertyUri(AML_API_CONTRACT_PATH);

            if (!paths.isEmpty() && paths.get(0).toString().equalsIgnoreCase(endpoint)) {

                List<DialectDomainElement> supportedOperation =
                        endpointsElement.getObjectPropertyUri(AML_API_CONTRACT_SUPPORTED_OPERATION);

                for (DialectDomainElement operationItem : supportedOperation) {

                    List<Object> methods = operationItem.getScalarByPropertyUri(AML_API_CONTRACT_METHOD);

                    if (!methods.isEmpty() && methods.get(0).toString().equalsIgnoreCase(operationMethod)) {

                        isOperationMethodIgnored = isApiPathIgnored(operationItem);

                        break;
                    }
                }

                break;
            }
        }

        return isOperationMethodIgnored;
    }
    
    /**
     * Returns the first default media type of the matched operation. It returns null when the path
     * or method is not found, or when the operation has none.
     */
    public String getDefaultMediaType(DialectInstance dialectInstance, String endpoint,
                                      String operationMethod) {

        String defaultMediaType = null;

        for (DialectDomainElement endpointsElement : getEndpoints(dialectInstance)) {

            Optional<String> apiPathMetadata =
                    Optional.ofNullable(endpointsElement.getScalarByPropertyUri(AML_API_CONTRACT_PATH))
                            .map(x -> x.get(0)).map(Object::toString)
                            .filter(path -> path.equalsIgnoreCase(endpoint));

            if (apiPathMetadata.isPresent()) {

                List<DialectDomainElement> supportedOperation =
                        endpointsElement.getObjectPropertyUri(AML_API_CONTRACT_SUPPORTED_OPERATION);

                for (DialectDomainElement operationItem : supportedOperation) {

                    // Unlike the other lookups, this checks every method value, not just the
                    // first. A missing list becomes an empty stream and null entries are skipped.
                    // For example, values ["get", "post"] with operationMethod "POST" count as a
                    // match.
                    Optional<Object> method =
                            Optional.ofNullable(operationItem.getScalarByPropertyUri(AML_API_CONTRACT_METHOD))
                                    .map(Collection::stream)
                                    .orElseGet(Stream::empty)
                                    .filter(Objects::nonNull)
                                    .filter(o -> o.toString().equalsIgnoreCase(operationMethod))
                                    .findFirst();

                    if (method.isPresent()) {

                        List<Object> defaultMediaTypes =
                                operationItem.getScalarByPropertyUri(AML_REST_CONNECT_DEFAULT_MEDIA_TYPE);

                        // A matched operation without a default media type ends the search with
                        // null. Later operations with the same method are not tried.
                        defaultMediaType = defaultMediaTypes.isEmpty() ? null :
                                defaultMediaTypes.get(0).toString();

                        break;

                    }
                }

                // Only the first endpoint whose path matches is searched.
                break;
            }
        }

        return defaultMediaType;
    }
    

    /**
     * Returns null when the path is unknown, when no operation of the endpoint has apiMethod, or
     * when the matched operation has no operation name.
     */
    public String geOperationName(DialectInstance dialectInstance,
                                  String apiPath, String apiMethod) {

        String operationName = null;

        for (DialectDomainElement endpointsElement : getEndpoints(dialectInstance)) {

            Optional<String> apiPathMetadata =
                    Optional.ofNullable(endpointsElement.getScalarByPropertyUri(AML_API_CONTRACT_PATH))
                            .map(x -> x.get(0)).map(Object::toString)
                            .filter(path -> path.equalsIgnoreCase(apiPath));

            if (apiPathMetadata.isPresent()) {

                List<DialectDomainElement> supportedOperation =
                        endpointsElement.getObjectPropertyUri(AML_API_CONTRACT_SUPPORTED_OPERATION);

                for (DialectDomainElement operationItem : supportedOperation) {

                    List<Object> annotatedMethod = operationItem
                            .getScalarByPropertyUri(AML_API_CONTRACT_METHOD);

                    // Compares only the first method value of the operation, ignoring case. An
                    // operation with no method value is skipped.
                    if (!annotatedMethod.isEmpty() && annotatedMethod.get(0).toString()
                            .equalsIgnoreCase(apiMethod)) {

                        List<Object> apiOperationName = operationItem
                                .getScalarByPropertyUri(AML_REST_CONNECT_OPERATION_NAME);

                        operationName = apiOperationName.isEmpty() ? null : apiOperationName.get(0).toString();

                        break;
                    }
                }

                // Ends the search after the first endpoint with a matching path, whether or not
                // one of its operations matched.
                break;
            }
        }

        return operationName;
    }
}
