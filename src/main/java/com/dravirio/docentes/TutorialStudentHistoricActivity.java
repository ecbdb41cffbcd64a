/*
 * Shows one student's past tutorial suggestions, fetched through an async web-service task and
 * listed in a single-column RecyclerView. onCreate reads the student from the intent, builds the
 * list and starts the first load. The load is sent with the stored session token and the student's
 * id. A successful result is appended to the activity's list and handed to the adapter about 200
 * ms later; the adapter copies it in sorted order. Only one task is tracked at a time: it is
 * cancelled when paused, rebuilt on resume, and the field is cleared once a callback arrives.
 */
package com.dravirio.docentes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadHistoricTutorialSuggestionAsyncTask;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SuggestionsVo;
import com.dravirio.docentes.models.TutorialSuggestionVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TutorialStudentHistoricActivity extends AppCompatActivity {

    /**
     * Intent key for the Parcelable StudentVo; its name is the title, and its id is sent with the
     * request.
     */
    public static final String EXTRA_STUDENTS = "extra_students";
    public static final String EXTRA_SUPERVISOR = "extra_supervisot";
    /**
     * Used as the default value of supervised when the intent carries no EXTRA_SUPERVISOR string,
     * not as an intent key.
     */
    public static final String SUPERVISOR_IS_TEACHER =  "extra_supervised_is_teacher";

    private List<TutorialSuggestionVo> tutorialHistoricVoList;

    private TextView titleTextView;
    private ProgressBar progressBarView;

    private WsLoadHistoricTutorialSuggestionAsyncTask wsLoadHistoricTutorialSuggestionAsyncTask;
    private String supervised = null;
    /**
     * Set only when onPause cancels a running load, so onResume knows to start it again.
     */
    private boolean historicLoadPending = false;

    private RecyclerView tutorialsHistoricRecyclerView;
    private TutorialsHistoricRecyclerViewAdapter tutorialsHistoricRecyclerViewAdapter;



    // The student whose historic is shown
    private StudentVo student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_student_historic);

        titleTextView = findViewById(R.id.id_text_view_tutorial_student_historic_title_top);

        // May be null; the title is then left unset.
        this.student = getIntent().getParcelableExtra(EXTRA_STUDENTS);

        this.supervised = getIntent().getStringExtra(EXTRA_SUPERVISOR);
        if (this.supervised == null)
            this.supervised = SUPERVISOR_IS_TEACHER;

        Toolbar toolbar = findViewById(R.id.id_toolbar_tutorial_student_historic_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBarView = findViewById(R.id.id_progress_bar_tutorial_student_historic);

        if(student != null){
            titleTextView.setText(student.getCompleteName());
        }

        // A span count of 1 makes the grid a plain one-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(),1);
        tutorialsHistoricRecyclerView = findViewById(R.id.id_recycler_view_tutorial_student_historic);
        tutorialsHistoricRecyclerView.setLayoutManager(gridLayoutManager);
        tutorialHistoricVoList = new ArrayList<>();
        // The adapter copies this list when built, so later changes to tutorialHistoricVoList show
        // only after update() is called.
        tutorialsHistoricRecyclerViewAdapter = new TutorialsHistoricRecyclerViewAdapter(tutorialHistoricVoList);
        tutorialsHistoricRecyclerView.setAdapter(tutorialsHistoricRecyclerViewAdapter);

        loadHistoricWs();
    }

    @Override
    protected void onPause() {
        // Cancelling here stops a pending result from touching views while paused. A task
        // cancelled here is started again on resume.
        if (wsLoadHistoricTutorialSuggestionAsyncTask!= null){
            wsLoadHistoricTutorialSuggestionAsyncTask.cancel(true);
            wsLoadHistoricTutorialSuggestionAsyncTask = null;
            historicLoadPending = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each cancelled load is restarted only once.
        if (historicLoadPending) {
            historicLoadPending = false;
            loadHistoricWs();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow as a back press; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void loadHistoricWs(){
        // Cancelling first keeps a single task tracked, so two loads are not running under the
        // same field.
        if (wsLoadHistoricTutorialSuggestionAsyncTask != null){
            wsLoadHistoricTutorialSuggestionAsyncTask.cancel(true);
            wsLoadHistoricTutorialSuggestionAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadHistoricTutorialSuggestionAsyncTask = new WsLoadHistoricTutorialSuggestionAsyncTask();
        wsLoadHistoricTutorialSuggestionAsyncTask.setListener(new WsLoadHistoricTutorialSuggestionAsyncTask.OnTutorialLoadedListener() {
            @Override
            public void onTutorialLoadedListener(List<TutorialSuggestionVo> tutorialVoList) {
                // Clearing the field first means a later onPause finds no task, so no reload is
                // queued after a finished load.
                wsLoadHistoricTutorialSuggestionAsyncTask = null;
                // Results are appended, not swapped in, so the activity's list grows with each
                // successful load.
                tutorialHistoricVoList.addAll(tutorialVoList);
                updateList();
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onTutorialLoadedErrorListener(String message) {
                wsLoadHistoricTutorialSuggestionAsyncTask = null;
                progressBarView.setVisibility(View.GONE);

            }

            @Override
            public void onExpiredSession() {
                // CLEAR_TOP drops the activities above an existing MainActivity in its task, and
                // the extra carries the expired-session message for it to show.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session",getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        // Token and student id go to the task as its two execute parameters, in that order.
        wsLoadHistoricTutorialSuggestionAsyncTask.execute(stateStorage.getToken(), student.getIdStudent());
    }

    private void updateList(){
        if (tutorialsHistoricRecyclerViewAdapter !=null){
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Jumps back to the first row before the data changes.
                    tutorialsHistoricRecyclerView.getLayoutManager().scrollToPosition(0);
                    tutorialsHistoricRecyclerViewAdapter.update(tutorialHistoricVoList);
                }
            }, 200);
        }
    }

    public void setResultUpdateList(){
        // Marks the result for the caller as RESULT_OK, with no data Intent attached.
        setResult(Activity.RESULT_OK);
    }

    /**
     * Keeps its own copy of the items, sorted by the natural order of TutorialSuggestionVo, which
     * must therefore be Comparable.
     */
    public class  TutorialsHistoricRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<TutorialSuggestionVo> dataList;

        public TutorialsHistoricRecyclerViewAdapter(List<TutorialSuggestionVo> dataList){
            this.dataList = new ArrayList<>();
            this.dataList.addAll(dataList);
            Collections.sort(this.dataList);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater  = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.tutorial_historic_item_list,viewGroup,false);
            TutorialHistoricViewHolder tutorialHistoricViewHolder = new TutorialHistoricViewHolder(view);

            return tutorialHistoricViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            TutorialSuggestionVo tutorialSuggestionVo = dataList.get(i);
            ((TutorialHistoricViewHolder)viewHolder).bindSuggestionVo(tutorialSuggestionVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Sorts the list it is given in place, so the activity's own list is reordered too, then
         * rebuilds its copy and redraws every row.
         */
        public void update(List<TutorialSuggestionVo> dataList){
            this.dataList.clear();
            Collections.sort(dataList);
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }


        private class TutorialHistoricViewHolder extends RecyclerView.ViewHolder{

            private View holderView;
            private TextView titleTextView;
            private TextView descriptionTextView;

            private TutorialSuggestionVo tutorialHitoricItem;


            private TutorialHistoricViewHolder(View view){
                super(view);
                this.holderView = view;
                this.titleTextView = view.findViewById(R.id.id_text_view_item_tutorial_historic_title);
                this.descriptionTextView = view.findViewById(R.id.id_text_view_item_tutorial_historic_description);
            }

            /**
             * Builds the description with one " - title" line per theme entry; for themes "A" and
             * "B" the text is " - A\n - B\n". An empty theme list leaves the description blank.
             */
            private void bindSuggestionVo(TutorialSuggestionVo tutorialSuggestionVo){
                this.tutorialHitoricItem = tutorialSuggestionVo;
                // The row title is only the suggestion's date string.
                this.titleTextView.setText(String.format("%s",tutorialSuggestionVo.getDateString()));
                StringBuilder stringBuilder = new StringBuilder();
                for (SuggestionsVo suggestionsVo:tutorialSuggestionVo.getTheme()) {
                    stringBuilder
                            .append(" - ")
                            .append(suggestionsVo.getTitle())
                            .append("\n");
                }
                descriptionTextView.setText(stringBuilder);
            }
        }
    }


}
