/*
 * Concrete binding for the new onboarding layout: the parent class finds the views, and every data
 * binding hook here does nothing because the layout has no variables and no observed fields.
 */
package co.valmera.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding the app's mappers make for activity_new_onboarding; it binds no variables.
 */
public class ActivityNewOnboardingBinding extends co.valmera.app.databinding.ActivityOnboardingBinding {

    /**
     * All view lookups happen in the parent constructor, so this only passes its arguments along.
     */
    public ActivityNewOnboardingBinding(DataBindingComponent component, View root) {
        super(component, root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False tells the data binding runtime that no variable id belongs to this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
