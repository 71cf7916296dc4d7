/*
 * Binds the row that shows the dialog's pendingId as an address to forward a confirmation email
 * to, with instructions naming pendingName. Tapping the address copies it to the clipboard in an
 * AsyncTask. The task disables the tapped view first, and after a successful copy on an attached
 * fragment it shows a toast and enables the view again.
 */
package com.velbevik.view.fragment.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

final class EmailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	final NavigationAdapter adapter;
	public TextView emailView;
	public TextView userEmailView;

	public EmailViewHolder(NavigationAdapter adapter, final View itemView) {
		super(itemView);
		this.adapter = adapter;
		emailView = (TextView) itemView.findViewById(R.id.emailTV);
		// Text is read from pendingId and pendingName only here, at construction, because the
		// adapter binds nothing for this row type.
		emailView.setText(adapter.fragment.pendingId);
		emailView.setOnClickListener(this);
		TextView forwardEmailView = (TextView) itemView.findViewById(R.id.forwardInsTv);
		// The empty argument fills the format placeholder with nothing; the address itself appears
		// in emailView above.
		forwardEmailView.setText(adapter.fragment.getString(R.string.Forward_your_confirmation_email_to_STRING, ""));
		userEmailView = (TextView) itemView.findViewById(R.id.userEmailTV);
		userEmailView.setText(adapter.fragment.getString(R.string.Please_make_sure_to_send_it_from_STRING__and_that_the_booking_dates_fall_within_the_trip_dates, adapter.fragment.pendingName));
	}

	@Override
	public final void onClick(final View view) {
		// A blank pendingId makes the tap do nothing: no task starts and the view stays enabled.
		if (!AppUtils.isBlankString(adapter.fragment.pendingId)) {
			final ClipboardManager clipboard = (ClipboardManager) adapter.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						ClipData clip = ClipData.newPlainText("text", adapter.fragment.pendingId);
						clipboard.setPrimaryClip(clip);
						return true;
					} catch (Exception ex) {
						AppUtils.logException(ex, false);
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (!adapter.fragment.isFragmentDetached()) {
						// result is checked for null before it is unboxed, because doInBackground
						// returns a Boolean object.
						if (result != null && result) {
							MtripUtils.showStartToastResource(adapter.fragment.getActivity(), R.string.Email_has_been_copied_to_your_clipboard);
							view.setEnabled(true);
						}
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					view.setEnabled(false);
				}
			}.execute();
		}
	}
}
