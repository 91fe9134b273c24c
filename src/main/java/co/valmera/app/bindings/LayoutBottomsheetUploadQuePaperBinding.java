/*
 * Resolves the upload bottom sheet's views once by id, keeping them as plain Views so any view
 * class can carry those ids. The binder mapper creates the concrete subclass.
 */
package co.valmera.app.bindings;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import co.valmera.edut.R;

/**
 * Binding of layout_bottomsheet_upload_que_paper (in the form data binding generates): its three
 * options and its cancel button.
 */
public abstract class LayoutBottomsheetUploadQuePaperBinding extends ViewDataBinding {

    public final View cancelButton;
    public final View firstOption;
    public final View secondOption;
    public final View thirdOption;

    protected LayoutBottomsheetUploadQuePaperBinding(Object component, View root) {
        // The 0 means no observable fields are tracked.
        super(component, root, 0);
        cancelButton = root.findViewById(R.id.cancel_button);
        firstOption = root.findViewById(R.id.first_option);
        secondOption = root.findViewById(R.id.second_option);
        thirdOption = root.findViewById(R.id.third_option);
    }
}
