/*
 * Shows the stored referral code and score, and shares a text carrying the code. Both values are
 * read once from the ClashUtils preferences, when the view is built, so answers stored later show
 * only after the view is made again.
 */
package ir.telralor.clashofiran.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ir.telralor.clashofiran.ClashUtils;
import ir.telralor.clashofiran.R;

public class ShareFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share, container, false);
        // Captured once for the click listener, so the shared text carries the code as it was when
        // the view was built, or an empty code if none has been stored yet.
        final String refCode = ClashUtils.getRefCode(getContext());
        TextView refCodeView = (TextView) rootView.findViewById(R.id.txtRefCode);
        TextView refScoreView = (TextView) rootView.findViewById(R.id.txtRefScore);
        refCodeView.setText(getString(R.string.ref_code, refCode));
        refScoreView.setText(getString(R.string.ref_score, ClashUtils.getRefScore(getContext())));

        Button shareButton = (Button) rootView.findViewById(R.id.button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, refCode));
                // The chooser lets the user pick the target app each time, with the share_app
                // string as its title.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_app)));
            }
        });
        return rootView;
    }
}
