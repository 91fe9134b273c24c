/*
 * Holds an organization's configuration as delivered in JSON and read by Gson: identity, feature
 * switches, counts, dates, URLs, toolbar and drawer layouts, help videos, a hotline contact and
 * sharing data. Gson matches each field to the key in its SerializedName. It builds the object
 * through the implicit no-argument constructor, so a key missing from the JSON leaves that field's
 * initializer in place. Feature switches are ints rather than booleans, and several start at -1 or
 * an AppConstants.YesNo value so that a missing key leaves a marker rather than 0. The accessors
 * do no validation or copying.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.YoutubeKeyUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field read from the response carries SerializedName, and most also carry Expose. Expose
 * only matters when the Gson instance excludes fields that lack it.
 */
public class OrganizationDetails {

    /**
     * This is a primitive int, so a response without an id leaves orgId at 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    private int orgId;

    @SerializedName("code")
    @Expose
    private String orgCode;

    @SerializedName("name")
    @Expose
    private String orgName;

    /**
     * This field has no private modifier, so code in the same package can read or write it
     * directly as well as through getIsAppLite.
     */
    @SerializedName("isAppLite")
    @Expose
    int isAppLite;

    @SerializedName("resources")
    @Expose
    private int isResourcesFeature;

    @SerializedName("customTest")
    @Expose
    private int isCustomTestFeature;

    /**
     * This list starts empty, so getToolbarItems returns an empty list rather than null when the
     * response has no toolbarConfig key.
     */
    @SerializedName("toolbarConfig")
    @Expose
    private ArrayList<ToolbarItem> toolbarItems = new ArrayList<>();

    @SerializedName("appIcon")
    @Expose
    private String appIconUrl;

    @SerializedName("contentStore")
    @Expose
    private int isContentStoreFeature;

    /**
     * This starts at the YesNo.INVALID value rather than the int default, so a response without
     * this key leaves the INVALID marker in place.
     */
    @SerializedName("isGroupStudyEnabled")
    @Expose
    private int isGroupStudyEnabled = AppConstants.YesNo.INVALID.getValue();

    @SerializedName("isPromotionalNotificationsOn")
    @Expose
    private int isPromotionalNotificationsOn;

    @SerializedName("isStoreEnabled")
    @Expose
    private int isStoreEnabled;

    /**
     * This count arrives and is kept as a String, while totalSignedUp and totalStudyMaterial are
     * ints. Any arithmetic on it needs parsing first.
     */
    @SerializedName("totalStudents")
    @Expose
    private String totalStudents;

    @SerializedName("totalSignedUp")
    @Expose
    private int totalSignedUp;

    @SerializedName("totalStudyMaterial")
    @Expose
    private int totalStudyMaterial;

    @SerializedName("orgCreatedDate")
    @Expose
    private String orgCreatedDate;

    @SerializedName("appUsageStartDate")
    @Expose
    private String appUsageStartDate;

    @SerializedName("appUrl")
    @Expose
    private String appUrl;

    /**
     * This field has no initializer, so it is null when the drawer key is absent, and callers of
     * getDrawerOptions must allow for that.
     */
    @SerializedName("drawer")
    @Expose
    private ArrayList<DrawerOptionsModel> drawerOptions;

    /**
     * This field is package-private and has no initializer, so getHoltine returns null when
     * clpHotline is absent.
     */
    @SerializedName("clpHotline")
    @Expose
    HotlineModel holtine;

    /**
     * This list starts empty for the same reason as toolbarItems, so callers can iterate it
     * without a null check when helpVideos is missing.
     */
    @SerializedName("helpVideos")
    @Expose
    private ArrayList<HelpVideoData> helpVideos = new ArrayList<>();

    /**
     * This holds the key from YoutubeKeyUtils until the response carries its own youtubeKey. Gson
     * then overwrites it, so a missing key never leaves it null.
     */
    @SerializedName("youtubeKey")
    @Expose
    private String youtubeKey = YoutubeKeyUtils.getDefaultYoutubeKey();

