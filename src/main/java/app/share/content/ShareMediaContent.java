/*
 * Mutable set of share fields that the platform handlers read. shareType decides which of the
 * other fields a handler uses. The string fields start empty rather than null, so the getters
 * return "" until a setter runs.
 */
package app.share.content;

import android.graphics.Bitmap;

public class ShareMediaContent implements ShareMedia {
    public String summary = "";
    public String imageUrl = "";
    public String imagePath = "";
    public String title = "";
    public String description = "";
    public String targetUrl = "";
    public String audioUrl = "";
    /**
     * Holds a digit string that the handlers switch on, for example "2" for an image share, which
     * also needs image set. The empty default matches no case, so each handler takes its fallback
     * branch.
     */
    public String shareType = "";
    public String videoPath = "";
    /**
     * In-memory picture for image shares; unlike the strings it starts null, and the handlers
     * check for that before an image share.
     */
    public Bitmap image;
    public boolean linkCard=false;


    public String getSummary() {
        return summary;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getShareType() {
        return shareType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isLinkCard() {
        return linkCard;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkCard(boolean linkCard) {
        this.linkCard = linkCard;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
