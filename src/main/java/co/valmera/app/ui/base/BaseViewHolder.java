/*
 * A RecyclerView row holder that keeps the context passed at construction in a protected field its
 * subclasses read.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that knows its context.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;

    protected BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }
}