    @SerializedName("ytPlayerHtml")
    @Expose
    private String youtubeHtml;

    /**
     * This field has no Expose annotation. Under a Gson instance that requires Expose it is
     * skipped and stays 0, whatever the JSON holds.
     */
    @SerializedName("uxCamEnabled")
    private int uxCamEnabled;

    /**
     * The -1 start marks a flag the response did not send. For example, a response without
     * isWatermarkActive leaves getIsWatermarkActive at -1, while a sent 0 or 1 replaces it. The
     * four flags below follow the same rule.
     */
    @SerializedName("isWatermarkActive")
    @Expose
    private int isWatermarkActive = -1;

    @SerializedName("isVoiceNotes")
    @Expose
    private int isVoiceNotes = -1;

    @SerializedName("isNotificationPanel")
    @Expose
    private int isNotificationPanel = -1;

    @SerializedName("toShowCategorySelection")
    @Expose
    private int toShowCategorySelection = -1;

    @SerializedName("practiceTestTag")
    @Expose
    private int practiceTestTag = -1;

    /**
     * This list has no initializer, so getAppSharingDataList returns null when shareabilityData is
     * absent.
     */
    @SerializedName("shareabilityData")
    @Expose
    private List<AppSharingData> appSharingDataList;

    @SerializedName("practiceTestTagMsg")
    @Expose
    private String practiceTestTagMsg;
    /**
     * This field also has no Expose annotation. It starts at YesNo.NO, so it reads as NO both when
     * the key is missing and when Gson skips it.
     */
    @SerializedName("isWebSocketEnabled")
    private int isWebSocketEnabled = AppConstants.YesNo.NO.getValue();

    public String getPracticeTestTagMsg() {
        return practiceTestTagMsg;
    }

    public void setPracticeTestTagMsg(String practiceTestTagMsg) {
        this.practiceTestTagMsg = practiceTestTagMsg;
    }

    public String getYoutubeHtml() {
        return youtubeHtml;
    }

    public void setYoutubeHtml(String youtubeHtml) {
        this.youtubeHtml = youtubeHtml;
    }

    public int getIsNotificationPanel() {
        return isNotificationPanel;
    }

    public void setIsNotificationPanel(int isNotificationPanel) {
        this.isNotificationPanel = isNotificationPanel;
    }

    public int getIsVoiceNotes() {
        return isVoiceNotes;
    }

    public void setIsVoiceNotes(int isVoiceNotes) {
        this.isVoiceNotes = isVoiceNotes;
    }

    public int getToShowCategorySelection() {
        return toShowCategorySelection;
    }

    public void setToShowCategorySelection(int toShowCategorySelection) {
        this.toShowCategorySelection = toShowCategorySelection;
    }

    /**
     * This returns the nested hotline object as parsed, or null if the response had no clpHotline.
     */
    public HotlineModel getHoltine() {
        return holtine   ;
      }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getIsWatermarkActive() {
        return isWatermarkActive;
    }

