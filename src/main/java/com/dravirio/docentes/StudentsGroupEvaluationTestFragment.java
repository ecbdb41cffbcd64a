/*
 * Shows one test of a subject and lets the teacher type a grade for each student of the group,
 * then submit the grades. onCreateView fills the header from the TestVo and SubjectVo given to
 * newInstance, builds the list and starts a web-service load of the notes, using the stored
 * session token and the test id. The loaded list is kept in noteTestStudentVoList and copied into
 * the adapter, and the row watchers write typed grades into the NoteTestStudentVo objects both
 * lists share, so the send button submits those edited objects. Lifecycle callbacks cancel and
 * restart the load and cancel the send.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadNotesGroupAsyncTask;
import com.dravirio.docentes.comunication.WsSendNotesTestGroupAsyncTask;
import com.dravirio.docentes.models.NoteTestStudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.models.TestVo;
import com.dravirio.docentes.storage.StateStorage;
import com.dravirio.docentes.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudentsGroupEvaluationTestFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_TEST = "arg_test";
    private static final String ARG_SUBJECT = "arg_subject";

    /**
     * Both are read from the arguments in onCreate and dereferenced in onCreateView, so the
     * fragment must be built through newInstance.
     */
    private TestVo testVo;
    private SubjectVo subjectVo;

    private ProgressBar progressBarView;
    private TextView noStudentTextView;
    private RecyclerView recyclerView;
    private TestRecyclerViewAdapter testRecyclerViewAdapter;
    /**
     * Starts as the same ArrayList the adapter holds; after a load it points at the loaded list,
     * whose element objects are also in the adapter, and it is the list the send task submits.
     */
    private List<NoteTestStudentVo> noteTestStudentVoList;

    /**
     * At most one of each task is kept; starting a new one cancels the previous one first.
     */
    private WsLoadNotesGroupAsyncTask wsLoadNotesGroupAsyncTask;
    private WsSendNotesTestGroupAsyncTask wsSendNotesTestGroupAsyncTask;

    /**
     * Packs both value objects as Parcelables, so they come back in onCreate after the framework
     * recreates the fragment.
     */
    public static StudentsGroupEvaluationTestFragment newInstance(SubjectVo subjectVo, TestVo testVo) {
        StudentsGroupEvaluationTestFragment fragment = new StudentsGroupEvaluationTestFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TEST, testVo);
        args.putParcelable(ARG_SUBJECT, subjectVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            testVo = getArguments().getParcelable(ARG_TEST);
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_group_evaluation_test, container, false);
        TextView titleTextView = view.findViewById(R.id.id_text_view_test_title);
        TextView dateTextView = view.findViewById(R.id.id_text_view_test_date);
        TextView subjectTextView = view.findViewById(R.id.id_text_view_test_subject);
        TextView weightTextView = view.findViewById(R.id.id_text_view_test_percent_weight);
        TextView descriptionTextView = view.findViewById(R.id.id_text_view_test_description);
        View topView = view.findViewById(R.id.id_view_test_top);
        final View testDescriptionView = view.findViewById(R.id.id_view_test_details);
        // Tapping the header toggles the details block between shown and gone.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testDescriptionView.getVisibility() == View.VISIBLE) {
                    testDescriptionView.setVisibility(View.GONE);
                } else testDescriptionView.setVisibility(View.VISIBLE);
            }
        });

        Button testEditButton = view.findViewById(R.id.id_button_test_edit);
        Button testSendButton = view.findViewById(R.id.id_button_test_send);
        titleTextView.setText(testVo.getTitle());
        dateTextView.setText(testVo.getDateString());
        subjectTextView.setText(subjectVo.getName());
        // The weight is formatted with the default locale, so 25.0 becomes "25.00%" with a dot
        // decimal separator, or "25,00%" where the locale uses a comma.
        weightTextView.setText(getString(R.string.evaluation_test_weight_percents, "" + String.format(Locale.getDefault(), "%.2f%%", testVo.getWeight())));
        descriptionTextView.setText(testVo.getName());
        testEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        testSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotesGroupWs();
            }
        });

        progressBarView = view.findViewById(R.id.id_progress_bar_students_group_test);
        noStudentTextView = view.findViewById(R.id.id_text_view_students_group_test_no_students);
        recyclerView = view.findViewById(R.id.id_recycler_view_students_group_test);
        // The adapter gets this exact list, so until a load finishes, edits and sends work on the
        // same list object.
        noteTestStudentVoList = new ArrayList<>();
        testRecyclerViewAdapter = new TestRecyclerViewAdapter(noteTestStudentVoList);
        recyclerView.setAdapter(testRecyclerViewAdapter);
        // The load runs only after the progress bar and the list views are assigned, because its
        // callbacks use them.
        loadStudentsWs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load cancelled in onPause leaves the spinner visible; start it again.
        if (wsLoadNotesGroupAsyncTask == null && progressBarView != null
                && progressBarView.getVisibility() == View.VISIBLE) {
            loadStudentsWs();
        }
    }

    @Override
    public void onPause() {
        // Only the load is cancelled here. Cancelled AsyncTasks do not deliver onPostExecute, so
        // the load listener does not touch views after pausing, and the field is cleared so the
        // next load starts a new task. A send keeps going while paused, so its result is still
        // shown.
        if (wsLoadNotesGroupAsyncTask != null) {
            wsLoadNotesGroupAsyncTask.cancel(true);
            wsLoadNotesGroupAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A send is cancelled only when the fragment is destroyed.
        if (wsSendNotesTestGroupAsyncTask != null) {
            wsSendNotesTestGroupAsyncTask.cancel(true);
            wsSendNotesTestGroupAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels any running load, shows the spinner and starts a new task; the callbacks hide the
     * spinner on success and on error.
     */
    private void loadStudentsWs() {
        if (wsLoadNotesGroupAsyncTask != null) {
            wsLoadNotesGroupAsyncTask.cancel(true);
            wsLoadNotesGroupAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);
        wsLoadNotesGroupAsyncTask = new WsLoadNotesGroupAsyncTask();
        wsLoadNotesGroupAsyncTask.setListener(new WsLoadNotesGroupAsyncTask.OnNotesLoadedListener() {
            @Override
            public void onNotesLoadedListener(List<NoteTestStudentVo> noteTestStudentList) {
                updateList(noteTestStudentList);
                // An empty result shows the no-students message instead of an empty list.
                if (noteTestStudentList.size() > 0) {
                    noStudentTextView.setVisibility(View.GONE);
                } else noStudentTextView.setVisibility(View.VISIBLE);
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onNotesLoadedErrorListener(String serverError) {
                progressBarView.setVisibility(View.GONE);
                noStudentTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The token and the test id are passed as two string parameters.
        wsLoadNotesGroupAsyncTask.execute(stateStorage.getToken(), testVo.getIdTest().toString());
    }

    /**
     * Keeps the loaded list for sending, then waits 200 ms on a Handler before scrolling to the
     * top and copying the items into the adapter.
     */
    private void updateList(List<NoteTestStudentVo> noteTestStudentVoList) {
        this.noteTestStudentVoList = noteTestStudentVoList;
        if (testRecyclerViewAdapter != null)
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    testRecyclerViewAdapter.update(StudentsGroupEvaluationTestFragment.this.noteTestStudentVoList);
                }
            }, 200);
    }

    /**
     * Cancels a send still in progress and submits the current list with the session token; the
     * outcome is shown in a dialog activity.
     */
    private void sendNotesGroupWs() {
        if (wsSendNotesTestGroupAsyncTask != null) {
            wsSendNotesTestGroupAsyncTask.cancel(true);
            wsSendNotesTestGroupAsyncTask = null;
        }
        wsSendNotesTestGroupAsyncTask = new WsSendNotesTestGroupAsyncTask();
        wsSendNotesTestGroupAsyncTask.setListener(new WsSendNotesTestGroupAsyncTask.OnNoteGroupSentListener() {
            @Override
            public void onNoteGroupSentListener() {
                showMessageSend();
            }

            @Override
            public void onNoteGroupSentErrorListener(String serverError) {
                showMessageErrorSend();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendNotesTestGroupAsyncTask.execute(stateStorage.getToken(), noteTestStudentVoList);
    }

    /**
     * Opens AlertDialogActivity with title, message and positive-button text passed as extras, and
     * marks it not cancelable.
     */
    public void showMessageSend() {
        Intent dialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        dialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.evaluation_test_dialog_sent_title));
        dialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.evaluation_test_dialog_sent_message));
        dialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.evaluation_test_dialog_sent_button));
        dialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(dialogIntent);
    }

    /**
     * Same dialog launch as showMessageSend, with the error strings.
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
     * Inner class, so its watchers and holders can reach the fragment's getActivity and
     * getResources.
     */
    public class TestRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<NoteTestStudentVo> dataList;

        public TestRecyclerViewAdapter(List<NoteTestStudentVo> dataList) {
            this.dataList = dataList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_test_item_list, parent, false);
            // Each holder gets its own position-tracking watcher, which it registers once on the
            // note field.
            return new StudentTestViewHolder(view, new MyCustomEditTextListener());
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            // The watcher's position is updated before binding, so text set during the bind is
            // written to the row now shown, not to the row the holder showed before.
            NoteTestStudentVo noteTestStudentVo = dataList.get(position);
            ((StudentTestViewHolder) viewHolder).myCustomEditTextListener.updatePosition(viewHolder.getAdapterPosition());
            ((StudentTestViewHolder) viewHolder).bindStudentVo(noteTestStudentVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Clears and refills the adapter's own list instead of adopting the passed list, then
         * rebinds every row.
         */
        void update(List<NoteTestStudentVo> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Writes a parsed grade into the item at the position last given by updatePosition.
         */
        private class MyCustomEditTextListener implements TextWatcher {
            private int position;

            public void updatePosition(int position) {
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text is ignored here, so clearing the field leaves this watcher's last
                // stored grade in place.
                if (charSequence != null) {
                    String text = charSequence.toString();
                    if (text.length() > 0) {
                        try {
                            // Text that does not parse, such as "abc", throws and is only logged,
                            // so the stored grade stays as it was.
                            dataList.get(position).setNoteTest(Double.parseDouble(text));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Do nothing
            }
        }

        /**
         * Holds the views of one row and the two text watchers on its note field.
         */
        private class StudentTestViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private ImageView photoImageView;
            private TextView nameTextView;
            private EditText noteEditText;
            public MyCustomEditTextListener myCustomEditTextListener;
            /**
             * Set on each bind so the next bind can remove it; null before the first bind.
             */
            private TextWatcher noteWatcher;

            private StudentTestViewHolder(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
                super(itemView);
                holderView = itemView;
                photoImageView = itemView.findViewById(R.id.id_image_view_item_student_photo);
                nameTextView = itemView.findViewById(R.id.id_text_view_item_student_name);
                noteEditText = itemView.findViewById(R.id.id_edit_text_item_student_note);
                this.myCustomEditTextListener = myCustomEditTextListener;
                // Registered once here; bindStudentVo keeps one more watcher on this field.
                noteEditText.addTextChangedListener(myCustomEditTextListener);
            }

            private void bindStudentVo(NoteTestStudentVo studentVo) {
                // Stays true only when the item has no photo value, so the bundled image is used.
                boolean setDefaultImage = true;
                if (studentVo.getPhotoStudent() != null) {
                    // The photo value is mapped to a file name and then to a local file that may
                    // already hold the image.
                    File photoFile = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhotoStudent()));
                    // A missing or empty local file falls back to loading the photo value itself,
                    // showing the bundled image while loading and on error.
                    if (photoFile == null || !photoFile.exists() || photoFile.length() <= 0) {
                        Glide.with(getActivity()).load(studentVo.getPhotoStudent()).asBitmap().centerCrop().placeholder(R.drawable._foto_nino).error(R.drawable._foto_nino).into(new BitmapImageViewTarget(photoImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                photoImageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                    } else
                        Glide.with(getActivity()).load(new File(photoFile.getPath())).asBitmap().centerCrop().into(new BitmapImageViewTarget(photoImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                photoImageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                    setDefaultImage = false;
                }
                // Without the else, a recycled row could keep the photo of the student it showed
                // before.
                if (setDefaultImage)
                    photoImageView.setImageResource(R.drawable._foto_nino);

                nameTextView.setText(studentVo.getCompleteName());
                // The row's earlier watcher is taken off, so binding changes no grade and one
                // watcher stays. The tag holds the bound item before its text is set.
                noteEditText.removeTextChangedListener(noteWatcher);
                noteEditText.setTag(studentVo);
                // A stored note is shown with two decimals, e.g. 7.5 as "7.50"; no note, no text.
                if (studentVo.getNoteTest() != null) {
                    String noteText = String.format(Locale.US, "%.2f", studentVo.getNoteTest());
                    noteEditText.setText(noteText);
                } else {
                    noteEditText.setText("");
                }
                noteWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The item comes from the tag set in bindStudentVo, so the watcher follows
                        // the student bound to this row.
                        NoteTestStudentVo noteTestStudentVo = (NoteTestStudentVo) noteEditText.getTag();
                        try {
                            // Text such as "8" or "7.50" parses to a number, which is stored and
                            // marks the field gray.
                            Double noteDouble = Double.parseDouble(s.toString());
                            noteTestStudentVo.setNoteTest(noteDouble);
                            noteEditText.setBackgroundResource(R.color.colorGray);
                        } catch (Exception e) {
                            // Empty or unparsable text stores a grade of 0.0 and marks the field
                            // red.
                            noteTestStudentVo.setNoteTest(0.0);
                            noteEditText.setBackgroundResource(R.color.colorRedSecond);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //Nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        //Nothing
                    }
                };
                noteEditText.addTextChangedListener(noteWatcher);
            }
        }
    }
}
