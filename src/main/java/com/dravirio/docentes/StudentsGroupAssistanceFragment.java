/*
 * Shows the attendance roster of one subject as a three-column grid, lets the teacher tap each
 * student to change their attendance state, and sends the whole list back. The subject arrives
 * through the argument bundle. onCreateView builds the grid and starts a load with the stored
 * token. The loaded list replaces assistanceVoList and, after a short delay, its elements are
 * copied into the adapter, so the rows and the list that is sent share the same AssistanceVo
 * objects. onPause cancels an unfinished load and onResume restarts it, while a send is only
 * cancelled in onDestroy.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadAssistanceByCourseAsyncTask;
import com.dravirio.docentes.comunication.WsSendAssistanceAsyncTask;
import com.dravirio.docentes.models.AssistanceVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;
import com.dravirio.docentes.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that owns the two web-service tasks and the adapter; the adapter and its holders are
 * inner classes because they use the fragment's resources, strings and activity.
 */
public class StudentsGroupAssistanceFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the subject under and onCreate reads it back from.
     */
    private static final String ARG_SUBJECT = "arg_subject";

    private ProgressBar progressBarView;
    private TextView noStudentTextView;
    private RecyclerView recyclerView;
    private SubjectVo subjectVo;
    private StudentRecyclerViewAdapter studentRecyclerViewAdapter;
    /**
     * At most one load task is referenced at a time; loadStudentsWs cancels the previous one
     * before creating a new one.
     */
    private WsLoadAssistanceByCourseAsyncTask wsLoadAssistanceByCourseAsyncTask;
    private WsSendAssistanceAsyncTask wsSendAssistanceAsyncTask;
    /**
     * Starts as the empty list handed to the adapter. After a load it points to the loaded list,
     * whose elements the adapter also holds, so taps on rows change the objects this list later
     * sends.
     */
    private List<AssistanceVo> assistanceVoList;
    /**
     * Set in onPause when a load was cancelled before it finished, and consumed by the next
     * onResume.
     */
    private boolean reloadStudentsOnResume;

    public StudentsGroupAssistanceFragment() {
    }

    /**
     * Creates the fragment with the subject packed in its arguments, so the subject can be
     * restored when the system recreates the fragment.
     */
    public static StudentsGroupAssistanceFragment newInstance(SubjectVo subjectVo) {
        StudentsGroupAssistanceFragment fragment = new StudentsGroupAssistanceFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subjectVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments subjectVo stays null and is passed to the load task as null.
        if (getArguments() != null) {
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_group_assistance_list, container, false);
        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_load_students_assistance);
        noStudentTextView = (TextView) view.findViewById(R.id.id_text_view_students_assistance_no_students);
        // The start and stop buttons are looked up but get no listener here; only the send button
        // acts.
        Button startButton = (Button) view.findViewById(R.id.id_button_assistance_start);
        Button stopButton = (Button) view.findViewById(R.id.id_button_assistance_stop);
        Button sendButton = (Button) view.findViewById(R.id.id_button_assistance_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAssistanceWs();

            }
        });

        // Three students per grid row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);

        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_students_assistance);
        recyclerView.setLayoutManager(mLayoutManager);
        assistanceVoList = new ArrayList<>();
        // The adapter keeps this same list object, and its constructor sorts it in place.
        studentRecyclerViewAdapter = new StudentRecyclerViewAdapter(assistanceVoList);
        recyclerView.setAdapter(studentRecyclerViewAdapter);

        // Loading starts here; a load cancelled in onPause is restarted in onResume.
        loadStudentsWs();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (reloadStudentsOnResume) {
            // The flag is cleared before reloading, so a later resume does not load again unless
            // another pause cancels this load.
            reloadStudentsOnResume = false;
            loadStudentsWs();
        }
    }

    @Override
    public void onPause() {
        // The load is cancelled and cleared so that it does not keep working for a paused
        // fragment; cancel(true) may interrupt a running background thread. A send keeps going
        // while paused, so its result is still shown.
        if (wsLoadAssistanceByCourseAsyncTask != null) {
            // Only a load that was still pending or running is marked for a restart; a load that
            // already finished is not repeated on resume.
            reloadStudentsOnResume = wsLoadAssistanceByCourseAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadAssistanceByCourseAsyncTask.cancel(true);
            wsLoadAssistanceByCourseAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A send is cancelled only when the fragment is destroyed.
        if (wsSendAssistanceAsyncTask != null) {
            wsSendAssistanceAsyncTask.cancel(true);
            wsSendAssistanceAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels any earlier load so that only the newest result reaches the list, shows the progress
     * bar, and starts a task whose callbacks fill the grid, show the empty message or leave for
     * the login screen.
     */
    private void loadStudentsWs() {
        if (wsLoadAssistanceByCourseAsyncTask != null) {
            wsLoadAssistanceByCourseAsyncTask.cancel(true);
            wsLoadAssistanceByCourseAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);
        wsLoadAssistanceByCourseAsyncTask = new WsLoadAssistanceByCourseAsyncTask();
        wsLoadAssistanceByCourseAsyncTask.setListener(new WsLoadAssistanceByCourseAsyncTask.OnStudentAssistanceLoadedListener() {
            @Override
            public void onStudentAssistanceLoadedListener(List<AssistanceVo> assistanceVos) {
                // Only the field is replaced here; the adapter's own list is refilled by
                // updateList.
                assistanceVoList = assistanceVos;
                updateList();
                // An empty result hides the grid and shows the no-students text instead.
                if (assistanceVoList.size() > 0) {
                    noStudentTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noStudentTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onStudentAssistanceLoadedErrorListener(String error) {
                // A failed load looks the same as an empty one: the error text is not shown, only
                // the no-students message.
                progressBarView.setVisibility(View.GONE);
                noStudentTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                // Returns to MainActivity with the expiry message as an extra, clearing the
                // activities above it so the user cannot go back to this screen.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());

        // The task receives the session token first and the subject second.
        wsLoadAssistanceByCourseAsyncTask.execute(stateStorage.getToken(), subjectVo);
    }

    /**
     * Refreshes the adapter 200 ms later through a Handler. The runnable reads assistanceVoList
     * when it runs, so if another load replaces the field within those 200 ms, the newer list is
     * the one shown. The grid is scrolled to the top before the data changes.
     */
    private void updateList() {
        if (studentRecyclerViewAdapter != null) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    studentRecyclerViewAdapter.update(assistanceVoList);
                }
            }, 200);
        }
    }

    /**
     * A second tap on send cancels the running send and starts again with the current list.
     */
    private void sendAssistanceWs() {
        if (wsSendAssistanceAsyncTask != null) {
            wsSendAssistanceAsyncTask.cancel(true);
            wsSendAssistanceAsyncTask = null;
        }
        wsSendAssistanceAsyncTask = new WsSendAssistanceAsyncTask();
        wsSendAssistanceAsyncTask.setListener(new WsSendAssistanceAsyncTask.OnStudentAssistanceSentListener() {
            @Override
            public void onStudentAssistanceSentListener() {

                showMessageSend();
            }

            @Override
            public void onStudentAssistanceSentErrorListener(String error) {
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

        // Sends assistanceVoList, whose AssistanceVo objects are the ones the rows change on tap,
        // so each tapped state is included. Before a load completes, this is the empty initial
        // list.
        wsSendAssistanceAsyncTask.execute(stateStorage.getToken(), assistanceVoList);
    }

    /**
     * Opens AlertDialogActivity with the success title, message and button text; the dialog is
     * marked as not cancelable.
     */
    public void showMessageSend() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle",
                getString(R.string.assistance_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage",
                getString(R.string.assistance_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos",
                getString(R.string.assistance_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Same dialog as showMessageSend, with the error strings instead.
     */
    public void showMessageErrorSend() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle",
                getString(R.string.assistance_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage",
                getString(R.string.assistance_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos",
                getString(R.string.assistance_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }


    /**
     * Grid adapter over a list it owns by reference; each item is bound by StudentViewHolder.
     */
    public class StudentRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AssistanceVo> dataList;

        public StudentRecyclerViewAdapter(List<AssistanceVo> dataList) {
            this.dataList = dataList;
            // Sorts the caller's list in place by AssistanceVo's natural ordering, so the caller
            // sees the same order.
            Collections.sort(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_assistance_item_list, parent, false);
            return new StudentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssistanceVo assistanceVo = dataList.get(position);
            StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            studentViewHolder.bindStudentVo(assistanceVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Replaces the contents instead of the list reference, so the list passed to the
         * constructor stays the one the adapter holds. The incoming list is also sorted in place,
         * which reorders assistanceVoList to match the grid.
         */
        void update(List<AssistanceVo> dataList) {
            this.dataList.clear();
            Collections.sort(dataList);
            this.dataList.addAll(dataList);

            notifyDataSetChanged();
        }

        /**
         * One grid cell: photo, name and state label. The cell itself handles clicks and finds its
         * student through the view tag.
         */
        private class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private View holderView;
            private ImageView photoImageView;
            private TextView nameTextView;

            private AssistanceVo assistanceItem;
            private TextView statusTextView;

            private StudentViewHolder(View holderView) {
                super(holderView);

                this.holderView = holderView;

                photoImageView = (ImageView) holderView.findViewById(R.id.id_image_view_item_assistance_student_photo);
                nameTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_assistance_student_name);
                statusTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_assistance_student_status);

                // One listener per holder; onClick works on whatever item the last bind stored in
                // the tag.
                holderView.setOnClickListener(this);

            }

            private void bindStudentVo(AssistanceVo assistanceItem) {
                this.assistanceItem = assistanceItem;


                // Stays true only when the student has no photo value, in which case the default
                // image is set below.
                boolean avatarDefault = true;
                if (assistanceItem.getStudentPhoto() != null) {
                    // Looks for a cached local copy, using the file name FileUtil derives from the
                    // photo value.
                    File imageFile = FileUtil.getFileImage(FileUtil.getFileName(assistanceItem.getStudentPhoto()));
                    // A non-empty local file is loaded from disk; otherwise Glide loads the photo
                    // value itself and shows the default image while loading and on failure.
                    if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                        avatarDefault = false;
                        Glide.with(getActivity())
                                .load(new File(imageFile.getPath()))
                                .asBitmap()
                                .centerCrop()
                                .into(new BitmapImageViewTarget(photoImageView) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        // Both Glide targets wrap the bitmap in a circular
                                        // drawable, so photos appear round.
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        photoImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    } else {
                        avatarDefault = false;
                        Glide.with(getActivity())
                                .load(assistanceItem.getStudentPhoto())
                                .asBitmap()
                                .centerCrop()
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

                if (avatarDefault) {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }

                nameTextView.setText(assistanceItem.getCompleteStudentName());

                // Lets onClick read the bound student from the clicked view.
                holderView.setTag(assistanceItem);

                // States are matched case-insensitively. PRESENTE shows a green cell, JUSTIFICADO
                // a blue cell with grey text, SIN_JUSTIFICAR a red cell and RETRASADO an orange
                // cell. A null or other state hides the label on a white cell. onClick uses the
                // same styles, so a rebind shows what a tap set.
                if (assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("PRESENTE")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_present)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    holderView.setBackgroundResource(R.drawable.color_green_selector);
                } else if (assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("JUSTIFICADO")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_absent_justify)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    holderView.setBackgroundResource(R.drawable.color_blue_selector);
                } else if (assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("SIN_JUSTIFICAR")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_absent)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    holderView.setBackgroundResource(R.drawable.color_red_selector);
                } else if (assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("RETRASADO")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_delayed)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    holderView.setBackgroundResource(R.drawable.color_orange_selector);
                } else {
                    statusTextView.setVisibility(View.GONE);
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                }

            }

            /**
             * Cycles the state: PRESENTE goes to SIN_JUSTIFICAR, SIN_JUSTIFICAR to RETRASADO,
             * RETRASADO to PRESENTE, and null or any other value goes to PRESENTE. For a student
             * who starts with no state, taps give PRESENTE, SIN_JUSTIFICAR, RETRASADO, then
             * PRESENTE again. The views are restyled directly without notifying the adapter.
             */
            @Override
            public void onClick(View view) {

                AssistanceVo assistanceVo = (AssistanceVo) view.getTag();

                if (assistanceVo.getState() != null && assistanceVo.getState().equalsIgnoreCase("PRESENTE")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_absent)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    holderView.setBackgroundResource(R.drawable.color_red_selector);
                    // Changes the shared AssistanceVo, which is the object the next send includes.
                    assistanceVo.setState("SIN_JUSTIFICAR");
                } else if (assistanceVo.getState() != null && assistanceVo.getState().equalsIgnoreCase("JUSTIFICADO")) {
                    // A justified absence is not changed by tapping
                } else if (assistanceVo.getState() != null && assistanceVo.getState().equalsIgnoreCase("SIN_JUSTIFICAR")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_delayed)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    holderView.setBackgroundResource(R.drawable.color_orange_selector);
                    assistanceVo.setState("RETRASADO");

                } else if (assistanceVo.getState() != null && assistanceVo.getState().equalsIgnoreCase("RETRASADO")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_present)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    holderView.setBackgroundResource(R.drawable.color_green_selector);
                    assistanceVo.setState("PRESENTE");
                } else {
                    // A null or unknown state is treated as the start of the cycle and becomes
                    // present.
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_present)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    holderView.setBackgroundResource(R.drawable.color_green_selector);
                    assistanceVo.setState("PRESENTE");
                }
            }
        }
    }

}
