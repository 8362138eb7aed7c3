/*
 * Immutable report record of a page, category and code, created only through the nested Builder
 * because the constructor is private. The Builder setters chain by returning the builder, and
 * build copies its three fields into a new instance, so later setter calls on the same builder
 * leave records already built unchanged.
 */
package report;

/**
 * 一条上报数据
 */
public class ReportData {
    private final String page;
    private final String category;
    private final String code;

    private ReportData(Builder builder) {
        this.page = builder.page;
        this.category = builder.category;
        this.code = builder.code;
    }

    public String getPage() {
        return page;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ReportData{page=" + page + ", category=" + category + ", code=" + code + "}";
    }

    /**
     * Any field left unset stays null, and build does no checks.
     */
    public static class Builder {
        private String page;
        private String category;
        private String code;

        public Builder setPage(String page) {
            this.page = page;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public ReportData build() {
            return new ReportData(this);
        }
    }
}
