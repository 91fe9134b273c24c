/*
 * Gson fills seven string fields from the JSON keys named in the annotations, and Parcelable
 * writes and reads the same seven in one fixed order. writeToParcel must write the fields in
 * exactly the order the Parcel constructor reads them. A new field has to go at the same position
 * in both, or every later value shifts into the wrong field. Every field may be null, because
 * writeString and readString carry nulls.
 */
package co.valmera.app.data.model.common.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A place in the app a link, a push or a notification opens: its screen and the screen's
 * parameters. Screens hand it on to one another as a Parcelable extra ("DEEPLINK_MODEL").
 */
public class DeeplinkModel implements Parcelable {

    @SerializedName("screen")
    private String screen;

    @SerializedName("paramOne")
    private String paramOne;

    @SerializedName("paramTwo")
    private String paramTwo;

    @SerializedName("paramThree")
    private String paramThree;

    @SerializedName("paramFour")
    private String paramFour;

    @SerializedName("paramSource")
    private String paramSource;

    @SerializedName("paramUxcam")
    private String paramUxcam;

    /**
     * Gson uses this no-argument constructor, and code can also build a link by hand with it and
     * the setters. All fields start as null.
     */
    public DeeplinkModel() {
    }

    /**
     * CREATOR calls this constructor, which reads screen first and paramUxcam last, the same order
     * writeToParcel writes them.
     */
    protected DeeplinkModel(Parcel in) {
        screen = in.readString();
        paramOne = in.readString();
        paramTwo = in.readString();
        paramThree = in.readString();
        paramFour = in.readString();
        paramSource = in.readString();
        paramUxcam = in.readString();
    }

    /**
     * Android looks up this static field by name when it unmarshals, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<DeeplinkModel> CREATOR = new Creator<DeeplinkModel>() {
        @Override
        public DeeplinkModel createFromParcel(Parcel in) {
            return new DeeplinkModel(in);
        }

        @Override
        public DeeplinkModel[] newArray(int size) {
            return new DeeplinkModel[size];
        }
    };

    /**
     * The flags are ignored, because every field is written the same way whatever they hold.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screen);
        dest.writeString(paramOne);
        dest.writeString(paramTwo);
        dest.writeString(paramThree);
        dest.writeString(paramFour);
        dest.writeString(paramSource);
        dest.writeString(paramUxcam);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getScreen() { return screen; }

    public void setScreen(String screen) { this.screen = screen; }

    public String getParamOne() { return paramOne; }

    public void setParamOne(String paramOne) { this.paramOne = paramOne; }

    public String getParamTwo() { return paramTwo; }

    public void setParamTwo(String paramTwo) { this.paramTwo = paramTwo; }

    public String getParamThree() { return paramThree; }

    public void setParamThree(String paramThree) { this.paramThree = paramThree; }

    public String getParamFour() { return paramFour; }

    public void setParamFour(String paramFour) { this.paramFour = paramFour; }

    public String getParamSource() { return paramSource; }

    public void setParamSource(String paramSource) { this.paramSource = paramSource; }

    public String getParamUxcam() { return paramUxcam; }

    public void setParamUxcam(String paramUxcam) { this.paramUxcam = paramUxcam; }
}
