/*
 * Shows the students of one subject as cards in a two-column grid, with each card's photo, names
 * and, for some subjects, the bulletin status of the current evaluation. onCreateView builds an
 * empty adapter and starts a chain of two web requests: the current evaluation is fetched first,
 * and its listener then starts the student request whether it succeeded or failed. The student
 * result goes into the adapter after a short delay, and the empty-state text and progress bar are
 * updated. currentEvaluationVo is shared between the requests and the adapter, which reads it when
 * binding cards and when a card is clicked. onPause cancels both requests and onResume restarts
 * the chain if a load was interrupted.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadEvaluationsByTimeStampAsyncTask;
import com.dravirio.docentes.comunication.WsLoadStudentByCourseAsyncTask;
import com.dravirio.docentes.models.EvaluationVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;
import com.dravirio.docentes.util.DownloadImageService;
import com.dravirio.docentes.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudentsGroupClassFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the subject and onCreate reads it back.
     */
    private static final String ARG_SUBJECT = "arg_subject";

    /**
     * Host activity callback, set in onAttach and nulled in onDetach; the adapter gets its own
     * copy of this reference when the view is created.
     */
    private OnStudentListFragmentInteractionListener mListener;
    private ProgressBar progressBarView;
    private TextView noStudentTextView;
    private RecyclerView recyclerView;
    private StudentRecyclerViewAdapter studentRecyclerViewAdapter;
    /**
     * Requests in flight: each is set when a request starts and set back to null only when it is
     * cancelled, not when it completes.
     */
    private WsLoadStudentByCourseAsyncTask wsLoadStudentByCourseAsyncTask;
    private WsLoadEvaluationsByTimeStampAsyncTask wsLoadEvaluationsByTimeStampAsyncTask;
    private SubjectVo subjectVo;
    /**
     * Evaluation returned by the first request; it stays null if that request failed, which hides
     * the bulletin line on every card and sends null to the click callback.
     */
    private EvaluationVo currentEvaluationVo;

    public StudentsGroupClassFragment() {
    }

    /**
     * Creates the fragment with the subject in its arguments, the only path here that sets
     * subjectVo, which both requests dereference.
     */
    public static StudentsGroupClassFragment newInstance(SubjectVo subjectVo) {
        StudentsGroupClassFragment fragment = new StudentsGroupClassFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subjectVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback fails at attach time, before any request is
        // started.
        if ((context instanceof OnStudentListFragmentInteractionListener)) {
            mListener = ((OnStudentListFragmentInteractionListener) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement OnStudentListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments subjectVo stays null and loadCurrentEvaluationWs would throw on
        // subjectVo.getIdCenter().
        if (getArguments() != null) {
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_group_class_list, container, false);

        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_load_student_group_class);
        noStudentTextView = (TextView) view.findViewById(R.id.id_text_view_student_group_class_no_students);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_student_group_class);
        // Two cards per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled by update; onAttach has already run, so mListener
        // is set when it is passed here.
        studentRecyclerViewAdapter = new StudentRecyclerViewAdapter(new ArrayList<StudentVo>(), mListener);
        recyclerView.setAdapter(studentRecyclerViewAdapter);

        // Starts the evaluation-then-students chain; the progress bar stays visible until the
        // student request reports back.
        loadCurrentEvaluationWs(); // Cargamos los primeros alumnos.

        return view;
    }

    @Override
    public void onPause() {
        // Cancelling and nulling both tasks lets onResume tell an interrupted load (bar visible,
        // no tasks) from one still running.
        if (wsLoadStudentByCourseAsyncTask != null) {
            wsLoadStudentByCourseAsyncTask.cancel(true);
            wsLoadStudentByCourseAsyncTask = null;
        }
        if (wsLoadEvaluationsByTimeStampAsyncTask != null) {
            wsLoadEvaluationsByTimeStampAsyncTask.cancel(true);
            wsLoadEvaluationsByTimeStampAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load interrupted by onPause leaves the progress bar visible with no request kept.
        if (progressBarView != null && progressBarView.getVisibility() == View.VISIBLE
                && wsLoadStudentByCourseAsyncTask == null && wsLoadEvaluationsByTimeStampAsyncTask == null) {
            // On the first resume after onCreateView both tasks are non-null, so no second load
            // starts; only after onPause nulled them does this restart the chain.
            loadCurrentEvaluationWs();
        }
    }

    /***************************************
     * WS INTERACTION
     ***************************************/

    private void loadCurrentEvaluationWs() {
        // Cancels any earlier evaluation request so only one listener can set currentEvaluationVo
        // and start the student load.
        if (wsLoadEvaluationsByTimeStampAsyncTask != null) {
            wsLoadEvaluationsByTimeStampAsyncTask.cancel(true);
            wsLoadEvaluationsByTimeStampAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadEvaluationsByTimeStampAsyncTask = new WsLoadEvaluationsByTimeStampAsyncTask(getContext());
        wsLoadEvaluationsByTimeStampAsyncTask.setListener(new WsLoadEvaluationsByTimeStampAsyncTask.OnEvaluationsLoadedListener() {
            @Override
            public void onEvaluationsLoadedListener(EvaluationVo evaluationVo) {
                // Stored before the students load, so every card bound afterwards can read the
                // evaluation code.
                currentEvaluationVo = evaluationVo;
                loadStudentsWs();
            }

            // The error message is ignored; currentEvaluationVo keeps its earlier value (null on a
            // first load) and the students are still loaded, only without bulletin status.
            @Override
            public void onEvaluationsLoadedErrorListener(String errorMessage) {
                // Cargamos los alumnos.
                loadStudentsWs();
            }

            @Override
            public void onExpiredSession() {
                // On an expired session, MainActivity opens with the expiry message as an extra;
                // CLEAR_TOP with NEW_TASK removes the activities above an existing MainActivity.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Arguments in order: session token, the subject's center id as text, and the current time
        // in milliseconds as the timestamp.
        wsLoadEvaluationsByTimeStampAsyncTask.execute(
                stateStorage.getToken(),
                subjectVo.getIdCenter().toString(),
                String.valueOf(System.currentTimeMillis()));
    }

    private void loadStudentsWs() {
        // Same cancel-and-replace as for the evaluation task, so a restarted chain never leaves
        // two student requests reporting to this fragment.
        if (wsLoadStudentByCourseAsyncTask != null) {
            wsLoadStudentByCourseAsyncTask.cancel(true);
            wsLoadStudentByCourseAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadStudentByCourseAsyncTask = new WsLoadStudentByCourseAsyncTask(getContext());
        wsLoadStudentByCourseAsyncTask.setListener(new WsLoadStudentByCourseAsyncTask.OnStudentLoadedListener() {
            @Override
            public void onStudentLoadedListener(List<StudentVo> studentVoList) {
                // The adapter change is delayed by 200 ms, while the visibility changes below take
                // effect at once.
                updateList(studentVoList);
                // getActivity() is null once the fragment is detached, so the image download
                // service is started only while attached.
                if (getActivity() != null) {
                    Intent iService = new Intent(getContext(), DownloadImageService.class);
                    getActivity().startService(iService);
                }

                // An empty result shows the no-students text; a non-empty one hides it.
                if (studentVoList.size() > 0) {
                    noStudentTextView.setVisibility(View.GONE);
                } else {
                    noStudentTextView.setVisibility(View.VISIBLE);
                }

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onStudentLoadedErrorListener(String errorMessage) {
                // On error the adapter list is not cleared, so cards from an earlier load remain
                // under the no-students text.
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
        // The token comes from StateStorage; the whole subject object is passed as the second
        // argument.
        wsLoadStudentByCourseAsyncTask.execute(stateStorage.getToken(), subjectVo);
    }

    /**
     * new Handler() binds to the looper of the calling thread; the runnable scrolls to the first
     * item, then swaps in the new data. Nothing happens if the adapter was never created.
     */
    private void updateList(final List<StudentVo> studentVoList) {
        if (studentRecyclerViewAdapter != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    studentRecyclerViewAdapter.update(studentVoList);
                }
            }, 200);
        }
    }

    /*********************************************
     * RECYCLER VIEW
     *********************************************/

    public class StudentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int ITEM_VIEW_TYPE_HEADER = 1;
        private final static int ITEM_VIEW_TYPE_ITEM = 2;

        private final OnStudentListFragmentInteractionListener mListener;
        /**
         * The list handed to the constructor is kept, not copied, and update empties it and
         * refills it in place.
         */
        private List<StudentVo> dataList;

        public StudentRecyclerViewAdapter(List<StudentVo> dataList, OnStudentListFragmentInteractionListener listener) {
            this.dataList = dataList;
            // Sorted by StudentVo's natural ordering, so StudentVo must be Comparable.
            Collections.sort(this.dataList);
            mListener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every position uses the same student card layout, whatever viewType is.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_item_list, parent, false);

            return new StudentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            // The click listener is replaced on every bind and reads holder.studentItem and
            // currentEvaluationVo when clicked, so it reports the current binding and evaluation.
            final StudentVo studentVo = dataList.get(position);
            ((StudentViewHolder) holder).bindStudentVo(studentVo);
            ((StudentViewHolder) holder).holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // currentEvaluationVo may be null here when the evaluation request failed.
                        mListener.onStudentListFragmentInteraction(((StudentViewHolder) holder).studentItem, currentEvaluationVo);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Caches a card's views and the student last bound to it, which the click listener hands
         * to the host.
         */
        private class StudentViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private ImageView photoImageView;
            private TextView nameTextView;
            private TextView fatherTextView;
            private TextView tutorTextView;
            private TextView courseTextView;
            private TextView bulletinTextView;
            private StudentVo studentItem;

            private StudentViewHolder(@NonNull View itemView) {
                super(itemView);
                this.holderView = itemView;
                photoImageView = (ImageView) itemView.findViewById(R.id.id_image_view_item_student_photo);
                nameTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_student_name);
                courseTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_student_course);
                fatherTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_student_father);
                tutorTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_student_tutor);
                bulletinTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_student_bulletin_status);
            }

            /**
             * Photo choice: a non-empty downloaded local file first, else the photo URL with a
             * placeholder; the drawable chosen by sex is used only when getPhoto() is null. Both
             * Glide paths draw the bitmap centre-cropped inside a circle.
             */
            private void bindStudentVo(final StudentVo studentVo) {
                this.studentItem = studentVo;
                boolean defaultPhoto = true;
                if (studentVo.getPhoto() != null) {
                    // The local file is located by a name derived from the photo value; it counts
                    // as usable only if it exists and has more than zero bytes.
                    File destinationFile = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhoto()));
                    if (destinationFile != null && destinationFile.exists() && destinationFile.length() > 0) {
                        defaultPhoto = false;
                        Glide.with(getActivity()).load(new File(destinationFile.getPath()))
                                .asBitmap().centerCrop().into(new BitmapImageViewTarget(photoImageView) {

                            @Override
                            protected void setResource(Bitmap resource) {
                                // A failure while building the circular drawable is printed and
                                // the view keeps whatever image it had before.
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    photoImageView.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The photo is loaded from its URL; the placeholder and error image are
                        // _foto_nino for every student, whatever getSex() returns.
                        defaultPhoto = false;
                        Glide.with(getActivity()).load(studentVo.getPhoto())
                                .asBitmap().centerCrop()
                                .placeholder(R.drawable._foto_nino)
                                .error(R.drawable._foto_nino)
                                .into(new BitmapImageViewTarget(photoImageView) {

                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        photoImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }
                }
                if (defaultPhoto) {
                    // Reached only with a null photo, so getSex() must then be non-null: "H" and
                    // any unmatched value give _foto_nino, "M" gives _foto_nina, compared ignoring
                    // case.
                    if (studentVo.getSex().equalsIgnoreCase("H")) {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    } else if (studentVo.getSex().equalsIgnoreCase("M")) {
                        photoImageView.setImageResource(R.drawable._foto_nina);
                    } else {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    }
                }

                nameTextView.setText(studentVo.getCompleteName());
                courseTextView.setText(studentVo.getNameGroup());
                // The tutor name is inserted into a localized format string.
                tutorTextView.setText(String.format(getString(R.string.students_group_class_student_description_tutor), studentVo.getTutor()));
                // The bulletin line shows only when subjectVo.getEnglish() is TRUE and an
                // evaluation was loaded; a null getEnglish() counts as false.
                if (subjectVo != null && subjectVo.getEnglish() != null && subjectVo.getEnglish()
                        && currentEvaluationVo != null) {
                    // Estado del boletín de la evaluación actual: pendiente (rojo), final (verde) o borrador (amarillo).
                    bulletinTextView.setVisibility(View.VISIBLE);
                    // The evaluation code picks which status field is read: "1Eval", "2Eval",
                    // "3Eval" or "Ord", ignoring case. A null status gives pending with a red dot,
                    // "FINAL" final with green, "DRAFT" draft with yellow; for example code
                    // "2eval" with status "final" shows final and green. Any other code or status
                    // leaves the text and dot from the card's previous binding.
                    if (currentEvaluationVo.getCode().equalsIgnoreCase("1Eval")) {
                        if (studentVo.getStatusBulletin1Evaluation() == null) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_pending)));
                            // The drawable becomes the left compound drawable at its own size;
                            // getDrawable is called with a null theme.
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_red, null), null, null, null);
                        } else if (studentVo.getStatusBulletin1Evaluation().equalsIgnoreCase("FINAL")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_final)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_green, null), null, null, null);
                        } else if (studentVo.getStatusBulletin1Evaluation().equalsIgnoreCase("DRAFT")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_draft)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_yellow, null), null, null, null);
                        }
                    } else if (currentEvaluationVo.getCode().equalsIgnoreCase("2Eval")) {
                        if (studentVo.getStatusBulletin2Evaluation() == null) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_pending)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_red, null), null, null, null);
                        } else if (studentVo.getStatusBulletin2Evaluation().equalsIgnoreCase("FINAL")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_final)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_green, null), null, null, null);
                        } else if (studentVo.getStatusBulletin2Evaluation().equalsIgnoreCase("DRAFT")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_draft)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_yellow, null), null, null, null);
                        }
                    } else if (currentEvaluationVo.getCode().equalsIgnoreCase("3Eval")) {
                        if (studentVo.getStatusBulletin3Evaluation() == null) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_pending)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_red, null), null, null, null);
                        } else if (studentVo.getStatusBulletin3Evaluation().equalsIgnoreCase("FINAL")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_final)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_green, null), null, null, null);
                        } else if (studentVo.getStatusBulletin3Evaluation().equalsIgnoreCase("DRAFT")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_draft)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_yellow, null), null, null, null);
                        }
                    } else if (currentEvaluationVo.getCode().equalsIgnoreCase("Ord")) {
                        if (studentVo.getStatusBulletinOrdinary() == null) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_pending)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_red, null), null, null, null);
                        } else if (studentVo.getStatusBulletinOrdinary().equalsIgnoreCase("FINAL")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_final)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_green, null), null, null, null);
                        } else if (studentVo.getStatusBulletinOrdinary().equalsIgnoreCase("DRAFT")) {
                            bulletinTextView.setText(String.format(getString(R.string.students_group_class_student_description_bulletin),
                                    getString(R.string.students_group_class_student_description_bulletin_status_draft)));
                            bulletinTextView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_yellow, null), null, null, null);
                        }
                    }
                } else {
                    // Hidden for other subjects or when no evaluation is known, so a recycled card
                    // does not keep an old status.
                    bulletinTextView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sorts the incoming list in place, so the caller's list is reordered too, then copies it
         * into the adapter's own list.
         */
        void update(List<StudentVo> dataList) {
            this.dataList.clear();
            Collections.sort(dataList);
            this.dataList.addAll(dataList);
            // A full refresh: every visible card is rebound, which rereads currentEvaluationVo.
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity; it receives the clicked student and the current
     * evaluation, which may be null.
     */
    public interface OnStudentListFragmentInteractionListener {
        void onStudentListFragmentInteraction(StudentVo item, EvaluationVo evaluationVo);
    }
}
