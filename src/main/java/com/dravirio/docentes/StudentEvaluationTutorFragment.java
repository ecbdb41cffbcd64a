/*
 * Shows a student's tests as one RecyclerView list, grouped into three trimesters. Each trimester
 * gets a header row before its tests and a trimester-note row after them, and a single final-note
 * row closes the list. The fragment reads isTutor from its arguments and builds the adapter over a
 * list that starts empty. The adapter's position arithmetic, based on the per-trimester counts and
 * numTotal, decides each row's view type and which list element a test row shows. isTutor chooses,
 * for every note, between an editable EditText and a read-only TextView.
 */
package com.dravirio.docentes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.TestVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A fragment representing a list of Items.
 */
public class StudentEvaluationTutorFragment extends Fragment {

    // the fragment initialization parameter
    private static final String ARG_COLUMN_IS_TUTOR = "arg_column_is_tutor";

    private RecyclerView recyclerView;

    private EvaluationRecyclerViewAdapter testRecyclerViewAdapter;
    /**
     * Shared with the adapter by reference. It starts empty, so the list then shows only the seven
     * fixed header and note rows.
     */
    private List<TestVo> testItemsList;

    /**
     * Stays false when the fragment was created without arguments.
     */
    private Boolean isTutor = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StudentEvaluationTutorFragment() {
    }

    @SuppressWarnings("unused")
    public static StudentEvaluationTutorFragment newInstance(Boolean columnCount) {
        // The boolean stored under ARG_COLUMN_IS_TUTOR is the tutor flag that onCreate reads back.
        StudentEvaluationTutorFragment fragment = new StudentEvaluationTutorFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_COLUMN_IS_TUTOR, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isTutor = getArguments().getBoolean(ARG_COLUMN_IS_TUTOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_evaluation, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_students_evaluation);

        // A fresh list is created on every view creation, so recreating the view drops any items
        // added to the previous one.
        testItemsList = new ArrayList<>();

        testRecyclerViewAdapter = new EvaluationRecyclerViewAdapter(testItemsList);
        recyclerView.setAdapter(testRecyclerViewAdapter);

        return view;
    }

    /**
     * Callback for interactions with a student in the list.
     */
    public interface OnStudentListFragmentInteractionListener {
        void onStudentListFragmentInteraction(StudentVo studentVo);
    }


    /**
     * Row layout for trimester counts n1, n2 and n3: header, n1 tests, note, header, n2 tests,
     * note, header, n3 tests, note, final. Example with n1=2, n2=3, n3=2: headers at 0, 4 and 9,
     * notes at 3, 8 and 12, the final row at 13, and 14 rows in all.
     */
    public class EvaluationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Values returned by getItemViewType and switched on in onCreateViewHolder. Anything other
         * than header or one of the two note types falls through to the test layout.
         */
        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM_TEST = 2;
        private static final int ITEM_VIEW_TYPE_ITEM_NOTE_TRIMESTER_TEST = 3;
        private static final int ITEM_VIEW_TYPE_ITEM_NOTE_FINAL_TEST = 4;

        private String showPeriod = "none";
        /**
         * Per-trimester test counts that place the headers and note rows. They start at 0.
         */
        private Integer numPeriodFirstTrimester = 0;
        private Integer numPeriodSecondTrimester = 0;
        private Integer numPeriodThirdTrimester = 0;
        /**
         * Captured once in the constructor from the list size. isNoteTrimesterItem and
         * isNoteFinalItem use it, while getItemCount reads the list's current size.
         */
        private Integer numTotal;

        private List<TestVo> dataList;


