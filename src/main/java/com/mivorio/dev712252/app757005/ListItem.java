/*
 * Data of one list row, filled in through a self-typed builder that writes straight into a
 * ListItem it is given. Fields keep Java defaults (null, 0, false) until set. getTitle decides per
 * read whether the title keeps its markup.
 */
package com.mivorio.dev712252.app757005;

/**
 * What one list row shows and whom it tells about taps. Built with a {@link Builder}.
 */
public class ListItem {
    CharSequence title;
    String summary;
    boolean useHtml;
    int layoutId;
    int accentColor;
    OnItemClickListener clickListener;
    OnItemLongClickListener longClickListener;

    /**
     * The title with its HTML styling when useHtml is set, else as plain text.
     */
    public CharSequence getTitle() {
        // With useHtml false, toString drops any spans, so a Spanned title shows as plain text;
        // the title must then be non-null.
        return this.useHtml ? this.title : this.title.toString();
    }

    /**
     * Fills the item it was made with; each setter returns this builder, typed as the subclass B
     * so that a chain of setters can go on with the subclass's own.
     */
    public static class Builder<B extends Builder<B>> {
        /**
         * The builder has no build step: every setter changes this instance at once.
         */
        protected final ListItem item;

        /**
         * A subclass builder creates the ListItem, possibly a subclass of it, and passes it in.
         */
        protected Builder(ListItem item) {
            this.item = item;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setTitle(CharSequence title) {
            this.item.title = title;
            return self();
        }

        public B setSummary(String summary) {
            this.item.summary = summary;
            return self();
        }

        public B setUseHtml(boolean useHtml) {
            this.item.useHtml = useHtml;
            return self();
        }

        public B setLayoutId(int layoutId) {
            this.item.layoutId = layoutId;
            return self();
        }

        public B setAccentColor(int accentColor) {
            this.item.accentColor = accentColor;
            return self();
        }

        public B setClickListener(OnItemClickListener listener) {
            this.item.clickListener = listener;
            return self();
        }

        public B setLongClickListener(OnItemLongClickListener listener) {
            this.item.longClickListener = listener;
            return self();
        }
    }
}
