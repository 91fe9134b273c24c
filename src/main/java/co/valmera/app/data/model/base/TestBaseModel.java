/*
 * Carries a test between screens and to and from the server: Gson fills the annotated fields from
 * JSON. The Parcel constructor and writeToParcel copy every field in one fixed order, so a field
 * added, removed or moved must change in both places, or each later read takes the wrong value.
 * Only the test's own fields have getters and setters; the wizard's fields are public and are read
 * and written directly.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A test given to a batch: its type, times ("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), tutor, attempts left and
 * whether it is ongoing, upcoming or completed (testDateType, an ordinal of TestDateType). The
 * test wizard fills the rest: batch, subject, chapter and topics, marks, result and SMS choices,
 * and the students it goes to.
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
    /**
     * A long, so it is written with writeLong and read with readLong; swapping either for an int
     * call would misalign every field after it.
     */
    @SerializedName("numberOfAttempts") private long numberOfAttempts;
    /** 1 when the student has attempted the test. */
    @SerializedName("isAttempted") public int isAttempted;
    /**
     * Stored as an ordinal, so reordering TestDateType's constants changes which section a stored
     * value maps to.
     */
    @SerializedName("testDateType") private int testDateType;
    @SerializedName("userId") public int userId;
    @SerializedName("batchId") public int batchId;
    @SerializedName("batchCode") public String batchCode;
    @SerializedName("batchName") public String batchName;
    @SerializedName("subjectId") public int subjectId;
    @SerializedName("subjectName") public String subjectName;
    @SerializedName("chapterId") public int chapterId;
    @SerializedName("chapterName") public String chapterName;
    @SerializedName("topicIds") public ArrayList<Integer> topicIds;
    /**
     * A boxed Double so it can stay null before marks are set; writeValue and readValue carry that
     * null through a parcel, which writeDouble could not.
     */
    @SerializedName("maxMarks") public Double maxMarks;
    @SerializedName("resultTime") public String resultTime;
    @SerializedName("resultCheck") public int resultCheck;
    /**
     * Parcel has no boolean write here, so it travels as 1 or 0, and only 1 reads back as true.
     */
    @SerializedName("sendSMS") public boolean sendSMS;
    @SerializedName("resultSMS") public int resultSMS;
    /** YES: every student of the batch but unselectedIds; NO: selectedIds only. */
    @SerializedName("isAllSelected") public int isAllSelected = 1;
    /**
     * Null until set; a null list is parcelled as a null value and comes back null, not empty.
     */
    @SerializedName("selectedIds") public ArrayList<Integer> selectedIds;
    @SerializedName("unselectedIds") public ArrayList<Integer> unselectedIds;

    /**
     * The no-argument constructor lets Gson run the field initialisers, so a response without
     * isAllSelected keeps 1.
     */
    public TestBaseModel() {
    }

    /**
     * Every field is read in writeToParcel's order; the parcelled isAllSelected overwrites the
     * default of 1.
     */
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
        userId = in.readInt();
        batchId = in.readInt();
        batchCode = in.readString();
        batchName = in.readString();
        subjectId = in.readInt();
        subjectName = in.readString();
        chapterId = in.readInt();
        chapterName = in.readString();
        // readIds reads a list written with writeValue, returning null where null was written.
        topicIds = readIds(in);
        maxMarks = (Double) in.readValue(Double.class.getClassLoader());
        resultTime = in.readString();
        resultCheck = in.readInt();
        sendSMS = in.readInt() == 1;
        resultSMS = in.readInt();
        isAllSelected = in.readInt();
        selectedIds = readIds(in);
        unselectedIds = readIds(in);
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
        dest.writeInt(userId);
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(batchName);
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
        dest.writeInt(chapterId);
        dest.writeString(chapterName);
        // writeValue tags each value with its type, which lets readValue rebuild the list or the
        // null.
        dest.writeValue(topicIds);
        dest.writeValue(maxMarks);
        dest.writeString(resultTime);
        dest.writeInt(resultCheck);
        dest.writeInt(sendSMS ? 1 : 0);
        dest.writeInt(resultSMS);
        dest.writeInt(isAllSelected);
        dest.writeValue(selectedIds);
        dest.writeValue(unselectedIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling; it delegates to the
     * Parcel constructor.
     */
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

    /**
     * Returns the raw int; turning it into a TestDateType, e.g. 1 into Upcoming, is left to the
     * caller.
     */
    public int getTestDateType() { return testDateType; }

    public void setTestName(String testName) { this.testName = testName; }

    public void setTutorName(String tutorName) { this.tutorName = tutorName; }

    public void setTestType(int testType) { this.testType = testType; }

    public void setStartTime(String startTime) { this.startTime = startTime; }

    public void setEndTime(String endTime) { this.endTime = endTime; }

    public void setNumberOfAttempts(long numberOfAttempts) { this.numberOfAttempts = numberOfAttempts; }

    /**
     * readValue returns an ArrayList for a value written from a List, so the cast holds for the
     * lists writeToParcel writes.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<Integer> readIds(Parcel in) {
        return (ArrayList<Integer>) in.readValue(ArrayList.class.getClassLoader());
    }
}
