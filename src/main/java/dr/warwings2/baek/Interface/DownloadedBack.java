/*
 * Callback contract for one download: success with id and path, progress and maximum values, and
 * three separate failure outcomes.
 */
package dr.warwings2.baek.Interface;

public interface DownloadedBack {
    //下载成功
    public abstract void onDownloaded(String id,String path);

    public abstract void onDownloadProgress(int progress);

    public abstract void onDownloadMax(int max);

    public abstract void onDownloadNoExist();

    public abstract void onDownloadNetError();

    public abstract void onDownloadParsingError();
}
