/*
 * Plain mutable holder with a getter and setter per field and no logic of its own. Object fields
 * stay null, numbers 0 and flags false until set.
 */
package dr.warwings2.baek.Pojo;

/**
 * 列表条目：一行 instagram_file 记录（账号、图片/视频路径、状态值），
 * 或列表中的广告占位（adStatus 为 true）。
 */
public class InstaGramItem {
    private int id;
    private String username;
    private String accountNumber;
    private String imgPath;
    private String videoPath;
    /**
     * Kept as a string, unlike likeStatus, which is an int; compare it with equals.
     */
    private String status;
    private String showStatus;   // "1" 表示新账号，尚未查看
    private String downPath;
    /**
     * Any value other than 1, including the default 0, means not liked.
     */
    private int likeStatus;      // 1 表示已点赞
    /**
     * Defaults to false, so items start unselected.
     */
    private boolean checked;     // 相册页多选删除时的选中状态
    /**
     * Defaults to false, so ordinary record items need no call to mark them.
     */
    private boolean adStatus;    // 广告占位条目

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(String showStatus) {
        this.showStatus = showStatus;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isAdStatus() {
        return adStatus;
    }

    public void setAdStatus(boolean adStatus) {
        this.adStatus = adStatus;
    }
}
