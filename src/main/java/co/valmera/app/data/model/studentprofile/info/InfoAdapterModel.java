/*
 * Gson fills each section from the info tab's response. The class then passes sections through a
 * Parcel: the section id, name and editable flag go as primitives and a string, and the field list
 * and footer go as Java-serialized objects. Only getters are exposed, so a section's contents
 * change through its field objects.
 */
package co.valmera.app.data.model.studentprofile.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** One section of the info tab (e.g. "Personal Details") with its fields. */
public class InfoAdapterModel implements Parcelable {

    private int sectionId;
    private String sectionName;
    private int isEditable;
    private ArrayList<InfoItemModel> subSections = new ArrayList<>();
    private SectionFooterData footerData;

    public int getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public ArrayList<InfoItemModel> getSubSections() {
        return subSections;
    }

    public SectionFooterData getFooterData() {
        return footerData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sectionId);
        dest.writeString(sectionName);
        dest.writeInt(isEditable);
        dest.writeSerializable(subSections);
        // The order of writes here must match createFromParcel exactly. The list and the footer
        // travel through Java serialization, so InfoItemModel's transient uploadFile comes back
        // false after a round trip.
        dest.writeSerializable(footerData);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<InfoAdapterModel> CREATOR = new Creator<InfoAdapterModel>() {
        @Override
        public InfoAdapterModel createFromParcel(Parcel in) {
            InfoAdapterModel model = new InfoAdapterModel();
            model.sectionId = in.readInt();
            model.sectionName = in.readString();
            model.isEditable = in.readInt();
            // readSerializable returns Object, hence the unchecked casts. A null list or footer
            // that was written comes back as null, and a null list replaces the empty default.
            model.subSections = (ArrayList<InfoItemModel>) in.readSerializable();
            model.footerData = (SectionFooterData) in.readSerializable();
            return model;
        }

        @Override
        public InfoAdapterModel[] newArray(int size) {
            return new InfoAdapterModel[size];
        }
    };
}
