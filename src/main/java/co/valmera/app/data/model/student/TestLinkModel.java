/*
 * Gson fills TestLink from the "data" object, and getTestLink returns null when that object is
 * absent. The getters return each parsed field unchanged.
 */
package co.valmera.app.data.model.student;

import com.google.gson.annotations.SerializedName;

/** Where a test is taken, as {"data": {"url": ..., ...}}. */
public class TestLinkModel {

    @SerializedName("data")
    private TestLink testLink;

    public TestLink getTestLink() {
        return testLink;
    }

    public static class TestLink {
        @SerializedName("url") private String url;
        @SerializedName("testId") private int testId;
        @SerializedName("onlineTestType") private int onlineTestType;
        /**
         * isNative is a boxed Integer, so it is null when absent, while testId and onlineTestType
         * fall back to 0. Unboxing a null isNative into an int throws NullPointerException, so
         * check it first.
         */
        @SerializedName("isNative") private Integer isNative;
        @SerializedName("cmsAccessToken") private String cmsAccessToken;

        public String getUrl() { return url; }

        public int getTestId() { return testId; }

        public int getOnlineTestType() { return onlineTestType; }

        public Integer getIsNative() { return isNative; }

        public String getCmsAccessToken() { return cmsAccessToken; }
    }
}
