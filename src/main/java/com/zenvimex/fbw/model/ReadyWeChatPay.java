/*
 * Holds an order number plus the nested PayData with the request parameters for a pay call, all
 * read through getters only. Gson's SerializedName annotation maps the JSON key "package" onto
 * packageValue, so code that passes the parameters on must read getPackageValue for that key.
 */
package com.zenvimex.fbw.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

public class ReadyWeChatPay extends BaseModel {
    private String ordernumber;
    private PayData data;

    public String getOrdernumber() {
        return ordernumber;
    }

    public PayData getData() {
        return data;
    }

    /**
     * The pay request parameters, as the pay service takes them.
     */
    public static class PayData extends BaseModel {
        private String appid;
        private String partnerid;
        private String prepayid;
        // "package" is a Java keyword, so the field takes another name.
        @SerializedName("package")
        private String packageValue;
        private String noncestr;
        /**
         * Kept as text, so it is passed on exactly as it came, with no numeric parsing or
         * reformatting.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
