/*
 * A Robolectric driver that starts the app through TestHost and prints the visible texts of the
 * download page and the list page. If a link is given as a system property, it types the link,
 * presses download and waits for a result before printing. It asserts nothing, so it only fails if
 * a view lookup or cast throws.
 */
package dr.warwings2.baek;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The start: launches MainActivity under Robolectric and prints what the download page and the list
 * page show. With -Dlink=... it types the link, presses download and prints the result.
 * Run: mvn -q test -Dtest=AppStart [-Dlink=https://www.instagram.com/p/POST1/]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        final MainActivity main = TestHost.start();
        System.out.println("== Download page");
        printTexts(main.findViewById(R.id.sv_scroll), "");
        String link = System.getProperty("link");
        // An empty or missing link skips the download step, leaving only the list page printout.
        if (link != null && !link.isEmpty()) {
            ((TextView) main.findViewById(R.id.et_path)).setText(link);
            main.findViewById(R.id.bt_down).performClick();
            // Waits up to 30 seconds until either the user panel appears or a toast is shown,
            // which means the download succeeded or reported an error.
            TestHost.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return main.findViewById(R.id.rl_home_user).getVisibility() == View.VISIBLE
                            || ShadowToast.getLatestToast() != null;
                }
            }, 30000);
            // The condition never holds, so this just runs the main looper for 1.5 seconds,
            // letting work started by the result finish before printing.
            TestHost.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return false;
                }
            }, 1500);
            System.out.println("== After download of " + link);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            printTexts(main.findViewById(R.id.rl_sss), "");
            printTexts(main.findViewById(R.id.rl_home_user), "");
            printTexts(main.findViewById(R.id.rl_user_text), "");
        }
        main.findViewById(R.id.rl_tab_list).performClick();
        TestHost.idle();
        System.out.println("== List page");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_img);
        // The list is measured and laid out by hand at 1080x4000 so it creates its rows. Only rows
        // that fit in that height are printed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // With no rows, the empty-page text is printed instead.
        if (list.getChildCount() == 0) {
            System.out.println(((TextView) main.findViewById(R.id.tv_content)).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("-- row " + (i + 1));
            printTexts(list.getChildAt(i), "");
        }
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE along with its whole
     * subtree. The indent is passed on unchanged, so the output is flat.
     */
    private static void printTexts(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
