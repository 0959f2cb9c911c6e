// Stand-in for the Alipay and WeChat Pay SDKs: a pay service that answers unpaid (user cancelled) unless a test sets a Payer.
package paystub;

import java.util.Map;

/**
 * Blocking calls, like the services they stand for: call them from a worker thread. With no
 * Payer set, Alipay answers status "6001" and WeChat Pay answers code -2, both meaning the user
 * cancelled.
 */
public final class PayService {

    /**
     * The hook a test replaces to decide the answers.
     */
    public interface Payer {
        /**
         * @param orderInfo the signed order text from the server
         * @return an Alipay-style status: "9000" paid, "8000" being processed, "6001" cancelled,
         * anything else failed
         */
        String alipay(String orderInfo);

        /**
         * @param request appid, partnerid, prepayid, package, noncestr, timestamp and sign
         * @return a WeChat-style code: 0 paid, -2 cancelled, anything else failed
         */
        int wechat(Map<String, String> request);
    }

    private static volatile Payer payer;

    private PayService() {
    }

    /**
     * @param p the answers to give from now on, or null for the unpaid default
     */
    public static void setPayer(Payer p) {
        payer = p;
    }

    public static String alipay(String orderInfo) {
        Payer p = payer;
        return p == null ? "6001" : p.alipay(orderInfo);
    }

    public static int wechat(Map<String, String> request) {
        Payer p = payer;
        return p == null ? -2 : p.wechat(request);
    }
}
