// Stand-in for ShareSDK's Platform: sign-in and share complete at once, and nothing leaves the app.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * One sign-in and share platform. authorize() signs in a fixed user of this platform and share()
 * succeeds; both report to the PlatformActionListener before they return.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final String nickname;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name, String nickname) {
        this.name = name;
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    /**
     * The signed-in user; empty until authorize() has completed.
     */
    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        db.setUser(name + "-openid-1", nickname, "");
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("userId", db.getUserId());
            res.put("nickname", db.getUserName());
            listener.onComplete(this, ACTION_AUTHORIZING, res);
        }
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * What a share sends: a web page with title, text, image and link.
     */
    public static class ShareParams {
        private int shareType;
        private String title, text, imageUrl, url;

        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
