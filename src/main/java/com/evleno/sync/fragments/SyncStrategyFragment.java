/*
 * Dialog that asks the user to pick a sync strategy and reports the choice to the hosting
 * activity. onCreate takes the activity as the listener, and onCreateView inflates the layout and
 * binds the two buttons. A button press or a cancel reports through the listener and then
 * dismisses the dialog.
 */
package com.evleno.sync.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.sync.updater.SyncStrategy;

import app.ui.AppDialogFragment;

public class SyncStrategyFragment extends AppDialogFragment {

    public interface StrategyListener {
        void onStrategySelected(SyncStrategy syncStrategy);
        void onCancelled();
    }

    /**
     * Null when the host activity does not implement StrategyListener. Every callback site checks
     * for this, so the dialog still closes but no one is told.
     */
    private StrategyListener listener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof StrategyListener) {
            listener = (StrategyListener)getActivity();
        }

        // style 1: dialog without title
        setStyle(1, R.style.Evleno_Theme_Dialog_Teal);
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling reports onCancelled rather than a strategy, so the host can tell a dismissed
        // dialog from a choice.
        if (listener != null) {
            listener.onCancelled();
        }

        dismiss();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_strategy, container, false);
        ButterKnife.bind(this, view);

        return view;
    }



    @OnClick(R.id.button_sync_ondemand)
    public void onClickOnDemand() {
        if (listener != null) {
            listener.onStrategySelected(SyncStrategy.downloadOnDemand);
        }

        dismiss();
    }



    @OnClick(R.id.button_sync_downloadall)
    public void onClickDownloadAll() {
        if (listener != null) {
            listener.onStrategySelected(SyncStrategy.downloadAll);
        }

        dismiss();
    }
}
