/*
 * Holds package-name and start-activity strings for several apps, and maps a package name to a
 * short label string.
 */
package dr.warwings2.baek.MyApps.packages;

/**
 * 此类中的包名和跳转页
 */
public class AppPackages {
    //PicCollage
    final public static String PicCollagePackage = "mobi.charmer.piccollage";
    final public static String PicCollageStartPage = "mobi.charmer.piccollage.activity.HomeActivity";

    //CollageMake
    public static final String CollageMakerPackage = "mobi.charmer.collagemaker";
    public static final String CollageMakerStartPackage = "mobi.charmer.collagemaker.activity.HomeActivity";
    /**
     * Same string as FotoCollagePackage, so getAppName returns "photocollage" for it as well.
     */
    public static final String CollageMakerProPackage = "mobi.charmer.fotocollage";

    public static final String SquareQuickPackage = "club.magicphoto.squarequicknew";
    public static final String SquareQuickStartPage = "mobi.charmer.squarequick.activity.LoadingActivity";

    public static final String SquareQuickLitePackage = "nocrop.photoeditor.squarequick";
    public static final String SquareQuickLiteStartPackage = "mobi.charmer.squarequick.activity.HomeActivity";

    public static final String QuickSquarePackage = "club.magicphoto.quicksquare";
    public static final String QuickSquareStartPackage = "mobi.charmer.squarequick.activity.HomeActivity";

    public static final String QuickSquareNewPackage = "mobi.charmer.quicksquarenew";

    //ForCollage
    public static final String FotoCollagePackage = "mobi.charmer.fotocollage";
    public static final String FotoCollageStartPage = "mobi.charmer.fotocollage.activity.HomeActivity";

    /**
     * Checks the argument with equals against seven package constants in a fixed order, for
     * example "club.magicphoto.quicksquare" gives "quicksquare". A null argument throws
     * NullPointerException, any unmatched name returns "charmingapps", and the start-page
     * constants are never consulted.
     */
    public static String getAppName(String packagStr){
        if(packagStr.equals(SquareQuickPackage)){
            return "squarequick";
        }else if(packagStr.equals(FotoCollagePackage)){
            return "photocollage";
        }else if(packagStr.equals(QuickSquarePackage)){
            return "quicksquare";
        }else if(packagStr.equals(CollageMakerPackage)){
            return "collagemaker";
        }else if(packagStr.equals(QuickSquareNewPackage)){
            return "quicksquarenew";
        }else if(packagStr.equals(PicCollagePackage)){
            return "photomixer";
        }else if(packagStr.equals(SquareQuickLitePackage)){
            // Unlike the other labels this one is capitalized, so callers get "SquareQuick" for
            // the lite package.
            return "SquareQuick";
        }else {
            return "charmingapps";
        }
    }
}
