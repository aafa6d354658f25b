/*
 * Shows the privacy policy page in a WebView that loads it as the view is created;
 * onActivityCreated adds nothing to the base behaviour.
 */
package io.cyneria.apps.lightsaber.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.cyneria.apps.lightsaber.R;

public class FragmentPolicy extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_policy, container, false);

        WebView webv = view.findViewById(R.id.webv_policy);
        // Loading starts here, before the view is returned and attached, and the page is fetched
        // again each time the view is created.
        webv.loadUrl("https://www.iubenda.com/privacy-policy/POLICY_ID");

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
