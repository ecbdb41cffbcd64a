/*
 * Shows the classroom-book entries for a group or a student and edits them in a detail pane. The
 * type argument picks one of four modes. onResume calls loadList, which starts the matching
 * web-service task. Each load listener replaces the list, schedules a sorted adapter refresh and
 * reopens any selected entry through searchId. Row taps and the new-entry button go through
 * showFragmentPostClassroomBookDetail, which records classroomBookEntryVoSelected and swaps in the
 * detail fragment; create and update then read that fragment back, validate the entry and send it.
 * Tutor and PEC modes also mark the student's matching notifications read and refresh the host's
 * badges.
 */
package com.dravirio.docentes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadClassroomBookGroupAsyncTask;
import com.dravirio.docentes.comunication.WsLoadClassroomBookGroupByTimeAsyncTask;
import com.dravirio.docentes.comunication.WsLoadClassroomBookPecAsyncTask;
import com.dravirio.docentes.comunication.WsLoadClassroomBookTutorAsyncTask;
import com.dravirio.docentes.comunication.WsLoadNotificationsByEmployedAsyncTask;
import com.dravirio.docentes.comunication.WsNotificationMarkReadAsyncTask;
import com.dravirio.docentes.comunication.WsSendClassroomBookGroupAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.ClassroomBookEntryVo;
import com.dravirio.docentes.models.NotificationsVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Detail fragments are placed with the activity's support fragment manager in the frame
 * R.id.id_frame_classroom_book_content_details, while the date picker is shown on the activity's
 * framework fragment manager. Badge refreshes only take effect when the host is a
 * StudentsActivity.
 */
public class StudentsGroupClassroomBookFragment extends Fragment {

    /**
     * Mode values are compared with equalsIgnoreCase everywhere. With any other value loadList
     * starts no request and the sent dialogs get no message.
     */
    public static final String TYPE_CLASSROOM_BOOK_CLASS = "type_classroom_book_class";
    /**
     * Teacher and tutor modes share one loader, the tutor task. They differ only in
     * notificationMarkRead, which runs in tutor mode but not in teacher mode.
     */
    public static final String TYPE_CLASSROOM_BOOK_STUDENT_TEACHER = "type_classroom_book_student_teacher";
    public static final String TYPE_CLASSROOM_BOOK_STUDENT_TUTOR = "type_classroom_book_student_tutor";
    /**
     * PEC mode needs a student, because the PEC loader and notificationMarkRead read studentVo
     * without a null check.
     */
    public static final String TYPE_CLASSROOM_BOOK_STUDENT_PEC = "type_classroom_book_student_pec";
    private static final String ARG_ID_ANNOTATION = "arg_id_annotation";
    private static final String ARG_SUBJECT = "arg_subject";
    private static final String ARG_STUDENT = "arg_student";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_IS_CURRENT_YEAR = "arg_is_current_year";

    /**
     * Tag under which the single detail fragment is replaced and later found again by
     * getAndCheckNewPostClassroomBook, which reads the edited entry from it.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_POST_CLASSROOM_BOOK_DETAIL = "tag_fragment_post_classroom_book_detail";

    /**
     * Read from the arguments in onCreate and unboxed in onCreateView to show or hide the
     * new-entry button. updateYear changes the button directly without updating this field, so a
     * recreated view goes back to the argument's value.
     */
    private Boolean isCurrentYear;
    /**
     * Set only by the newInstance overloads. The group loaders take the center and group from it
     * before falling back to studentVo, and the new-entry button copies its subject id.
     */
    private SubjectVo subjectVo;
    /**
     * Null in class mode built by newInstance(SubjectVo), since Bundle.getParcelable returns null
     * for an absent key. updateYear replaces it.
     */
    private StudentVo studentVo;
    private String typeClassroomBook;

    /**
     * The entry currently shown in the detail pane, shared by the whole create/update cycle.
     * showFragmentPostClassroomBookDetail sets it, getAndCheckNewPostClassroomBook overwrites it
     * with the detail fragment's edited copy, and sendPostClassroomBookWs sends it. After every
     * list load searchId looks for it so the pane reopens on it.
     */
    private ClassroomBookEntryVo classroomBookEntryVoSelected;

    private TextView noPostTextView;
    private ProgressBar progressBarView;
    private RecyclerView recyclerView;
    private PostClassroomBookRecyclerViewAdapter postClassroomBookRecyclerViewAdapter;
    /**
     * Starts as the same list object the adapter holds, but each load listener reassigns it to the
     * list the service returned. From then on the adapter keeps its own list and only receives
     * copies through update, which must never be handed the adapter's own list because it clears
     * before adding.
     */
    private List<ClassroomBookEntryVo> postClassRoomItemsList;

    /**
     * showFragmentPostClassroomBookDetail toggles the create and update buttons. Both run the same
     * validation and send, and differ only in the wording of the sent dialog.
     */
    private Button createPostClassroomBookButton;
    private Button updatePostClassroomBookButton;
    private Button newPostClassroomBookButton;

    /**
     * One field per request kind, so a new request cancels the unfinished one of its kind before
     * replacing it.
     */
    private WsLoadClassroomBookGroupAsyncTask wsLoadClassroomBookGroupAsyncTask;
    private WsLoadClassroomBookGroupByTimeAsyncTask wsLoadClassroomBookGroupByTimeAsyncTask;
    private WsLoadClassroomBookTutorAsyncTask wsLoadClassroomBookTutorAsyncTask;
    private WsLoadClassroomBookPecAsyncTask wsLoadClassroomBookPecAsyncTask;
    private WsSendClassroomBookGroupAsyncTask wsSendClassroomBookGroupAsyncTask;

