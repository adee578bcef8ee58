/*
 * Click handler that passes the activity given at construction, a fixed package name and null to
 * OtherApp.openIntentOrInMarket on every tap.
 */
package dr.warwings2.baek.list.fragment;

import android.view.View;

import dr.warwings2.baek.MyApps.otherapp.OtherApp;

/**
 * 打开FotoCollage应用，未安装时跳转到应用市场
 */

class FotoCollageOpenListener implements View.OnClickListener {
    final ListViewActivity activity;

    FotoCollageOpenListener(ListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        OtherApp.openIntentOrInMarket(activity,"mobi.charmer.fotocollage",null);
    }
}
