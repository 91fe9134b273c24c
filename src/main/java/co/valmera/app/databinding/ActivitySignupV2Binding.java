/*
 * Concrete binding for the sign-up layout: it extends the abstract binding of the same simple name
 * in the bindings package and turns every data binding hook into a no-op.
 */
package co.valmera.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding the app's mappers make for activity_signup_v2; it binds no variables.
 */
public class ActivitySignupV2Binding extends co.valmera.app.bindings.ActivitySignupV2Binding {

    /**
     * The superclass is written with its full package because this class has the same simple name.
     */
    public ActivitySignupV2Binding(DataBindingComponent component, View root) {
        super(component, root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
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
