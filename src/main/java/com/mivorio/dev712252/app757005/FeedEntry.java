/*
 * A list row built only through EntryBuilder, which hands a fresh FeedEntry to ListItem.Builder
 * and casts this.item back when setting fields. build returns that same instance, so one builder
 * yields one entry, and setters called after build still change it.
 */
package com.mivorio.dev712252.app757005;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * A feed entry row: the list item plus its date, thumbnail and media link. The keys are the Glide
 * signatures of the two images, the ints their placeholder drawables.
 */
public class FeedEntry extends ListItem {
    /**
     * The fields are package-private and set only by the builder; of them, only the thumbnail
     * values have public getters.
     */
    Date pubDate;
    String thumb;
    Key thumbKey;
    int thumbPlaceholder;
    String mediaLink;
    Key mediaLinkKey;
    int mediaLinkPlaceholder;

    public String getThumb() {
        return this.thumb;
    }

    public Key getThumbKey() {
        return this.thumbKey;
    }

    public int getThumbPlaceholder() {
        return this.thumbPlaceholder;
    }

    public static class EntryBuilder extends ListItem.Builder<EntryBuilder> {
        public EntryBuilder() {
            super(new FeedEntry());
        }

        public EntryBuilder setPubDate(Date pubDate) {
            ((FeedEntry) this.item).pubDate = pubDate;
            return this;
        }

        /**
         * The URL, the cache key and the placeholder are set together, so they always describe the
         * same image.
         */
        public EntryBuilder setThumb(String url, Key key, int placeholder) {
            FeedEntry entry = (FeedEntry) this.item;
            entry.thumb = url;
            entry.thumbKey = key;
            entry.thumbPlaceholder = placeholder;
            return this;
        }

        public EntryBuilder setMediaLink(String url, Key key, int placeholder) {
            FeedEntry entry = (FeedEntry) this.item;
            entry.mediaLink = url;
            entry.mediaLinkKey = key;
            entry.mediaLinkPlaceholder = placeholder;
            return this;
        }

        public FeedEntry build() {
            return (FeedEntry) this.item;
        }
    }
}
