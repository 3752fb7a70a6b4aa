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
        return this.useHtml ? this.title : this.title.toString();
    }

    /**
     * Fills the item it was made with; each setter returns this builder.
     */
    public static class Builder {
        protected final ListItem item;

        protected Builder(ListItem item) {
            this.item = item;
        }

        public Builder setTitle(CharSequence title) {
            this.item.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            this.item.summary = summary;
            return this;
        }

        public Builder setUseHtml(boolean useHtml) {
            this.item.useHtml = useHtml;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.item.layoutId = layoutId;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            this.item.accentColor = accentColor;
            return this;
        }

        public Builder setClickListener(OnItemClickListener listener) {
            this.item.clickListener = listener;
            return this;
        }

        public Builder setLongClickListener(OnItemLongClickListener listener) {
            this.item.longClickListener = listener;
            return this;
        }
    }
}
