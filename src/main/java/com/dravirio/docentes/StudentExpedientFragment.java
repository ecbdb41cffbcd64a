/*
 * Shows one student's record of subjects, fetched in the background, as a list with one header per
 * year where only the selected year's subjects are expanded. The student comes in through the
 * arguments set by newInstance, and the host activity must implement the subject listener, which
 * receives taps on subject rows. onCreateView builds an empty shared list and adapter and starts
 * the load, whose result goes through updateList into the adapter, which flattens it into header
 * and subject rows. onPause cancels an unfinished load and onResume starts it again, and an
 * expired session sends the user back to MainActivity.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadExpedientStudentAsyncTask;
import com.dravirio.docentes.models.ExpedientSubjectVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StudentExpedientFragment extends Fragment {

    /**
     * Key under which newInstance stores the student and onCreate reads it back.
     */
    private static final String ARG_STUDENT = "arg_student";

    private StudentVo studentVo;

    private WsLoadExpedientStudentAsyncTask wsLoadExpedientStudentAsyncTask;

    private TextView noExpedientTextView;
    private ProgressBar progressBarView;
    private RecyclerView recyclerView;
    private SubjectRecyclerViewAdapter subjectRecyclerViewAdapter;
    private List<ExpedientSubjectVo> expedientSubjectVoList;
    /**
     * Set in onPause when a load was cut off before finishing, and cleared in onResume when that
     * load is restarted.
     */
    private boolean reloadExpedientOnResume = false;

    private OnSubjectListFragmentInteractionListener mListener;

    /**
     * The fragment must be created through this factory: loadExpedientWs reads the student's id,
     * so a fragment without this argument fails as soon as its view is created.
     */
    public static StudentExpedientFragment newInstance(StudentVo studentVo) {
        StudentExpedientFragment fragment = new StudentExpedientFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STUDENT, studentVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that does not implement the listener fails with a
        // RuntimeException.
        if (context instanceof StudentExpedientFragment.OnSubjectListFragmentInteractionListener) {
            mListener = (StudentExpedientFragment.OnSubjectListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnStudentListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter keeps its own reference, passed to it when the view was created, so clearing
        // this field does not reach it.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            studentVo = getArguments().getParcelable(ARG_STUDENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_expedient, container, false);

        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_expedient_student);
        noExpedientTextView = (TextView) view.findViewById(R.id.id_text_view_expedient_student_no_expedient);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_students_expedient);

        // The adapter keeps this same list object as its data and refills it on each update, so it
        // starts empty and the constructor's year setup is skipped here.
        expedientSubjectVoList = new ArrayList<>();
        subjectRecyclerViewAdapter = new SubjectRecyclerViewAdapter(expedientSubjectVoList, mListener);
        recyclerView.setAdapter(subjectRecyclerViewAdapter);

        // Each new view starts a fresh load, so recreating the view fetches the record again.
        loadExpedientWs();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadExpedientOnResume) {
            // Cleared before reloading, so a load cut off by one pause is retried once.
            reloadExpedientOnResume = false;
            loadExpedientWs();
        }
    }

    @Override
    public void onPause() {
        // Cancelling here means a paused screen never receives a late result. A load cancelled
        // before it finished is started again in onResume.
        if (wsLoadExpedientStudentAsyncTask != null) {
            reloadExpedientOnResume = wsLoadExpedientStudentAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadExpedientStudentAsyncTask.cancel(true);
            // Cleared so the next loadExpedientWs finds no task left to cancel.
            wsLoadExpedientStudentAsyncTask = null;
        }
        super.onPause();
    }

    private void loadExpedientWs() {
        // Only one load runs at a time: an earlier one is cancelled before a new one starts.
        if (wsLoadExpedientStudentAsyncTask != null) {
            wsLoadExpedientStudentAsyncTask.cancel(true);
            wsLoadExpedientStudentAsyncTask = null;
        }
        // The spinner stays until the success or error callback hides it; an expired session
        // leaves it as it is.
        progressBarView.setVisibility(View.VISIBLE);
        wsLoadExpedientStudentAsyncTask = new WsLoadExpedientStudentAsyncTask();
        wsLoadExpedientStudentAsyncTask.setListener(new WsLoadExpedientStudentAsyncTask.OnExpedientLoadedListener() {
            @Override
            public void onExpedientLoadedListener(List<ExpedientSubjectVo> expedientSubjectVoList) {
                // The rows change 200 ms later, while the empty-state text and the spinner below
                // change at once.
                updateList(expedientSubjectVoList);
                // An empty result is shown with the no-expedient text rather than as a bare empty
                // list.
                if (expedientSubjectVoList.size() > 0) {
                    noExpedientTextView.setVisibility(View.GONE);
                } else {
                    noExpedientTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpedientLoadedErrorListener(String msgError) {
                // On error the same no-expedient text is shown; the error message itself is not
                // displayed.
                progressBarView.setVisibility(View.GONE);
                noExpedientTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                // If MainActivity is already in the task, the activities above it are removed; it
                // receives the expired-session text as an extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The stored session token and the student's id as text are the task's two parameters.
        wsLoadExpedientStudentAsyncTask.execute(stateStorage.getToken(), studentVo.getIdStudent().toString());
    }

    private void updateList(List<ExpedientSubjectVo> expedientSubjectVo) {
        if (subjectRecyclerViewAdapter != null) {
            // The Handler is bound to the calling thread's Looper. After 200 ms the list scrolls
            // to the first row, then the rows are replaced, unless the screen has been left by
            // then: the year labels are read from its resources.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    subjectRecyclerViewAdapter.update(expedientSubjectVo);
                }
            }, 200L);
        }
    }

    /**
     * Implemented by the host activity; called with the subject whose row was tapped.
     */
    public interface OnSubjectListFragmentInteractionListener {
        void onSubjectListFragmentInteraction(ExpedientSubjectVo item);
    }

    /**
     * Shows dataListTemp, a flat list of headers and subjects that update() builds from dataList.
     */
    public class SubjectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder.
         */
        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        private List<ExpedientSubjectVo> dataList;
        /**
         * Rows actually shown: a String is a year header label, an ExpedientSubjectVo a subject
         * row; binding and view types tell them apart by exact class.
         */
        private List<Object> dataListTemp;

        /**
         * Year whose subjects are shown; -1 means every year is collapsed.
         */
        private Integer yearSelected;
        /**
         * Maps each header label back to its year so a header click can select it; when two years
         * give the same label, the first year seen keeps it.
         */
        private Map<String, Integer> yearLabelMap;

        private OnSubjectListFragmentInteractionListener mListener;

        public SubjectRecyclerViewAdapter(List<ExpedientSubjectVo> dataList, OnSubjectListFragmentInteractionListener mListener) {
            this.dataList = dataList;
            // Sorted by ExpedientSubjectVo's own ordering before rows are built, since update()
            // opens a new header at each change of year between neighbours.
            Collections.sort(dataList);

            dataListTemp = new ArrayList<>();
            if (this.dataList != null && this.dataList.size() > 0) {
                // The first item's year starts out expanded.
                yearSelected = this.dataList.get(0).getYear();

                yearLabelMap = new HashMap<>();
                for (ExpedientSubjectVo item : this.dataList) {
                    if (!yearLabelMap.containsKey(getString(R.string.students_expedient_course_label, item.getYear()))) {
                        yearLabelMap.put(getString(R.string.students_expedient_course_label, item.getYear()), item.getYear());
                    }
                }
                update();
            }

            this.mListener = mListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.expedient_header_item_list, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.expedient_student_item_list, parent, false);
                return new SubjectViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object dataObject = dataListTemp.get(position);
            if (dataObject.getClass().equals(String.class)) {
                ((HeaderViewHolder) holder).bindSubjectTitle((String) dataObject, yearLabelMap.get(dataObject));
            } else {
                ((SubjectViewHolder) holder).bindSubjectVo((ExpedientSubjectVo) dataObject);
            }
        }

        @Override
        public int getItemCount() {
            return dataListTemp.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return ITEM_VIEW_TYPE_HEADER;
            }
            return ITEM_VIEW_TYPE_ITEM;
        }

        private boolean isHeader(int position) {
            return (dataListTemp.get(position).getClass().equals(String.class));
        }

        void update(List<ExpedientSubjectVo> data) {
            // Refilled in place because dataList is the same object the fragment passed in; unlike
            // the constructor, no sorting happens here, so rows follow the loaded order.
            dataList.clear();
            dataList.addAll(data);

            if (dataList != null && dataList.size() > 0) {
                // After each load the first subject's year is selected again, replacing any year
                // the user had chosen.
                yearSelected = dataList.get(0).getYear();

                yearLabelMap = new HashMap<>();
                for (ExpedientSubjectVo item : dataList) {
                    if (!yearLabelMap.containsKey(getString(R.string.students_expedient_course_label, item.getYear()))) {
                        yearLabelMap.put(getString(R.string.students_expedient_course_label, item.getYear()), item.getYear());
                    }
                }
                update();
            }
            notifyDataSetChanged();
        }

        // Rebuilds the visible rows: one header per year, subjects only for the selected year
        public void update() {
            // Starting at 0 makes the first subject open a header unless its year is 0; each later
            // change of year opens another.
            Integer yearTemp = 0;
            List<Object> newList = new ArrayList<>();
            // Example: years 1, 1, 2 with year 1 selected give [label 1, subject, subject, label
            // 2]; with 2 selected, [label 1, label 2, subject]. Years arriving as 1, 2, 1 give
            // year 1 two headers, since only the previous item's year is checked.
            for (ExpedientSubjectVo item : dataList) {
                if (!item.getYear().equals(yearTemp)) {
                    yearTemp = item.getYear();
                    newList.add(getString(R.string.students_expedient_course_label, yearTemp));
                    if (item.getYear().equals(yearSelected)) {
                        newList.add(item);
                    }
                } else {
                    if (item.getYear().equals(yearSelected)) {
                        newList.add(item);
                    }
                }
            }

            // The diff is computed while dataListTemp still holds the shown rows, so it compares
            // old against new before the list is replaced.
            SubjectListDiffCallback diffCallback = new SubjectListDiffCallback(dataListTemp, newList);
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

            dataListTemp.clear();
            dataListTemp.addAll(newList);

            diffResult.dispatchUpdatesTo(this);

            notifyDataSetChanged();
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private View itemView;
            private TextView itemTitleTextView;

            HeaderViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                itemTitleTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_subject_year);
            }

            public void bindSubjectTitle(String dataObject, Integer year) {
                itemTitleTextView.setText(dataObject);
                // The year goes in the tag so the click handler reads the year of whatever header
                // this holder shows now, not the one it was first bound to.
                this.itemView.setTag(year);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("StudenExpeFr", " ------- > yearSelected=" + String.valueOf(yearSelected));
                        Log.i("StudenExpeFr", " ------- > (Integer) itemView.getTag()=" + ((Integer) itemView.getTag()));
                        // Tapping the expanded year collapses it to -1; tapping another year
                        // expands it and, as only one year is selected, collapses the previous
                        // one.
                        if (yearSelected.compareTo(((Integer) itemView.getTag())) == 0) {
                            yearSelected = -1;
                        } else {
                            yearSelected = (Integer) itemView.getTag();
                        }
                        // Rebuilds rows from the new selection: with year 1 selected, tapping the
                        // year-2 header removes year 1's subjects and inserts year 2's.
                        update();
                    }
                });
            }
        }

        private class SubjectViewHolder extends RecyclerView.ViewHolder {

            private ExpedientSubjectVo expedientSubjectVo;

            private View holderView;

            private TextView subjectTextView;
            private TextView courseTextView;
            private TextView noteTextView;

            private SubjectViewHolder(View holderView) {
                super(holderView);
                this.holderView = holderView;

                subjectTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_expedient_subject);
                courseTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_expedient_course);
                noteTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_expedient_note);

            }

            private void bindSubjectVo(ExpedientSubjectVo expedientSubjectVo) {
                this.expedientSubjectVo = expedientSubjectVo;
                subjectTextView.setText(expedientSubjectVo.getName());
                courseTextView.setText(this.expedientSubjectVo.getNameGroup());
                // Two decimals in the device locale: a note of 7.5 shows as "7.50", or "7,50"
                // where a comma is the decimal separator.
                noteTextView.setText(String.format(Locale.getDefault(), "%.2f", this.expedientSubjectVo.getNote()));
                // The tag carries the item bound last, so a click reports the subject currently
                // shown even after the holder is reused.
                holderView.setTag(this.expedientSubjectVo);
                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onSubjectListFragmentInteraction((ExpedientSubjectVo) v.getTag());
                        }
                    }
                });
            }
        }

        /**
         * Compares rows by their text: a header's label or a subject's name.
         */
        public class SubjectListDiffCallback extends DiffUtil.Callback {

            private final List<Object> oldList;
            private final List<Object> newList;

            public SubjectListDiffCallback(List<Object> oldSubjectList, List<Object> newSubjectList) {
                this.oldList = oldSubjectList;
                this.newList = newSubjectList;
            }

            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldObject = oldList.get(oldItemPosition);
                Object newObject = newList.get(newItemPosition);

                String oldId = oldObject.getClass().equals(String.class) ? (String) oldObject : ((ExpedientSubjectVo) oldObject).getName();
                String newId = newObject.getClass().equals(String.class) ? (String) newObject : ((ExpedientSubjectVo) newObject).getName();
                // Comparison ignores case, so "Math" and "MATH" match, and a header matches a
                // subject whose name equals its label.
                return oldId.equalsIgnoreCase(newId);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldObject = oldList.get(oldItemPosition);
                Object newObject = newList.get(newItemPosition);

                String oldString = oldObject.getClass().equals(String.class) ? (String) oldObject : ((ExpedientSubjectVo) oldObject).getName();
                String newString = newObject.getClass().equals(String.class) ? (String) newObject : ((ExpedientSubjectVo) newObject).getName();
                // Contents use the same text as identity, so a subject whose note or group changed
                // but whose name did not is not reported as changed by the diff.
                return oldString.equalsIgnoreCase(newString);
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                // The base class returns null, so no partial payload is sent and a changed row is
                // rebound in full.
                return super.getChangePayload(oldItemPosition, newItemPosition);
            }
        }
    }
}
