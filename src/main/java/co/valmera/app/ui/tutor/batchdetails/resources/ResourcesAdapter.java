/*
 * Shows a list of video resources as cards in a RecyclerView and turns taps on them into calls on
 * an OnResourceActionListener. onCreateViewHolder inflates a row and records the parent's Context,
 * which the holder constructor and the popup menu use later, so rows must be created before they
 * are bound or clicked. onBindViewHolder fills a row from the shared resourceItems list. It asks
 * the presenter for the tag text, the duration format and whether options may show. A tap on the
 * thumbnail or card reports play, and a tap on the options icon opens a popup whose picks report
 * toggle-active or delete.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ImageUtils2;
import co.valmera.edut.R;

import java.util.ArrayList;

public class ResourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set on each onCreateViewHolder call and null until the first row is created.
     */
    private Context context;
    private ResourcesView<ResourcesMvpView> presenter;
    /**
     * The same list object passed to the constructor; setResourceItems changes it in place instead
     * of replacing it.
     */
    private ArrayList<ResourceItem> resourceItems;
    private OnResourceActionListener listener;
    /**
     * readOnly removes both popup entries, and hasHeader gates the options row in
     * onBindViewHolder.
     */
    private boolean canManage, readOnly, hasHeader;
    private int sortType;

    public enum SortType {
        /**
         * These numbers are the values that go through setSortType and the presenter's default
         * getSortType, which returns 5.
         */
        NAME(4), RECENTLY_ADDED(5);

        private int value;

        SortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            // Any value other than 4 reads as Recently Added, so NAME gives Name and
            // RECENTLY_ADDED gives Recently Added.
            return this.value == 4 ? "Name" : "Recently Added";
        }

        public String getApiKeyValue() {
            // The field name sent as the sort key: title for NAME, createdAt for anything else.
            return this.value == 4 ? "title" : "createdAt";
        }
    }

    public interface OnResourceActionListener {
        void onPlayClicked(ResourceItem resourceItem);

        void onDeleteClicked(ResourceItem resourceItem);

        void onToggleActiveClicked(ResourceItem resourceItem);
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setListener(OnResourceActionListener listener) {
        this.listener = listener;
    }

    ResourcesAdapter(ResourcesView<ResourcesMvpView> presenter, ArrayList<ResourceItem> itemArrayList, boolean readOnly, boolean hasHeader) {
        this.presenter = presenter;
        this.resourceItems = itemArrayList;
        this.readOnly = readOnly;
        this.hasHeader = hasHeader;
    }

    /**
     * Clears and refills the list the adapter was built with, so the caller's original list
     * changes too, then redraws every row.
     */
    void setResourceItems(ArrayList<ResourceItem> resourceItems) {
        this.resourceItems.clear();
        this.resourceItems.addAll(resourceItems);
        notifyDataSetChanged();
    }

    public boolean isCanManage() {
        return canManage;
    }

    @Override
    public int getItemCount() {
        return resourceItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored here because the holder constructor, the placeholder colour lookup and the popup
        // menu all need a Context, and none is passed to the adapter.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_resources, parent, false);
        return new ResourceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Adapter positions map directly to list indices; this adapter has no header rows
        int updatedPosition = position;
        ResourceItemViewHolder itemViewHolder = (ResourceItemViewHolder) holder;
        ResourceItem resourceItem = resourceItems.get(updatedPosition);

        ImageUtils2.loadImage(itemViewHolder.iv_video_thumbnail, resourceItem.getThumbnailUrl(), new ColorDrawable(ContextCompat.getColor(context, R.color.black)));
        itemViewHolder.tv_video_title.setText(resourceItem.getTitle());
        // An empty or null creator name hides the line instead of showing a bare "by ".
        if (TextUtils.isEmpty(resourceItem.getCreatedByName())) {
            itemViewHolder.tv_video_by.setVisibility(View.GONE);
        } else {
            itemViewHolder.tv_video_by.setVisibility(View.VISIBLE);
            itemViewHolder.tv_video_by.setText("by ".concat(resourceItem.getCreatedByName()));
        }

        // The presenter joins the tag list into one string; an empty or null result shows a fixed
        // placeholder instead.
        String tagsText = presenter.getTagsText(resourceItem.getTags());
        if (TextUtils.isEmpty(tagsText)) {
            itemViewHolder.tv_tags.setText("No tags added");
        } else {
            itemViewHolder.tv_tags.setText(tagsText);
        }

        // Live items show the live label and never a duration; other items show the
        // presenter-formatted duration only when one is set.
        if (resourceItem.getIsLive() == AppConstants.YesNo.YES.getValue()) {
            itemViewHolder.tv_video_live.setVisibility(View.VISIBLE);
            itemViewHolder.tv_video_duration.setVisibility(View.GONE);
        } else {
            itemViewHolder.tv_video_live.setVisibility(View.GONE);
            if (TextUtils.isEmpty(resourceItem.getDuration())) {
                itemViewHolder.tv_video_duration.setVisibility(View.GONE);
            } else {
                itemViewHolder.tv_video_duration.setText(presenter.formatDuration(resourceItem.getDuration()));
                itemViewHolder.tv_video_duration.setVisibility(View.VISIBLE);
            }
            if (presenter.canShowOptions()) {
                itemViewHolder.ll_video_options.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.ll_video_options.setVisibility(View.GONE);
            }

            // Only the last row, for example position 2 of 3 items, shows the footer here; earlier
            // rows hide the inactive label instead.
            if (updatedPosition == resourceItems.size() - 1) {
                itemViewHolder.common_layout_footer.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.tv_inactive.setVisibility(View.GONE);
            }
        }


        // Runs after the branches above, so in the end hasHeader and the presenter together decide
        // whether the options show.
        if (hasHeader && presenter.canShowOptions())
            itemViewHolder.ll_video_options.setVisibility(View.VISIBLE);
        else
            itemViewHolder.ll_video_options.setVisibility(View.GONE);

        // Footer visibility is set again for every row, live or not. With 3 items, position 2
        // shows it and positions 0 and 1 hide it, which matters because recycled rows keep their
        // previous visibility.
        if (updatedPosition == resourceItems.size() - 1) {
            itemViewHolder.common_layout_footer.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.common_layout_footer.setVisibility(View.GONE);
        }
    }


    private void showOptionsMenu(ResourceItem resourceItem, View v) {
        // Uses the Context saved in onCreateViewHolder and anchors the menu at the options icon.
        PopupMenu popup = new PopupMenu(context, v);

        if (!readOnly) {
            // Both labels use the same id, 141, so onMenuItemClicked treats either one as a
            // toggle; only the label depends on the item's current hidden flag.
            if (resourceItem.getIsHidden() == AppConstants.YesNo.NO.getValue()) {
                popup.getMenu().add(0, 141, 0, "Make InActive");
            } else {
                popup.getMenu().add(0, 141, 0, "Make Active");
            }
        }
        // Delete comes from the single-option menu and is offered only when not read-only.
        if (!readOnly) {
            // The delete entry carries option_1, the id onMenuItemClicked checks for deletion.
            popup.getMenuInflater().inflate(R.menu.menu_single_option, popup.getMenu());
            popup.getMenu().findItem(R.id.option_1).setTitle("Delete");
        }

        // The item is captured when the menu opens, so a later change to the list does not change
        // which item a pick reports.
        popup.setOnMenuItemClickListener(item -> onMenuItemClicked(resourceItem, item));

        popup.show();
    }

    /**
     * Returns true for every item, marking the click handled even when no listener is set or the
     * id matches neither entry.
     */
    private boolean onMenuItemClicked(ResourceItem resourceItem, MenuItem item) {
        if (item.getItemId() == R.id.option_1) {
            if (listener != null)
                listener.onDeleteClicked(resourceItem);
        } else if (item.getItemId() == 141) {
            if (listener != null) {
                listener.onToggleActiveClicked(resourceItem);
            }
        }
        return true;
    }

    /**
     * ButterKnife.bind fills the annotated fields through the matching _ViewBinding class, which
     * also routes the card, thumbnail and options taps to the two handlers below.
     */
    class ResourceItemViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_video_thumbnail)
        ImageView iv_video_thumbnail;

        @BindView(R.id.tv_video_duration)
        TextView tv_video_duration;

        @BindView(R.id.tv_inactive)
        TextView tv_inactive;

        @BindView(R.id.tv_video_live)
        TextView tv_video_live;

        @BindView(R.id.tv_video_title)
        TextView tv_video_title;

        @BindView(R.id.tv_video_by)
        TextView tv_video_by;

        @BindView(R.id.iv_tag)
        ImageView iv_tag;

        @BindView(R.id.tv_tags)
        TextView tv_tags;

        @BindView(R.id.iv_video_options)
        ImageView iv_video_options;

        @BindView(R.id.ll_video_options)
        LinearLayout ll_video_options;

        @BindView(R.id.common_layout_footer)
        View common_layout_footer;


        ResourceItemViewHolder(View itemView) {
            // Reads the adapter's context, which onCreateViewHolder sets just before calling this
            // constructor.
            super(ResourcesAdapter.this.context, itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.iv_video_thumbnail, R.id.card_view})
        public void onPlayResourceVideoClicked() {
            // NO_POSITION means the holder is not tied to an adapter item, for example while a
            // removal is being laid out; indexing the list with it would throw.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Same position mapping as in onBindViewHolder.
                int updatedPosition = getAdapterPosition();

                listener.onPlayClicked(resourceItems.get(updatedPosition));
            }
        }

        @OnClick(R.id.iv_video_options)
        public void onResourceOptionsClicked() {
            // With no listener set no menu opens at all, since every pick would report only to the
            // listener.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                int updatedPosition = getAdapterPosition();
                showOptionsMenu(resourceItems.get(updatedPosition), iv_video_options);
            }
        }
    }
}
