/*
 * Mutable holder for one purchase's SKU, order id, token and purchase time, set field by field;
 * only the SKU has a getter, and toString prints all four.
 */
package unnamed;

/**
 * 购买结果
 */
public class PurchaseResult {

    /**
     * Stays 0 until setPurchaseTime is called.
     */
    private long purchaseTime;
    private String sku;
    private String orderId;
    private String token;

    public String getSku() {
        return sku;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "PurchaseResult{" +
                "sku='" + sku + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", orderId='" + orderId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
