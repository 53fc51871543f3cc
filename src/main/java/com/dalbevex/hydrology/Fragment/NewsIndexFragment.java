/*
 * Displays the activity_news_index layout as a BaseFragment page; onActivityCreated does nothing
 * beyond the base class, so there is no data loading or view setup here.
 */
package com.dalbevex.hydrology.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;

public class NewsIndexFragment extends BaseFragment {

    @Override
    protected int setContentView() {
        return R.layout.activity_news_index;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
