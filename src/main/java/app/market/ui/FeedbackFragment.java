/*
 * Collects a name and a message and hands them to an email app as a prefilled feedback message.
 * The view is inflated in onCreateView, and the send button's listener reads both fields when it
 * is pressed. A progress dialog covers the handoff and is dismissed whether the email app starts
 * or no matching app is found; in the second case a short toast reports that no email client is
 * installed.
 */
package app.market.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorlerel.marketdata.R;

public class FeedbackFragment extends Fragment {

    public EditText nameField;
    public EditText messageField;
    public Button sendButton;

    public static final int DEFAULT_MODE = 0;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_feedback, container, false);

		sendButton = (Button) v.findViewById(R.id.send);
		nameField = (EditText) v.findViewById(R.id.name_text);
		messageField = (EditText) v.findViewById(R.id.message_text);

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final ProgressDialog dialog;

				dialog = new ProgressDialog(getActivity());
				dialog.setTitle("Sending Email");
				dialog.setMessage("Please wait");
				dialog.show();

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The rfc822 type limits the matching activities to apps that handle email
				// messages.
				emailIntent.setType("message/rfc822");
				// Pinning the package sends the intent only to that mail app; if it is not installed,
				// startActivity throws ActivityNotFoundException.
				emailIntent.setPackage("com.google.android.gm");

				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// EXTRA_EMAIL takes an array of addresses, not a single string.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });

				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from MARKETDATA App");

				// The fields are read at click time; with name N and message M the body is "Name :
				// N", a line break, then "Message : M".
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Name : " + nameField.getText() + "\nMessage : " + messageField.getText());

				try {
					startActivity(emailIntent);
					dialog.dismiss();

				} catch (ActivityNotFoundException ex) {
					dialog.dismiss();
					Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}

			}
		});

        return v;
    }

}
