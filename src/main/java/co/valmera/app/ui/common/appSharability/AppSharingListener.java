/*
 * Both defaults return an empty array. getShareTargets forwards its ids to getFeatureFlags, so
 * overriding getFeatureFlags alone changes what both return.
 */
package co.valmera.app.ui.common.appSharability;

import permission.model.Permission;

/**
 * A home screen that opens the app-sharing dialog: the org it shares and the share targets'
 * permissions it holds (the tutor home names them feature flags, the student home share targets).
 */
public interface AppSharingListener extends AppSharabilityActivity {

    default Permission[] getFeatureFlags(String... flags) {
        return new Permission[0];
    }

    default Permission[] getShareTargets(String... dynamicEntityIds) {
        return getFeatureFlags(dynamicEntityIds);
    }
}
