package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A test given to a batch: its type, times ("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), tutor, attempts left and
 * whether it is ongoing, upcoming or completed (testDateType, an ordinal of TestDateType).
 */
public class TestBaseModel implements Parcelable {

    /** Where the test stands in time; the list's section headers are these names. */
    public enum TestDateType { OnGoing, Upcoming, Completed }

    @SerializedName("batchTestId") private int batchTestId;
    @SerializedName("testName") private String testName;
    @SerializedName("tutorName") private String tutorName;
    @SerializedName("testType") private int testType;
    @SerializedName("onlineTestType") private int onlineTestType;
    @SerializedName("startTime") private String startTime;
    @SerializedName("endTime") private String endTime;
    @SerializedName("numberOfAttempts") private long numberOfAttempts;
    /** 1 when the student has attempted the test. */
    @SerializedName("isAttempted") public int isAttempted;
    @SerializedName("testDateType") private int testDateType;

    public TestBaseModel() {
    }

    protected TestBaseModel(Parcel in) {
        batchTestId = in.readInt();
        testName = in.readString();
        tutorName = in.readString();
        testType = in.readInt();
        onlineTestType = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        numberOfAttempts = in.readLong();
        isAttempted = in.readInt();
        testDateType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchTestId);
        dest.writeString(testName);
        dest.writeString(tutorName);
        dest.writeInt(testType);
        dest.writeInt(onlineTestType);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeLong(numberOfAttempts);
        dest.writeInt(isAttempted);
        dest.writeInt(testDateType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestBaseModel> CREATOR = new Creator<TestBaseModel>() {
        @Override
        public TestBaseModel createFromParcel(Parcel in) {
            return new TestBaseModel(in);
        }

        @Override
        public TestBaseModel[] newArray(int size) {
            return new TestBaseModel[size];
        }
    };

    public int getBatchTestId() { return batchTestId; }

    public String getTestName() { return testName; }

    public String getTutorName() { return tutorName; }

    public int getTestType() { return testType; }

    public int getOnlineTestType() { return onlineTestType; }

    public String getStartTime() { return startTime; }

    public String getEndTime() { return endTime; }

    public long getNumberOfAttempts() { return numberOfAttempts; }

    public int getTestDateType() { return testDateType; }
}
