/*
 * Extends the shared login details with the parent's id and the children linked to them.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParentLoginDetails extends UserLoginDetails {

    @SerializedName("parentId")
    @Expose
    private int parentId;

    /**
     * Starts as an empty list, so an answer without the children key still gives a list to
     * iterate.
     */
    @SerializedName("children")
    @Expose
    private ArrayList<StudentBaseModel> children = new ArrayList<>();

    public int getParentId() {
        return parentId;
    }

    public ArrayList<StudentBaseModel> getChildren() {
        return children;
    }
}