    public void setIsWatermarkActive(int isWatermarkActive) {
        this.isWatermarkActive = isWatermarkActive;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getIsResourcesFeature() {
        return isResourcesFeature;
    }

    public void setIsResourcesFeature(int isResourcesFeature) {
        this.isResourcesFeature = isResourcesFeature;
    }

    public int getIsCustomTestFeature() {
        return isCustomTestFeature;
    }

    public void setIsCustomTestFeature(int isCustomTestFeature) {
        this.isCustomTestFeature = isCustomTestFeature;
    }

    /**
     * This returns the stored list itself rather than a copy, so items a caller adds or removes
     * show up in this object.
     */
    public ArrayList<ToolbarItem> getToolbarItems() {
        return toolbarItems;
    }

    public void setToolbarItems(ArrayList<ToolbarItem> toolbarItems) {
        this.toolbarItems = toolbarItems;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public int getIsContentStoreFeature() {
        return isContentStoreFeature;
    }

    public void setIsContentStoreFeature(int isContentStoreFeature) {
        this.isContentStoreFeature = isContentStoreFeature;
    }

    public int getIsStoreEnabled() {
        return isStoreEnabled;
    }

    public void setIsStoreEnabled(int isStoreEnabled) {
        this.isStoreEnabled = isStoreEnabled;
    }

    public int getIsGroupStudyEnabled() {
        return isGroupStudyEnabled;
    }

    public void setIsGroupStudyEnabled(int isGroupStudyEnabled) {
        this.isGroupStudyEnabled = isGroupStudyEnabled;
    }

    public int getIsPromotionalNotificationsOn() {
        return isPromotionalNotificationsOn;
    }

    public void setIsPromotionalNotificationsOn(int isPromotionalNotificationsOn) {
        this.isPromotionalNotificationsOn = isPromotionalNotificationsOn;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getIsAppLite() {
        return isAppLite;
    }

    public void setIsAppLite(int isAppLite) {
        this.isAppLite = isAppLite;
    }

    /**
     * This may return null, unlike getToolbarItems and getHelpVideos, because drawerOptions starts
     * unset.
     */
    public ArrayList<DrawerOptionsModel> getDrawerOptions() {
        return drawerOptions;
    }

    public void setDrawerOptions(ArrayList<DrawerOptionsModel> drawerOptions) {
        this.drawerOptions = drawerOptions;
    }

    /**
     * This returns the live list, so changes by the caller change this object's help videos.
     */
    public ArrayList<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        this.helpVideos = helpVideos;
    }

    /**
     * This returns the default key from YoutubeKeyUtils unless the response or setYoutubeKey
     * replaced it, or a caller passed null.
     */
    public String getYoutubeKey() {
        return youtubeKey;
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public String getTotalStudents() {
        return totalStudents;
    }

    public void setTotalStudents(String totalStudents) {
        this.totalStudents = totalStudents;
    }

    public int getTotalStudyMaterial() {
        return totalStudyMaterial;
    }

    public void setTotalStudyMaterial(int totalStudyMaterial) {
        this.totalStudyMaterial = totalStudyMaterial;
    }

    public int getUxCamEnabled() {
        return uxCamEnabled;
    }

    public void setUxCamEnabled(int uxCamEnabled) {
    }

    public String getOrgCreatedDate() {
        return orgCreatedDate;
    }

    public void setOrgCreatedDate(String orgCreatedDate) {
        this.orgCreatedDate = orgCreatedDate;
    }

    public String getAppUsageStartDate() {
        return appUsageStartDate;
    }

    public void setAppUsageStartDate(String appUsageStartDate) {
        this.appUsageStartDate = appUsageStartDate;
    }

    public int getTotalSignedUp() {
        return totalSignedUp;
    }

    public void setTotalSignedUp(int totalSignedUp) {
        this.totalSignedUp = totalSignedUp;
    }

    /**
     * This may return null when the response had no shareabilityData, and otherwise returns the
     * stored list itself.
     */
    public List<AppSharingData> getAppSharingDataList() {
        return appSharingDataList;
    }

    public void setAppSharingDataList(List<AppSharingData> appSharingDataList) {
        this.appSharingDataList = appSharingDataList;
    }

    public int getIsWebSocketEnabled() {
        return isWebSocketEnabled;
    }

    public void setIsWebSocketEnabled(int isWebSocketEnabled) {
        this.isWebSocketEnabled = isWebSocketEnabled;
    }

    /**
     * This inner class is not static, so each instance belongs to an enclosing
     * OrganizationDetails. It has only getters, so its values come from parsing alone. A missing
     * enabled key leaves it at 0, and missing strings stay null.
     */
    public class HotlineModel {
        @SerializedName("enabled")
        @Expose
        private int enabled;

        @SerializedName("phoneNo")
        @Expose
        private String phoneNo;

        @SerializedName("contactName")
        @Expose
        private String contactName;

        public int getEnabled(){
            return enabled;
        }

        public String getPhoneNo(){
            return phoneNo;
        }

        public String getContactName(){
            return contactName;
        }
    }

}
