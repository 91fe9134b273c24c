/*
 * A plain bean with no logic of its own, so every rule about its values is kept by whoever fills
 * it. Being Serializable, a record can travel whole in an Intent or Bundle. After that trip
 * download is null, because the field is transient, so a screen must look the download up again in
 * ExoPlayer's index by path. status starts at -1 so that an unstarted record differs from every
 * Download.STATE_* value, all of which are zero or more. The limit and progress fields are boxed,
 * so they stay null until set.
 */
package co.valmera.app.data.db.offlinePlayer;

import com.google.android.exoplayer2.offline.Download;

import java.io.Serializable;

/**
 * A downloaded video's record on the device, next to ExoPlayer's download index: what it is,
 * its download state and what the subscriber may still watch of it.
 */
public class OfflineContent implements Serializable {

    /** The content's id. */
    private String id;
    /** The uri it is downloaded from (the download's id in ExoPlayer's index). */
    private String path;
    /** The download's state (ExoPlayer's Download.STATE_*), -1 before it starts. */
    private int status = -1;
    /**
     * Kept as a String; this class neither parses nor checks its format.
     */
    private String timeStamp;
    /**
     * A primitive long, so it reads 0, not null, before any progress is stored.
     */
    private long bytesDownloaded;
    private String contentKey;
    private String contentName;
    private String description;
    /** YES when the views are limited. */
    private Integer isCountLimited;
    /** YES when the watch time is limited. */
    private Integer isDurationLimited;
    /** Views left. */
    private Integer videoCountAvailable;
    /** Watch time left, ms. */
    private Long videoDurationAvailable;
    /** Where playback stopped, ms. */
    private Long lastSeek;
    /** Ms. */
    private Long totalDuration;
    private String magicSalt;
    /** 1 when the downloaded data is encrypted. */
    private Integer encryptionType;
    /** When it was last played or changed. */
    private String updatedAt;
    /** NO until the change has reached the server. */
    private Integer synced;
    /** The download in ExoPlayer's index, while a screen shows it. */
    private transient Download download;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns -1 until setStatus runs, otherwise the last state set; nothing here keeps it in step
     * with the Download held in download.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns null when never set, so comparing it to an int unboxes it and throws
     * NullPointerException for a record that lacks it.
     */
    public Integer getIsCountLimited() {
        return isCountLimited;
    }

    public void setIsCountLimited(Integer isCountLimited) {
        this.isCountLimited = isCountLimited;
    }

    public Integer getIsDurationLimited() {
        return isDurationLimited;
    }

    public void setIsDurationLimited(Integer isDurationLimited) {
        this.isDurationLimited = isDurationLimited;
    }

    public Integer getVideoCountAvailable() {
        return videoCountAvailable;
    }

    public void setVideoCountAvailable(Integer videoCountAvailable) {
        this.videoCountAvailable = videoCountAvailable;
    }

    /**
     * Null until set, like the other boxed limits; unboxing it to a long without a null check
     * throws.
     */
    public Long getVideoDurationAvailable() {
        return videoDurationAvailable;
    }

    public void setVideoDurationAvailable(Long videoDurationAvailable) {
        this.videoDurationAvailable = videoDurationAvailable;
    }

    /**
     * Null until playback has stored a position, so a resume must treat null as no saved position.
     */
    public Long getLastSeek() {
        return lastSeek;
    }

    public void setLastSeek(Long lastSeek) {
        this.lastSeek = lastSeek;
    }

    public Long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getMagicSalt() {
        return magicSalt;
    }

    public void setMagicSalt(String magicSalt) {
        this.magicSalt = magicSalt;
    }

    public Integer getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(Integer encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Null until set, so a check for NO does not match a record whose flag was never written.
     */
    public Integer getSynced() {
        return synced;
    }

    public void setSynced(Integer synced) {
        this.synced = synced;
    }

    /**
     * Null until setDownload runs, and again after the record is deserialised.
     */
    public Download getDownload() {
        return download;
    }

    /**
     * Only this in-memory copy keeps the reference; serialising the record drops it.
     */
    public void setDownload(Download download) {
        this.download = download;
    }
}
