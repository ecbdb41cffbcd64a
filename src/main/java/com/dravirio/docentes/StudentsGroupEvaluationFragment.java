/*
 * Shows a subject's evaluation configurations as an expandable list: a background task fetches
 * them for the stored session token and the subject passed in the arguments, and each
 * configuration is a header row. One header at a time is expanded, and below it appear its tests
 * followed by an "add test" row. Taps on tests and on the add row are forwarded to the host
 * activity, which must implement OnTestListFragmentInteractionListener. A pending load is
 * cancelled in onPause and started again in onResume only if it had not yet delivered a result. An
 * expired session sends the user back to MainActivity.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadEvaluationSubjectTask;
import com.dravirio.docentes.models.ConfigurationSubjectVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.models.TestVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudentsGroupEvaluationFragment extends Fragment {

    private static final String ARG_SUBJECT="arg_subject";

    private OnTestListFragmentInteractionListener mListener;
    private ProgressBar progressBarView;
    private TextView noTestTextView;
    private RecyclerView recyclerView;
    /**
     * Kept so that a running load can be cancelled before a new one starts or when the fragment
     * pauses.
     */
    private WsLoadEvaluationSubjectTask wsLoadEvaluationSubjectTask;
    private ConfigurationSubjectRecyclerViewAdapter configurationSubjectRecyclerViewAdapter;
    private SubjectVo subjectVo;
    private List<ConfigurationSubjectVo> configurationSubjectVoList;
    /**
     * Set in onPause and consumed once in onResume, so at most one reload follows each pause.
     */
    private boolean reloadOnResume = false;

    /**
     * The subject travels as a Parcelable argument, so onCreate can read it back after the
     * fragment is recreated.
     */
    public static StudentsGroupEvaluationFragment newInstance(SubjectVo subjectVo) {
        StudentsGroupEvaluationFragment fragment = new StudentsGroupEvaluationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subjectVo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, because
     * the adapter and its rows report taps through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTestListFragmentInteractionListener) {
            mListener = (OnTestListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTestListFragmentInteractionListener");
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
        // Without arguments subjectVo stays null, and that null is what gets passed to the load
        // task.
        if(getArguments()!=null){
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_student_group_evaluation, container, false);

        progressBarView = rootView.findViewById(R.id.id_progress_bar_evaluation_subject_class);
        noTestTextView = rootView.findViewById(R.id.id_text_view_evaluation_subject_no_test);
        recyclerView = rootView.findViewById(R.id.id_recycler_view_evaluation_subject);

        // The adapter starts with this empty list and keeps it as its own. Later results are
        // copied into it by update rather than replacing it.
        configurationSubjectVoList = new ArrayList<>();
        configurationSubjectRecyclerViewAdapter = new ConfigurationSubjectRecyclerViewAdapter(configurationSubjectVoList, mListener);
        recyclerView.setAdapter(configurationSubjectRecyclerViewAdapter);

        // Must run after the views are looked up, because loadEvaluationWs shows progressBarView
        // at once.
        loadEvaluationWs();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume, since onCreateView has already started a load. This only
        // fires after a pause that interrupted a load.
        if(reloadOnResume){
            reloadOnResume = false;
            loadEvaluationWs();
        }
    }

    @Override
    public void onPause() {
        // The pending load is dropped here and started again in onResume if it had not finished.
        if(wsLoadEvaluationSubjectTask!=null){
            // The progress bar is hidden by the success and error callbacks, so it is still
            // visible only if the result never arrived.
            reloadOnResume = progressBarView!=null && progressBarView.getVisibility()==View.VISIBLE;
            wsLoadEvaluationSubjectTask.cancel(true);
            wsLoadEvaluationSubjectTask = null;
        }
        super.onPause();
    }

    /**
     * Replaces any running task, shows the progress bar, and wires callbacks that update the list,
     * the empty-state text and the progress bar.
     */
    private void loadEvaluationWs(){
        if(wsLoadEvaluationSubjectTask!=null){
            wsLoadEvaluationSubjectTask.cancel(true);
            wsLoadEvaluationSubjectTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);

        wsLoadEvaluationSubjectTask = new WsLoadEvaluationSubjectTask();
        wsLoadEvaluationSubjectTask.setListener(new WsLoadEvaluationSubjectTask.OnDetailsSubjectListener() {
            @Override
            public void onDetailsSubjectListener(List<ConfigurationSubjectVo> list) {
                // The field now points to the task's list. The adapter keeps its own list and
                // copies from this one in updateList.
                configurationSubjectVoList = list;
                updateList();

                if(configurationSubjectVoList.size()>0){
                    // ocultamos el texto informando que no hay evaluaciones.
                    noTestTextView.setVisibility(View.GONE);
                }
                else{
                    noTestTextView.setVisibility(View.VISIBLE);
                }

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onDetailsSubjectErrorListener(String message) {
                // The error message is not shown; the user only sees the no-evaluations text.
                progressBarView.setVisibility(View.GONE);
                noTestTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                // The two flags open MainActivity as a fresh task on top of a cleared stack, with
                // the session-expired text passed as an extra.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The stored session token and the subject are the task's two parameters, in that order.
        wsLoadEvaluationSubjectTask.execute(stateStorage.getToken(), subjectVo);
    }

    private void updateList(){
        if(configurationSubjectRecyclerViewAdapter!=null) {
            // The Handler is created on the calling thread's looper, so the delayed update runs
            // back on that thread about 200 ms later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the top before the rows change, because update re-expands the
                    // first header and rebuilds every position.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    configurationSubjectRecyclerViewAdapter.update(configurationSubjectVoList);
                }
            }, 200);
        }
    }

    public interface OnTestListFragmentInteractionListener {
        void onTestItemListFragmentInteraction(TestVo testVo);
        void onAddTestFragmentInteraction(ConfigurationSubjectVo configurationSubjectVo);
    }

    /**
     * Flattens the configurations into rows. Headers come first up to the selected index, then
     * that header's tests, then one add row, then the remaining headers. For 3 headers with index
     * 1 selected and 2 tests, the rows are header0, header1, test0, test1, add, header2, which is
     * 6 rows.
     */
    public class ConfigurationSubjectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM_TEST = 2;
        private static final int ITEM_VIEW_TYPE_ITEM_ADD_TEST = 3;

        private final OnTestListFragmentInteractionListener mListener;
        private List<ConfigurationSubjectVo> configurationSubjectList;
        private List<TestVo> testList;
        /**
         * Index of the expanded header, or null when none is expanded. It is null exactly when
         * headerSelected and testList are null.
         */
        private Integer posHeaderSelected;
        private ConfigurationSubjectVo headerSelected;
        private TestVo testSelected;
        /**
         * Cached test count that the position arithmetic below uses; it is 0 when there is no test
         * list.
         */
        private Integer sizeTestList;
        private String showPeriod="none";

        public ConfigurationSubjectRecyclerViewAdapter(List<ConfigurationSubjectVo> configurationSubjectList, OnTestListFragmentInteractionListener listener) {
            mListener = listener;
            this.configurationSubjectList = configurationSubjectList;

            updateConfigureAdapter(0); // position 0 by default
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if(viewType == ITEM_VIEW_TYPE_HEADER) {
                View header = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.configuration_subject_header_item_list, parent, false);
                return new HeaderViewHolder(header);
            }

            if(viewType == ITEM_VIEW_TYPE_ITEM_ADD_TEST) {
                View header = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.configuration_subject_add_item_list, parent, false);
                return new AddItemViewHolder(header);
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.configuration_subject_item_list, parent, false);

            return new TestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // With nothing expanded every row is a header, so the position maps straight to the
            // list index.
            if(headerSelected!=null) {

                if(posHeaderSelected >=0){
                    // Positions after the add row are shifted back by sizeTestList+1. In the 6-row
                    // example, position 5 maps to header 5-3=2, and the add row at 4 binds header
                    // 4-3=1, the expanded one.
                    if(position <= posHeaderSelected){
                        ((HeaderViewHolder) holder).bindHeaderConfigurationSubjectVo(configurationSubjectList.get(position));
                    }
                    else if(position == posHeaderSelected + sizeTestList +1){
                        ((AddItemViewHolder) holder).bindTestAddVo(configurationSubjectList.get(position-(sizeTestList +1)));
                    }
                    else if(position < posHeaderSelected + sizeTestList +1){
                        ((TestViewHolder) holder).bindTestVo(testList.get(position-(posHeaderSelected +1)));
                    }
                    else{
                        ((HeaderViewHolder) holder).bindHeaderConfigurationSubjectVo(configurationSubjectList.get(position-(sizeTestList +1)));
                    }
                }
            }
            else{
                ((HeaderViewHolder) holder).bindHeaderConfigurationSubjectVo(configurationSubjectList.get(position));
            }
        }

        // Métodos para la obtención de la vista Header, TestView o AddItemView.
        private boolean isHeader(int position) {
            // Positions before or at the expanded header are headers, and positions up to and
            // including the add row are not. Anything past the add row, or any position when
            // nothing is expanded, falls through to true.
            if(headerSelected!=null) {

                if(posHeaderSelected >=0){
                    if(position <= posHeaderSelected){
                        return true;
                    }
                    else if(position == posHeaderSelected + sizeTestList +1){
                        return false;
                    }
                    else if(position < posHeaderSelected + sizeTestList +1){
                        return false;
                    }
                }
            }

            return true;
        }

        private boolean isItemAdd(int position) {
            // The only add row is at posHeaderSelected+sizeTestList+1. Every other position,
            // including all positions when nothing is expanded, returns false.
            if(headerSelected!=null) {

                if(posHeaderSelected >=0) {
                    if (position <= posHeaderSelected) { // ANTES DE LOS ITEMS TEST
                        return false;
                    } else if (position == posHeaderSelected + sizeTestList + 1) {
                        return true;
                    } else if (position < posHeaderSelected + sizeTestList + 1) {
                        return false;
                    }
                }
            }

            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers are checked first; a row that is neither a header nor the add row is a test.
            if (isHeader(position)) {
                return ITEM_VIEW_TYPE_HEADER; }
            else if(isItemAdd(position)){
                return ITEM_VIEW_TYPE_ITEM_ADD_TEST; }
            else{
                return ITEM_VIEW_TYPE_ITEM_TEST;
            }
        }

        @Override
        public int getItemCount() {
            // Counts every header, plus the tests and one add row when a test list is present. For
            // 3 headers and 2 tests that gives 3+2+1=6.
            Integer sizeList=0;
            if(configurationSubjectList!=null){
                sizeList+=configurationSubjectList.size();
                if(testList!=null){
                    sizeList+=testList.size()+1;
                }
            }

            return sizeList;
        }

        /**
         * Clears and refills the adapter's own list, then expands the first configuration again.
         */
        void update(List<ConfigurationSubjectVo> configurationSubjectList) {
            this.configurationSubjectList.clear();
            this.configurationSubjectList.addAll(configurationSubjectList);
            updateConfigureAdapter(0);
        }

        /**
         * Recomputes the expanded header, its tests and their count from one index, then redraws
         * every row. A null index, or an empty or null list, collapses everything.
         */
        void updateConfigureAdapter(Integer position){

            this.posHeaderSelected = position;

            if(this.posHeaderSelected!=null && this.configurationSubjectList!=null && this.configurationSubjectList.size()>0){
                // The index must lie inside the list; the constructor and update pass 0, which is
                // valid because the size was just checked to be above zero.
                this.testList = this.configurationSubjectList.get(position).getTestVoList();
                this.headerSelected = this.configurationSubjectList.get(position);
            }
            else{
                this.posHeaderSelected = null;
                this.testList = null;
                this.headerSelected = null;
            }

            // Computed after the branch so that it is 0 whenever testList is null.
            sizeTestList = testList!=null?testList.size():0;
            testSelected = null;
            notifyDataSetChanged();
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView titleTextView;

            private HeaderViewHolder(View view) {
                super(view);
                holderView = view;
                titleTextView = view.findViewById(R.id.id_text_view_item_configuration_subject_period);
            }

            private void bindHeaderConfigurationSubjectVo(final ConfigurationSubjectVo configurationSubjectVo){

                titleTextView.setText(configurationSubjectVo.getName());
                // The tag lets the click handler find this configuration's current index, since
                // the row's position shifts as headers expand.
                holderView.setTag(configurationSubjectVo);

                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(headerSelected!=null){

                            // Tapping the expanded header collapses it; tapping any other header
                            // expands that one instead, so only one is open at a time.
                            posHeaderSelected = configurationSubjectList.indexOf((ConfigurationSubjectVo)v.getTag());
                            if(headerSelected.equals(configurationSubjectList.get(posHeaderSelected))){ // Estaba el mismo header marcado. Lo cerramos.
                                updateConfigureAdapter(null);
                            }else{//header diferente. Abrimos.
                                updateConfigureAdapter(posHeaderSelected);
                            }
                        }
                        else{
                            posHeaderSelected = configurationSubjectList.indexOf((ConfigurationSubjectVo)v.getTag());
                            updateConfigureAdapter(posHeaderSelected);
                        }
                    }
                });
            }
        }

        private class AddItemViewHolder extends RecyclerView.ViewHolder {
            private View holderView;

            private AddItemViewHolder(View view) {
                super(view);
                holderView = view;
            }

            /**
             * The tag carries the configuration the new test belongs to, so the listener knows
             * where to add it.
             */
            private void bindTestAddVo(final ConfigurationSubjectVo configurationSubjectVo){
                holderView.setTag(configurationSubjectVo);
                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onAddTestFragmentInteraction((ConfigurationSubjectVo)v.getTag());
                        }
                    }
                });
            }
        }

        private class TestViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView titleTextView;
            private TextView dateTextView;
            private TextView weightTextView;

            private TestViewHolder(View view) {
                super(view);
                holderView = view;
                titleTextView = view.findViewById(R.id.id_text_view_item_test_title);
                dateTextView = view.findViewById(R.id.id_text_view_item_test_date);
                weightTextView = view.findViewById(R.id.id_text_view_item_test_percent_weight);
            }

            private void bindTestVo(final TestVo testVo){
                titleTextView.setText(testVo.getTitle());
                dateTextView.setText(testVo.getDateString());
                // The weight is formatted with two decimals and a percent sign using the device
                // locale, so 25.0 gives "25.00%" or "25,00%". The result is then placed into the
                // evaluation_weight_percents string.
                weightTextView.setText(getString(R.string.evaluation_weight_percents,
                        String.format(Locale.getDefault(),"%.2f%%",testVo.getWeight())));
                holderView.setTag(testVo);

                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while no listener is set.
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onTestItemListFragmentInteraction((TestVo)holderView.getTag());
                        }
                    }
                });
            }
        }
    }
}
