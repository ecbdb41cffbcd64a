/*
 * Displays a student list screen: it inflates the list layout, keeps the host activity as a click
 * callback while attached, and defines an adapter that fills one student_item_list row per
 * StudentVo. Each row's view holder remembers the student it last showed. On a tap, the adapter
 * passes that student to the listener it was given at construction. Taps do nothing when that
 * listener is null.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.models.StudentVo;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment may implement the
 * {@link StudentsGroupCommunicationFragment.OnStudentListFragmentInteractionListener} interface.
 */
public class StudentsGroupCommunicationFragment extends Fragment {

    private StudentRecyclerViewAdapter studentRecyclerViewAdapter;
    /**
     * Holds the host only when it implements the callback interface. It is null for any other host
     * and after onDetach.
     */
    private OnStudentListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private List<StudentVo> studentItemsList;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StudentsGroupCommunicationFragment() {
    }

    /**
     * Attaches an empty argument Bundle; no values are stored in it.
     */
    public static StudentsGroupCommunicationFragment newInstance() {
        StudentsGroupCommunicationFragment fragment = new StudentsGroupCommunicationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is ignored rather than rejected, so the
        // fragment still attaches.
        if (context instanceof OnStudentListFragmentInteractionListener) {
            mListener = (OnStudentListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_student_group_class_list, container, false);

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return view;
    }

    public interface OnStudentListFragmentInteractionListener {
        /**
         * Receives the StudentVo bound to the tapped row.
         */
        void onStudentListFragmentInteraction(StudentVo item);
    }

    /**
     * onCreateViewHolder ignores viewType, so every row inflates student_item_list and is a
     * StudentViewHolder; the casts in onBindViewHolder rely on that.
     */
    public class StudentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int ITEM_VIEW_TYPE_HEADER = 1;
        private final static int ITEM_VIEW_TYPE_ITEM = 2;

        private final List<StudentVo> dataList;
        /**
         * A copy of the listener taken at construction, separate from the fragment's field, so a
         * later onDetach does not clear it.
         */
        private final OnStudentListFragmentInteractionListener mListener;

        public StudentRecyclerViewAdapter(List<StudentVo> dataList, OnStudentListFragmentInteractionListener listener) {
            this.dataList = dataList;
            this.mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View viewTable;

            viewTable = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_item_list, parent, false);
            return new StudentViewHolder(viewTable);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Position indexes dataList directly, so the row count and order match the list
            // exactly.
            final StudentVo studentVo = dataList.get(position);

            ((StudentViewHolder) holder).bindStudentVo(studentVo);

            ((StudentViewHolder) holder).holderView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The listener reads studentItem when the tap happens, so a recycled
                            // holder reports the student currently bound, not the one bound when
                            // the listener was set.
                            if (null != mListener) {
                                // Notify the active callbacks interface (the activity, if the
                                // fragment is attached to one) that an item has been selected.
                                mListener.onStudentListFragmentInteraction(((StudentViewHolder) holder).studentItem);
                            }

                        }
                    });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        private class StudentViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            private ImageView photoImageView;
            private TextView nameTextView;
            private TextView courseTextView;
            private TextView fatherTextView;
            private TextView tutorTextView;

            /**
             * Set on each bind and read by the row's click listener.
             */
            private StudentVo studentItem;

            private StudentViewHolder(View itemView) {
                super(itemView);
                holderView = itemView;

                photoImageView = itemView.findViewById(R.id.id_image_view_item_student_photo);
                nameTextView = itemView.findViewById(R.id.id_text_view_item_student_name);
                courseTextView = itemView.findViewById(R.id.id_text_view_item_student_course);
                fatherTextView = itemView.findViewById(R.id.id_text_view_item_student_father);
                tutorTextView = itemView.findViewById(R.id.id_text_view_item_student_tutor);

            }

            private void bindStudentVo(StudentVo studentVo) {

                studentItem = studentVo;

                // Photo code "2" selects _foto_nina, while "1" and any other value fall back to
                // _foto_nino. The comparison ignores case, and getPhoto() must not return null.
                if (studentVo.getPhoto().equalsIgnoreCase("1")) {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                } else if (studentVo.getPhoto().equalsIgnoreCase("2")) {
                    photoImageView.setImageResource(R.drawable._foto_nina);
                } else
                    photoImageView.setImageResource(R.drawable._foto_nino);

                nameTextView.setText(studentVo.getCompleteName());
                courseTextView.setText(studentVo.getNameGroup());

                // getString resolves through the fragment, so binding requires the fragment to be
                // attached. The tutor value is substituted into the format string.
                tutorTextView
                        .setText(String.format(getString(R.string.students_group_class_student_description_tutor),
                                studentVo.getTutor()));
            }

        }

    }
}