        public EvaluationRecyclerViewAdapter(List<TestVo> dataList) {
            this.dataList = dataList;

            // The getters return these same fields, so each count keeps the 0 it was initialised
            // with.
            numPeriodFirstTrimester = getNumPeriodFirstTrimester();
            numPeriodSecondTrimester = getNumPeriodSecondTrimester();
            numPeriodThirdTrimester = getNumPeriodThirdTrimester();
            numTotal = this.dataList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Choose the right ViewHolder type for a given indicator.
            RecyclerView.ViewHolder viewHolder;

            // Create a new view.
            View view;


            if (viewType == ITEM_VIEW_TYPE_HEADER) { // HEADER

                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.evaluation_student_header_item_list, parent, false);
                viewHolder = new HeaderViewHolder(view);

            } else if (viewType == ITEM_VIEW_TYPE_ITEM_NOTE_TRIMESTER_TEST) { // ITEM NOTE

                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.evaluation_student_note_trimester_item_list, parent, false);
                viewHolder = new NoteTrimesterItemViewHolder(view);

            } else if (viewType == ITEM_VIEW_TYPE_ITEM_NOTE_FINAL_TEST) { // ITEM NOTE

                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.evaluation_student_note_final_item_list, parent, false);
                viewHolder = new NoteFinalItemViewHolder(view);

            } else { // TEST


                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.evaluation_student_test_item_list, parent, false);
                viewHolder = new TestViewHolder(view);
            }

            // use the viewHolder
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Tests positions in the same order as getItemViewType, so each cast matches the
            // holder class that was created for that position.
            if (isHeader(position)) {
                ((HeaderViewHolder) holder).bindHeaderTestVo(position);
            } else if (isNoteTrimesterItem(position)) {
                ((NoteTrimesterItemViewHolder) holder).bindTestAddVo(position);
            } else if (isNoteFinalItem(position)) {
                ((NoteFinalItemViewHolder) holder).bindTestAddVo(position);
            } else {
                // bind test vo
                TestVo testVo;
                // Subtracts the header and note rows that come before the test: 1 in the first
                // trimester, 3 in the second, 5 in the third. With n1=2 and n2=3, positions 1–2
                // map to indices 0–1, 5–7 to 2–4, and 10–11 to 5–6.
                if (position <= numPeriodFirstTrimester + 2) {
                    // first evaluation period
                    testVo = dataList.get(position - 1);
                } else if (position <= numPeriodFirstTrimester + numPeriodSecondTrimester + 4) {
                    // second evaluation period
                    testVo = dataList.get(position - 3);
                } else {
                    // third evaluation period
                    testVo = dataList.get(position - 5);
                }
                ((TestViewHolder) holder).bindTestVo(testVo);
            }
        }

        private boolean isHeader(int position) {
            // Each later header sits right after the previous trimester's tests and its note. With
            // n1=2 and n2=3 this gives 0, 4 and 9.
            return position == 0
                    || position == numPeriodFirstTrimester + 2
                    || position == numPeriodFirstTrimester + numPeriodSecondTrimester + 4;
        }

        private boolean isNoteTrimesterItem(int position) {
            // One row after each trimester's last test. With n1=2, n2=3 and numTotal=7 this gives
            // 3, 8 and 12.
            return position == numPeriodFirstTrimester + 1
                    || position == numPeriodFirstTrimester + numPeriodSecondTrimester + 3
                    || position == numTotal + 5;  // Amount of exams + 3 headers + 2 previous notes
        }

        private boolean isNoteFinalItem(int position) {
            // The last row, since getItemCount is the size plus 7. With 7 tests it is position 13.
            return position == numTotal + 6;  // Item after the third trimester note
        }


        @Override
        public int getItemViewType(int position) {
            // Checked in order, so header matching wins over note matching and the test type is
            // only the fallback.
            if (isHeader(position)) {
                return ITEM_VIEW_TYPE_HEADER;
            } else if (isNoteTrimesterItem(position)) {
                return ITEM_VIEW_TYPE_ITEM_NOTE_TRIMESTER_TEST;
            } else if (isNoteFinalItem(position)) {
                return ITEM_VIEW_TYPE_ITEM_NOTE_FINAL_TEST;
            } else {
                return ITEM_VIEW_TYPE_ITEM_TEST;
            }
        }


        @Override
        public int getItemCount() {
            // With an empty list this is 7 rows: header, note, header, note, header, note and
            // final at positions 0 to 6.
            return dataList.size() + 7;  // Amount of exams + 3 evaluation period + 3 note estimate + 1 note final
        }


        private Integer getNumPeriodFirstTrimester() {
            return numPeriodFirstTrimester;
        }

        private Integer getNumPeriodSecondTrimester() {
            return numPeriodSecondTrimester;
        }

        private Integer getNumPeriodThirdTrimester() {
            return numPeriodThirdTrimester;
        }

        private Double calculateNoteTrimester(String period) {
            Double averageNoteFinal = 0.0;

            return averageNoteFinal / averageNoteFinal;
        }

        /**
         * View type for list items.
         */
        private class TestViewHolder extends RecyclerView.ViewHolder {
            private View holderView;

            private TextView titleTextView;
            private TextView dateTextView;
            private TextView weightTextView;
            private EditText noteEditText;
            private TextView noteTextView;

            private TestViewHolder(View holderView) {
                super(holderView);

                this.holderView = holderView;

                titleTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_title);
                dateTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_date);
                weightTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_percent_weight);
                noteEditText = (EditText) holderView.findViewById(R.id.id_edit_text_item_evaluation_test_note);
                noteTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_note);

            }

            /**
             * Both note widgets get their visibility set on every bind, because a recycled holder
             * may still carry the other mode's state.
             */
            private void bindTestVo(TestVo testVo) {
                titleTextView.setText(testVo.getTitle());
                dateTextView.setText(testVo.getDateString());

                if (isTutor) {
                    noteEditText.setVisibility(View.GONE);
                    noteTextView.setVisibility(View.VISIBLE);
                } else {
                    noteEditText.setVisibility(View.VISIBLE);
                    noteTextView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * View type for list items.
         */
        private class NoteTrimesterItemViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView noteEstimatedTextView;
            private EditText noteFinalEditText;
            private TextView noteFinalTextView;

            private NoteTrimesterItemViewHolder(View holderView) {
                super(holderView);
                this.holderView = holderView;
                noteEstimatedTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_note_estimated);
                noteFinalEditText = (EditText) holderView.findViewById(R.id.id_edit_text_item_evaluation_test_note_manual);
                noteFinalTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_note_manual);
            }

            private void bindTestAddVo(Integer position) {

                // All three values show 0.00 in the default locale's format, for example 0,00
                // where a comma is the decimal separator. The position argument is not used.
                noteEstimatedTextView.setText(String.format(Locale.getDefault(), "%.2f", 0.0));
                noteFinalEditText.setText(String.format(Locale.getDefault(), "%.2f", 0.0));
                noteFinalTextView.setText(String.format(Locale.getDefault(), "%.2f", 0.0));

                if (isTutor) {
                    noteFinalEditText.setVisibility(View.GONE);
                    noteFinalTextView.setVisibility(View.VISIBLE);
                } else {
                    noteFinalEditText.setVisibility(View.VISIBLE);
                    noteFinalTextView.setVisibility(View.GONE);
                }

            }
        }

        /**
         * View type for list items.
         */
        private class NoteFinalItemViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView noteEstimatedTextView;
            private EditText noteFinalEditText;
            private TextView noteFinalTextView;

            private NoteFinalItemViewHolder(View holderView) {
                super(holderView);
                this.holderView = holderView;
                noteEstimatedTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_note_final_estimated);
                noteFinalEditText = (EditText) holderView.findViewById(R.id.id_edit_text_item_evaluation_test_note_final_manual);
                noteFinalTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_note_final_manual);
            }

            private void bindTestAddVo(Integer position) {

                // Sets only visibility. The text of the final-note widgets is left as the layout
                // provides it.
                if (isTutor) {
                    noteFinalEditText.setVisibility(View.GONE);
                    noteFinalTextView.setVisibility(View.VISIBLE);
                } else {
                    noteFinalEditText.setVisibility(View.VISIBLE);
                    noteFinalTextView.setVisibility(View.GONE);
                }
            }

        }

        /**
         * View type for list items.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private View holderView;

            private TextView titleTextView;

            private HeaderViewHolder(View holderView) {
                super(holderView);
                this.holderView = holderView;
                titleTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_evaluation_test_period);
            }

            private void bindHeaderTestVo(Integer position) {
                // Uses the same formulas as isHeader. With n1=2 and n2=3, positions 0, 4 and 9 get
                // the first, second and third trimester titles. A position matching none of them
                // keeps whatever text the recycled view had.
                if (position == 0) {
                    titleTextView.setText(getString(R.string.students_evaluation_period_first_trimester));
                } else if (position == numPeriodFirstTrimester + 2) {
                    titleTextView.setText(getString(R.string.students_evaluation_period_second_trimester));
                } else if (position == numPeriodFirstTrimester + numPeriodSecondTrimester + 4) {
                    titleTextView.setText(getString(R.string.students_evaluation_period_third_trimester));
                }
            }

        }

    }
}
