package metadata.model;

/**
 * The parameters of a pagination strategy; those the metadata leaves out are null.
 */
public class PagingParameter {

    private String offsetParamName;

    private Integer initialOffset;

    private String nextTokenParamName;

    private Expression nextTokenExpression;

    private String pageNumberParamName;

    private Integer initialPageNumber;

    private Expression totalResultsExpression;

    private Expression pagingResponseExpression;

    /**
     * The name of the offset query parameter.
     */
    public String getOffsetParamName() {

        return offsetParamName;
    }

    public void setOffsetParamName(String offsetParamName) {

        this.offsetParamName = offsetParamName;
    }

    /**
     * The offset of the first page.
     */
    public Integer getInitialOffset() {

        return initialOffset;
    }

    public void setInitialOffset(Integer initialOffset) {

        this.initialOffset = initialOffset;
    }

    /**
     * The name of the next token query parameter.
     */
    public String getNextTokenParamName() {

        return nextTokenParamName;
    }

    public void setNextTokenParamName(String nextTokenParamName) {

        this.nextTokenParamName = nextTokenParamName;
    }

    /**
     * The expression that reads the next token from a response.
     */
    public Expression getNextTokenExpression() {

        return nextTokenExpression;
    }

    public void setNextTokenExpression(Expression nextTokenExpression) {

        this.nextTokenExpression = nextTokenExpression;
    }

    /**
     * The name of the page number query parameter.
     */
    public String getPageNumberParamName() {

        return pageNumberParamName;
    }

    public void setPageNumberParamName(String pageNumberParamName) {

        this.pageNumberParamName = pageNumberParamName;
    }

    /**
     * The number of the first page.
     */
    public Integer getInitialPageNumber() {

        return initialPageNumber;
    }

    public void setInitialPageNumber(Integer initialPageNumber) {

        this.initialPageNumber = initialPageNumber;
    }

    /**
     * The expression that reads the total number of results.
     */
    public Expression getTotalResultsExpression() {

        return totalResultsExpression;
    }

    public void setTotalResultsExpression(Expression totalResultsExpression) {

        this.totalResultsExpression = totalResultsExpression;
    }

    /**
     * The expression that reads the items of a page.
     */
    public Expression getPagingResponseExpression() {

        return pagingResponseExpression;
    }

    public void setPagingResponseExpression(Expression pagingResponseExpression) {

        this.pagingResponseExpression = pagingResponseExpression;
    }
}
