/*
 * Plain public fields holding references to a list row's views; one class carries both history-row
 * and setting-row fields.
 */
package dr.warwings2.baek.common;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
        public ImageViewPlus history_img;

        public TextView history_name;

        public TextView history_depict;

        public TextView history_downNum;

        public TextView setting_name;
        public TextView setting_depict;
        public ImageView setting_help;

}
