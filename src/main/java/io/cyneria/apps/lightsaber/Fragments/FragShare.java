/*
 * Builds a share screen whose buttons each hand a fixed promotional message, with the store link,
 * to another app through an Intent. onCreateView inflates the layout and keeps it in view.
 * onActivityCreated then reads that stored view to restyle it and wire the five buttons, so it
 * depends on onCreateView having run first. Cancel pops the shared fragment back stack. The email,
 * message and two social buttons each call one of three private senders, and each sender turns a
 * missing receiving app into a short Toast instead of a crash.
 */
package io.cyneria.apps.lightsaber.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

public class FragShare extends Fragment {

    Button btnCancel, btnEmail, btnFacebook, btnTwitter, btnMessage;
    private View view;

    /**
     * Appended to the text of every share message: as plain text in the social and SMS messages,
     * and as a link target in the email body.
     */
    String appDownloadLink = "https://play.google.com/store/apps/details?id=io.cyneria.apps.lightsaber";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_share, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Only the "blue" side, in any letter case, gets the light background; any other value
        // keeps the layout's own.
        if (MainActivity.sp.getUserSide().equalsIgnoreCase("blue")) {
            RelativeLayout rl = view.findViewById(R.id.rl_share);
            rl.setBackgroundResource(R.drawable.frag_share_light);
        }

        btnCancel = (Button) view.findViewById(R.id.btnShareCancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.fragmentManager.popBackStack();
            }
        });

        btnEmail = (Button) view.findViewById(R.id.btnShareEmail);
        btnEmail.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnEmail();
            }
        });

        // Facebook and Twitter both run the same generic text share, so the user picks the target
        // app in the chooser.
        btnFacebook = (Button) view.findViewById(R.id.btnShareFacebook);
        btnFacebook.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnSocial();
            }
        });

        btnMessage = (Button) view.findViewById(R.id.btnShareMessage);
        btnMessage.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnSMS();
            }
        });

        btnTwitter = (Button) view.findViewById(R.id.btnShareTwitter);
        btnTwitter.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnSocial();
            }
        });
    }

    private void shareOnEmail() {
        // ACTION_SENDTO with a bare mailto: URI limits matching activities to ones that handle
        // mailto links, and leaves the recipient empty for the user to fill in.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_SUBJECT, "Cool Lightsaber");

        String strLink = "<small><p><a href=\"" + appDownloadLink + "\">Download from Google Play</a></p></small>";
        // Html.fromHtml turns the markup into styled text, so the download line arrives as a link
        // rather than raw tags.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Check out the best Lightsaber app I found!</p>" + strLink));

        try {
            startActivity(Intent.createChooser(i, "Share..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareOnSocial() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, "Cool Lightsaber.\nCheck out the best Lightsaber app I found!\n\nDownload from Google Play:\n" + appDownloadLink);

        try {
            startActivity(Intent.createChooser(i, "Share..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "There are no text clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareOnSMS() {
        // Opens the messaging app directly without a chooser, and the text travels in the sms_body
        // extra rather than EXTRA_TEXT.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        i.putExtra("sms_body","Cool Lightsaber.\nCheck out the best Lightsaber app I found!\n\nDownload from Google Play:\n" + appDownloadLink);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "There are no sms clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
