package app.share.content;

import android.graphics.Bitmap;

/**
 * Share payload. shareType selects the handler branch: "1" text, "2" image, "3" web page, "5"
 * audio, "6" video.
 */
public class ShareMediaContent implements ShareMedia {
    /**
     * String fields start as "", so getters return non-null unless a setter is given null.
     */
    public String summary = "";
    public String imageUrl = "";
    public String subtitle = "";
    public String title = "";
    public String description = "";
    public String targetUrl = "";
    public String audioUrl = "";
    public String shareType = "";
    public String videoPath = "";
    /**
     * Stays null until setImage is called. Image shares fail with "image is null" when it is
     * missing.
     */
    public Bitmap image;
    public boolean ready=false;


    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl2() {
        return summary;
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

    public boolean isReady() {
        return ready;
    }

    public void setSummary(String summary) {
        this.imageUrl = summary;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.summary = imageUrl;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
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
