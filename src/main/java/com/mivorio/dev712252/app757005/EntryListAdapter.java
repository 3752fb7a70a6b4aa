/*
 * Turns each cursor row of feed entries into a FeedEntry list item, and sends item clicks back to
 * the caller with the cursor that getItemCursor returns for that row. buildItem reads the
 * media_link, thumb, title, summary and pubdate columns, cleans the text and picks a thumbnail.
 * computeDiff compares the old and new cursors by their id columns, so the list can update row by
 * row. Field settings such as layout, accent colour and HTML use are read on every build, so a
 * change affects only items built afterwards.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.StringSignature;

import java.util.Date;

public final class EntryListAdapter extends RecyclerCursorAdapter implements OnItemLongClickListener, OnItemClickListener {
    /**
     * Every image in title HTML gets this transparent drawable, so embedded images draw nothing.
     */
    protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Returns the one shared transparent drawable whatever the source is, so Html.fromHtml never
     * loads an image for the title.
     */
    static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public final Drawable getDrawable(String source) {
            return EntryListAdapter.placeholderDrawable;
        }
    };
    private String aspectRatio;
    private EntryClickListener clickListener;
    private int defaultImageRes;
    protected boolean expanded;
    protected int gravity = Gravity.CENTER;
    protected int layoutId;
    private EntryLongClickListener longClickListener;
    protected boolean showThumbnails;
    protected int thumbHeight = 0;
    protected int thumbWidth = 0;
    private boolean useHtml;
    private int accentColor;
    protected boolean preferMediaLink;

    /**
     * The aspect ratio string is stored unchanged and pushed into each binding. The accent colour
     * is resolved once, here, from the theme's colorPrimary, and afterwards changes only through
     * setAccentColor.
     */
    public EntryListAdapter(Context context, EntryClickListener entryClickListener, EntryLongClickListener entryLongClickListener, String aspectRatio) {
        super(new DefaultItemInfo());
        this.clickListener = entryClickListener;
        this.longClickListener = entryLongClickListener;
        this.layoutId = R.layout.grid_square_01;
        this.showThumbnails = true;
        this.expanded = false;
        this.useHtml = false;
        this.accentColor = ThemeUtils.resolveAttrColor(context, R.attr.colorPrimary);
        this.defaultImageRes = R.drawable.photo_default_padded_01;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Builds a Glide cache signature from a string: null or empty gives EmptySignature, and any
     * other value gives a StringSignature of it. A row whose stored date text changes therefore
     * gets a different key.
     */
    private static Key toImageKey(String value) {
        return (value == null || value.equals("")) ? EmptySignature.obtain() : new StringSignature(value);
    }

    @Override
    protected final DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int oldIdColumn, int newIdColumn) {
        // Move detection is off (false), so DiffUtil reports reordered rows as removals plus
        // insertions, which keeps the diff cheaper.
        return DiffUtil.calculateDiff(new CursorDiffCallback(oldCursor, newCursor, oldIdColumn, newIdColumn), false);
    }

    @Override
    public final ListItem buildItem(Cursor cursor) {
        // A null cursor yields no item rather than an exception.
        if (cursor == null) {
            return null;
        }
        String mediaLink;
        String thumb;
        if (this.showThumbnails) {
            // Each getColumnIndexOrThrow here throws IllegalArgumentException if its column is
            // absent from the cursor.
            String storedMediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            // The thumbnail falls back to the "thumb" column unless a media link is preferred and present
            if (!this.preferMediaLink || storedMediaLink == null || storedMediaLink.equals("")) {
                thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            } else {
                thumb = storedMediaLink;
            }
            mediaLink = storedMediaLink;
        } else {
            // With thumbnails off, neither image column is read, so the cursor doesn't need to
            // contain them.
            mediaLink = null;
            thumb = null;
        }
        Spanned title = Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("title")), imageGetter, null);
        String storedSummary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
        // The summary becomes null when it is missing, empty or identical to the title's plain
        // text; otherwise its leading whitespace is stripped. For example, title "News" with
        // summary "News" gives null, and summary "  Rain today" gives "Rain today".
        String summary = storedSummary != null ? (storedSummary.equals(title.toString()) || storedSummary.equals("")) ? null : storedSummary.replaceAll("^\\s+", "") : null;
        String storedPubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        // A missing or empty date gives null and is never passed to DateParser.
        Date pubDate = (storedPubDate == null || storedPubDate.equals("")) ? null : DateParser.parse(storedPubDate);
        // Both image keys are built from the stored pubdate string, so a new date gives a new key.
        // A nonzero override colour replaces the theme's primary colour.
        return new FeedEntry.EntryBuilder()
                .setTitle(title)
                .setSummary(summary)
                .setPubDate(pubDate)
                .setThumb(thumb, toImageKey(storedPubDate), this.defaultImageRes)
                .setMediaLink(mediaLink, toImageKey(storedPubDate), this.defaultImageRes)
                .setUseHtml(this.useHtml)
                .setLayoutId(this.layoutId)
                .setLongClickListener(this)
                .setClickListener(this)
                .setAccentColor(ThemeColors.overrideColor != 0 ? ThemeColors.overrideColor : this.accentColor)
                .build();
    }

    public final void setThumbSize(int width, int height) {
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    public final void setAccentColor(int color) {
        this.accentColor = color;
    }

    @Override
    protected final void bindVariables(ViewDataBinding binding) {
        // Sets the thumbnail's aspect ratio on every bound layout.
        binding.setVariable(BR.aspectRatio, this.aspectRatio);
    }

    @Override
    public final boolean onItemLongClick(ItemViewHolder itemViewHolder) {
        // The holder's current adapter position picks the row, so the listener gets the cursor for
        // the row that is shown now.
        int adapterPosition = itemViewHolder.getAdapterPosition();
        Cursor cursor = getItemCursor(adapterPosition);
        // Returns true, marking the long click as consumed, only when a listener exists; otherwise
        // it returns false.
        if (this.longClickListener != null) {
            this.longClickListener.onItemLongClick(cursor, adapterPosition);
            return true;
        }
        return false;
    }

    @Override
    public final void onItemClick(View view, ItemViewHolder itemViewHolder) {
        int adapterPosition = itemViewHolder.getAdapterPosition();
        Cursor cursor = getItemCursor(adapterPosition);
        // Without a listener the click is ignored.
        if (this.clickListener != null) {
            this.clickListener.onEntryClick(cursor, adapterPosition);
        }
    }

    public interface EntryLongClickListener {
        void onItemLongClick(Cursor cursor, int position);
    }

    public interface EntryClickListener {
        void onEntryClick(Cursor cursor, int position);
    }
}
