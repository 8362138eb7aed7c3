/*
 * Immutable value for one ad impression's eCPM, revenue, currency and eCPM precision, kept exactly
 * as passed to the constructor. Nothing is validated or converted, so units and rounding depend on
 * the caller.
 */
package revenue;

/**
 * 单次广告收益
 */
public class AdRevenueData {

    private final double ecpm;
    private final double revenue;
    private final String currency;
    private final String ecpmPrecision;

    public AdRevenueData(double ecpm, double revenue, String currency, String ecpmPrecision) {
        this.ecpm = ecpm;
        this.revenue = revenue;
        this.currency = currency;
        this.ecpmPrecision = ecpmPrecision;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEcpmPrecision() {
        return ecpmPrecision;
    }
}
