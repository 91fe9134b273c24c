/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.media.f;

/** A playlist item (PlaylistItem): the media's file, id, title, description and image. */
public class d {
    String file, mediaId, title, description, image;

    public String getFile() {
        return file;
    }

    /** The item's builder. */
    public static class a_2 {
        private final d item = new d();

        public a_2 zz(String file) {
            item.file = file;
            return this;
        }

        public a_2 zB(String mediaId) {
            item.mediaId = mediaId;
            return this;
        }

        public a_2 zx(String title) {
            item.title = title;
            return this;
        }

        public a_2 zy(String description) {
            item.description = description;
            return this;
        }

        public a_2 zA(String image) {
            item.image = image;
            return this;
        }

        public d cnj() {
            return item;
        }
    }
}
