/*
 * Shows the students of one group and subject, lets the teacher mark each one's attendance by
 * tapping their row, and sends the marks to a web service. The SubjectVo arrives as an intent
 * extra. onCreate builds the list and starts a load task with the stored token; its listener
 * replaces assistanceVoList, refreshes the adapter after a short delay and switches between the
 * list and the empty-state text. Taps change the state on the AssistanceVo objects themselves,
 * which are the same objects held in assistanceVoList, so the send task posts the edited states.
 * The load is cancelled on pause and rerun on resume, the send is cancelled on destroy, and an
 * expired session from either task returns to MainActivity.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadAssistanceByCourseAsyncTask;
import com.dravirio.docentes.comunication.WsSendAssistanceAsyncTask;
import com.dravirio.docentes.models.AssistanceVo;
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

public class StudentsGroupAssistanceActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers put the Parcelable SubjectVo that onCreate reads to
     * title the screen and to choose what the load task fetches.
     */
    public static final String EXTRA_STUDENTS_GROUP = "extra_students_group";

    private static final String TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK = "tag_fragment_classroom_book";
    private static final String TAG_FRAGMENT_TRANSACTION_CLASS = "tag_fragment_class";
    private static final String TAG_FRAGMENT_TRANSACTION_INCIDENCE = "tag_fragment_incidence";
    private static final String TAG_FRAGMENT_TRANSACTION_ASSISTANCE = "tag_fragment_assistence";
    private static final String TAG_FRAGMENT_TRANSACTION_DIARY = "tag_fragment_diary";
    private static final String TAG_FRAGMENT_TRANSACTION_PLANK = "tag_fragment_plank";
    private static final String TAG_FRAGMENT_TRANSACTION_EVALUATION = "tag_fragment_evaluation";
    private static final String TAG_FRAGMENT_TRANSACTION_EVALUATION_CREATION = "tag_fragment_evaluation_create_test";
    private static final String TAG_FRAGMENT_TRANSACTION_EVALUATION_TEST = "tag_fragment_evaluation_test";
    private static final String TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY = "tag_fragment_configuration_diary_activity";
    private static final String TAG_FRAGMENT_TRANSACTION_COMMUNICATION_PEC = "tag_fragment_communication_pec";
    private static final int REQUEST_CODE_STUDENT = 212;

    private RecyclerView recyclerView;

    /**
     * List the send task posts. The load listener replaces it with the downloaded list, and the
     * adapter copies that list's element references, so edits made by tapping rows are visible
     * here without copying back.
     */
    private List<AssistanceVo> assistanceVoList;

    private WsLoadAssistanceByCourseAsyncTask wsLoadAssistanceByCourseAsyncTask;
    private WsSendAssistanceAsyncTask wsSendAssistanceAsyncTask;
    /**
     * Set in onPause when a load was still pending or running as it was cancelled, and cleared in
     * onResume just before the load is restarted, so an interrupted load is retried only once.
     */
    private boolean reloadStudentsOnResume = false;

    private ProgressBar progressBarView;
    private TextView noStudentTextView;
    private TextView titleTextView;

    private StudentRecyclerViewAdapter studentRecyclerViewAdapter;

    private SubjectVo subjectVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_students_group_assistance);

        Toolbar toolbar = (Toolbar)findViewById(R.id.id_toolbar_students_group_assistance_top);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        titleTextView = (TextView)findViewById(R.id.id_text_view_students_group_assistance_title_top);

        // May be null when the extra is missing; only the title is skipped in that case, and the
        // load still receives the null subject.
        subjectVo = getIntent().getParcelableExtra(EXTRA_STUDENTS_GROUP);

        if (subjectVo != null){
            TextView title = (TextView) findViewById(R.id.id_text_view_students_group_assistance_title_top);
            title.setText(getString(R.string.students_group_class_student_title_assistance, subjectVo.getNameGroup(), subjectVo.getName()));
        }

        progressBarView = (ProgressBar)findViewById(R.id.id_progress_bar_students_group_assistance);
        noStudentTextView = (TextView)findViewById(R.id.id_text_view_students_group_assistance_no_students);

        Button buttonStart = (Button)findViewById(R.id.id_button_students_group_assistance_start);

        Button buttonStop = (Button)findViewById(R.id.id_button_students_group_assistance_stop);

        Button buttonSend = (Button)findViewById(R.id.id_button_students_group_assistance_send);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAssistanceWs();
            }
        });

        // A span count of 1 makes the grid a single vertical column of student rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);

        recyclerView = (RecyclerView)findViewById(R.id.id_recycler_view_students_group_assistance);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter starts with this same empty ArrayList object; the first load then fills it
        // through update rather than handing the adapter a new list.
        assistanceVoList = new ArrayList<>();
        studentRecyclerViewAdapter = new StudentRecyclerViewAdapter(assistanceVoList);
        recyclerView.setAdapter(studentRecyclerViewAdapter);

        // The first load starts here and not in onResume. onResume reloads only when onPause found
        // a load that had not finished.
        loadStudentsWs();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is cleared before calling loadStudentsWs, so a load that pauses again sets it
        // afresh from its own status.
        if (reloadStudentsOnResume) {
            reloadStudentsOnResume = false;
            loadStudentsWs();
        }
    }

    @Override
    public void onPause(){

        // The load is cancelled when the screen loses focus, and started again on return if it
        // had not finished. A send keeps going, so its result is still shown.
        if(wsLoadAssistanceByCourseAsyncTask != null){
            // A task in PENDING or RUNNING status gives true here. A task already FINISHED gives
            // false, so its delivered list is kept and nothing is fetched again.
            reloadStudentsOnResume = wsLoadAssistanceByCourseAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadAssistanceByCourseAsyncTask.cancel(true);
            wsLoadAssistanceByCourseAsyncTask = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroy(){
        // The send task is cancelled only here, not in onPause, so a send that is still running
        // can deliver its result after the screen is left.
        if(wsSendAssistanceAsyncTask != null){
            wsSendAssistanceAsyncTask.cancel(true);
            wsSendAssistanceAsyncTask = null;
        }

        super.onDestroy();
    }

    private void  loadStudentsWs(){

        // An AsyncTask instance can execute only once, so each load builds a new task. An earlier
        // one is cancelled and dropped first, leaving a single load task referenced by the field.
        if(wsLoadAssistanceByCourseAsyncTask != null){
            wsLoadAssistanceByCourseAsyncTask.cancel(true);
            wsLoadAssistanceByCourseAsyncTask = null;
        }

        // The spinner is hidden again by both the success and the error callbacks. The
        // expired-session callback leaves it as it is.
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadAssistanceByCourseAsyncTask = new WsLoadAssistanceByCourseAsyncTask();

        wsLoadAssistanceByCourseAsyncTask.setListener(new WsLoadAssistanceByCourseAsyncTask.OnStudentAssistanceLoadedListener() {
            @Override
            public void onStudentAssistanceLoadedListener(List<AssistanceVo> assistanceVoList) {
                // The field now points to the downloaded list, which updateList passes to the
                // adapter and which the send later posts.
                StudentsGroupAssistanceActivity.this.assistanceVoList = assistanceVoList;
                updateList();

                // Started after each successful load. bindStudentVo looks for a local image file
                // through FileUtil before falling back to the photo path itself.
                Intent intent = new Intent(StudentsGroupAssistanceActivity.this, DownloadImageService.class);
                startService(intent);

                // An empty result hides the list and shows the no-students text; one or more items
                // do the opposite.
                if (StudentsGroupAssistanceActivity.this.assistanceVoList.size() > 0){
                    noStudentTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    noStudentTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onStudentAssistanceLoadedErrorListener(String error) {
                // On error no list is shown; the text shown is the same one used for an empty
                // result, and the error string is not displayed.
                progressBarView.setVisibility(View.GONE);
                noStudentTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task,
                // and the extra carries the session-expired message for MainActivity to show.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class );
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // The task gets the stored session token and the subject. The listener above is set before
        // execute so that any callback can reach it.
        wsLoadAssistanceByCourseAsyncTask.execute(stateStorage.getToken(), subjectVo);
    }

    /**
     * The refresh runs 200 ms later through a Handler made on the calling thread. The list is
     * scrolled to the top first, then the adapter's contents are replaced and redrawn.
     */
    private void  updateList(){
        if (studentRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    studentRecyclerViewAdapter.update(assistanceVoList);
                }
            }, 200);
        }
    }

    /**
     * Posts the current assistanceVoList with the token. A send still running is cancelled first,
     * so repeated taps on the send button leave only the newest task referenced.
     */
    private void sendAssistanceWs(){

        if (wsSendAssistanceAsyncTask != null){
            wsSendAssistanceAsyncTask.cancel(true);
            wsSendAssistanceAsyncTask =  null;
        }

        wsSendAssistanceAsyncTask = new WsSendAssistanceAsyncTask();

        wsSendAssistanceAsyncTask.setListener(new WsSendAssistanceAsyncTask.OnStudentAssistanceSentListener() {
            @Override
            public void onStudentAssistanceSentListener() {
                // Success and failure each open a non-cancelable AlertDialogActivity; the send
                // listener does not otherwise change the list.
                showMessageSend();
            }

            @Override
            public void onStudentAssistanceSentErrorListener(String error) {
                showMessageErrorSend();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class );
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        wsSendAssistanceAsyncTask.execute(stateStorage.getToken(), assistanceVoList);
    }

    /**
     * Passes the title, message, positive-button text and a non-cancelable flag to
     * AlertDialogActivity as string-keyed extras.
     */
    public void showMessageSend(){
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.students_group_assistance_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.students_group_assistance_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.students_group_assistance_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Same extras as showMessageSend, with the error texts.
     */
    public void showMessageErrorSend(){
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.students_group_assistance_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.students_group_assistance_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.students_group_assistance_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Holds its own list, sorted by AssistanceVo's natural ordering, and binds each row to a
     * StudentViewHolder. Row views read and write the state on the shared AssistanceVo objects.
     */
    public class StudentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AssistanceVo> dataList;

        public StudentRecyclerViewAdapter(List<AssistanceVo> dataList){
            this.dataList = dataList;
            // Sorts the given list in place, so the caller's list is reordered too; in onCreate it
            // is still empty.
            Collections.sort(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_group_assistance_item_list, parent, false);
            return new StudentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssistanceVo assistanceVo = dataList.get(position);
            ((StudentViewHolder)holder).bindStudentVo(assistanceVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Precondition: studentVoList must not be dataList itself, since clearing first would
         * empty both. The incoming list is sorted in place, so the activity's list ends up in the
         * same order the rows show.
         */
        void update(List<AssistanceVo> studentVoList){
            dataList.clear();
            Collections.sort(studentVoList);
            dataList.addAll(studentVoList);
            notifyDataSetChanged();
        }

        /**
         * Each holder keeps its row views and handles taps on the whole row. Holders are recycled,
         * so every bind sets the photo, colours, background and status visibility again.
         */
        private class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ImageView photoImageView;
            private TextView nameTextView;
            private TextView statusTextView;
            private View holderView;
            private AssistanceVo assistanceItem;

            private StudentViewHolder(View itemView) {
                super(itemView);

                holderView = itemView;
                photoImageView = (ImageView) itemView.findViewById(R.id.id_image_view_item_assistance_student_photo);
                nameTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_assistance_student_name);
                statusTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_assistance_student_status);

                itemView.setOnClickListener(this);
            }

            /**
             * The photo comes from one of three sources. A null photo path gives the default
             * drawable. A local file that exists and is non-empty is loaded directly. Anything
             * else loads the path itself, with the default drawable as placeholder and on error.
             * Both Glide loads crop the image to the centre and show it as a circle.
             */
            private void bindStudentVo(AssistanceVo assistanceItem){
                this.assistanceItem = assistanceItem;

                boolean photoBitmap = false;

                if(assistanceItem.getStudentPhoto() != null) {
                    File file = FileUtil.getFileImage(FileUtil.getFileName(assistanceItem.getStudentPhoto()));
                    // A zero-length file counts as missing, so a partly written image makes the
                    // row fall back to the path-based load.
                    if (file != null && file.exists() && file.length() > 0) {
                        Glide.with(getApplicationContext()).load(new File(file.getPath()))
                                .asBitmap().centerCrop().into(new BitmapImageViewTarget(photoImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Replacing setResource makes the target show a circular
                                // RoundedBitmapDrawable instead of the plain square bitmap.
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                roundedBitmapDrawable.setCircular(true);
                                photoImageView.setImageDrawable(roundedBitmapDrawable);
                            }
                        });
                    } else {
                        Glide.with(getApplicationContext()).load(assistanceItem.getStudentPhoto())
                                .asBitmap().centerCrop().placeholder(R.drawable._foto_nino).error(R.drawable._foto_nino).into(new BitmapImageViewTarget(photoImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                roundedBitmapDrawable.setCircular(true);
                                photoImageView.setImageDrawable(roundedBitmapDrawable);
                            }
                        });
                    }
                }else{
                    // photoBitmap is true only when there is no photo path at all; in that case
                    // neither Glide request is made.
                    photoBitmap = true;
                }

                if (photoBitmap){
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }

                nameTextView.setText(assistanceItem.getCompleteStudentName());

                // The row view carries its AssistanceVo as a tag, which onClick reads back to know
                // which student was tapped.
                itemView.setTag(assistanceItem);

                // States are compared without regard to case. PRESENTE gives green, JUSTIFICADO
                // gives blue with grey text, SIN_JUSTIFICAR gives red and RETRASADO gives orange.
                if (assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("PRESENTE")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_present)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    itemView.setBackgroundResource(R.drawable.color_green_selector);

                }else if(assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("JUSTIFICADO")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_absent_justify)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    itemView.setBackgroundResource(R.drawable.color_blue_selector);

                }else if(assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("SIN_JUSTIFICAR")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_absent)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    itemView.setBackgroundResource(R.drawable.color_red_selector);

                }else if(assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("RETRASADO")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_delayed)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    itemView.setBackgroundResource(R.drawable.color_orange_selector);

                }else {
                    // A null or unknown state hides the status line and gives a white row. Both
                    // text colours are still reset, so a recycled row never keeps another
                    // student's colours.
                    statusTextView.setVisibility(View.GONE);
                    itemView.setBackgroundResource(R.drawable.color_white_selector);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                }
            }

            // Cycles the state: present -> absent -> delayed -> present
            @Override
            public void onClick(View v) {

                // The item comes from the row's tag, not from the bound field, and is changed in
                // place. The views are updated directly here without notifying the adapter; a
                // later rebind draws the same result from the new state.
                AssistanceVo assistanceItem = (AssistanceVo)v.getTag();

                // Example: a row in PRESENTE goes to SIN_JUSTIFICAR on one tap, RETRASADO on the
                // second and PRESENTE again on the third.
                if(assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("PRESENTE")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_absent)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorGray));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    itemView.setBackgroundResource(R.drawable.color_red_selector);
                    // The state is written to the shared AssistanceVo, so the next send posts it.
                    assistanceItem.setState("SIN_JUSTIFICAR");

                }else if(assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("JUSTIFICADO")) {
                    //Justified absences cannot be changed

                }else if(assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("SIN_JUSTIFICAR")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_delayed)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    itemView.setBackgroundResource(R.drawable.color_orange_selector);
                    assistanceItem.setState("RETRASADO");

                }else if(assistanceItem.getState() != null && assistanceItem.getState().equalsIgnoreCase("RETRASADO")) {
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_present)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    itemView.setBackgroundResource(R.drawable.color_green_selector);
                    assistanceItem.setState("PRESENTE");

                }else {
                    // A null or unknown state is treated as unmarked, so the first tap marks the
                    // student PRESENTE with the same look as a present row.
                    statusTextView.setText(getString(R.string.assistance_status, getString(R.string.assistance_status_present)));
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    nameTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                    itemView.setBackgroundResource(R.drawable.color_green_selector);
                    assistanceItem.setState("PRESENTE");
                }
            }
        }
    }

}
