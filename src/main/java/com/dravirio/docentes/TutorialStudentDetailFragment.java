/*
 * Shows one description text: newInstance stores it in the arguments bundle, onCreate reads it
 * back into a field, and onCreateView puts it into the layout's TextView, so the text comes back
 * from the arguments when the fragment is recreated.
 */
package com.dravirio.docentes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TutorialStudentDetailFragment extends Fragment {

    private static final String ARG_DESCRIPTION = "arg_description";

    private String description;
    private TextView descriptionTextView;

    public static TutorialStudentDetailFragment newInstance(String description) {
        TutorialStudentDetailFragment fragment = new TutorialStudentDetailFragment();
        Bundle args = new Bundle();
        // A null description is left out of the bundle, so getString returns null and the field
        // stays null.
        if (description != null) {
            args.putString(ARG_DESCRIPTION, description);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reading it in onCreate sets the field before onCreateView uses it.
            description = getArguments().getString(ARG_DESCRIPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tutorial_student_detail, container, false);

        // Set description to the textView
        descriptionTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_student_detail_description);
        descriptionTextView.setText(description);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