    public StudentsGroupClassroomBookFragment() {
    }

    /**
     * Class mode. The groups are the current year's, so the new-entry button shows.
     */
    public static StudentsGroupClassroomBookFragment newInstance(SubjectVo subject) {
        StudentsGroupClassroomBookFragment fragment = new StudentsGroupClassroomBookFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subject);
        args.putString(ARG_TYPE, TYPE_CLASSROOM_BOOK_CLASS);
        args.putBoolean(ARG_IS_CURRENT_YEAR, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * type should be one of the four TYPE_ constants. isCurrentYear must not be null: putBoolean
     * takes a primitive, and unboxing a null Boolean throws NullPointerException.
     */
    public static StudentsGroupClassroomBookFragment newInstance(SubjectVo subject, StudentVo student, String type, Boolean isCurrentYear) {
        StudentsGroupClassroomBookFragment fragment = new StudentsGroupClassroomBookFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subject);
        args.putParcelable(ARG_STUDENT, student);
        args.putString(ARG_TYPE, type);
        args.putBoolean(ARG_IS_CURRENT_YEAR, isCurrentYear);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments into fields, and getBoolean falls back to false when the key is
     * missing. Without arguments typeClassroomBook stays null and isCurrentYear unset, yet
     * onCreateView dereferences both, so the fragment has to be built by a newInstance overload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
            this.studentVo = getArguments().getParcelable(ARG_STUDENT);
            this.typeClassroomBook = getArguments().getString(ARG_TYPE);
            this.isCurrentYear = getArguments().getBoolean(ARG_IS_CURRENT_YEAR);
        }
    }

    /**
     * Wires the buttons and the empty list. No list is requested here, since onResume runs
     * loadList right after.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_group_classroom_book, container, false);
        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_load_classroom_book);
        noPostTextView = (TextView) view.findViewById(R.id.id_text_view_classroom_book_no_post);

        newPostClassroomBookButton = (Button) view.findViewById(R.id.id_button_classroom_book_new);
        Button chooseDateButton = (Button) view.findViewById(R.id.id_button_classroom_book_date);

        createPostClassroomBookButton = (Button) view.findViewById(R.id.id_button_classroom_book_create);
        updatePostClassroomBookButton = (Button) view.findViewById(R.id.id_button_classroom_book_update);

        // Builds a blank entry prefilled from the subject (center, group code and name, subject
        // id) or, when there is no subject, from the student's center and group. A student id is
        // added whenever a student is present, so in student modes that also have a subject both
        // sources contribute.
        newPostClassroomBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassroomBookEntryVo classroomBookEntryVo = new ClassroomBookEntryVo();

                if (subjectVo != null) {
                    classroomBookEntryVo.setIdCenter(subjectVo.getIdCenter());
                    classroomBookEntryVo.setGroupCode(subjectVo.getReducedGroup());
                    classroomBookEntryVo.setGroupName(subjectVo.getNameGroup());
                    classroomBookEntryVo.setIdSubject(subjectVo.getIdSubject());
                } else if (studentVo != null) {
                    classroomBookEntryVo.setIdCenter(studentVo.getIdCenter());
                    classroomBookEntryVo.setGroupCode(studentVo.getReducedGroup());
                    classroomBookEntryVo.setGroupName(studentVo.getNameGroup());
                }
                if (studentVo != null) {
                    classroomBookEntryVo.setIdStudent(studentVo.getIdStudent());
                }

                // The course year always comes from stored state. The center falls back to the
                // stored selected center, parsed from JSON, only when it is still null, and it
                // stays null if that center also lacks an id.
                StateStorage stateStorage = StateStorage.getInstance(getContext());
                classroomBookEntryVo.setYearCourse(stateStorage.getYearCourse());
                if (classroomBookEntryVo.getIdCenter() == null) {
                    CentersVo centersVo = CentersVo.fromJson(stateStorage.getCenterSelected());
                    if (centersVo != null && centersVo.getIdCenter() != null) {
                        classroomBookEntryVo.setIdCenter(centersVo.getIdCenter());
                    }
                }

                // Shown as new and editable, which shows the create button and hides update.
                showFragmentPostClassroomBookDetail(classroomBookEntryVo, true, true);
            }
        });

        if (isCurrentYear) {
            newPostClassroomBookButton.setVisibility(View.VISIBLE);
        } else {
            newPostClassroomBookButton.setVisibility(View.GONE);
        }

        // Validation first reads the detail pane back into classroomBookEntryVoSelected. Sending
        // starts only when every check passes, and the false flag only picks the dialog wording
        // for a new entry.
        createPostClassroomBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckNewPostClassroomBook()) {
                    sendPostClassroomBookWs(false);
                    closeSoftKeyBoard();
                }
            }
        });
        // Same path as create. The true flag only chooses the update wording in showMessageSend;
        // the entry itself is sent the same way.
        updatePostClassroomBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckNewPostClassroomBook()) {
                    sendPostClassroomBookWs(true);
                    closeSoftKeyBoard();
                }
            }
        });

        // The picker receives this fragment through its constructor and calls loadList with the
        // chosen timestamp. Nothing is shown when the fragment is detached, and any exception
        // while creating or showing the picker is printed and ignored.
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DialogFragment newFragment = new DatePickerFragment(StudentsGroupClassroomBookFragment.this);
                    if (getActivity() != null) {
                        newFragment.show(getActivity().getFragmentManager(), "datePicker");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Only class mode offers a date filter; loadList ignores timestamps in the student modes
        // anyway.
        if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
            chooseDateButton.setVisibility(View.VISIBLE);
        } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TEACHER)) {
            chooseDateButton.setVisibility(View.GONE);
        } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR)) {
            chooseDateButton.setVisibility(View.GONE);
        } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC)) {
            chooseDateButton.setVisibility(View.GONE);
        }


        // The adapter keeps this initial list object as its own data; see postClassRoomItemsList
        // for how later loads reach it.
        this.recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_classroom_book);
        this.postClassRoomItemsList = new ArrayList<>();
        postClassroomBookRecyclerViewAdapter = new PostClassroomBookRecyclerViewAdapter(this.postClassRoomItemsList);
        recyclerView.setAdapter(postClassroomBookRecyclerViewAdapter);

        // Runs each time the view is created in these two modes. Every notification still in the
        // stored inbox can therefore trigger new mark-read requests on each recreation.
        if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR) || typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC)) {
            notificationMarkRead();
        }

        return view;
    }

    /**
     * Reloads without a timestamp every time the fragment resumes, so a date chosen in class mode
     * is dropped once the screen pauses, for example behind the sent dialog activity. The same
     * reload lets searchId reattach the selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadList(null);
    }

    @Override
    public void onPause() {
        // Every pending list request is cancelled and dropped; onResume starts fresh ones. A send
        // keeps going, so its result is still shown; it is cancelled only in onDestroy. The
        // mark-read and notification requests are not covered here.
        if (this.wsLoadClassroomBookGroupAsyncTask != null) {
            this.wsLoadClassroomBookGroupAsyncTask.cancel(true);
            this.wsLoadClassroomBookGroupAsyncTask = null;
        }
        if (this.wsLoadClassroomBookGroupByTimeAsyncTask != null) {
            this.wsLoadClassroomBookGroupByTimeAsyncTask.cancel(true);
            this.wsLoadClassroomBookGroupByTimeAsyncTask = null;
        }
        if (this.wsLoadClassroomBookTutorAsyncTask != null) {
            this.wsLoadClassroomBookTutorAsyncTask.cancel(true);
            this.wsLoadClassroomBookTutorAsyncTask = null;
        }
        if (this.wsLoadClassroomBookPecAsyncTask != null) {
            this.wsLoadClassroomBookPecAsyncTask.cancel(true);
            this.wsLoadClassroomBookPecAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // An unfinished send is cancelled only when the screen is destroyed.
        if (this.wsSendClassroomBookGroupAsyncTask != null) {
            this.wsSendClassroomBookGroupAsyncTask.cancel(true);
            this.wsSendClassroomBookGroupAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Needs the view to exist, since it touches newPostClassroomBookButton directly. It replaces
     * the student and reloads without a timestamp, but keeps the subject, so when both exist the
     * group loaders still use the subject's center and group.
     */
    public void updateYear(StudentVo studentVo, Boolean isCurrentYear) {
        if (isCurrentYear) {
            newPostClassroomBookButton.setVisibility(View.VISIBLE);
        } else {
            newPostClassroomBookButton.setVisibility(View.GONE);
        }

        this.studentVo = studentVo;
        loadList(null);
    }

    /**
     * Dispatches by mode. The timestamp only changes class mode, which switches from the full
     * group list to the by-time request. Teacher and tutor both run the tutor loader, and PEC runs
     * the PEC loader, with or without a timestamp. Example: in class mode loadList(null) calls
     * loadPostClassroomBookWs, while loadList(t) calls loadPostClassroomBookByTimestampWs(t).
     */
    private void loadList(Long timeInMillis) {
        if (timeInMillis != null) {
            if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
                loadPostClassroomBookByTimestampWs(timeInMillis);
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TEACHER)) {
                loadPostClassroomBookTutorWs(); //Teachers of student
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR)) {
                loadPostClassroomBookTutorWs();
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC)) {
                loadPostClassroomBookPecWs();
            }
        } else {
            if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
                loadPostClassroomBookWs();
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TEACHER)) {
                loadPostClassroomBookTutorWs(); //Teachers of student
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR)) {
                loadPostClassroomBookTutorWs();
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC)) {
                loadPostClassroomBookPecWs();
            }
        }
    }


    /**
     * Loads all entries of the group. Any earlier request of this kind is cancelled first so an
     * older answer cannot overwrite a newer one; the spinner then stays until a listener hides it.
     */
    private void loadPostClassroomBookWs() {
        if (this.wsLoadClassroomBookGroupAsyncTask != null) {
            this.wsLoadClassroomBookGroupAsyncTask.cancel(true);
            this.wsLoadClassroomBookGroupAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);

        this.wsLoadClassroomBookGroupAsyncTask = new WsLoadClassroomBookGroupAsyncTask();
        this.wsLoadClassroomBookGroupAsyncTask.setListener(new WsLoadClassroomBookGroupAsyncTask.OnLoadedClassroomBookListener() {
            @Override
            public void onLoadedClassroomBookListener(List<ClassroomBookEntryVo> classroomBookList) {
                // The list is replaced before updateList, whose delayed sort reads the newest
                // assignment. searchId runs at once, before that sort.
                postClassRoomItemsList = classroomBookList;
                updateList();
                // An empty result shows the empty text, and the selection is only searched for
                // when there is at least one entry.
                if (postClassRoomItemsList.size() > 0) {
                    noPostTextView.setVisibility(View.GONE);
                    if (classroomBookEntryVoSelected != null) {
                        searchId(classroomBookEntryVoSelected, postClassRoomItemsList);
                    }
                } else {
                    noPostTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadedClassroomBookErrorListener(String errorMessage) {
                progressBarView.setVisibility(View.GONE);
                StudentsGroupClassroomBookFragment.this.noPostTextView.setVisibility(View.VISIBLE);
                //TODO: implement on Error
            }

            // Session expiry sends the user back to MainActivity with a message extra, and
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in
            // the task. Every request in this class handles expiry the same way.
            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The subject wins over the student. Both ids go through toString, so they must be
        // non-null. If neither subject nor student is set, the task is never executed and the
        // spinner stays visible.
        if (this.subjectVo != null) {
            this.wsLoadClassroomBookGroupAsyncTask.execute(stateStorage.getToken(), this.subjectVo.getIdCenter().toString(), this.subjectVo.getReducedGroup().toString());
        } else if (this.studentVo != null) {
            this.wsLoadClassroomBookGroupAsyncTask.execute(stateStorage.getToken(), this.studentVo.getIdCenter().toString(), this.studentVo.getReducedGroup().toString());
        }
    }

    /**
     * Matches by equalsFields, not by id, and copies the list item's id onto the selected entry
     * object itself. Every match reopens the detail pane as an existing post, editable only by
     * its author. With several matches each posts its own replace and the last one stays.
     */
    private void searchId(ClassroomBookEntryVo classroomBookEntryVo, List<ClassroomBookEntryVo> postClassRoomItemsList) {
        // Each match calls showFragmentPostClassroomBookDetail with this same object, which
        // assigns it back to classroomBookEntryVoSelected, so later loads keep tracking the one
        // selection.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        for (ClassroomBookEntryVo classroom : postClassRoomItemsList) {
            if (classroom.equalsFields(classroomBookEntryVo)) {
                classroomBookEntryVo.setIdClassroomBook(classroom.getIdClassroomBook());
                // equals is called on the stored employee id, so an entry with no author id is
                // never editable.
                Boolean isEditable = stateStorage.getIdEmployee().equals(classroom.getIdEmployed());
                showFragmentPostClassroomBookDetail(classroomBookEntryVo, false, isEditable);
            }
        }
    }

    /**
     * Same flow as loadPostClassroomBookWs with a fourth argument: the chosen day's epoch
     * milliseconds as a decimal string, built by DatePickerFragment at local noon.
     */
    private void loadPostClassroomBookByTimestampWs(Long timestampInMillis) {
        if (this.wsLoadClassroomBookGroupByTimeAsyncTask != null) {
            this.wsLoadClassroomBookGroupByTimeAsyncTask.cancel(true);
            this.wsLoadClassroomBookGroupByTimeAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);

        this.wsLoadClassroomBookGroupByTimeAsyncTask = new WsLoadClassroomBookGroupByTimeAsyncTask();
        this.wsLoadClassroomBookGroupByTimeAsyncTask.setListener(new WsLoadClassroomBookGroupByTimeAsyncTask.OnLoadedClassroomBookListener() {
            @Override
            public void onLoadedClassroomBookListener(List<ClassroomBookEntryVo> classroomBookList) {
                postClassRoomItemsList = classroomBookList;
                updateList();
                if (postClassRoomItemsList.size() > 0) {
                    noPostTextView.setVisibility(View.GONE);
                    if (classroomBookEntryVoSelected != null) {
                        searchId(classroomBookEntryVoSelected, postClassRoomItemsList);
                    }
                } else {
                    noPostTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadedClassroomBookErrorListener(String errorMessage) {
                progressBarView.setVisibility(View.GONE);
                StudentsGroupClassroomBookFragment.this.noPostTextView.setVisibility(View.VISIBLE);
                //TODO: implement on Error
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        if (this.subjectVo != null) {
            this.wsLoadClassroomBookGroupByTimeAsyncTask.execute(stateStorage.getToken(), this.subjectVo.getIdCenter().toString(), this.subjectVo.getReducedGroup().toString(), timestampInMillis.toString());
        } else if (this.studentVo != null) {
            this.wsLoadClassroomBookGroupByTimeAsyncTask.execute(stateStorage.getToken(), this.studentVo.getIdCenter().toString(), this.studentVo.getReducedGroup().toString(), timestampInMillis.toString());
        }
    }


    /**
     * Serves both the teacher and tutor modes. With a student it sends the student id. Without one
     * it passes null as the second argument and leaves that case to the task. There is no fallback
     * to a group.
     */
    private void loadPostClassroomBookTutorWs() {
        if (this.wsLoadClassroomBookTutorAsyncTask != null) {
            this.wsLoadClassroomBookTutorAsyncTask.cancel(true);
            this.wsLoadClassroomBookTutorAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);

        this.wsLoadClassroomBookTutorAsyncTask = new WsLoadClassroomBookTutorAsyncTask();
        this.wsLoadClassroomBookTutorAsyncTask.setListener(new WsLoadClassroomBookTutorAsyncTask.OnLoadedClassroomBookListener() {
            @Override
            public void onLoadedClassroomBookListener(List<ClassroomBookEntryVo> classroomBookList) {
                postClassRoomItemsList = classroomBookList;
                updateList();
                if (postClassRoomItemsList.size() > 0) {
                    noPostTextView.setVisibility(View.GONE);
                    if (classroomBookEntryVoSelected != null) {
                        searchId(classroomBookEntryVoSelected, postClassRoomItemsList);
                    }
                } else {
                    noPostTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadedClassroomBookErrorListener(String errorMessage) {
                progressBarView.setVisibility(View.GONE);
                StudentsGroupClassroomBookFragment.this.noPostTextView.setVisibility(View.VISIBLE);
                //TODO: implement on Error
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        if (this.studentVo != null) {
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            this.wsLoadClassroomBookTutorAsyncTask.execute(stateStorage.getToken(), this.studentVo.getIdStudent().toString());
        } else {
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            this.wsLoadClassroomBookTutorAsyncTask.execute(stateStorage.getToken(), null);
        }
    }

    /**
     * Unlike the tutor loader this has no null branch: studentVo must be set, since its id goes
     * through toString.
     */
    private void loadPostClassroomBookPecWs() {
        if (this.wsLoadClassroomBookPecAsyncTask != null) {
            this.wsLoadClassroomBookPecAsyncTask.cancel(true);
            this.wsLoadClassroomBookPecAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);

        this.wsLoadClassroomBookPecAsyncTask = new WsLoadClassroomBookPecAsyncTask();
        this.wsLoadClassroomBookPecAsyncTask.setListener(new WsLoadClassroomBookPecAsyncTask.OnLoadedClassroomBookListener() {
            @Override
            public void onLoadedClassroomBookListener(List<ClassroomBookEntryVo> classroomBookList) {
                postClassRoomItemsList = classroomBookList;
                updateList();
                if (postClassRoomItemsList.size() > 0) {
                    noPostTextView.setVisibility(View.GONE);
                    if (classroomBookEntryVoSelected != null) {
                        searchId(classroomBookEntryVoSelected, postClassRoomItemsList);
                    }
                } else {
                    noPostTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadedClassroomBookErrorListener(String errorMessage) {
                progressBarView.setVisibility(View.GONE);
                StudentsGroupClassroomBookFragment.this.noPostTextView.setVisibility(View.VISIBLE);
                //TODO: implement on Error
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        this.wsLoadClassroomBookPecAsyncTask.execute(stateStorage.getToken(), this.studentVo.getIdStudent().toString());

    }


    /**
     * Refreshes the adapter 200 ms later on a Handler bound to the calling thread's looper. The
     * runnable reads postClassRoomItemsList when it runs, so a list reassigned by a newer load in
     * the meantime is the one shown. It sorts that list in place by ClassroomBookEntryVo's natural
     * order. Scrolling needs a layout manager, which this class never sets.
     */
    private void updateList() {
        if (postClassroomBookRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Collections.sort(postClassRoomItemsList);
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    postClassroomBookRecyclerViewAdapter.update(postClassRoomItemsList);
                }

            }, 200);
        }
    }

    /**
     * Records the selection at once but builds the detail fragment in a task posted to the main
     * looper. That task reads classroomBookEntryVoSelected when it runs, not the parameter. All
     * student modes pass the same "type_classroom_book_student" value to the detail fragment.
     * Exceptions, such as a missing activity, are printed and swallowed.
     */
    private void showFragmentPostClassroomBookDetail(ClassroomBookEntryVo classroomBookEntry, Boolean isNewPost, Boolean isEditable) {

        this.classroomBookEntryVoSelected = classroomBookEntry;

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    PostClassroomBookDetailFragment currentFragment = (PostClassroomBookDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_POST_CLASSROOM_BOOK_DETAIL);

                    PostClassroomBookDetailFragment recyclerViewFragment;
                    if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
                        recyclerViewFragment = PostClassroomBookDetailFragment.newInstance(classroomBookEntryVoSelected, isEditable, TYPE_CLASSROOM_BOOK_CLASS);
                    } else {
                        recyclerViewFragment = PostClassroomBookDetailFragment.newInstance(classroomBookEntryVoSelected, isEditable, "type_classroom_book_student");
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace keeps a single detail fragment under the tag, which
                    // getAndCheckNewPostClassroomBook looks up later.
                    fragmentTransaction.replace(R.id.id_frame_classroom_book_content_details, recyclerViewFragment, TAG_FRAGMENT_TRANSACTION_POST_CLASSROOM_BOOK_DETAIL);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // New entries show only create. Existing ones show update only when editable, and
        // otherwise neither, leaving the pane read-only from here. Example: a row written by
        // another employee gives isEditable false and hides both buttons.
        if (isNewPost) {
            createPostClassroomBookButton.setVisibility(View.VISIBLE);
            updatePostClassroomBookButton.setVisibility(View.GONE);
        } else {
            if (isEditable) {
                createPostClassroomBookButton.setVisibility(View.GONE);
                updatePostClassroomBookButton.setVisibility(View.VISIBLE);
            } else {
                createPostClassroomBookButton.setVisibility(View.GONE);
                updatePostClassroomBookButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only for a non-empty title and description, a date, a non-empty type and, for
     * type PARTE_ALUMNO, a non-empty category. The checks run in that order and the first failure
     * shows its own toast; for example, a set title with description "" gives the no-description
     * toast and false. Empty means exactly "", so whitespace passes. Any exception, such as no
     * detail fragment and no prior selection, gives the generic error toast.
     */
    private boolean getAndCheckNewPostClassroomBook() {
        try {
            PostClassroomBookDetailFragment currentFragment = (PostClassroomBookDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_POST_CLASSROOM_BOOK_DETAIL);
            if (currentFragment != null) {
                // The detail fragment's copy replaces the selection, so what gets validated and
                // sent is what the pane holds now.
                this.classroomBookEntryVoSelected = currentFragment.getPostClassroomBook();
            }
            if (this.classroomBookEntryVoSelected.getTitle() != null && !this.classroomBookEntryVoSelected.getTitle().equalsIgnoreCase("")) {
                if (this.classroomBookEntryVoSelected.getDescription() != null && !this.classroomBookEntryVoSelected.getDescription().equalsIgnoreCase("")) {
                    if (this.classroomBookEntryVoSelected.getDate() != null) {
                        if (this.classroomBookEntryVoSelected.getType() != null && !this.classroomBookEntryVoSelected.getType().equalsIgnoreCase("")) {
                            // Only PARTE_ALUMNO needs a category; every other type passes once it
                            // is non-empty.
                            if (this.classroomBookEntryVoSelected.getType().equalsIgnoreCase("PARTE_ALUMNO") && (this.classroomBookEntryVoSelected.getCategory() == null || this.classroomBookEntryVoSelected.getCategory().equalsIgnoreCase(""))) {
                                Toast.makeText(getContext(), getText(R.string.classroom_book_error_send_no_category), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            return true;
                        } else {
                            Toast.makeText(getContext(), getText(R.string.classroom_book_error_send_no_type), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        Toast.makeText(getContext(), getText(R.string.classroom_book_error_send_no_date), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(getContext(), getText(R.string.classroom_book_error_send_no_description), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(getContext(), getText(R.string.classroom_book_error_send_no_title), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.classroom_book_error_send_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Cancels any unfinished send, then posts classroomBookEntryVoSelected with the token.
     * isUpdate only reaches showMessageSend.
     */
    private void sendPostClassroomBookWs(final boolean isUpdate) {
        if (this.wsSendClassroomBookGroupAsyncTask != null) {
            this.wsSendClassroomBookGroupAsyncTask.cancel(true);
            this.wsSendClassroomBookGroupAsyncTask = null;
        }

        this.wsSendClassroomBookGroupAsyncTask = new WsSendClassroomBookGroupAsyncTask();
        this.wsSendClassroomBookGroupAsyncTask.setListener(new WsSendClassroomBookGroupAsyncTask.OnClassroomBookGroupSentListener() {
            @Override
            public void onClassroomBookGroupSentListener() {

                // After a successful send the pane reopens as an existing editable entry, which
                // switches the buttons to update. The alert activity started next pauses this
                // fragment. On return, onResume reloads the list and searchId copies the matching
                // list entry's id onto the selection.
                showFragmentPostClassroomBookDetail(classroomBookEntryVoSelected, false, true);

                //open dialog
                showMessageSend(isUpdate);
            }

            @Override
            public void onClassroomBookGroupSentErrorListener(String errorMessage) {
                // The error message from the service is not shown; the dialog uses fixed strings.
                showMessageErrorSend();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        this.wsSendClassroomBookGroupAsyncTask.execute(stateStorage.getToken(), this.classroomBookEntryVoSelected);
    }

    /**
     * Puts the generic sent title first as a default, then overrides title and message by mode and
     * by new versus update. Class mode uses the class strings and the three student modes use the
     * annotation strings. The dialog is not cancelable and has a single positive button.
     */
    public void showMessageSend(boolean isUpdate) {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);

        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title));

        if (!isUpdate) {//isNew
            if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message));
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TEACHER)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title_anotation));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message_anotation));
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title_anotation));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message_anotation));
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title_anotation));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message_anotation));
            }
        } else {//isEdition
            if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message_update));
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TEACHER)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title_anotation));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message_update_anotation));
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title_anotation));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message_update_anotation));
            } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC)) {
                alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_title_anotation));
                alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_message_update_anotation));
            }
        }
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.classroom_book_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * The title differs between class and student modes, while the message is the same for all of
     * them. An unknown mode gets only the button. Not cancelable.
     */
    public void showMessageErrorSend() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
            alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_error_title));
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_error_message));
        } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TEACHER)) {
            alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_error_title_anotation));
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_error_message));
        } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR)) {
            alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_error_title_anotation));
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_error_message));
        } else if (typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC)) {
            alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.classroom_book_dialog_sent_error_title_anotation));
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.classroom_book_dialog_sent_error_message));
        }
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.classroom_book_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    //TODO: move to utils
    public void closeSoftKeyBoard() {
        // Hides the keyboard of the focused window. With no focused view getCurrentFocus returns
        // null, and the resulting exception is printed, leaving the keyboard as it is.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored inbox and starts a separate mark-read request for each notification about
     * this student whose push type matches the mode: PROF_A_TUTOR_NUEVA_ANOTACION_ALUMNO in tutor
     * mode, PROF_A_PEC_NUEVA_ANOTACION_ALUMNO in PEC mode. Example: three matches give three
     * requests and, on success, three notification reloads and badge updates. These tasks are not
     * kept in fields. studentVo and each push type must be non-null.
     */
    private void notificationMarkRead() {
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        List<NotificationsVo> notificationInboxList = NotificationsVo.fromJson(stateStorage.getNotificationInbox());

        if (notificationInboxList != null && notificationInboxList.size() > 0) {
            for (NotificationsVo notification : notificationInboxList) {
                // Both student ids must be non-null and equal, so notifications without a student
                // are skipped.
                if (this.studentVo.getIdStudent() != null && notification.getIdStudent() != null && this.studentVo.getIdStudent().equals(notification.getIdStudent())) {
                    if ((notification.getPushType().equalsIgnoreCase("PROF_A_TUTOR_NUEVA_ANOTACION_ALUMNO") && typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_TUTOR))
                            || (notification.getPushType().equalsIgnoreCase("PROF_A_PEC_NUEVA_ANOTACION_ALUMNO") && typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_STUDENT_PEC))) {

                        String tokenTemp = stateStorage.getToken();
                        WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(this.getContext());
                        wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {

                            @Override
                            public void onNotificationMarkReadListener() {
                                loadNotifications();
                            }

                            @Override
                            public void onNotificationMarkReadErrorListener(String errorMessage) {
                                //Without error control
                            }

                            @Override
                            public void onExpiredSession() {
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        // Each request carries the inbox id of one notification.
                        wsNotificationMarkReadAsyncTask.execute(tokenTemp, notification.getIdNotificationInbox().toString());
                    }
                }
            }
        }
    }

    /**
     * Refetches the employee's notifications after a mark-read. The returned list is not used
     * here; it only triggers updateBadgeActivity.
     */
    private void loadNotifications() {
        //WS Load Notifications
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        String tokenTemp = stateStorage.getToken();

        WsLoadNotificationsByEmployedAsyncTask wsLoadNotificationsByEmployedAsyncTask = new WsLoadNotificationsByEmployedAsyncTask(this.getContext());
        wsLoadNotificationsByEmployedAsyncTask.setListener(new WsLoadNotificationsByEmployedAsyncTask.OnNotificationsLoadedListener() {

            @Override
            public void onNotificationsLoadedListener(List<NotificationsVo> notificationsVoList) {
                updateBadgeActivity();
            }

            @Override
            public void onNotificationsLoadedErrorListener(String errorMessage) {
                //Without error control
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wsLoadNotificationsByEmployedAsyncTask.execute(tokenTemp);
    }

    /**
     * Only a StudentsActivity host gets its badges refreshed. Any other host, or none, throws
     * inside the try and the exception is printed.
     */
    private void updateBadgeActivity() {
        try {
            ((StudentsActivity) getActivity()).updateBadges();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Framework DialogFragment that builds a spinner date picker preset to today and turns the
     * picked day into a timestamp for loadList. The fragment reference passed in is its only link
     * back.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Set only by the one-argument constructor. The framework recreates dialog fragments
         * through the empty constructor, so after recreation this is null and a picked date is
         * dropped by the null checks.
         */
        private StudentsGroupClassroomBookFragment fragment;

        public DatePickerFragment() {
        }

        public DatePickerFragment(StudentsGroupClassroomBookFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            Calendar calendar = Calendar.getInstance();
            int min_year = calendar.get(Calendar.YEAR);
            int min_month = calendar.get(Calendar.MONTH);
            int min_day = calendar.get(Calendar.DATE);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);

            com.tsongkha.spinnerdatepicker.DatePickerDialog dialog = new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            // Starts from the current time and overwrites year, month, day, hour,
                            // minute and second, giving local-time noon of the picked day.
                            // MILLISECOND is never set and keeps its current value, so the
                            // timestamp is noon plus 0 to 999 ms.
                            Calendar calendarChoosen = Calendar.getInstance();
                            calendarChoosen.set(Calendar.YEAR, year);
                            calendarChoosen.set(Calendar.MONTH, monthOfYear);
                            calendarChoosen.set(Calendar.DATE, dayOfMonth);
                            // Noon of the chosen day
                            calendarChoosen.set(Calendar.HOUR_OF_DAY, 12);
                            calendarChoosen.set(Calendar.MINUTE, 0);	//00 min
                            calendarChoosen.set(Calendar.SECOND, 0);	//00 sec

                            if (fragment != null) {
                                // Goes through loadList, so only class mode actually filters by
                                // this timestamp.
                                fragment.loadList(calendarChoosen.getTimeInMillis());
                            }
                        }
                    })
                    .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(year, month, day)
                    .build();

            return dialog;
        }


        /**
         * Same conversion as the spinner callback, for the framework OnDateSetListener this class
         * implements.
         */
        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar calendarChoosen = Calendar.getInstance();
            calendarChoosen.set(Calendar.YEAR, year);
            calendarChoosen.set(Calendar.MONTH, month);
            calendarChoosen.set(Calendar.DATE, day);
            // Noon of the chosen day
            calendarChoosen.set(Calendar.HOUR_OF_DAY, 12);
            calendarChoosen.set(Calendar.MINUTE, 0);	//00 min
            calendarChoosen.set(Calendar.SECOND, 0);	//00 sec

            if (fragment != null) {
                fragment.loadList(calendarChoosen.getTimeInMillis());
            }
        }
    }

    /**
     * Inner class, so it uses the fragment's resources, strings and
     * showFragmentPostClassroomBookDetail directly.
     */
    public class PostClassroomBookRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter's own list, filled only through update.
         */
        private final List<ClassroomBookEntryVo> dataList;

        public PostClassroomBookRecyclerViewAdapter(List<ClassroomBookEntryVo> dataList) {
            this.dataList = dataList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.post_classroom_book_item_list, parent, false);
            return new PostClassroomBookViewHolder(view);
        }

        /**
         * Binds the row and sets its click listener again on each bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClassroomBookEntryVo postClassroomBookItem = dataList.get(position);

            PostClassroomBookViewHolder postViewHolder = ((PostClassroomBookViewHolder) holder);
            postViewHolder.bindStudentVo(postClassroomBookItem);
            // The click reads the holder's current item rather than a captured position, so it
            // opens the entry the row displays at that moment.
            postViewHolder.holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //new post
                    Boolean isNewPost = false;

                    //Is editable only by its author
                    StateStorage stateStorage = StateStorage.getInstance(getContext());
                    // Editable only when the stored employee id equals the entry's author id. Rows
                    // always open as existing entries, never as new ones.
                    Boolean isEditable = stateStorage.getIdEmployee().equals(((PostClassroomBookViewHolder) holder).postClassroomBookItem.getIdEmployed());

                    showFragmentPostClassroomBookDetail(((PostClassroomBookViewHolder) holder).postClassroomBookItem, isNewPost, isEditable);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Copies data into the adapter's own list and redraws every row. Passing dataList itself
         * would empty it at clear(); updateList always passes the fragment's reassigned list.
         */
        void update(List<ClassroomBookEntryVo> data) {
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }

        private class PostClassroomBookViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            /**
             * Entry bound last, read by the row's click listener.
             */
            private ClassroomBookEntryVo postClassroomBookItem;

            private TextView title_textView;
            private TextView dateTextView;
            private TextView typeTextView;
            private TextView authorTextView;
            private TextView studentTextView;

            private PostClassroomBookViewHolder(final View holderView) {
                super(holderView);
                this.holderView = holderView;

                this.title_textView = (TextView) holderView.findViewById(R.id.id_text_view_item_post_classroom_book_title);
                this.dateTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_post_classroom_book_date);
                this.typeTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_post_classroom_book_type);
                this.authorTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_post_classroom_book_author);
                this.studentTextView = (TextView) holderView.findViewById(R.id.id_text_view_item_post_classroom_book_student);

            }

            /**
             * Fills every row view, hiding the type, author and student lines when their data is
             * missing.
             */
            private void bindStudentVo(ClassroomBookEntryVo postClassroomBookItem) {
                this.postClassroomBookItem = postClassroomBookItem;

                //Title
                this.title_textView.setText(postClassroomBookItem.getTitle());

                //Date
                this.dateTextView.setText(postClassroomBookItem.getDateString());

                //Type
                if (postClassroomBookItem.getType() != null) {
                    // Type codes map to fixed positions 1 to 5 of
                    // classroom_book_detail_select_type and are shown through a format string. A
                    // non-null code outside these five leaves the text as it was while still
                    // showing the view.
                    if (postClassroomBookItem.getType().equalsIgnoreCase("PUBLICA")) {
                        String item = getResources().getStringArray(R.array.classroom_book_detail_select_type)[1];
                        this.typeTextView.setText(getString(R.string.classroom_book_item_list_type, item));
                    } else if (postClassroomBookItem.getType().equalsIgnoreCase("PRIVADA")) {
                        String item = getResources().getStringArray(R.array.classroom_book_detail_select_type)[2];
                        this.typeTextView.setText(getString(R.string.classroom_book_item_list_type, item));
                    } else if (postClassroomBookItem.getType().equalsIgnoreCase("SOLO_TUTOR")) {
                        String item = getResources().getStringArray(R.array.classroom_book_detail_select_type)[3];
                        this.typeTextView.setText(getString(R.string.classroom_book_item_list_type, item));
                    } else if (postClassroomBookItem.getType().equalsIgnoreCase("SOLO_PEC")) {
                        String item = getResources().getStringArray(R.array.classroom_book_detail_select_type)[4];
                        this.typeTextView.setText(getString(R.string.classroom_book_item_list_type, item));
                    } else if (postClassroomBookItem.getType().equalsIgnoreCase("PARTE_ALUMNO")) {
                        String item = getResources().getStringArray(R.array.classroom_book_detail_select_type)[5];
                        this.typeTextView.setText(getString(R.string.classroom_book_item_list_type, item));
                    }
                    this.typeTextView.setVisibility(View.VISIBLE);
                } else {
                    this.typeTextView.setVisibility(View.GONE);
                }

                //Author
                String author = "";
                // Joins the given name and both surnames with single spaces, skipping null parts;
                // for example, parts "A", null, "C" give "A C". With no given name the text starts
                // with a space, because trim is only used for the emptiness check.
                if (postClassroomBookItem.getNameEmployed() != null) {
                    author += postClassroomBookItem.getNameEmployed();
                }
                if (postClassroomBookItem.getSurname1Employed() != null) {
                    author += " " + postClassroomBookItem.getSurname1Employed();
                }
                if (postClassroomBookItem.getSurname2Employed() != null) {
                    author += " " + postClassroomBookItem.getSurname2Employed();
                }
                // Hidden when every part is null or the joined text is blank.
                if (!author.trim().equalsIgnoreCase("")) {
                    this.authorTextView.setText(getString(R.string.classroom_book_item_list_author, author));
                    this.authorTextView.setVisibility(View.VISIBLE);
                } else {
                    this.authorTextView.setVisibility(View.GONE);
                }

                //Student
                String student = "";
                // The student name is built the same way as the author name, including the leading
                // space when the first name is missing.
                if (postClassroomBookItem.getNameStudent() != null) {
                    student += postClassroomBookItem.getNameStudent();
                }
                if (postClassroomBookItem.getSurname1Student() != null) {
                    student += " " + postClassroomBookItem.getSurname1Student();
                }
                if (postClassroomBookItem.getSurname2Student() != null) {
                    student += " " + postClassroomBookItem.getSurname2Student();
                }
                if (!student.trim().equalsIgnoreCase("")) {
                    this.studentTextView.setText(getString(R.string.classroom_book_item_list_student, student));
                    this.studentTextView.setVisibility(View.VISIBLE);
                } else {
                    this.studentTextView.setVisibility(View.GONE);
                }
            }
        }
    }
}
