/*
 * Holds the publish row at adapter position 0 and routes its button tap by connection, login and
 * share state. The constructor only finds the label and wires the click.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AuthService;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.journal.PublishJournalDialog;
import com.reor_global.barbados.guide.R;

/**
 * Holder for the publish button shown above the journal entries.
 */
final class PublishHolder extends RecyclerView.ViewHolder {

    /**
     * JournalAdapter.bindCursor sets its Publish or Sync text from the first cursor row.
     */
    public final TextView publishText;

    final JournalAdapter adapter;

    public PublishHolder(final JournalAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        publishText = (TextView) itemView.findViewById(R.id.publishTripTV);
        View publishButton = itemView.findViewById(R.id.publishTripBtn);
        publishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ensureInternetConnected is given the offline message and must return true before
                // anything else runs.
                if (((AbstractMtripActivity) adapter.fragment.getActivity())
                                .ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                    boolean isConnected =
                            AuthService.isLoggedIn(adapter.fragment
                                    .getActivity().getApplicationContext());
                    // Logged-in users go to the share progress screen if the journal is already
                    // shared, or to the publish dialog otherwise, and anyone else is sent to the
                    // login chooser with the codes given here.
                    if (isConnected) {
                        if(adapter.fragment.getJournalManager().isShared()) {
                            GuideNavigator.getInstance().openShareJournalProgress((AbstractMtripActivity) adapter.fragment.getActivity());
                        } else {
                            GuideNavigator.getInstance();
                            PublishJournalDialog.showDialog(adapter.fragment.getChildFragmentManager());
                        }
                    } else {
                        GuideNavigator.getInstance().openChooserLogin(53,
                                (AbstractMtripActivity) adapter.fragment.getActivity(), 53);
                    }
                }
            }
        });

    }

}
