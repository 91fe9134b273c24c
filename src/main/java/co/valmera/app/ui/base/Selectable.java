/*
 * A Parcelable list item that carries an id, a display name and a selected flag that can be set.
 */
package co.valmera.app.ui.base;

import android.os.Parcelable;

/**
 * An item of a list the user picks from.
 */
public interface Selectable extends Parcelable {

    String getItemId();

    void setItemId(String itemId);

    String getItemName();

    boolean isSelected();

    void setSelected(boolean selected);
}
