/*
 * Shows one student's grades for one subject as an expandable list, and sends each grade the
 * teacher edits to a web service. When its view is created, the fragment loads the subject's
 * configuration entries through an async task, hands them to the inner adapter after a short
 * delay, and restarts any load that onPause cut off. The adapter lays out one header row per
 * entry; expanding a header inserts that entry's tests and a trimester-grade row below it, and a
 * final-grade row closes the list. Leaving a grade field parses its text and, if it is a number,
 * stores it on the item and starts a send task; tutors get read-only text instead of fields. Load
 * and send tasks share the session token from StateStorage, and an expired session sends the user
 * back to MainActivity.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadEvaluationSubjectStudentTask;
import com.dravirio.docentes.comunication.WsSendNoteEvaluationStudentAsyncTask;
import com.dravirio.docentes.comunication.WsSendNoteTestStudentAsyncTask;
import com.dravirio.docentes.models.ConfigurationSubjectVo;
import com.dravirio.docentes.models.NoteTestStudentVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.models.TestVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudentEvaluationFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
     * constants.
     */
    private static final String ARG_IS_TUTOR = "arg_column_is_tutor";
    private static final String ARG_SUBJECT = "arg_subject";
    private static final String ARG_STUDENT = "arg_studentr";

    /**
     * When true, every row hides its edit field and shows the grade as text, so no focus change
     * can start a send.
     */
    private Boolean isTutor = false;

    private SubjectVo subjectVo;
    /**
     * The student whose grades are shown; its id goes to the load and the whole object goes into
     * each test send.
     */
    private StudentVo studenVo;

    /**
     * Held so that a newer load or onPause can cancel it; onPause sets it to null after
     * cancelling.
     */
    private WsLoadEvaluationSubjectStudentTask wsLoadEvaluationSubjectStudentTask;
    private WsSendNoteEvaluationStudentAsyncTask wsSendNoteEvaluationStudentAsyncTask;
    /**
     * Each send overwrites these fields without cancelling the earlier task, so several sends can
     * be in flight while only the last one stays referenced.
     */
    private WsSendNoteTestStudentAsyncTask wsSendNoteTestStudentAsyncTask;

    private EvaluationRecyclerViewAdapter evaluationSubjectRecyclerViewAdapter;

    private RecyclerView recyclerView;
    private TextView noTestTextView;
    private ProgressBar progressBarView;

    /**
     * Replaced by the list each load returns; the adapter copies from it rather than sharing it.
     */
    private List<ConfigurationSubjectVo> configurationSubjectVoList;
    /**
     * Receives focus whenever a grade field loses it, before that field's text is parsed.
     */
    private EditText focusEditText;
    /**
     * Set by onPause when it cancels an unfinished load, and consumed by onResume.
     */
    private boolean reloadEvaluationOnResume = false;

    public StudentEvaluationFragment() {
        // Required empty public constructor
    }

    /**
     * Callers should build the fragment here: onCreateView starts a load that reads the student's
     * id from these arguments.
     */
    public static StudentEvaluationFragment newInstance(SubjectVo subjectVo, StudentVo studentVo, Boolean isTutor) {
        StudentEvaluationFragment fragment = new StudentEvaluationFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_TUTOR, isTutor);
        args.putParcelable(ARG_STUDENT, studentVo);
        args.putParcelable(ARG_SUBJECT, subjectVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay (isTutor false, subject and student null).
        if (getArguments() != null) {
            isTutor = getArguments().getBoolean(ARG_IS_TUTOR);
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
            studenVo = getArguments().getParcelable(ARG_STUDENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_student_evaluation, container, false);

        progressBarView = fragmentView.findViewById(R.id.id_progress_bar_student_evaluation_subject_class);
        noTestTextView = fragmentView.findViewById(R.id.id_text_view_student_evaluation_subject_no_test);
        recyclerView = fragmentView.findViewById(R.id.id_recycler_view_students_evaluation);

        focusEditText = fragmentView.findViewById(R.id.id_edit_text_focus);

        // The adapter keeps this same list object; later loads refill it through update, so until
        // the first load returns only the final-grade row is counted.
        configurationSubjectVoList = new ArrayList<>();
        evaluationSubjectRecyclerViewAdapter = new EvaluationRecyclerViewAdapter(configurationSubjectVoList);
        recyclerView.setAdapter(evaluationSubjectRecyclerViewAdapter);

        loadEvaluationWs();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one cut-off load restarts only once.
        if (reloadEvaluationOnResume) {
            reloadEvaluationOnResume = false;
            loadEvaluationWs();
        }
    }

    /**
     * Only the load task is cancelled, and it is started again in onResume if it had not
     * finished. Note sends started from focus changes keep running after the fragment pauses.
     */
    @Override
    public void onPause() {
        // Cancelar Tarea Asincrona
        if (wsLoadEvaluationSubjectStudentTask != null) {
            reloadEvaluationOnResume = wsLoadEvaluationSubjectStudentTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadEvaluationSubjectStudentTask.cancel(true);
            wsLoadEvaluationSubjectStudentTask = null;
        }
        super.onPause();
    }

    /**
     * Any earlier load is cancelled first, so only one load task is ever held. This runs from
     * onCreateView, so each new view reloads from the service, and from onResume when a load was
     * cut off by onPause.
     */
    private void loadEvaluationWs() {

        // Cancelar Tarea Asincrona
        if (wsLoadEvaluationSubjectStudentTask != null) {
            wsLoadEvaluationSubjectStudentTask.cancel(true);
            wsLoadEvaluationSubjectStudentTask = null;
        }

        // The success and error callbacks hide the progress bar; the expired-session callback
        // leaves it shown.
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadEvaluationSubjectStudentTask = new WsLoadEvaluationSubjectStudentTask();
        wsLoadEvaluationSubjectStudentTask.setListener(new WsLoadEvaluationSubjectStudentTask.OnDetailsSubjectStudentListener() {
            @Override
            public void onDetailsSubjectStudentListener(List<ConfigurationSubjectVo> configurationSubjectVoList) {
                // Only the field is replaced here; updateList reads it when its delayed runnable
                // runs and copies it into the adapter.
                StudentEvaluationFragment.this.configurationSubjectVoList = configurationSubjectVoList;
                updateList();
                // The task must hand back a non-null list; an empty one shows the no-test message
                // and no header rows.
                if (StudentEvaluationFragment.this.configurationSubjectVoList.size() > 0) {
                    noTestTextView.setVisibility(View.GONE);
                } else {
                    noTestTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onDetailsSubjectStudentErrorListener(String errorMessage) {

                // Rows from any earlier load stay in the adapter; only the message and the
                // progress bar change.
                progressBarView.setVisibility(View.GONE);
                noTestTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                // Clear-top brings an existing MainActivity to the front and closes the activities
                // above it; the extra carries the expired-session text.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Arguments go in the order token, subject, then the student id as text; the subject and
        // student must be non-null here.
        wsLoadEvaluationSubjectStudentTask.execute(stateStorage.getToken(), subjectVo, studenVo.getIdStudent().toString());
    }

    private void sendNoteTestStudentWs(TestVo testVo) {

        wsSendNoteTestStudentAsyncTask = new WsSendNoteTestStudentAsyncTask();
        wsSendNoteTestStudentAsyncTask.setListener(new WsSendNoteTestStudentAsyncTask.OnNoteGroupSentListener() {
            @Override
            public void onNoteGroupSentListener() {

            }

            @Override
            public void onNoteGroupSentErrorListener(String errorMessage) {
                // The reply can arrive after the user has left the screen; there is nothing to show then.
                if (getActivity() == null) return;
                showMessageErrorSend();
            }

            @Override
            public void onExpiredSession() {
                if (getActivity() == null) return;
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The request pairs this fragment's student with the edited test, whose note the focus
        // listener set just before calling.
        NoteTestStudentVo noteTestStudentVo = new NoteTestStudentVo();
        noteTestStudentVo.setDataStudentVo(studenVo);
        noteTestStudentVo.setDataTestVo(testVo);
        wsSendNoteTestStudentAsyncTask.execute(stateStorage.getToken(), noteTestStudentVo);
    }

    private void sendNoteEvaluationStudentWs(ConfigurationSubjectVo configurationSubjectVo) {

        // A new task is created for each edited trimester grade, just as for test grades.
        wsSendNoteEvaluationStudentAsyncTask = new WsSendNoteEvaluationStudentAsyncTask();
        wsSendNoteEvaluationStudentAsyncTask.setListener(new WsSendNoteEvaluationStudentAsyncTask.OnNoteGroupSentListener() {
            @Override
            public void onNoteGroupSentListener() {

            }

            @Override
            public void onNoteGroupSentErrorListener(String errorMessage) {
                if (getActivity() == null) return;
                showMessageErrorSend();
            }

            @Override
            public void onExpiredSession() {
                if (getActivity() == null) return;
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Only the entry's note and its configuration id are sent, with no student object.
        wsSendNoteEvaluationStudentAsyncTask.execute(stateStorage.getToken(), configurationSubjectVo.getNote(), configurationSubjectVo.getIdConfigurationSubject());
    }

    /**
     * A failed send is told with a dialog; the field keeps the grade typed, so leaving it again
     * sends it anew.
     */
    public void showMessageErrorSend() {
        Intent dialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        dialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.evaluation_test_dialog_sent_error_title));
        dialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.evaluation_test_dialog_sent_error_message));
        dialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.evaluation_test_dialog_sent_error_button));
        dialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(dialogIntent);
    }

    /**
     * Waits 200 ms on the calling thread's Looper, then scrolls to the top and refills the
     * adapter; the runnable reads configurationSubjectVoList when it runs, not when it is posted.
     */
    private void updateList() {
        if (evaluationSubjectRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    evaluationSubjectRecyclerViewAdapter.update(configurationSubjectVoList);
                }
            }, 200);
        }
    }

    /**
     * Row layout for n entries, with the header at index p expanded and holding t tests: rows 0..p
     * are headers, p+1..p+t are tests, p+t+1 is the trimester row, then the remaining headers
     * follow, and row n+t+1 is the final-grade row. When collapsed, the n headers are followed by
     * the final row at n.
     */
    public class EvaluationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Type codes that getItemViewType returns and onCreateViewHolder uses to pick the layout;
         * a test row is the fallback type.
         */
        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM_TEST = 2;
        private static final int ITEM_VIEW_TYPE_ITEM_NOTE_TRIMESTER_TEST = 3;
        private static final int ITEM_VIEW_TYPE_ITEM_NOTE_FINAL_TEST = 4;

        /**
         * The list object the fragment created; update changes it in place and never replaces it.
         */
        private List<ConfigurationSubjectVo> configurationSubjectList;
        /**
         * Tests of the expanded entry; null when no header is expanded.
         */
        private List<TestVo> testList;

        private TestVo testSelected;
        /**
         * Index of the expanded entry in configurationSubjectList; null when the list is
         * collapsed.
         */
        private Integer posHeaderSelected;
        private ConfigurationSubjectVo headerSelected;

        /**
         * Test count of the expanded entry, 0 when none is expanded; the position arithmetic reads
         * it on every bind.
         */
        private Integer sizeTestList;

        private String showPeriod = "none";


        public EvaluationRecyclerViewAdapter(List<ConfigurationSubjectVo> configurationSubjectList) {
            this.configurationSubjectList = configurationSubjectList;
            // With the empty starting list this leaves the adapter collapsed.
            updateConfigureAdapter(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.evaluation_student_header_item_list, parent, false);
                return new StudentEvaluationFragment.EvaluationRecyclerViewAdapter.HeaderViewHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM_NOTE_TRIMESTER_TEST) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.evaluation_student_note_trimester_item_list, parent, false);
                return new StudentEvaluationFragment.EvaluationRecyclerViewAdapter.NoteTrimesterItemViewHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM_NOTE_FINAL_TEST) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.evaluation_student_note_final_item_list, parent, false);
                return new StudentEvaluationFragment.EvaluationRecyclerViewAdapter.NoteFinalItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.evaluation_student_test_item_list, parent, false);
                return new StudentEvaluationFragment.EvaluationRecyclerViewAdapter.TestViewHolder(view);
            }

        }

        /**
         * Each branch casts the holder to the class that getItemViewType chose for the same
         * position, so these position tests and the three is* methods must change together or the
         * cast throws.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (headerSelected != null) {

                // Example: entries A, B, C with B expanded (p = 1) and 2 tests give 7 rows: 0 is
                // A, 1 is B, 2 and 3 are tests 0 and 1 (position minus p+1), 4 is the trimester
                // row for entry 4-3 = 1 (B), 5 is the header for entry 5-3 = 2 (C), and 6 is the
                // final row.
                if (posHeaderSelected >= 0) {
                    if (position <= posHeaderSelected) {
                        ((StudentEvaluationFragment.EvaluationRecyclerViewAdapter.HeaderViewHolder) holder).bindHeaderTestVo(configurationSubjectList.get(position));
                    } else if (position == posHeaderSelected + sizeTestList + 1) {
                        ((StudentEvaluationFragment.EvaluationRecyclerViewAdapter.NoteTrimesterItemViewHolder) holder).bindNoteTrimesterConfigurationSubjectVo(configurationSubjectList.get(position - (sizeTestList + 1)));
                    } else if (position < posHeaderSelected + sizeTestList + 1) {
                        ((StudentEvaluationFragment.EvaluationRecyclerViewAdapter.TestViewHolder) holder).bindTestVo(testList.get(position - (posHeaderSelected + 1)));
                    } else if (position == configurationSubjectList.size() + sizeTestList + 1) {
                        ((StudentEvaluationFragment.EvaluationRecyclerViewAdapter.NoteFinalItemViewHolder) holder).bindNoteFinalConfigurationSubjectVo();
                    } else {
                        ((StudentEvaluationFragment.EvaluationRecyclerViewAdapter.HeaderViewHolder) holder).bindHeaderTestVo(configurationSubjectList.get(position - (sizeTestList + 1)));
                    }
                }
            } else {
                // Collapsed lists have no test offset, so the final row sits right after the n
                // headers.
                if (position == configurationSubjectList.size() + sizeTestList) {
                    ((StudentEvaluationFragment.EvaluationRecyclerViewAdapter.NoteFinalItemViewHolder) holder).bindNoteFinalConfigurationSubjectVo();
                } else {
                    ((StudentEvaluationFragment.EvaluationRecyclerViewAdapter.HeaderViewHolder) holder).bindHeaderTestVo(configurationSubjectList.get(position));
                }
            }
        }

        /**
         * Mirrors the branches of onBindViewHolder; a selected header with a negative index falls
         * through to the final true.
         */
        private boolean isHeader(int position) {

            if (headerSelected != null) {
                if (posHeaderSelected >= 0) {
                    if (position <= posHeaderSelected) {
                        return true;
                    } else if (position == posHeaderSelected + sizeTestList + 1) {
                        return false;
                    } else if (position < posHeaderSelected + sizeTestList + 1) {
                        return false;
                    } else if (position == configurationSubjectList.size() + sizeTestList + 1) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                if (position == configurationSubjectList.size() + sizeTestList) {
                    return false;
                } else {
                    return true;
                }
            }
            return true;
        }

        /**
         * Only the row right after the expanded header's tests, at p+t+1, is a trimester row; a
         * collapsed list has none.
         */
        private boolean isNoteTrimesterItem(int position) {
            if (headerSelected != null) {
                if (posHeaderSelected >= 0) {
                    if (position <= posHeaderSelected) {
                        return false;
                    } else if (position == posHeaderSelected + sizeTestList + 1) {
                        return true;
                    } else if (position < posHeaderSelected + sizeTestList + 1) {
                        return false;
                    } else if (position == configurationSubjectList.size() + sizeTestList + 1) {
                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                if (position == configurationSubjectList.size() + sizeTestList) {
                    return false;
                } else {
                    return false;
                }
            }
            return false;
        }

        /**
         * The final row is at n+t+1 when a header is expanded and at n when collapsed; it is the
         * last row getItemCount counts.
         */
        private boolean isNoteFinalItem(int position) {
            if (headerSelected != null) {
                if (posHeaderSelected >= 0) {
                    if (position <= posHeaderSelected) {
                        return false;
                    } else if (position == posHeaderSelected + sizeTestList + 1) {
                        return false;
                    } else if (position < posHeaderSelected + sizeTestList + 1) {
                        return false;
                    } else if (position == configurationSubjectList.size() + sizeTestList + 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (position == configurationSubjectList.size() + sizeTestList) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        /**
         * The checks run in this order, so any position that none of them claims becomes a test
         * row, which when expanded means positions p+1 to p+t.
         */
        @Override
        public int getItemViewType(int position) {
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

        /**
         * The count is n headers, plus t tests and one trimester row when a test list is set, plus
         * the final row. Three entries with 2 tests open give 3 + 3 + 1 = 7, collapsed they give
         * 4, an empty list gives 1 and a null list gives 0.
         */
        @Override
        public int getItemCount() {
            Integer sizeItems = 0;
            if (configurationSubjectList != null) {
                sizeItems += configurationSubjectList.size();
                if (testList != null) sizeItems += (testList.size() + 1);
                sizeItems += 1;
            }
            return sizeItems;
        }

        /**
         * The adapter's own list is cleared before the copy, so passing that same list object
         * would leave it empty. The first entry is then expanded.
         */
        void update(List<ConfigurationSubjectVo> configurationSubjectList) {
            this.configurationSubjectList.clear();
            this.configurationSubjectList.addAll(configurationSubjectList);
            updateConfigureAdapter(0);
        }

        /**
         * Passing null, or any index while the list is empty, collapses: header, tests and index
         * become null and the test count becomes 0. Any other index is read directly, so it must
         * lie within the list. Ends by clearing the selected test and redrawing every row.
         */
        void updateConfigureAdapter(Integer posHeaderSelected) {
            this.posHeaderSelected = posHeaderSelected;
            if (this.posHeaderSelected != null && this.configurationSubjectList != null && this.configurationSubjectList.size() > 0) {
                testList = configurationSubjectList.get(posHeaderSelected).getTestVoList();
                headerSelected = configurationSubjectList.get(posHeaderSelected);

            } else {
                this.posHeaderSelected = null;
                testList = null;
                headerSelected = null;
            }

            sizeTestList = (testList != null ? testList.size() : 0);
            testSelected = null;

            notifyDataSetChanged();
        }

        private Double calculateNoteTrimester(List<TestVo> testVoList) {
            Double index = 0.0;
            Double sum = 0.0;
            if (sum.equals(index)) return sum;
            else return sum/index;
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private View holderView;

            private TextView titleTextView;

            private HeaderViewHolder(View view) {
                super(view);
                holderView = view;

                titleTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_period);
            }

            private void bindHeaderTestVo(final ConfigurationSubjectVo item) {

                // The tag holds the bound entry, so a click on a recycled holder acts on the entry
                // bound last, not the first one.
                titleTextView.setText(item.getName());
                holderView.setTag(item);

                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clicking the expanded header collapses the list; clicking any other
                        // header, or any header while none is open, expands that one. The index
                        // comes from indexOf, so the entries' equals decides which position is
                        // used.
                        if (headerSelected != null) {
                            posHeaderSelected = configurationSubjectList.indexOf((ConfigurationSubjectVo) view.getTag());
                            if (headerSelected.equals(configurationSubjectList.get(posHeaderSelected))) {
                                updateConfigureAdapter(null);
                            } else {
                                updateConfigureAdapter(posHeaderSelected);
                            }
                        } else {
                            posHeaderSelected = configurationSubjectList.indexOf((ConfigurationSubjectVo) view.getTag());
                            updateConfigureAdapter(posHeaderSelected);
                        }
                    }
                });
            }
        }

        private class NoteTrimesterItemViewHolder extends RecyclerView.ViewHolder {

            private View holderView;

            private TextView noteEstimatedTextView;
            private EditText noteFinalEditText;
            private TextView noteFinalTextView;

            private NoteTrimesterItemViewHolder(View view) {
                super(view);
                holderView = view;

                noteEstimatedTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_note_estimated);
                noteFinalEditText = view.findViewById(R.id.id_edit_text_item_evaluation_test_note_manual);
                noteFinalTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_note_manual);
            }

            private void bindNoteTrimesterConfigurationSubjectVo(final ConfigurationSubjectVo item) {

                Double noteEstimated;
                Double sum = 0.0;

                noteEstimated = StudentEvaluationFragment.EvaluationRecyclerViewAdapter.this.calculateNoteTrimester(item.getTestVoList());


                // The first text shows the entry's note as stored on the item.
                noteEstimatedTextView.setText(String.format(Locale.getDefault(), "%.2f", item.getNote()));
                // Edit fields use US format, so that the '.' decimal point reads back through
                // Double.parseDouble; read-only texts use the device locale, which may show a
                // comma.
                noteFinalEditText.setText(String.format(Locale.US, "%.2f", item.getNoteFinal()));
                noteFinalTextView.setText(String.format(Locale.getDefault(), "%.2f", item.getNoteFinal()));

                if (isTutor) {
                    noteFinalEditText.setVisibility(View.GONE);
                    noteFinalTextView.setVisibility(View.VISIBLE);
                } else {
                    noteFinalEditText.setVisibility(View.VISIBLE);
                    noteFinalTextView.setVisibility(View.GONE);
                }

                // A non-null note replaces the noteFinal value in both fields, so noteFinal shows
                // only when no note is set.
                if (item.getNote() != null) {
                    noteFinalEditText.setText(String.format(Locale.US, "%.2f", item.getNote()));
                    noteFinalTextView.setText(String.format(Locale.getDefault(), "%.2f", item.getNote()));
                }

                // The item is read back from the tag when focus changes, so the listener acts on
                // whatever item this holder was bound to last.
                noteFinalEditText.setTag(item);
                noteFinalEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // setOnFocusChangeListener replaces any earlier listener, so a rebound holder
                // still keeps one focus listener.
                noteFinalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Only focus loss acts: focus moves to the fragment's focus field, then
                        // the text is parsed. For example, "7.5" sets the note, greys the field
                        // and sends it, while an empty text or "7,5" throws, so the note becomes
                        // 0.0, the field turns red and nothing is sent.
                        if (!hasFocus) {
                            focusEditText.requestFocus();
                            ConfigurationSubjectVo vo = (ConfigurationSubjectVo) noteFinalEditText.getTag();
                            try {
                                vo.setNote(Double.parseDouble(noteFinalEditText.getText().toString()));
                                noteFinalEditText.setBackgroundResource(R.color.colorGray);
                                sendNoteEvaluationStudentWs(vo);

                            } catch (Exception e) {
                                vo.setNote(0.0);
                                noteFinalEditText.setBackgroundResource(R.color.colorRedSecond);
                            }
                        }
                    }
                });
            }
        }

        private class NoteFinalItemViewHolder extends RecyclerView.ViewHolder {

            private View holderView;

            private TextView noteEstimatedTextView;
            private EditText noteFinalEditText;
            private TextView noteFinalTextView;


            private NoteFinalItemViewHolder(View view) {
                super(view);

                holderView = view;

                noteEstimatedTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_note_final_estimated);
                noteFinalEditText = view.findViewById(R.id.id_edit_text_item_evaluation_test_note_final_manual);
                noteFinalTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_note_final_manual);
            }

            /**
             * Shows a weight-averaged value over every entry: the sum of weight times
             * calculateNoteTrimester, divided by the sum of the weights, or the raw sum when the
             * weights total 0. Each weight is unboxed, so none may be null.
             */
            private void bindNoteFinalConfigurationSubjectVo() {
                Double noteEstimated;
                Double sum = 0.0;
                Double index = 0.0;

                if (configurationSubjectList != null && configurationSubjectList.size() > 0) {
                    for (ConfigurationSubjectVo configurationSubjectVo : configurationSubjectList) {
                        sum += configurationSubjectVo.getWeight() * StudentEvaluationFragment.EvaluationRecyclerViewAdapter.this.calculateNoteTrimester(configurationSubjectVo.getTestVoList());
                        index += configurationSubjectVo.getWeight();
                    }
                }

                if (index != 0) noteEstimated = sum / index;
                else noteEstimated = sum;

                noteEstimatedTextView.setText(String.format(Locale.getDefault(), "%.2f", noteEstimated));
                // All three views show the same computed value; this edit field gets no focus
                // listener, so edits made in it are never sent.
                noteFinalEditText.setText(String.format(Locale.getDefault(), "%.2f", noteEstimated));
                noteFinalTextView.setText(String.format(Locale.getDefault(), "%.2f", noteEstimated));

                if (isTutor) {
                    noteFinalEditText.setVisibility(View.GONE);
                    noteFinalTextView.setVisibility(View.VISIBLE);
                } else {
                    noteFinalEditText.setVisibility(View.VISIBLE);
                    noteFinalTextView.setVisibility(View.GONE);
                }

                // The row keeps its space in the list, but nothing in it is visible.
                holderView.setVisibility(View.INVISIBLE);
            }
        }

        private class TestViewHolder extends RecyclerView.ViewHolder {

            private View holderView;

            private TextView titleTextView;
            private TextView dateTextView;
            private TextView weightTextView;
            private EditText noteEditText;
            private TextView noteTextView;

            private TestViewHolder(View view) {
                super(view);

                holderView = view;

                titleTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_title);
                dateTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_date);
                weightTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_percent_weight);
                noteEditText = view.findViewById(R.id.id_edit_text_item_evaluation_test_note);
                noteTextView = view.findViewById(R.id.id_text_view_item_evaluation_test_note);
            }

            private void bindTestVo(final TestVo item) {

                titleTextView.setText(item.getTitle());
                dateTextView.setText(item.getDateString());

                // As in the trimester row, tutors see the grade as text only, so no send can start
                // from this row.
                if (isTutor) {
                    noteEditText.setVisibility(View.GONE);
                    noteTextView.setVisibility(View.VISIBLE);
                } else {
                    noteEditText.setVisibility(View.VISIBLE);
                    noteTextView.setVisibility(View.GONE);
                }

                if (item.getNote() != null) {
                    noteEditText.setText(String.format(Locale.US, "%.2f", item.getNote()));
                    noteTextView.setText(String.format(Locale.getDefault(), "%.2f", item.getNote()));
                }

                noteEditText.setTag(item);
                noteEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // Same parse-and-send rule as the trimester field, except that the edited TestVo
                // goes out with the student through sendNoteTestStudentWs.
                noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            // send WS
                            focusEditText.requestFocus();
                            TestVo vo = (TestVo) noteEditText.getTag();
                            try {
                                vo.setNote(Double.parseDouble(noteEditText.getText().toString()));
                                noteEditText.setBackgroundResource(R.color.colorGray);
                                sendNoteTestStudentWs(vo);
                            } catch (Exception e) {
                                vo.setNote(0.0);
                                noteEditText.setBackgroundResource(R.color.colorRedSecond);
                            }
                        }
                    }
                });
            }
        }
    }
}
