/*
 * Fetches an Instagram page as text, pulls the account name, caption, avatar and media URLs out of
 * it with regular expressions, downloads each file through FileDownloader, and records every file
 * through DownPageFragment.dao. Each public entry point (imgIG, img, imgS, imgSource) sets up
 * FileDownloader, loads the page into HTML with parsingHTML, and then runs the parsers; img falls
 * back to imgSource when it finds nothing, and imgS does the same when no og:image is present. The
 * parsers and the download listeners share state through fields: HTML, downPath, accountNumber,
 * username and userContentDB, plus the static mDownloadNumber and the counter num, which
 * toastSUCCESS compares to decide when to report. onDwonloader must be called before any entry
 * point, because every path reports through downBack.
 */
package dr.warwings2.baek.downUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import dr.warwings2.baek.Interface.DownloadedBack;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.base.FileUtils;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance handles one page at a time. num is never reset in the shown code, so completion
 * detection in toastSUCCESS relies on a fresh instance for each page.
 */
public class InstaGram extends Exception {

    /**
     * Charset that parsingHTML uses to turn the fetched bytes into the HTML string.
     */
    final String ECODING = "UTF-8"; //设置网页的编码
    String prefix = "Instagram_";
    String HTML = null;
    /**
     * Lazy match from a "src" key through "jpg" to a 1080 config_width. downAll cuts each match
     * from its last "http" to three characters before "config_width", which drops the "," (quote,
     * comma, quote) that separates the URL from that key.
     */
    final String IMGURL_TEST = "\"src\":\"(.*?)jpg(.*?)config_width\":1080";//图片地址
    /**
     * Only used when the page has videos. downAll collects the cover images found by this pattern
     * so they are not saved beside their videos.
     */
    final String IMGURL_MP4_TEST = "\"src\":\"(.*?)jpg(.*?)1080(.*?)mp4"; //视频内图片地址
    final String USERNAME = "description(.*?)\\)"; //高清图片账号
    /**
     * Fallback for downUserName when the first pattern fails. The account is read between the last
     * "@" and the word "on".
     */
    final String USERNAME_2 = "description(.*?) on Instagram"; //普通图片账号
    /**
     * Matches each "video_url" value. The URL is cut from its last "https" to the closing quote.
     */
    final String IMGURL_VIDEO = "\"video_url\":\"(.*?)mp4(.*?)\""; //首页的视频
    /**
     * downUserName reads the owner id from the content attribute of this match. It skips the 9
     * characters of content=" to reach the id.
     */
    final String USERNAMEID = "instapp:owner_user_id(.*?)>"; //id号
    /**
     * The last match on the page is taken as the post caption.
     */
    final String USERCONTENT = "\\{\"text\":\"(.*?)\"\\}"; //文本内容
    /**
     * imgSource takes the avatar URL from the last match of this pattern.
     */
    final String SOURCE_IMAGE = "profile_pic_url_hd(.*?)https:(.*?)jpg(.*?)\""; //源头图片的地址
    final String SOURCE_USERNAME = "title(.*?)Instagram"; //用户账号+名字
    final String S_USERNAME = "meta content(.*?)name";
    /**
     * imgS takes the og:image URL from the last match.
     */
    final String S_IMAGE = "og:image(.*?)https:(.*?)jpg(.*?)\"";
    /**
     * Static, so every instance shares it. Each parser sets it to null before searching, then
     * overwrites it.
     */
    public static String userImgUrl = null;
    public DownloadedBack downBack;
    private String downPath;
    private MyListener myListener;
    /**
     * Expected number of files for the current page. toastSUCCESS compares it with num, a failed
     * download lowers it by one, and the value 1 switches progress reporting to bytes.
     */
    public static int mDownloadNumber;          //下载总数
    /**
     * Files finished or already on disk. It is raised by the completion listener and by fileExist.
     */
    private int num = 0;
    public String accountNumber; //用户账号
    private String username;
    /**
     * Points at the same list object that the loop in downAll or downIGVideo downloads from.
     */
    public static List<String> listToVideoUrl ; //视频列表地址
    /**
     * Folder under the external storage root. The same prefix plus the file name is the path
     * recorded in the database.
     */
    public static final String imageDownloader = "/InstStory/"; //正常图片视频文件名
    /**
     * Folder used instead of the normal one when dao reports the account as locked, that is when
     * setHide is 1.
     */
    public static final String imageDownloaderLock = "/.InstStoryDownloadHide/"; //加密文件名
    /**
     * Avatar folder under the app's internal files directory, not external storage.
     */
    public static final String imageDownloaderUser = "/InstStoryUser/"; //用户头像文件名
    /**
     * Caption from downUserName. On completion it is joined to the page URL as downPath + "@@" +
     * caption.
     */
    public String userContentDB = null; //帖子的文本内容
    int contentLength = 0;
    /**
     * Only read in the shown code, never assigned. The tags and fileExist receive its current
     * value, while DownloadMethod's completion handler builds its own value from downPath and
     * userContentDB.
     */
    private String downPathResult; //结果的下载路径


    /* 下载视频*/
    public void imgIG(String url, Context mContext) throws Exception {
        // setup has to run before FileDownloader.getImpl is used by the download methods.
        FileDownloader.setup(mContext);
        downPath = url; //*下载的主页地址
        // Unlike img, a failure to fetch the page is not caught here and reaches the caller.
        parsingHTML(downPath);
        // Must run before downIGVideo, because the file names there are built from the
        // accountNumber set here.
        downUserName(mContext);
        downIGVideo();
    }

