/*
 * Extends the shared login details with the student's id and the parents linked to them.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudentLoginDetails extends UserLoginDetails {

    @SerializedName("studentId")
    @Expose
    private int studentId;

    /**
     * Starts as an empty list, so an answer without the parents key still gives a list to iterate.
     */
    @SerializedName("parents")
    @Expose
    private ArrayList<UserBaseModel> parents = new ArrayList<>();

    public int getStudentId() {
        return studentId;
    }

    public ArrayList<UserBaseModel> getParents() {
        return parents;
    }
}
