/*
 * Common base fragment; onDestroy only defers to Fragment.
 */
package com.rallador.rec.fragment;

import android.support.v4.app.Fragment;

public class MyFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
