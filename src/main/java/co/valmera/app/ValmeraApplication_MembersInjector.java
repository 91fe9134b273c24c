/*
 * Copies six collaborators into a ValmeraApplication instance by direct field assignment, which
 * works because both share a package. It has to run before the application reads any of these
 * fields. It checks nothing, so a null argument is stored as null.
 */
package co.valmera.app;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.source.local.LocalDataSource;
import co.valmera.app.data.source.remote.UxCamSingleton;
import co.valmera.app.ui.common.chat.ChatHelper;
import co.valmera.app.ui.common.offline.manager.DownloadStatusNotifier;
import co.valmera.app.utils.SchedulerProvider;

/**
 * Sets the @Inject fields of ValmeraApplication (they are package-private), in the style of
 * Dagger's generated members injectors.
 */
public final class ValmeraApplication_MembersInjector {

    private ValmeraApplication_MembersInjector() {
    }

    public static void injectMembers(ValmeraApplication instance, DataManager dataManager, ChatHelper chatHelper,
                                     DownloadStatusNotifier offlineManager, SchedulerProvider schedulerProvider,
                                     UxCamSingleton remoteDataSource, LocalDataSource localDataSource) {
        instance.dataManager = dataManager;
        instance.chatHelper = chatHelper;
        instance.offlineManager = offlineManager;
        instance.schedulerProvider = schedulerProvider;
        // remoteDataSource receives the UxCamSingleton argument. Every other field takes the
        // parameter of the same name.
        instance.remoteDataSource = remoteDataSource;
        instance.localDataSource = localDataSource;
    }
}
