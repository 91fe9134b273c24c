/*
 * Shows a batch's folders and video resources in one RecyclerView list. Positions below
 * foldersList.size() are folder rows, and later positions are video rows offset by the folder
 * count. Callers append data with addFolders and addVideos, or empty the list with clearItems.
 * Each of these refreshes the whole list and then calls the listener's onDataChanged. Row holders
 * read shared adapter state at bind time (searchQuery, readOnly, showOptions, showShare and
 * batchHelper), so the setters affect only rows bound later. Row clicks and popup-menu choices go
 * back to the host through ResourceActionListener, and canManageItems decides whether option icons
 * appear.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageUtils2;
import co.valmera.edut.R;

import java.util.ArrayList;
import java.util.Locale;

public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder picks the layout from them.
     */
    private final static int FOLDER = 0;
    private final static int VIDEO = 1;

    /**
     * Ids for the items added in code to the video popup. The click handler tells them apart from
     * the inflated R.id.option_1.
     */
    private final static int MENU_VISIBILITY = 141;
    private final static int MENU_COPY_LINK = 151;

    private ArrayList<FolderModel> foldersList, originalFolders;
    private ArrayList<ResourceItem> videoItems;
    private LayoutInflater inflater;
    private Context context;
    private boolean showOptions = false;
    /**
     * Text to highlight in folder names; null means no highlighting. It is overwritten by every
     * addFolders or addVideos call.
     */
    private String searchQuery = null;
    private ResourceActionListener listener;
    private boolean readOnly;
    /**
     * May be null. When it is unset, canManageItems returns false and bindVideo neither sets the
     * duration text nor toggles the options strip.
     */
    private ResourcesView<ResourcesMvpView> batchHelper;
    /**
     * Replaced on each addVideos call. When true, every video row shows the share icon.
     */
    private boolean showShare;

    /**
     * Both lists are kept by reference, so later addAll and clear calls change the caller's lists.
     * Neither list may be null.
     */
    public ResourceAdapter(Context context, ArrayList<FolderModel> foldersList, ArrayList<ResourceItem> videoItems, ResourceActionListener listener) {
        this.foldersList = foldersList;
        this.videoItems = videoItems;
        // Refers to the same list object as foldersList, so it follows every add and clear made on
        // foldersList.
        this.originalFolders = foldersList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Appends rather than replaces. For example, 10 folders plus a page of 5 gives 15, and every
     * video row shifts down by 5 because video positions start after the folders.
     */
    void addFolders(ArrayList<FolderModel> folders, String searchQuery) {
        this.searchQuery = searchQuery;
        foldersList.addAll(folders);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Appends videos and updates showShare for all rows, including rows added in earlier calls,
     * because each row reads the shared flag when it is bound.
     */
    public void addVideos(ArrayList<ResourceItem> videos, String searchQuery, boolean showShare) {
        this.searchQuery = searchQuery;
        videoItems.addAll(videos);
        this.showShare = showShare;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setBatchHelper(ResourcesView<ResourcesMvpView> batchHelper) {
        this.batchHelper = batchHelper;
    }

    /**
     * Empties both lists in place, which also empties the lists the caller passed to the
     * constructor.
     */
    void clearItems() {
        this.foldersList.clear();
        this.videoItems.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == VIDEO) {
            return new VideoViewHolder(inflater.inflate(R.layout.item_resources, viewGroup, false));
        } else {
            return new FolderViewHolder(inflater.inflate(R.layout.item_study_material, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < foldersList.size()) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            FolderModel folderModel = foldersList.get(position);
            viewHolder.bindFolder(folderModel);
        } else {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            ResourceItem videoItem = videoItems.get(position - foldersList.size());
            viewHolder.bindVideo(videoItem);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < foldersList.size() ? FOLDER : VIDEO;
    }

    @Override
    public int getItemCount() {
        // Folders and videos are counted together; an empty adapter has 0 rows.
        return foldersList.size() + videoItems.size();
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public void setListener(ResourceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new menu on each click. In read-only mode there is no visibility toggle. Otherwise
     * the toggle's label follows the item's hidden flag: "Make InActive" while it is visible,
     * "Make Active" while it is hidden.
     */
    private void showVideoMenu(ResourceItem videoItem, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        if (!readOnly) {
            if (videoItem.getIsHidden() == AppConstants.YesNo.NO.getValue()) {
                popupMenu.getMenu().add(0, MENU_VISIBILITY, 0, "Make InActive");
            } else {
                popupMenu.getMenu().add(0, MENU_VISIBILITY, 0, "Make Active");
            }
        }
        popupMenu.getMenu().add(0, MENU_COPY_LINK, 0, "Copy link");
        // The Delete entry comes from menu_single_option and is retitled; its id is R.id.option_1.
        popupMenu.getMenuInflater().inflate(R.menu.menu_single_option, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.option_1).setTitle("Delete");
        // Delete and toggle do nothing without a listener. Copy link works without one: it shows a
        // toast and puts the item's URL on the clipboard through ErrorLogger. Returning true marks
        // every click as handled.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.option_1 && listener != null) {
                listener.onVideoDelete(videoItem);
            } else if (item.getItemId() == MENU_VISIBILITY && listener != null) {
                listener.onVideoToggleStatus(videoItem);
            } else if (item.getItemId() == MENU_COPY_LINK) {
                AppConstants.logMessage("Video link copied");
                AppConstants.showToast(context, "Video link copied");
                ErrorLogger.copyToClipboard(context, videoItem.getUrl());
            }
            return true;
        });
        popupMenu.show();
    }

    private void showFolderMenu(FolderModel folderModel, View view) {
        PopupMenu popupMenu = new PopupMenu(this.context, view);
        // Edit maps to R.id.option_2's sibling option_1 and Delete to option_2, both titled here
        // rather than in the menu resource.
        popupMenu.getMenuInflater().inflate(R.menu.menu_two_options, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.option_1).setTitle("Edit");
        popupMenu.getMenu().findItem(R.id.option_2).setTitle("Delete");
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.option_1 && listener != null) {
                listener.onFolderEdit(folderModel);
            } else if (item.getItemId() == R.id.option_2 && listener != null) {
                listener.onFolderDelete(folderModel);
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Returns true when batchHelper reports the batch as active, or isItemHidden is true for the
     * batch owner id, or the co-owner settings grant the resource-management permission. The
     * conditions are checked in that order and stop at the first true one. Any exception, such as
     * a null batch or null settings, yields false instead of failing the bind.
     */
    private boolean canManageItems() {
        boolean permission = false;
        try {
            if (batchHelper != null) {
                if (batchHelper.isBatchActive() || batchHelper.isItemHidden(batchHelper.getBatch().getOwnerId()) || batchHelper.getCoownerSettings().getResourceManagementPermission() == AppConstants.YesNo.YES.getValue()) {
                    permission = true;
                }
            }
            return permission;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Row for one ResourceItem. Its views come from ButterKnife in the constructor and are filled
     * by bindVideo.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_video_thumbnail)
        ImageView iv_video_thumbnail;

        @BindView(R.id.tv_video_duration)
        TextView tv_video_duration;

        @BindView(R.id.iv_play)
        ImageView iv_play;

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

        @BindView(R.id.card_view)
        CardView card_view;

        @BindView(R.id.ivShare)
        ImageView ivShare;

        public VideoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        public void bindVideo(ResourceItem videoItem) {
            ImageUtils2.loadImage(iv_video_thumbnail, videoItem.getThumbnailUrl(), new ColorDrawable(ContextCompat.getColor(context, R.color.black)));
            tv_video_title.setText(videoItem.getTitle());
            // Hides the author line when the name is null or empty, so a bare "by " never shows.
            if (TextUtils.isEmpty(videoItem.getCreatedByName())) {
                tv_video_by.setVisibility(View.GONE);
            } else {
                tv_video_by.setVisibility(View.VISIBLE);
                tv_video_by.setText("by ".concat(videoItem.getCreatedByName()));
            }
            // Live items show the live badge and never show a duration.
            if (videoItem.getIsLive() == AppConstants.YesNo.YES.getValue()) {
                tv_video_live.setVisibility(View.VISIBLE);
                tv_video_duration.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(videoItem.getDuration())) {
                    tv_video_duration.setVisibility(View.GONE);
                } else {

                    // Formatting is delegated to batchHelper. When batchHelper is null, the view
                    // is made visible without setting its text here.
                    if (batchHelper != null) {
                        tv_video_duration.setText(batchHelper.formatDuration(videoItem.getDuration()));
                    }
                    tv_video_duration.setVisibility(View.VISIBLE);
                }
                tv_video_live.setVisibility(View.GONE);
            }

            // In read-only mode the inactive label's visibility is left as it was.
            if (!readOnly) {
                if (videoItem.getIsHidden() == AppConstants.YesNo.YES.getValue()) {
                    tv_inactive.setVisibility(View.VISIBLE);
                } else {
                    tv_inactive.setVisibility(View.GONE);
                }
            }

            if (batchHelper != null) {
                if (batchHelper.shouldShowVideoOptions() && showOptions) {
                    ll_video_options.setVisibility(View.VISIBLE);
                } else {
                    ll_video_options.setVisibility(View.GONE);
                }
            }

            // The options icon and its click handler appear only when canManageItems allows it.
            // Otherwise the icon is hidden.
            if (canManageItems()) {
                iv_video_options.setVisibility(View.VISIBLE);
                iv_video_options.setOnClickListener(v -> onOptionsClick(videoItem, v));
            } else {
                iv_video_options.setVisibility(View.GONE);
            }

            card_view.setOnClickListener(v -> onCardClick(videoItem, v));

            // Runs last so it overrides the visibility set above: the strip is shown, the options
            // icon is hidden and the share icon is shown. When showShare is false, the share
            // icon's visibility is not touched here.
            if (showShare) {
                ll_video_options.setVisibility(View.VISIBLE);
                iv_video_options.setVisibility(View.GONE);
                ivShare.setVisibility(View.VISIBLE);
                ivShare.setOnClickListener(v -> onShareClick(videoItem, v));
            }
        }

        private void onOptionsClick(ResourceItem videoItem, View view) {
            // The popup is anchored on the options icon itself, not on the view passed in.
            showVideoMenu(videoItem, iv_video_options);
        }

        private void onCardClick(ResourceItem videoItem, View v) {
            listener.onVideoClick(videoItem);
        }
        private void onShareClick(ResourceItem videoItem, View v) {
            if (listener != null)
                listener.onVideoShare(videoItem);
        }
    }

    /**
     * Row for one FolderModel. It shows the name, tags and owner, and the menu icon appears only
     * when canManageItems allows it.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_folder_name)
        TextView tv_folder_name;

        @BindView(R.id.tv_tags)
        TextView tv_tags;

        @BindView(R.id.tv_folder_owner)
        TextView tv_folder_owner;

        @BindView(R.id.iv_options)
        ImageView iv_options;

        public FolderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindFolder(FolderModel folderModel) {
            tv_tags.setText(DateUtils.joinTags(folderModel.getTags()));
            tv_folder_owner.setText(String.format("By %s", folderModel.getCreatedByName()));
            // Matching ignores case, and only the first occurrence is highlighted. For example,
            // the name "Physics Notes" with the query "notes" gives startPos 8 and endPos 13, so
            // "Notes" is styled bold in colorPrimary.
            if (searchQuery != null) {
                int startPos = folderModel.getName().toLowerCase(Locale.US).indexOf(searchQuery.toLowerCase(Locale.US));
                // endPos is computed before the -1 check but is used only when a match was found.
                int endPos = startPos + searchQuery.length();

                if (startPos != -1) {
                    Spannable spannable = new SpannableString(folderModel.getName());
                    // A single empty state set matches every view state, so the color always
                    // applies.
                    ColorStateList blueColor =
                            new ColorStateList(new int[][]{new int[]{}}, new int[]{context.getResources().getColor(R.color.colorPrimary)});
                    // A size of -1 keeps the TextView's own text size, and a null family keeps its
                    // font.
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                    spannable.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_folder_name.setText(spannable);
                } else {
                    tv_folder_name.setText(folderModel.getName());
                }
            } else {
                tv_folder_name.setText(folderModel.getName());
            }

            if (canManageItems()) {
                iv_options.setVisibility(View.VISIBLE);
                iv_options.setOnClickListener(v -> onOptionsClick(folderModel, v));
            } else {
                iv_options.setVisibility(View.GONE);
            }

            // A tap anywhere on the row opens the folder, provided a listener is set.
            itemView.setOnClickListener(v -> onFolderClick(folderModel, v));
        }

        private void onOptionsClick(FolderModel folderModel, View view) {
            showFolderMenu(folderModel, iv_options);
        }

        private void onFolderClick(FolderModel folderModel, View v) {
            if (listener != null) {
                listener.onFolderClick(folderModel);
            }
        }
    }

    /**
     * Callbacks from the adapter to its host for row taps, menu choices and data changes.
     */
    public interface ResourceActionListener {

        void onFolderDelete(FolderModel folderModel);

        void onFolderEdit(FolderModel folderModel);

        void onVideoDelete(ResourceItem videoItem);

        void onVideoToggleStatus(ResourceItem videoItem);

        void onFolderClick(FolderModel folderModel);

        void onVideoClick(ResourceItem videoItem);

        void onVideoShare(ResourceItem videoItem);

        /**
         * Called after addFolders, addVideos and clearItems, once the list has been told to
         * refresh.
         */
        void onDataChanged();
    }
}
