package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.bumptech.glide.load.Key;

import java.util.Date;

public final class EntryListAdapter extends RecyclerCursorAdapter implements OnItemLongClickListener, OnItemClickListener {
    /**
     * Every image in title HTML gets this colour-0 drawable, so embedded images draw nothing.
     */
    protected static ColorDrawable placeholderDrawable = new ColorDrawable(0);
    static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public final Drawable getDrawable(String str) {
            return EntryListAdapter.placeholderDrawable;
        }
    };
    private String bindingValue;
    private EntryClickListener clickListener;
    private int defaultImageRes;
    protected boolean expanded;
    protected int gravity = 17;
    protected int layoutId;
    private EntryLongClickListener longClickListener;
    protected boolean showThumbnails;
    protected int thumbHeight = 0;
    protected int thumbWidth = 0;
    private boolean useHtml;
    private int accentColor;
    protected boolean preferMediaLink;

    public EntryListAdapter(Context context, EntryClickListener entryClickListener, EntryLongClickListener entryLongClickListener, String str) {
        super(new DefaultItemInfo());
        this.clickListener = entryClickListener;
        this.longClickListener = entryLongClickListener;
        this.layoutId = R.layout.grid_square_01;
        this.showThumbnails = true;
        this.expanded = false;
        this.useHtml = false;
        this.accentColor = ThemeUtils.resolveAttrColor(context, R.attr.colorPrimary);
        this.defaultImageRes = R.drawable.photo_default_padded_01;
        this.bindingValue = str;
    }

    /**
     * Null or empty input takes the first branch. Any other string becomes the key itself, so
     * different strings give different keys.
     */
    private static Key toImageKey(String str) {
        return (str == null || str.equals("")) ? com.bumptech.glide.signature.EmptySignature.obtain() : new com.bumptech.glide.signature.StringSignature(str);
    }

    @Override
    protected final DiffUtil.DiffResult computeDiff(Cursor cursor, Cursor cursor2, int i, int i2) {
        // Moves are not detected. A reordered row shows as a removal plus an insertion.
        return DiffUtil.calculateDiff(new CursorDiffCallback(cursor, cursor2, i, i2), false);
    }

    @Override
    public final ListItem buildItem(Cursor cursor) {
        // A null cursor yields no item.
        if (cursor == null) {
            return null;
        }
        String string;
        String string2;
        if (this.showThumbnails) {
            String string4 = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            // The thumbnail falls back to the "thumb" column unless a media link is preferred and present
            if (!this.preferMediaLink || string4 == null || string4.equals("")) {
                string2 = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            } else {
                string2 = string4;
            }
            // The media link keeps the raw media_link value even when the thumb column was used
            // for the thumbnail.
            string = string4;
        } else {
            string = null;
            string2 = null;
        }
        int i = this.defaultImageRes;
        int i2 = this.defaultImageRes;
        Spanned fromHtml = Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("title")), imageGetter, null);
        String string3 = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
        // The summary is dropped when it is null, empty or equal to the title's plain text.
        // Otherwise leading whitespace is stripped, so "  News" becomes "News".
        String replaceAll = string3 != null ? (string3.equals(fromHtml.toString()) || string3.equals("")) ? null : string3.replaceAll("^\\s+", "") : null;
        string3 = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        // An empty pubdate gives a null date and is not parsed.
        Date pubDate = (string3 == null || string3.equals("")) ? null : DateParser.parse(string3);
        // Both image keys are built from the pubdate string held in string3, so a new date gives a
        // new key. A nonzero override colour replaces the theme's primary colour.
        FeedEntry build = ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) ((FeedEntry.EntryBuilder) new FeedEntry.EntryBuilder().setTitle(fromHtml)).setSummary(replaceAll)).setPubDate(pubDate)).setThumb(string2, toImageKey(string3), i2)).setMediaLink(string, toImageKey(string3), i)).setUseHtml(this.useHtml)).setLayoutId(this.layoutId)).setLongClickListener((OnItemLongClickListener) this)).setClickListener((OnItemClickListener) this)).setAccentColor(ThemeColors.overrideColor != 0 ? ThemeColors.overrideColor : this.accentColor)).build();
        return build;
    }

    public final void setThumbSize(int i, int i2) {
        this.thumbWidth = i;
        this.thumbHeight = i2;
    }

    public final void setAccentColor(int color) {
        this.accentColor = color;
    }

    @Override
    protected final void bindVariables(ViewDataBinding binding) {
        // Sets the constructor string on every bound layout.
        binding.setVariable(54, this.bindingValue);
    }

    @Override
    public final boolean onItemLongClick(ItemViewHolder itemViewHolder) {
        int adapterPosition = itemViewHolder.getAdapterPosition();
        Cursor cursor = getItemCursor(adapterPosition);
        // The long click counts as handled only when a listener is set. Otherwise false lets it
        // pass on.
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
        if (this.clickListener != null) {
            this.clickListener.onEntryClick(cursor, adapterPosition);
        }
    }

    public interface EntryLongClickListener {
        void onItemLongClick(Cursor cursor, int i);
    }

    public interface EntryClickListener {
        void onEntryClick(Cursor cursor, int i);
    }
}
