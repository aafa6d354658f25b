package io.cyneria.apps.lightsaber.Others;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

/**
 * Shows the score of a single-player round (the "score" argument) and adds it to the coins that
 * unlock shop items.
 */
public class PopupScoreSingleplayer extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.sp.updateMyCoinsWith(getArguments().getInt("score"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.popup_score, container, false);
        int score = getArguments().getInt("score");
        view.setText("Score: " + score + "\n+" + score + " coins");
        return view;
    }
}
