/*
 * Shows two buttons that let the user pick a side, saves the pick as the string "red" or "blue"
 * through the shared preferences object on MainActivity, and then replaces the main content area
 * with the play screen. The layout is inflated first, and the buttons are wired once the activity
 * exists.
 */
package io.cyneria.apps.lightsaber.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.Play.FragPlay;
import io.cyneria.apps.lightsaber.R;

public class FragChooseSide extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because onActivityCreated looks both buttons up in it.
        view = inflater.inflate(R.layout.frag_choose_side, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button btnChooseBlueSide = (Button) view.findViewById(R.id.btnBlueSide);
        Button btnChooseRedSide = (Button) view.findViewById(R.id.btnRedSide);

        btnChooseRedSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide("red");
            }
        });

        btnChooseBlueSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide("blue");
            }
        });

    }

    private void selectSide(String side) {
        // When the fragment is detached or its activity is closing, nothing is saved and no
        // transaction is committed.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        Fragment fragment = new FragPlay();
        MainActivity.sp.setUserSide(side);
        // Adding the transaction to the back stack under "ChooseSide" lets the back button undo
        // the replacement and return to this screen.
        MainActivity.fragmentManager.beginTransaction()
                .replace(R.id.mainContent, fragment).addToBackStack("ChooseSide").commit();
    }

}