    /* 下载图片视频*/
    public void img(String url, Context mContext) throws Exception {
        FileDownloader.setup(mContext);
        // For example, ".../p/abc/?x=1" becomes ".../p/abc/".
        downPath = subString(url); //去除url中 ？ 后面的所有内容
        try {
            // A failed fetch is reported as a missing page through onDownloadNoExist, and nothing
            // else runs.
            parsingHTML(downPath);
        } catch (Exception e){
            FileUtils.setLog("下载页面-解析网页失败");
            downBack.onDownloadNoExist();
            return;
        }
        downUserName(mContext);
        // downAll may call imgSource with the same downPath when the page yields neither an avatar
        // nor media.
        downAll(mContext);
    }

    //高清头像下载
    public void imgS(String url, Context mContext) throws Exception{
        // Handles a single image taken from the page's og:image tag.
        FileDownloader.setup(mContext);
        downPath = subString(url); //去除url中 ？ 后面的所有内容
        parsingHTML(downPath);

        Matcher matcher = Pattern.compile(S_IMAGE).matcher(HTML);
        userImgUrl = null;
        // The last successful match wins. A match whose substring throws is skipped, and the
        // earlier value is kept.
        while (matcher.find()) {
            try {
                String tempUrl = matcher.group();
                // Cuts from the last "https" to the last quote, which drops the trailing quote the
                // pattern ends on.
                userImgUrl = tempUrl.substring(tempUrl.lastIndexOf("https"), tempUrl.lastIndexOf("\""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One file, so the download listener reports progress in bytes instead of counting files.
        mDownloadNumber = 1;
        if (userImgUrl != null) {
            Matcher matcherNeme = Pattern.compile(S_USERNAME).matcher(HTML);
            if (matcherNeme.find()) {
                String twoString = matcherNeme.group();
                try {
                    // For "...from Jane Doe (@jane)", the account is "jane" (between the last "@"
                    // and ")"). The username starts 5 characters past "from", which skips "from ",
                    // and ends two characters before "@", which drops " (". That gives "Jane Doe".
                    accountNumber = twoString.substring(twoString.lastIndexOf("@") + 1, twoString.lastIndexOf(")"));
                    username = twoString.substring(twoString.lastIndexOf("from") + 5, twoString.indexOf("@")-2);
                    if(username.contains("amp;")) {
                        // This order matters: "&amp;quot;" first becomes "& quot;" here, and the
                        // next step turns that into a double quote.
                        username = username.replaceAll("amp;" , " ");
                    }
                    if(username.contains("& quot;")) {
                        username = username.replaceAll("& quot;" , "\"");
                    }
                }catch (Exception e){
                    // If either substring is out of range, the current time in milliseconds serves
                    // as both the account and the name.
                    accountNumber = String.valueOf(System.currentTimeMillis());
                    username = accountNumber;
                }
            }
            // This only sees null when no earlier parse on this instance has set the field.
            if (accountNumber == null){
                accountNumber = String.valueOf(System.currentTimeMillis());
                username = accountNumber;
            }

            /*画质不好的头像下载*/
            try {
                userImgUrl = unicodeToString(userImgUrl);
                // For example "Instagram_profile_jane.png", so each account has exactly one avatar
                // file name.
                String imgUserName = prefix + "profile_" + accountNumber + ".png"; //头像图片名

                File userImgLocalPath = new File(mContext.getApplicationContext().getFilesDir() + imageDownloaderUser + imgUserName); //用户头像存放在内部存储

                long time = System.currentTimeMillis();
                // The download keeps this map as its tag. The listener reads the values back from
                // it, because the fields may have been changed by later calls before the download
                // completes.
                Map<String, Object> tagUser = new HashMap<>();
                tagUser.put("username" , username);
                tagUser.put("accountNumber" , accountNumber);
                tagUser.put("imageName" , imgUserName);
                tagUser.put("downPath" , downPath);
                tagUser.put("time" , time);
                // An avatar already on disk is not fetched again; only its database row is added
                // or updated.
                if (!userImgLocalPath.exists()){
                    DownloadUserMethod(userImgUrl , userImgLocalPath.toString() ,  tagUser);
                } else {
                    fileUserExist(imgUserName, time, username, accountNumber, downPath);
                }

            } catch (Exception e) {
                // When the avatar step fails, the placeholder record is written instead, so the
                // account still gets a row.
                e.printStackTrace();
                long time = System.currentTimeMillis();
                userImgDownlaodError(username, accountNumber, downPath , time);
            }

            /*图片的正常下载*/
            try {
                // For ".../abc_n.jpg?x" this takes "abc_n.jpg?x", cuts it at the first "." to
                // "abc_n", and gives "Instagram_jane_abc_n.jpg".
                String imageName = userImgUrl.substring(userImgUrl.lastIndexOf("/") + 1, userImgUrl.length());
                imageName = imageName.substring(0 , imageName.indexOf("."));
                imageName = prefix + accountNumber + "_" + imageName + ".jpg";
                mDownloadNumber = 1;
                userImgUrl = unicodeToString(userImgUrl);

                // Starts the bar at a maximum of 1. Once bytes flow, the listener replaces this
                // with the byte total.
                downBack.onDownloadMax(mDownloadNumber);    //设置最大进度
                downBack.onDownloadProgress(0);        //回复默认0

                // The lock flag is read for each download. 1 sends the file to the hidden folder
                // and is stored as the status.
                int setHide = DownPageFragment.dao.selectAccountNumberIsLock(accountNumber); //是否加密
                File localPath = getFileSavePath(accountNumber, imageName, setHide);

                // Marks the file as an image for the database insert and for the per-folder lookup
                // in fileExist.
                boolean whoImage = true;
                long time = System.currentTimeMillis();
                Map<String, Object> tag = new HashMap<>();
                tag.put("username" , username);
                tag.put("accountNumber" , accountNumber);
                tag.put("downPathResult" , downPathResult);
                tag.put("status" , setHide);
                tag.put("isImage" , whoImage);
                tag.put("imageName" , imageName);
                tag.put("userContentDB" , userContentDB);
                tag.put("downPath" , downPath);
                tag.put("time" , time);

                // toastSUCCESS only reports once num equals mDownloadNumber. The completion
                // listener raises num and calls it again.
                if (!localPath.exists()) {
                    DownloadMethod(userImgUrl, localPath.toString(),
                            tag);
                    toastSUCCESS();
                } else {
                    fileExist(whoImage, setHide, imageName, time, username, accountNumber, downPathResult);
                    toastSUCCESS();
                }

            }catch (Exception e){
                e.printStackTrace();
                // Any failure while naming or starting this file is reported as a parsing error.
                downBack.onDownloadParsingError();
            }

        }else {
            downPath = downPath.substring(downPath.lastIndexOf("/")+1);
            String imgSourceUrl = "https://instagram.com/" + downPath;
            imgSource(imgSourceUrl, mContext);

        }

    }

    /* 下载头像*/
    public void imgSource(String url, Context mContext) throws Exception{

        // Downloads a profile page's avatar as the single file, both as the avatar record and as a
        // normal image.
        FileDownloader.setup(mContext);
        downPath = subString(url); //去除url中 ？ 后面的所有内容
        parsingHTML(downPath);
        mDownloadNumber = 1;

        // The last profile_pic_url_hd match is used, cut from its last "https" to its last quote.
        Matcher matcher = Pattern.compile(SOURCE_IMAGE).matcher(HTML);
        userImgUrl = null;
        while (matcher.find()) {
            try {
                String tempUrl = matcher.group();
                userImgUrl = tempUrl.substring(tempUrl.lastIndexOf("https"), tempUrl.lastIndexOf("\""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Matcher matcherNeme = Pattern.compile(SOURCE_USERNAME).matcher(HTML);
        if (matcherNeme.find()) {
            String twoString = matcherNeme.group();
            try {
                accountNumber = twoString.substring(twoString.lastIndexOf("@") + 1, twoString.lastIndexOf(")"));
                // The name runs from just after the last quote to two characters before "@". For
                // '..."Jane Doe (@jane)' that gives "Jane Doe", and the account is "jane".
                username = twoString.substring(twoString.lastIndexOf("\"")+1, twoString.indexOf("@")-2);

                if(username.contains("amp;")) {
                    username = username.replaceAll("amp;" , " ");
                }

                if(username.contains("& quot;")) {
                    username = username.replaceAll("& quot;" , "\"");
                }
            }catch (Exception e){
                accountNumber = String.valueOf(System.currentTimeMillis());
                username = accountNumber;
            }
        }
        // The same time-based fallback as in imgS, used when the title pattern did not match at
        // all.
        if (accountNumber == null){
            accountNumber = String.valueOf(System.currentTimeMillis());
            username = accountNumber;
        }


        /*画质不好的头像下载*/
        userImgUrl = unicodeToString(userImgUrl);
        if (userImgUrl != null) {

            try {
                String imgUserName = prefix + "profile_" + accountNumber + ".png"; //头像图片名
                FileUtils.setLog("下载页面-解析的头像 = "+userImgUrl);

                File userImgLocalPath = new File(mContext.getApplicationContext().getFilesDir() + imageDownloaderUser + imgUserName); //用户头像存放在内部存储

                long time = System.currentTimeMillis();
                Map<String, Object> tagUser = new HashMap<>();
                tagUser.put("username" , username);
                tagUser.put("accountNumber" , accountNumber);
                tagUser.put("imageName" , imgUserName);
                tagUser.put("downPath" , downPath);
                tagUser.put("time" , time);

                if (!userImgLocalPath.exists()){
                    DownloadUserMethod(userImgUrl , userImgLocalPath.toString() ,  tagUser);
                } else {
                    fileUserExist(imgUserName, time, username, accountNumber, downPath);
                }

                /*图片的正常下载*/
                String imageName = userImgUrl.substring(userImgUrl.lastIndexOf("/") + 1, userImgUrl.length());
                imageName = imageName.substring(0 , imageName.indexOf("."));
                imageName = prefix + accountNumber + "_" + imageName + ".jpg";

                int setHide = DownPageFragment.dao.selectAccountNumberIsLock(accountNumber); //是否加密
                File localPath = getFileSavePath(accountNumber, imageName, setHide);

                boolean whoImage = true;
                Map<String, Object> tag = new HashMap<>();
                tag.put("username" , username);
                tag.put("accountNumber" , accountNumber);
                tag.put("downPathResult" , downPathResult);
                tag.put("status" , setHide);
                tag.put("isImage" , whoImage);
                tag.put("imageName" , imageName);
                tag.put("userContentDB" , userContentDB);
                tag.put("downPath" , downPath);
                // Reuses the time taken for the avatar record, so both rows carry the same
                // timestamp.
                tag.put("time" , time);

                if (!localPath.exists()) {
                    DownloadMethod(userImgUrl, localPath.toString(), tag);
                } else {
                    fileExist(whoImage, setHide, imageName, time, username, accountNumber, downPathResult);
                }

            }catch (Exception e){
                e.printStackTrace();
                downBack.onDownloadParsingError();
                FileUtils.setLog("下载页面-解析失败");
            }

        }else {
            FileUtils.setLog("下载页面-解析失败");
            downBack.onDownloadParsingError();
        }

        // With mDownloadNumber at 1 this reports nothing until num reaches 1, either in a
        // completion or in fileExist.
        toastSUCCESS();

    }


    /**
     * 解析账号内容
     */
    private void downUserName(Context mContext){
        // Three tiers: the USERNAME pattern, then USERNAME_2, then the current time. Each later
        // tier runs only while accountNumber is still null or the earlier tier threw.
        Matcher matcherNeme = Pattern.compile(USERNAME).matcher(HTML);
        if (matcherNeme.find()) {
            String twoString = matcherNeme.group();
            try {
                accountNumber = twoString.substring(twoString.lastIndexOf("@") + 1, twoString.lastIndexOf(")"));
                // The name runs from two characters past the first "-" to two before "@". For "...
                // - Jane Doe (@jane)" that gives "Jane Doe".
                username = twoString.substring(twoString.indexOf("-")+2, twoString.indexOf("@")-2);
                if(username.contains("amp;")) {
                    username = username.replaceAll("amp;" , " ");
                }
                if(username.contains("& quot;")) {
                    username = username.replaceAll("& quot;" , "\"");
                }
            }catch (Exception e){
                Matcher matcherNeme2 = Pattern.compile(USERNAME_2).matcher(HTML);
                if (matcherNeme2.find()) {
                    try {
                        String threeString = matcherNeme2.group();
                        // For "@jane on Instagram", the account is cut from after the last "@" to
                        // one character before the last "on", which drops the space, giving
                        // "jane". The username is set to the same value.
                        accountNumber = threeString.substring(threeString.lastIndexOf("@") + 1, threeString.lastIndexOf("on") - 1);
                        username = accountNumber;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        accountNumber = String.valueOf(System.currentTimeMillis());
                        username = accountNumber;
                    }
                }
            }
        }
        if (accountNumber == null){
            Matcher matcherNeme2 = Pattern.compile(USERNAME_2).matcher(HTML);
            if (matcherNeme2.find()) {
                try {
                    String threeString = matcherNeme2.group();
                    accountNumber = threeString.substring(threeString.lastIndexOf("@") + 1, threeString.lastIndexOf("on") - 1);
                    username = accountNumber;
                } catch (Exception e) {
                    e.printStackTrace();
                    accountNumber = String.valueOf(System.currentTimeMillis());
                    username = accountNumber;
                }
            }
        }
        if (accountNumber == null){
            accountNumber = String.valueOf(System.currentTimeMillis());
            username = accountNumber;
        }


        // The caption is the last USERCONTENT match. The cleanup below removes every quote, colon,
        // brace and "text" in it, including any inside the caption itself.
        try{
            String userContent = null;
            Matcher matcherUserContent = Pattern.compile(USERCONTENT).matcher(HTML);
            while (matcherUserContent.find()){
                userContent = matcherUserContent.group();
            }
            // With no match, userContent is still null here. The NullPointerException is caught
            // below, and userContentDB keeps its previous value.
            userContent = userContent.replaceAll("\"" , "");
            userContent = userContent.replaceAll(":" , "");
            userContent = userContent.replaceAll("text" , "");
            userContent = userContent.replaceAll("\\{" , "");
            userContent = userContent.replaceAll("\\}" , "");

            userContent = unicodeToString(userContent);

            if (userContent == null){
                userContentDB = null;
            } else {
                // Literal "\n" escapes become real newlines. Then each leftover backslash becomes
                // a quote: quote removal left 'say \hi\' from an escaped 'say \"hi\"', and this
                // step turns it into 'say "hi"'.
                userContent = userContent.replaceAll("\\\\n" , "\n");
                userContent = userContent.replaceAll("\\\\" , "\"");
                userContentDB = userContent;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        //解析用户id
        Matcher matcherId = Pattern.compile(USERNAMEID).matcher(HTML);
        // The owner id is taken from the last match. It lies between the 9 characters of content="
        // and the last quote.
        String idString;
        String useId = null;
        while (matcherId.find()){
            try {
                String oneUrl = matcherId.group();
                useId = oneUrl.substring(oneUrl.indexOf("content")+9, oneUrl.lastIndexOf("\""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (useId != null){
            // Builds a pattern for the JSON entry whose "id" equals the owner id, followed by a
            // .jpg URL. That URL is read as the avatar.
            idString = "id\":\"" + useId + "\"(.*?).jpg(.*?)\"";
        } else {
            idString = null;
        }

        userImgUrl = null;
        if (idString != null) {
            Matcher matcherUserIdUrl = Pattern.compile(idString).matcher(HTML);
            if (matcherUserIdUrl.find()) {
                try {
                    String userUrl = matcherUserIdUrl.group();
                    userUrl = userUrl.substring(userUrl.lastIndexOf("https://"), userUrl.length() - 1);
                    userImgUrl = userUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                    userImgUrl = null;
                }
            }
        }
        userImgUrl = unicodeToString(userImgUrl);

        long time = System.currentTimeMillis();

        // Without an avatar URL, only the placeholder row is written.
        if (userImgUrl == null){
            FileUtils.setLog("下载页面-解析用户头像失败");
            userImgDownlaodError(username , accountNumber , downPath , time);
        }else {
            try {
                String imgUserName = prefix + "profile_" + accountNumber + ".png"; //头像图片名

                File userImgLocalPath = new File(mContext.getApplicationContext().getFilesDir() + imageDownloaderUser + imgUserName); //用户头像存放在内部存储

                Map<String, Object> tagUser = new HashMap<>();
                tagUser.put("username" , username);
                tagUser.put("accountNumber" , accountNumber);
                tagUser.put("imageName" , imgUserName);
                tagUser.put("downPath" , downPath);
                tagUser.put("time" , time);

                // The placeholder row is added before the download starts. The completion
                // handler's selectUserInfo check can then find a row and update it with the real
                // image path.
                if (!userImgLocalPath.exists()){
                    userImgDownlaodError(username , accountNumber , downPath , time);
                    DownloadUserMethod(userImgUrl , userImgLocalPath.toString() ,  tagUser);
                } else {
                    fileUserExist(imgUserName, time, username, accountNumber, downPath);
                }

            } catch (Exception e) {
                e.printStackTrace();
                userImgDownlaodError(username , accountNumber , downPath , time);
            }
        }

    }


    /**
     * 解析全部（主页有带视频地址）
     */
    private void downAll(Context mContext) throws Exception{

        /*解析视频地址*/
        Matcher matcher = Pattern.compile(IMGURL_VIDEO).matcher(HTML);
        // Video URLs are gathered first so that videos come before images in the combined list.
        List<String> userAllOne = new ArrayList<>();
        while (matcher.find()) {

            try {
                String twoUrl = matcher.group().substring(matcher.group().lastIndexOf("https"), matcher.group().lastIndexOf("\""));
                twoUrl = unicodeToString(twoUrl);

                userAllOne.add(twoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /*解析图片地址*/
        Matcher matcherImg = Pattern.compile(IMGURL_TEST).matcher(HTML);
        List<String> userImgOne = new ArrayList<>();
        while (matcherImg.find()) {
            try {
                String twoImg = matcherImg.group();
                // See IMGURL_TEST: the URL runs from the last "http" to just before the "," that
                // precedes config_width.
                twoImg = twoImg.substring(twoImg.lastIndexOf("http"), twoImg.lastIndexOf("config_width")-3);
                twoImg = unicodeToString(twoImg);

                userImgOne.add(twoImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /*去除视频内图片*/
        if (userAllOne.size() != 0) {

            Matcher matcherRemoveImg = Pattern.compile(IMGURL_MP4_TEST).matcher(HTML);

            List<String> userImgRemove = new ArrayList<>();
            while (matcherRemoveImg.find()) {
                try {
                    String twoRemove = matcherRemoveImg.group();
                    // The three cuts narrow each match down to one URL: first the text between the
                    // last ":750" and the last "http", then from "http" to before "config_width",
                    // then up to the first quote.
                    twoRemove = twoRemove.substring(twoRemove.lastIndexOf(":750"), twoRemove.lastIndexOf("http"));
                    twoRemove = twoRemove.substring(twoRemove.lastIndexOf("http"), twoRemove.lastIndexOf("config_width"));
                    twoRemove = twoRemove.substring(twoRemove.lastIndexOf("http"), twoRemove.indexOf("\""));
                    twoRemove = unicodeToString(twoRemove);

                    userImgRemove.add(twoRemove);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Removal compares strings by equals, so a cover is dropped only when its decoded URL
            // is exactly the same.
            userImgOne.removeAll(userImgRemove);
        }

        userAllOne.addAll(userImgOne); //合并视频与图片地址
        // Duplicates are removed in place, keeping the first occurrence, so the video-first order
        // survives.
        removeDuplicate(userAllOne); //去除重复的地址

        downBack.onDownloadMax(userAllOne.size());
        downBack.onDownloadProgress(0);        //回复默认0
        // For a count of 1, the listener switches the same progress bar over to bytes.
        mDownloadNumber = userAllOne.size() ;

        // Neither an avatar nor any media means the URL is probably a profile, so it is retried as
        // one. imgSource then sets mDownloadNumber back to 1.
        if (userImgUrl == null && userAllOne.size() == 0){

            FileUtils.setLog("下载页面-解析主页链接");

            imgSource(downPath, mContext);
        } else {

            FileUtils.setLog("下载页面-解析资源个数 = " + mDownloadNumber + ", url = " + userAllOne.toString().trim());

            listToVideoUrl = userAllOne;

            try {
                // An avatar without media is reported at once, as a page without videos is.
                if (userAllOne.isEmpty()) {
                    toastSUCCESS();
                }
                for (String urlItem : userAllOne){

                    // Passing null and true means a URL with neither "mp4" nor "jpg" comes back as
                    // an image with a null name.
                    Object[] objects = getImageName(urlItem, null, true);
                    boolean whoImage = (boolean) objects[0];
                    String imageName = (String) objects[1];
                    // For example "abc.mp4" becomes "Instagram_jane_abc.mp4".
                    imageName = prefix + accountNumber + "_" + imageName;

                    int setHide = DownPageFragment.dao.selectAccountNumberIsLock(accountNumber); //是否加密

                    File localPath = getFileSavePath(accountNumber, imageName, setHide);

                    long time = System.currentTimeMillis();
                    Map<String, Object> tag = new HashMap<>();
                    tag.put("username" , username);
                    tag.put("accountNumber" , accountNumber);
                    tag.put("downPathResult" , downPathResult);
                    tag.put("status" , setHide);
                    tag.put("isImage" , whoImage);
                    tag.put("imageName" , imageName);
                    tag.put("userContentDB" , userContentDB);
                    tag.put("downPath" , downPath);
                    tag.put("time" , time);

                    // An existing file is counted through fileExist instead of being downloaded
                    // again.
                    if (!localPath.exists()) {
                        DownloadMethod(urlItem, localPath.toString(), tag);
                    } else {
                        fileExist(whoImage, setHide, imageName, time, username, accountNumber, downPathResult);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
                downBack.onDownloadParsingError();
            }
        }

    }

    /**
     * 下载视频
     */
    private void downIGVideo() throws Exception{

        // The video-only variant of downAll: no image parsing, no cover removal and no fallback to
        // imgSource.
        List<String> userAllOne = new ArrayList<>();
        /*解析*/
        Matcher matcher = Pattern.compile(IMGURL_VIDEO).matcher(HTML);
        while (matcher.find()) {
            try {
                String twoUrl = matcher.group().substring(matcher.group().lastIndexOf("https"), matcher.group().lastIndexOf("\""));
                twoUrl = unicodeToString(twoUrl);

                userAllOne.add(twoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For example [a, b, a] becomes [a, b].
        removeDuplicate(userAllOne); //去除重复的地址

        downBack.onDownloadMax(userAllOne.size());
        downBack.onDownloadProgress(0);        //回复默认0
        mDownloadNumber = userAllOne.size() ;

        listToVideoUrl = userAllOne;


        try {
            // A page without videos is reported at once; otherwise each file reports itself when
            // it completes, fails or already exists.
            if (userAllOne.isEmpty()) {
                toastSUCCESS();
            }
            // Each URL is named, placed and tagged the same way as in downAll.
            for (String urlItem : userAllOne){

                Object[] objects = getImageName(urlItem, null, true);
                boolean whoImage = (boolean) objects[0];
                String imageName = (String) objects[1];
                imageName = prefix + accountNumber + "_" + imageName;

                int setHide = DownPageFragment.dao.selectAccountNumberIsLock(accountNumber); //是否加密

                File localPath = getFileSavePath(accountNumber, imageName, setHide);

                long time = System.currentTimeMillis();
                Map<String, Object> tag = new HashMap<>();
                tag.put("username" , username);
                tag.put("accountNumber" , accountNumber);
                tag.put("downPathResult" , downPathResult);
                tag.put("status" , setHide);
                tag.put("isImage" , whoImage);
                tag.put("imageName" , imageName);
                tag.put("userContentDB" , userContentDB);
                tag.put("downPath" , downPath);
                tag.put("time" , time);

                if (!localPath.exists()) {
                    DownloadMethod(urlItem, localPath.toString(), tag);
                } else {
                    fileExist(whoImage, setHide, imageName, time, username, accountNumber, downPathResult);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            downBack.onDownloadParsingError();
        }

    }


    /**
     * 解析网页，结果存入HTML
     * @param url 网页地址
     * @throws Exception
     */
    private void parsingHTML(String url) throws Exception {
        FileUtils.setLog("下载页面-正在解析网页 url = " + url);


        // The whole response is read into memory in 1 KB chunks and then decoded as UTF-8 into
        // HTML. Any network error reaches the caller.
        InputStream in = new URL(url).openConnection().getInputStream();
        byte[] buf = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int len;
        while ((len = in.read(buf, 0, buf.length)) > 0) {
            bytes.write(buf, 0, len);
        }
        in.close();

        HTML = bytes.toString(ECODING);

        FileUtils.setLog("下载页面-解析网页成功");

    }


    /**
     * 下载用户头像
     */
    private void DownloadUserMethod(String url , String name, Map<String, Object> tag){
        // Avatar downloads never touch num or toastSUCCESS, so they do not count toward the file
        // total reported to downBack.
        FileDownloader.getImpl()
                .create(url)        //设置下载地址
                .setPath(name) //设置保存路径
                .setForceReDownload(true)                                    //若存在该下载路径的文件则强制删除，并重新下载
                .setTag(tag)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        // Bytes are shown only when the page has a single file. Otherwise the bar
                        // counts files.
                        if (mDownloadNumber == 1){
                            downBack.onDownloadMax(totalBytes);
                            downBack.onDownloadProgress(soFarBytes);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Map<String, Object> tag = (Map<String, Object>) task.getTag();
                        String downPath = (String) tag.get("downPath");
                        String imageName  = (String) tag.get("imageName");
                        String accountNumber = (String) tag.get("accountNumber");
                        String username = (String) tag.get("username");
                        long time = (long) tag.get("time");

                        int isUser = 0;

                        // A null account skips the lookup, and isUser stays 0, so a new row is
                        // added.
                        if (accountNumber != null){
                            isUser = DownPageFragment.dao.selectUserInfo(accountNumber);
                        }

                        if (isUser == 0) {
                            //文件插入到数据库
                            DownPageFragment.dao.addUserImg(username, accountNumber, downPath, imageDownloaderUser + imageName, 1, 0, 0,  time);
                        }else {
                            DownPageFragment.dao.updateUserImg(accountNumber, imageDownloaderUser + imageName, 1);
                        }

                        FileUtils.setLog("下载页面-头像下载成功");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // A failed avatar falls back to the placeholder row, written only if the
                        // account has no row yet.
                        Map<String, Object> tag = (Map<String, Object>) task.getTag();
                        long time = (long) tag.get("time");
                        String downPath = (String) tag.get("downPath");
                        String accountNumber = (String) tag.get("accountNumber");
                        String username = (String) tag.get("username");
                        userImgDownlaodError(username, accountNumber, downPath, time);
                        FileUtils.setLog("下载页面-头像下载失败");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }


                }).start();
    }


    /**
     * 下载图片或视频
     */
    private void DownloadMethod(String url , String name, Map<String, Object> tag){
        FileDownloader.getImpl()
                .create(url)        //设置下载地址
                .setPath(name) //设置保存路径
                .setForceReDownload(true)                                    //若存在该下载路径的文件则强制删除，并重新下载
                .setTag(tag)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The same byte-progress rule as the avatar download: only for a
                        // single-file page.
                        if (mDownloadNumber == 1){
                            downBack.onDownloadMax(totalBytes);
                            downBack.onDownloadProgress(soFarBytes);

                        }

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {

                        // Everything comes from the task's own tag, so concurrent downloads each
                        // record their own values.
                        Map<String, Object> tag = (Map<String, Object>) task.getTag();
                        String userContentDB = (String) tag.get("userContentDB");
                        String downPath = (String) tag.get("downPath");
                        String downPathResult = (String) tag.get("downPathResult");
                        String imageName = (String) tag.get("imageName");
                        Boolean whoImage = (Boolean) tag.get("isImage");
                        int setHide = (int) tag.get("status");
                        String accountNumber = (String) tag.get("accountNumber");
                        String username = (String) tag.get("username");
                        long time = (long) tag.get("time");

                        String fileName = task.getPath();


                        // The stored source is the page URL, followed by "@@" and the caption when
                        // one was found, for example ".../p/abc/@@caption".
                        if (userContentDB == null){
                            downPathResult = downPath;
                        } else {
                            downPathResult = downPath + "@@" + userContentDB;
                        }


                        // The stored path is the same folder prefix plus name that getFileSavePath
                        // used, with the lock status saved alongside it.
                        if (setHide == 1) {
                            if (whoImage) {
                                DownPageFragment.dao.addUserImg(username, accountNumber, downPathResult, imageDownloaderLock + imageName, 0, 0, 1, time);
                            } else {
                                DownPageFragment.dao.addUserVideo(username, accountNumber, downPathResult, imageDownloaderLock + imageName, 0, 0, 1, time);
                            }

                        } else {
                            if (whoImage) {
                                DownPageFragment.dao.addUserImg(username, accountNumber, downPathResult, imageDownloader + imageName, 0, 0,0, time);
                            } else {
                                DownPageFragment.dao.addUserVideo(username, accountNumber, downPathResult, imageDownloader + imageName, 0, 0,0, time);
                            }

                        }

                        // Both branches raise num. With one file, the bar is also filled to the
                        // file's total bytes, which matches the byte maximum set in progress.
                        if (mDownloadNumber == 1){

                            num++;
                            contentLength = task.getSmallFileTotalBytes();
                            downBack.onDownloadProgress(contentLength);

                        }else {
                            num++;
                            downBack.onDownloadProgress(num);
                        }

                        FileUtils.setLog("下载页面-解析 url 成功");

                        // Asks the media scanner to index the saved file so it appears in
                        // galleries.
                        MainActivity.mContext.sendBroadcast(new  Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , Uri.parse("file://"+fileName)));

                        toastSUCCESS();


                    }


                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {

                        FileUtils.setLog("下载页面-解析 url 失败");
                        // Lowering the expected count lets the remaining completions still reach
                        // it. With 3 files and 1 failure, two completions bring num to 2, which
                        // equals mDownloadNumber, so onDownloaded reports "2". If all files fail,
                        // the count drops to 0 and a parsing error is reported.
                        mDownloadNumber--;

                        toastSUCCESS();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();

    }



    /**
     * 设置保存地址
     *
     * @param imageName 文件名
     * @param setHide 是否加密
     */
    private File getFileSavePath(String accountNumber, String imageName, int setHide){

        File urlPath;

        // Only 1 selects the hidden folder; any other value uses the normal folder. For example,
        // root + "/InstStory/Instagram_jane_abc.jpg".
        if (setHide == 1) {
            urlPath = new File(Environment.getExternalStorageDirectory() + imageDownloaderLock + imageName);
        }else {
            urlPath = new File(Environment.getExternalStorageDirectory() + imageDownloader + imageName);
        }

        return urlPath;
    }

    /**
     * 用户图片下载错误
     */
    private void userImgDownlaodError(String username, String accountNumber, String downPath, long time){

        try {

            // Writes the "systemImg" placeholder only when the lookup returns 0. Any exception is
            // swallowed, so callers continue.
            int isUser = DownPageFragment.dao.selectUserInfo(accountNumber);

            if (isUser == 0) {
                //文件插入到数据库
                DownPageFragment.dao.addUserImg(username, accountNumber, downPath, "systemImg", 1, 0, 0, time);
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    /**
     * 用户图片已存在
     */
    private void fileUserExist(String imageName, long time, String username, String accountNumber, String downPath){

        // Adds an avatar row when none exists, otherwise updates its path. In both cases the show
        // status is then refreshed.
        Integer repeatData = DownPageFragment.dao.selectUserImg(accountNumber);

        if (repeatData == 0) {
            DownPageFragment.dao.addUserImg(username, accountNumber, downPath, imageDownloaderUser + imageName, 1, 0, 0, time);
        } else {
            DownPageFragment.dao.updateUserImg(accountNumber, imageDownloaderUser + imageName, 1);
        }

        DownPageFragment.dao.updateShowStatus(accountNumber, "1", time);
        FileUtils.setLog("下载页面-已存在");

    }


    /**
     * 文件已存在，更新下载时间
     *
     * @param whoImage 是否图片
     * @param imageName 名字
     * @param time 时间
     * @param username 用户名
     * @param accountNumber 账号
     * @param downPathResult 地址
     */
    private void fileExist(boolean whoImage, int setHide, String imageName, long time, String username, String accountNumber, String downPathResult){

        //文件插入到数据库

        Integer repeatData = 0;

        // The lookup uses the same folder prefix plus name that the completion handler stores, so
        // a file saved earlier is found by that path.
        if (whoImage) {
            if (setHide == 1) {
                repeatData = DownPageFragment.dao.selectOneImage(accountNumber, imageDownloaderLock + imageName);
            }else {
                repeatData = DownPageFragment.dao.selectOneImage(accountNumber, imageDownloader + imageName);
            }

        }else {
            if (setHide == 1) {
                repeatData = DownPageFragment.dao.selectOneVideo(accountNumber, imageDownloaderLock + imageName);
            }else {
                repeatData = DownPageFragment.dao.selectOneVideo(accountNumber, imageDownloader + imageName);
            }
        }


        // A file on disk without a row, for example after the database was cleared, gets the row a
        // completed download would have written.
        if (repeatData == 0) {
            if (setHide == 1) {
                if (whoImage) {
                    DownPageFragment.dao.addUserImg(username, accountNumber, downPathResult, imageDownloaderLock + imageName, 0, 0, 1, time);
                } else {
                    DownPageFragment.dao.addUserVideo(username, accountNumber, downPathResult, imageDownloaderLock + imageName, 0, 0, 1, time);
                }
            }else {
                if (whoImage) {
                    DownPageFragment.dao.addUserImg(username, accountNumber, downPathResult, imageDownloader + imageName, 0, 0, 0, time);
                } else {
                    DownPageFragment.dao.addUserVideo(username, accountNumber, downPathResult,  imageDownloader + imageName, 0, 0, 0, time);
                }
            }
        }

        if (whoImage){
            DownPageFragment.dao.updateImageDownTime((setHide == 1 ? imageDownloaderLock : imageDownloader) + imageName);
        }else {
            DownPageFragment.dao.updateVideoDownTime((setHide == 1 ? imageDownloaderLock : imageDownloader) + imageName);
        }

        // Either branch raises num by one and pushes it as progress, so an existing file counts
        // toward completion just like a download.
        if (mDownloadNumber == 1){

            num++;
            downBack.onDownloadProgress(num);

        }else {
            num++;
            downBack.onDownloadProgress(num);
        }
        toastSUCCESS();
        FileUtils.setLog("下载页面-已存在");

    }


    /**
     * 去重
     *
     * @param list 地址列表
     */
    private static void removeDuplicate(List<String> list) {
        // Rebuilds the list in place, so callers that keep a reference to it, such as
        // listToVideoUrl, see the result.
        HashSet seen = new HashSet(list.size());
        List uniqueList = new ArrayList(list.size());
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            String value = (String) iterator.next();
            if (seen.add(value)) {
                uniqueList.add(value);
            }
        }
        list.clear();
        list.addAll(uniqueList);
    }


    /**
     * Must be called before any entry point; every path reports through downBack.
     */
    public void onDwonloader(DownloadedBack back){
        this.downBack = back;
    }


    public Object[] getImageName(String url, String imageName, boolean whoImage){
        if (url.contains("mp4")){
            whoImage = false;
            imageName = url.substring(0, url.lastIndexOf("mp4")+3);
            imageName = imageName.substring(imageName.lastIndexOf("/") + 1);

        }else if (url.contains("jpg")){
            whoImage = true;
            imageName = url.substring(0, url.lastIndexOf("jpg") + 3);
            imageName = imageName.substring(imageName.lastIndexOf("/") + 1);
        }
        return new Object[]{whoImage, imageName};

    }

    public MyListener getMyListener(){
        // The listener is the activity held in MainActivity.activity, looked up on first use by
        // toastSUCCESS.
        myListener = (MyListener) MainActivity.activity;
        return myListener;
    }

    public void toastSUCCESS(){
        if (myListener==null){
            getMyListener();
        }

        // Called after each file and after each parse. 0 expected files means nothing usable was
        // found. Only when num equals the expected count are onDownloaded and sendContent("1")
        // sent; for example, 3 files report on the third completion.
        if (mDownloadNumber == 0){
            downBack.onDownloadParsingError();
        } else if (mDownloadNumber==num) {
            FileUtils.setLog("下载页面-解析完成的资源个数 = " + mDownloadNumber);
            downBack.onDownloaded(accountNumber, String.valueOf(mDownloadNumber));
            myListener.sendContent("1");
        }
    }

    /**
     * The activity receives "1" through this when all expected files are done.
     */
    public interface MyListener{
        void sendContent(String content);
    }

    public String subString(String url){
        // Cuts at the first "?", so the page URL is stored and fetched without its query.
        if (url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        }else {
            return url;
        }
    }


    /**
     * Converts escaped unicode sequences in the string to characters.
     */
    public static String unicodeToString(String input) {
        if (input != null) {
            Pattern r = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
            Matcher m = r.matcher(input);
            char ch;
            while (m.find()) {
                ch = (char) Integer.parseInt(m.group(2), 16);
                input = input.replace(m.group(1), ch + "");
            }
        }
        return input;
    }

}
