// Stand-in for the store's billing service: every purchase answers unpaid, unless a test
// has called setPaidForTesting(true).
package billing;

public class BillingService {
    private static boolean paid;

    public static boolean purchase(String sku) {
        return paid;
    }

    public static void setPaidForTesting(boolean answerPaid) {
        paid = answerPaid;
    }
}
