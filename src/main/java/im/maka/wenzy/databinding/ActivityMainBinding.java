/*
 * Looks up the activity_main views once, by id, and holds them in final fields, so callers reach
 * tabContainer, viewPager and wb without repeated findViewById calls. Instances come only from
 * bind, since the constructor is private; MainViewModel.refresh reaches wb through
 * MainActivity.getBinding().
 */
package im.maka.wenzy.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import im.maka.wenzy.R;
import im.maka.wenzy.base.view.LockableViewPager;
import im.maka.wenzy.vm.MainViewModel;

/**
 * The views of layout/activity_main, bound by id (written by hand: no data binding compiler here).
 */
public class ActivityMainBinding {

    public final View root;
    public final LinearLayout tabContainer;
    public final LockableViewPager viewPager;
    public final WebView wb;
    private MainViewModel viewModel;

    private ActivityMainBinding(View root) {
        this.root = root;
        tabContainer = root.findViewById(R.id.tab_container);
        viewPager = root.findViewById(R.id.view_pager);
        wb = root.findViewById(R.id.wb);
    }

    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }

    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
