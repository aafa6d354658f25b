/*
 * Reads two scores from the arguments and writes them, with the outcome, into the inflated layout,
 * whose root must be a TextView.
 */
package io.cyneria.apps.lightsaber.Others;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cyneria.apps.lightsaber.R;

/**
 * Shows the result of a duel: both scores ("scoreMe", "scoreOpponent") and who won.
 */
public class PopupScoreMultiplayer extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.popup_score, container, false);
        int scoreMe = getArguments().getInt("scoreMe");
        int scoreOpponent = getArguments().getInt("scoreOpponent");
        // Equal scores give "Draw!"; 120 against 95 gives "You won!". A missing key reads as 0.
        String result = scoreMe > scoreOpponent ? "You won!" : scoreMe < scoreOpponent ? "You lost!" : "Draw!";
        view.setText("You: " + scoreMe + "\nOpponent: " + scoreOpponent + "\n" + result);
        return view;
    }
}
