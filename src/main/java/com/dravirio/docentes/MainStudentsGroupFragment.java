/*
 * Shows the subject groups a teacher has at the center stored as selected, loading them from a web
 * service in the background. onCreateView sets up an empty adapter, reads the selected center from
 * StateStorage and calls loadStudentsGroupWs. onPause cancels the running task, and onResume
 * starts it again only while the progress bar is still visible, which means a load never finished.
 * The task's listener adds the results to studentsGroupList, and updateList passes them to the
 * adapter after a short delay. A tap on a row goes to the host activity through mListener, which
 * onAttach requires.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadSubjectsByTeacherAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnStudentsGroupListFragmentInteractionListener}
 * interface.
 */
public class MainStudentsGroupFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so row clicks check it for null before calling
     * back.
     */
    private OnStudentsGroupListFragmentInteractionListener mListener;
    /**
     * Holds the request in flight, or null when there is none. onResume treats null together with
     * a visible progress bar as "a load was interrupted and must be restarted".
     */
    private WsLoadSubjectsByTeacherAsyncTask wsLoadSubjectsByTeacherAsyncTask;
    /**
     * Created lazily on the first non-null response and then passed by reference to updateList.
     */
    private List<SubjectVo> studentsGroupList;
    private RecyclerView studentsGroupRecyclerView;
    private ProgressBar progressBarView;
    private TextView noStudentGroupTextView;
    private StudentsGroupRecyclerViewAdapter studentsStudentsGroupRecyclerViewAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MainStudentsGroupFragment() {
    }

    @SuppressWarnings("unused")
    public static MainStudentsGroupFragment newInstance() {
        MainStudentsGroupFragment fragment = new MainStudentsGroupFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here makes a host without the interface crash at attach time instead of at the
        // first row click.
        if (context instanceof OnStudentsGroupListFragmentInteractionListener) {
            mListener = (OnStudentsGroupListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnStudentsGroupListFragmentInteractionListener");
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

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts here once per view creation, and onResume restarts it if onPause
        // cancelled it.
        View fragmentView = inflater.inflate(R.layout.fragment_main_studiants_group_list, container, false);

        // Set the adapter
        studentsGroupRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.id_recycler_view_students_group);
        progressBarView = (ProgressBar) fragmentView.findViewById(R.id.id_progress_bar_load_student_groups);
        noStudentGroupTextView = (TextView) fragmentView.findViewById(R.id.id_text_view_students_group_no_groups);

        // Starting with an empty list keeps getItemCount at 0 until the first response arrives.
        studentsStudentsGroupRecyclerViewAdapter = new StudentsGroupRecyclerViewAdapter(new ArrayList<SubjectVo>());
        studentsGroupRecyclerView.setAdapter(studentsStudentsGroupRecyclerViewAdapter);

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        JSONObject jsonCenterVo = stateStorage.getCenterSelected();

        CentersVo centerSelected = CentersVo.fromJson(jsonCenterVo);
        // With no stored center, or a center without an id, no request is made. Hiding the bar
        // here also stops onResume from retrying, because it only reloads while the bar is
        // visible.
        if(centerSelected != null && centerSelected.getIdCenter() != null) {
            loadStudentsGroupWs(centerSelected.getIdCenter().toString());
        } else {
            progressBarView.setVisibility(View.GONE);
            noStudentGroupTextView.setVisibility(View.VISIBLE);
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the user leaves while loading, so onPause cancels and nulls the task and the
        // bar stays visible; on return this branch reads the center again and reloads. After a
        // finished or failed load the bar is GONE and nothing is reloaded.
        if(wsLoadSubjectsByTeacherAsyncTask == null && progressBarView != null
                && progressBarView.getVisibility() == View.VISIBLE) {
            CentersVo centerSelected = CentersVo.fromJson(StateStorage.getInstance(getContext()).getCenterSelected());
            if(centerSelected != null && centerSelected.getIdCenter() != null) {
                loadStudentsGroupWs(centerSelected.getIdCenter().toString());
            }
        }
    }

    @Override
    public void onPause() {
        // Dropping the reference as well as cancelling is what lets onResume detect the
        // interrupted load.
        if(wsLoadSubjectsByTeacherAsyncTask != null) {
            wsLoadSubjectsByTeacherAsyncTask.cancel(true);
            wsLoadSubjectsByTeacherAsyncTask = null;
        }

        super.onPause();
    }

    /**
     * Cancels any earlier task so only one request runs at a time, shows the bar, then runs the
     * task with token, center id and current year taken from StateStorage, in that order.
     */
    private void loadStudentsGroupWs(String idCenter) {
        if(wsLoadSubjectsByTeacherAsyncTask != null) {
            wsLoadSubjectsByTeacherAsyncTask.cancel(true);
            wsLoadSubjectsByTeacherAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);

        wsLoadSubjectsByTeacherAsyncTask = new WsLoadSubjectsByTeacherAsyncTask();

        wsLoadSubjectsByTeacherAsyncTask.setListener(new WsLoadSubjectsByTeacherAsyncTask.OnSubjectsLoadedListener() {
            @Override
            public void onSubjectsLoadedListener(List<SubjectVo> listCenters) {
                // A null list leaves the list and the empty message as they are, but the bar is
                // still hidden below.
                if(listCenters != null) {
                    if(studentsGroupList == null) {
                        studentsGroupList = new ArrayList<>();
                    }
                    studentsGroupList.addAll(listCenters);
                    updateList(studentsGroupList);

                    // The empty message depends only on the size of this response.
                    if(listCenters.size() > 0) {
                        noStudentGroupTextView.setVisibility(View.GONE);
                    } else {
                        noStudentGroupTextView.setVisibility(View.VISIBLE);
                    }
                }

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onSubjectsLoadedErrorListener(String code) {
                // The error code is ignored; an error looks the same to the user as having no
                // groups.
                progressBarView.setVisibility(View.GONE);
                noStudentGroupTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                // The cast requires the host to be MainActivity; any other host would throw
                // ClassCastException here.
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        String token = stateStorage.getToken();
        String currentYear = stateStorage.getCurrentYear();

        wsLoadSubjectsByTeacherAsyncTask.execute(token, idCenter, currentYear);
    }

    /**
     * Posts the work 200 ms later on a Handler bound to the calling thread's Looper. It scrolls to
     * the top first and then replaces the adapter's contents.
     */
    private void updateList(final List<SubjectVo> studentsGroupList) {
        if(studentsStudentsGroupRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    studentsGroupRecyclerView.getLayoutManager().scrollToPosition(0);
                    studentsStudentsGroupRecyclerViewAdapter.update(studentsGroupList);
                }
            }, 200);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnStudentsGroupListFragmentInteractionListener {
        void onStudentsGroupListFragmentInteraction(SubjectVo item);
    }

    /**
     * An inner class, so it can use the fragment's getString and mListener. Every row is inflated
     * from the same layout and bound the same way.
     */
    public class StudentsGroupRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        private List<SubjectVo> dataList;

        StudentsGroupRecyclerViewAdapter(List<SubjectVo> data) {
            this.dataList = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.students_group_item_list, parent, false);
            return new StudentsGroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The click listener is set again on each bind and reads the holder's
            // studentsGroupItem at click time, so a recycled holder reports the item it currently
            // shows.
            final SubjectVo item = dataList.get(position);
            StudentsGroupViewHolder studentsGroupViewHolder = (StudentsGroupViewHolder) holder;
            studentsGroupViewHolder.bindStudentsGroupView(item);

            studentsGroupViewHolder.holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    if (null != mListener) {
                        mListener.onStudentsGroupListFragmentInteraction(((StudentsGroupViewHolder) holder).studentsGroupItem);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Copies into the adapter's own list. The argument must not be dataList itself, or clear()
         * would empty it before addAll ran.
         */
        void update(List<SubjectVo> dataUpdate) {
            if(dataList == null) {
                dataList = new ArrayList<>();
            }

            dataList.clear();
            dataList.addAll(dataUpdate);

            this.notifyDataSetChanged();
        }

        private class StudentsGroupViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView studentsGroupTextView;
            private SubjectVo studentsGroupItem;

            private StudentsGroupViewHolder(View holderView) {
                super(holderView);

                this.holderView = holderView;

                this.studentsGroupTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_students_group);
            }

            /**
             * Keeps the bound item for the click handler and shows the subject name and group name
             * through a format string resource.
             */
            private void bindStudentsGroupView(SubjectVo studentsGroupVo) {
                studentsGroupItem = studentsGroupVo;

                studentsGroupTextView.setText(getString(R.string.students_group_name_students_group, studentsGroupVo.getName(), studentsGroupVo.getNameGroup()));
            }

        }
    }
}
