/*
 * Sets a BaseFragment's package-private dependency field from outside the class; the private
 * constructor keeps this holder from being instantiated.
 */
package co.valmera.app.ui.base;

/**
 * Sets BaseFragment's injected part, in the style of Dagger's generated members injectors.
 */
public final class BaseFragment_MembersInjector {

    private BaseFragment_MembersInjector() {
    }

    public static void injectDependency(BaseFragment instance, BaseFragmentDependency dependency) {
        instance.dependency = dependency;
    }
}
