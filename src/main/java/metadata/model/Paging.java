package metadata.model;

/**
 * A declared pagination strategy: its name, its type and its parameters.
 */
public class Paging {

    private final String name;

    private final String type;

    private final PagingParameter parameter;

    public Paging(String name, String type, PagingParameter parameter) {

        this.name = name;
        this.type = type;
        this.parameter = parameter;
    }

    /**
     * The name operations refer to the strategy by.
     */
    public String getName() {

        return name;
    }

    /**
     * The pagination type, such as offset, page number or next token.
     */
    public String getType() {

        return type;
    }

    /**
     * The parameters; a strategy declared without parameters has one with nothing set.
     */
    public PagingParameter getParameter() {

        return parameter;
    }
}
