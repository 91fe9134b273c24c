/*
 * Gives a ResourcesFragment its base dependency and its presenter from two providers.
 * injectMembers casts the instance, so anything other than a ResourcesFragment fails with a
 * ClassCastException. The base dependency is set before the presenter, and each is requested from
 * its provider on every call.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import co.valmera.app.ui.base.BaseFragmentDependency;
import co.valmera.app.ui.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResourcesFragment_MembersInjector implements MembersInjector {
  private Provider<BaseFragmentDependency> baseProvider;

  private Provider<ResourcesView<ResourcesMvpView>> presenterProvider;

  public ResourcesFragment_MembersInjector(Provider<BaseFragmentDependency> baseProvider,
      Provider<ResourcesView<ResourcesMvpView>> presenterProvider) {
    this.baseProvider = baseProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFragment((ResourcesFragment) instance);
  }

  public void injectFragment(ResourcesFragment fragment) {
    BaseFragment_MembersInjector.injectDependency(fragment, baseProvider.get());
    injectPresenter(fragment, presenterProvider.get());
  }

  /**
   * Static so the presenter can be set directly without providers; it writes the fragment's
   * presenter field.
   */
  public static void injectPresenter(ResourcesFragment instance,
      ResourcesView<ResourcesMvpView> presenter) {
    instance.presenter = presenter;
  }
}
