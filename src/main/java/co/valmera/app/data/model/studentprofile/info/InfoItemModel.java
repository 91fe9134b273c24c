/*
 * Gson fills the fields by field name, and the object travels inside InfoAdapterModel's Parcel
 * through Java serialization. Only value and uploadFile can be changed, so an edit updates a
 * field's value in place and flags a file that still has to be sent.
 */
package co.valmera.app.data.model.studentprofile.info;

import java.io.Serializable;

/** One field of a profile section: its name, type and value, and whether it may be edited. */
public class InfoItemModel implements Serializable {

    private int orgId;
    private int sectionId;
    private int subSectionId;
    private String subSectionName;
    private String key;
    private String value;
    private String type;
    private String options;
    private String iconUrl;
    private int isValueEditable;
    private int isMandatory;
    /**
     * Starts at 1, so a field whose response lacks isActive counts as active. Gson keeps this
     * starting value because the class has a no-arg constructor.
     */
    private int isActive = 1;
    /**
     * transient keeps this field out of both Gson and Java serialization, so it is false after
     * parsing or after a parcel round trip.
     */
    private transient boolean uploadFile;

    public int getOrgId() {
        return orgId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSubSectionId() {
        return subSectionId;
    }

    public String getSubSectionName() {
        return subSectionName;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getOptions() {
        return options;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The is-named getters return int flags, not booleans.
     */
    public int isValueEditable() {
        return isValueEditable;
    }

    public int isMandatory() {
        return isMandatory;
    }

    public int isActive() {
        return isActive;
    }

    /** True for a picked local file that is still to be uploaded. */
    public boolean getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(boolean uploadFile) {
        this.uploadFile = uploadFile;
    }
}
