package metadata.model;

/**
 * An expression of a paging strategy, such as the one that reads the next token from a response.
 */
public class Expression {

    private final String language;

    private final String content;

    public Expression(String language, String content) {

        this.language = language;
        this.content = content;
    }

    /**
     * The language the content is written in.
     */
    public String getLanguage() {

        return language;
    }

    /**
     * The expression itself.
     */
    public String getContent() {

        return content;
    }
}
