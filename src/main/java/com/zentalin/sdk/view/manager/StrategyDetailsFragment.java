/*
 * Supplies a fragment that inflates the strategy list-content layout, with a factory that stores
 * an index in its arguments.
 */
package com.zentalin.sdk.view.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalin.sdk.LSResource;

public class StrategyDetailsFragment extends Fragment {


    public static StrategyDetailsFragment newInstance(int index) {
        StrategyDetailsFragment fragment = new StrategyDetailsFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(LSResource.getLayout_ls_managerframent_strategy_listcontent(), container, false);
    }
}
