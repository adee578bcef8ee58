package dr.warwings2.baek.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面 Fragment 基类：mContext 为宿主 Activity，子类在 initView 中创建自己的布局。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host activity, set when the fragment is attached.
     */
    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    /**
     * 创建并返回此页面的布局
     */
    public abstract View initView();
}
