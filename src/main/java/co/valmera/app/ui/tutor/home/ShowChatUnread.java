/*
 * Three default methods turn the presenter's calls into the student home's names. An implementer
 * writes onToolbarItemsLoaded, openCategoryScreen and handleResultCode in place of the
 * presenter-facing names, and still implements the other showChatUnread methods.
 */
package co.valmera.app.ui.tutor.home;

import java.util.ArrayList;

import co.valmera.app.data.model.base.ToolbarItem;

/**
 * The student home as the same HomePresenter drives it, under the names the student home gives
 * the calls.
 */
public interface ShowChatUnread extends showChatUnread {

    void onToolbarItemsLoaded(ArrayList<ToolbarItem> items);

    void openCategoryScreen();

    void handleResultCode(int resultCode, String batchCode);

    @Override
    default void setupToolbarItems(ArrayList<ToolbarItem> toolbarItems) {
        onToolbarItemsLoaded(toolbarItems);
    }

    @Override
    default void openPendingCategory() {
        openCategoryScreen();
    }

    @Override
    default void onNotificationTarget(int i, String batchCode) {
        handleResultCode(i, batchCode);
    }
}
