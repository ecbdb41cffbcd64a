/*
 * Shows one classroom-book entry either as an editable form or as read-only text, and hands the
 * edited entry back to its host. newInstance packs the entry, the editable flag and a mode into
 * the arguments, and onCreate reads them back. onCreateView binds the widgets, calls update to
 * fill them and then wires the pickers. Each field has an EditText for editing and a TextView for
 * reading, and update decides which of the two is visible. Type and category are held as display
 * labels in the EditTexts, and getPostClassroomBook maps them back to codes by their index in the
 * resource arrays, so the order of those arrays must match the codes used here.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.models.ClassroomBookEntryVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link #newInstance} factory method to
 * create an instance of this fragment.
 */
public class PostClassroomBookDetailFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its three arguments and onCreate reads them back.
     */
    private static final String ARG_POST_CLASSROOM_BOOK = "arg_post_classroom_book";
    private static final String ARG_IS_EDITABLE = "arg_is_editable_post_classroom_book";
    private static final String ARG_TYPE = "arg_type_post_classroom_book";
    /**
     * Mode values. The class mode limits the type choices to three labels, and update then forces
     * the type and hides the category.
     */
    public static final String TYPE_CLASSROOM_BOOK_STUDENT = "type_classroom_book_student";
    public static final String TYPE_CLASSROOM_BOOK_CLASS = "type_classroom_book_class";
    /**
     * Pattern used to parse the string returned by the date picker, in the es-ES locale. Display
     * uses a shorter day-only pattern in getDateSelectedFormat.
     */
    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";

    /**
     * Read in onCreate; update unboxes it to choose between the editing widgets and the reading
     * widgets.
     */
    private Boolean isEditable;
    private String typeClassroomBook;
    /**
     * Entry being shown. update replaces it, and getPostClassroomBook writes the form values into
     * this same object.
     */
    private ClassroomBookEntryVo postClassroomBookVo;

    /**
     * Chosen date in epoch milliseconds. update seeds it from the entry, a picker result replaces
     * it, and getPostClassroomBook copies it into the entry, so it stays null if the entry had no
     * date and nothing was picked.
     */
    private Long dateSelected;
    /**
     * Raw string last returned by the date picker, kept before it is parsed.
     */
    private String dateSelectedString;

    private EditText titleEditText;
    private TextView titleTextView;
    private EditText descriptionEditText;
    private TextView descriptionTextView;
    private EditText typeEditText;
    private Spinner typeSpinner;
    private TextView typeTextView;
    private EditText dateTimeEditText;
    private TextView dateTimeTextView;
    private EditText categoryEditText;
    private Spinner categorySpinner;
    private TextView categoryTextView;

    public PostClassroomBookDetailFragment() {
    }

    /**
     * The entry must not be null, because its getType is read to choose the mode. An entry whose
     * type code is SOLO_TUTOR, SOLO_PEC or PARTE_ALUMNO, in any letter case, always gets the
     * student mode. For example, "solo_pec" passed with the class mode is stored as the student
     * mode. Any other entry keeps the mode the caller passed.
     */
    public static PostClassroomBookDetailFragment newInstance(ClassroomBookEntryVo postClassroomBook,
                                                              Boolean isEditable,
                                                              String typeClassroomBook) {
        PostClassroomBookDetailFragment fragment = new PostClassroomBookDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_POST_CLASSROOM_BOOK, postClassroomBook);
        // putBoolean takes a primitive, so isEditable is unboxed here and must not be null.
        args.putBoolean(ARG_IS_EDITABLE, isEditable);
        if(postClassroomBook.getType() != null && (postClassroomBook.getType().equalsIgnoreCase("SOLO_TUTOR") || postClassroomBook.getType().equalsIgnoreCase("SOLO_PEC") || postClassroomBook.getType().equalsIgnoreCase("PARTE_ALUMNO"))) {
            args.putString(ARG_TYPE, TYPE_CLASSROOM_BOOK_STUDENT);
        } else {
            args.putString(ARG_TYPE, typeClassroomBook);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all three fields stay null, and onCreateView calls equalsIgnoreCase on
        // typeClassroomBook.
        if (getArguments() != null) {
            postClassroomBookVo = getArguments().getParcelable(ARG_POST_CLASSROOM_BOOK);
            isEditable = getArguments().getBoolean(ARG_IS_EDITABLE);
            typeClassroomBook = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_post_classroom_book_detail, container, false);

        titleEditText = (EditText) view.findViewById(R.id.id_edit_text_post_classroom_book_detail_title);
        titleTextView = (TextView) view.findViewById(R.id.id_text_view_post_classroom_book_detail_title);
        descriptionEditText = (EditText) view.findViewById(R.id.id_edit_text_post_classroom_book_detail_description);
        descriptionTextView = (TextView) view.findViewById(R.id.id_text_view_post_classroom_book_detail_description);
        typeEditText = (EditText) view.findViewById(R.id.id_edit_text_post_classroom_book_detail_type);
        typeSpinner = (Spinner) view.findViewById(R.id.id_spinner_post_classroom_book_detail_type);
        typeTextView = (TextView) view.findViewById(R.id.id_text_view_post_classroom_book_detail_type);
        dateTimeEditText = (EditText) view.findViewById(R.id.id_edit_text_post_classroom_book_detail_date);
        dateTimeTextView = (TextView) view.findViewById(R.id.id_text_view_post_classroom_book_detail_date);
        categoryEditText = (EditText) view.findViewById(R.id.id_edit_text_post_classroom_book_detail_category);
        categorySpinner = (Spinner) view.findViewById(R.id.id_spinner_post_classroom_book_detail_category);
        categoryTextView = (TextView) view.findViewById(R.id.id_text_view_post_classroom_book_detail_category);

        // The three-item adapter must be installed before update runs, so that update's
        // setSelection calls act on it.
        if(typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
            updateTypeSpinnerClass();
        }

        // Must come after the findViewById calls, since update writes into every bound widget.
        update(postClassroomBookVo);

        // The date field works as a button: it hides the keyboard and opens the picker instead of
        // taking typed text.
        dateTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeyBoard();
                showDatePickerDialog();
            }
        });

        typeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeyBoard();
                // Opens the hidden-style dropdown of the spinner. The choice comes back through
                // the listener below.
                typeSpinner.performClick();
            }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the label at the chosen position into the type field, and
                // getPostClassroomBook later maps it back to a code.
                String[] categoryArray = getResources().getStringArray(R.array.classroom_book_detail_select_type);
                typeEditText.setText(categoryArray[position]);

                // Position 5 is the label that getPostClassroomBook maps to PARTE_ALUMNO, and only
                // that type shows the category inputs. Any other choice clears the category text,
                // so the entry is saved with category "".
                if(position != 5) {
                    categoryEditText.setText("");
                    categoryEditText.setVisibility(View.GONE);
                    categorySpinner.setVisibility(View.GONE);
                    categoryTextView.setVisibility(View.GONE);
                } else {
                    categoryEditText.setVisibility(View.VISIBLE);
                    categorySpinner.setVisibility(View.VISIBLE);
                    // The category TextView stays hidden even here, because in this branch the
                    // category is picked, not read.
                    categoryTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        categoryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeyBoard();
                // Same button pattern as the type field, for the category spinner.
                categorySpinner.performClick();
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] categoryArray = getResources().getStringArray(R.array.classroom_book_detail_select_category);
                // The category label is matched back to a code by index in getPostClassroomBook.
                categoryEditText.setText(categoryArray[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    /**
     * Best effort only. Any exception, such as getCurrentFocus returning null when no view has
     * focus, is caught and printed, and the keyboard is left as it was.
     */
    public void closeSoftKeyBoard() {
        try{
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an adapter from only the first three type labels, indexes 0 to 2. Without a context
     * the step is skipped and the spinner keeps the adapter it already had.
     */
    private void updateTypeSpinnerClass() {
        String[] typeArray = new String[3];
        String[] stringsTypeSpinner = getResources().getStringArray(R.array.classroom_book_detail_select_type);
        typeArray[0] = stringsTypeSpinner[0];
        typeArray[1] = stringsTypeSpinner[1];
        typeArray[2] = stringsTypeSpinner[2];
        if (getContext() != null) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, typeArray);
            spinnerAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeSpinner.setAdapter(spinnerAdapter);
        }
    }

    /**
     * Does nothing when the fragment is not attached. The picker result comes back as a string
     * through setDateSelected(String). It is shown with the activity's framework FragmentManager
     * under the tag "datePicker".
     */
    public void showDatePickerDialog() {
        if(getActivity() != null) {
            DatePickerFragment newFragment = new DatePickerFragment();
            Bundle bundle = new Bundle();
            // Passes the flag "isPast" as true to DatePickerFragment.
            bundle.putBoolean("isPast", true);
            newFragment.setArguments(bundle);
            newFragment.setListener(new DatePickerFragment.DatePickerListener() {
                @Override
                public void returnDateListener(String date) {
                    setDateSelected(date);
                }
            });
            newFragment.show(getActivity().getFragmentManager(), "datePicker");
        }
    }

    /**
     * Reads the widgets, so it must be called after onCreateView. It mutates postClassroomBookVo
     * and returns that same object. The type label is matched against array indexes 1 to 5 and the
     * category label against indexes 1 to 3, ignoring case. For example, the label at type index 3
     * becomes SOLO_TUTOR, while the label at index 0 or an empty field becomes "".
     */
    public ClassroomBookEntryVo getPostClassroomBook() {
        postClassroomBookVo.setTitle(titleEditText.getText().toString());
        postClassroomBookVo.setDescription(descriptionEditText.getText().toString());
        // Takes the value from the field, not from the entry, so a date picked in this session
        // overwrites the original one.
        postClassroomBookVo.setDate(dateSelected);

        if(typeEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_type)[1])) {
            postClassroomBookVo.setType("PUBLICA");
        } else if(typeEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_type)[2])) {
            postClassroomBookVo.setType("PRIVADA");
        } else if(typeEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_type)[3])) {
            postClassroomBookVo.setType("SOLO_TUTOR");
        } else if(typeEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_type)[4])) {
            postClassroomBookVo.setType("SOLO_PEC");
        } else if(typeEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_type)[5])) {
            postClassroomBookVo.setType("PARTE_ALUMNO");
        } else {
            postClassroomBookVo.setType("");
        }

        // Category indexes 1 to 3 map to COMPORTAMIENTO, MATERIAL and OTRO. Anything else,
        // including the text cleared by the type listener, gives "".
        if(categoryEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_category)[1])) {
            postClassroomBookVo.setCategory("COMPORTAMIENTO");
        } else if(categoryEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_category)[2])) {
            postClassroomBookVo.setCategory("MATERIAL");
        } else if(categoryEditText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.classroom_book_detail_select_category)[3])) {
            postClassroomBookVo.setCategory("OTRO");
        } else {
            postClassroomBookVo.setCategory("");
        }

        return postClassroomBookVo;
    }

    /**
     * Replaces postClassroomBookVo with the given entry and refreshes every widget from it. A null
     * entry is swapped for an empty one and an error toast is shown. A null field blanks both of
     * its widgets. A type or category code that matches none of the branches leaves those widgets
     * as they were.
     */
    public void update(ClassroomBookEntryVo classroomBookEntryVo) {
        if(classroomBookEntryVo == null) {
            classroomBookEntryVo = new ClassroomBookEntryVo();
            Toast.makeText(getContext(), getString(R.string.classroom_book_error_post), Toast.LENGTH_LONG).show();
        }
        postClassroomBookVo = classroomBookEntryVo;

        if(postClassroomBookVo.getTitle() != null) {
            titleEditText.setText(postClassroomBookVo.getTitle());
            titleTextView.setText(postClassroomBookVo.getTitle());
        } else {
            titleEditText.setText("");
            titleTextView.setText("");
        }

        if(postClassroomBookVo.getDescription() != null) {
            descriptionEditText.setText(postClassroomBookVo.getDescription());
            descriptionTextView.setText(postClassroomBookVo.getDescription());
        } else {
            descriptionEditText.setText("");
            descriptionTextView.setText("");
        }

        // With no date only the texts are blanked; dateSelected keeps whatever value it already
        // held.
        if(postClassroomBookVo.getDate() != null) {
            dateTimeEditText.setText(postClassroomBookVo.getDateString());
            dateTimeTextView.setText(postClassroomBookVo.getDateString());
            dateSelected = postClassroomBookVo.getDate();
        } else {
            dateTimeEditText.setText("");
            dateTimeTextView.setText("");
        }

        // Each known code selects the spinner position with the same index that
        // getPostClassroomBook maps back. For example, PRIVADA gives position 2, and position 2
        // gives PRIVADA.
        if(postClassroomBookVo.getType() != null) {
            String[] stringsTypeSpinner = getResources().getStringArray(R.array.classroom_book_detail_select_type);
            if(postClassroomBookVo.getType().equalsIgnoreCase("PUBLICA")) {
                typeSpinner.setSelection(1);
                typeTextView.setText(stringsTypeSpinner[1]);
                typeEditText.setText(stringsTypeSpinner[1]);
            } else if(postClassroomBookVo.getType().equalsIgnoreCase("PRIVADA")) {
                typeSpinner.setSelection(2);
                typeTextView.setText(stringsTypeSpinner[2]);
                typeEditText.setText(stringsTypeSpinner[2]);
            } else if(postClassroomBookVo.getType().equalsIgnoreCase("SOLO_TUTOR")) {
                typeSpinner.setSelection(3);
                typeTextView.setText(stringsTypeSpinner[3]);
                typeEditText.setText(stringsTypeSpinner[3]);
            } else if(postClassroomBookVo.getType().equalsIgnoreCase("SOLO_PEC")) {
                typeSpinner.setSelection(4);
                typeTextView.setText(stringsTypeSpinner[4]);
                typeEditText.setText(stringsTypeSpinner[4]);
            } else if(postClassroomBookVo.getType().equalsIgnoreCase("PARTE_ALUMNO")) {
                typeSpinner.setSelection(5);
                typeTextView.setText(stringsTypeSpinner[5]);
                typeEditText.setText(stringsTypeSpinner[5]);
            }
        } else {
            typeTextView.setText("");
            typeEditText.setText("");
        }

        if(postClassroomBookVo.getCategory() != null) {
            String[] stringsCategorySpinner = getResources().getStringArray(R.array.classroom_book_detail_select_category);
            if(postClassroomBookVo.getCategory().equalsIgnoreCase("COMPORTAMIENTO")) {
                categorySpinner.setSelection(1);
                categoryTextView.setText(stringsCategorySpinner[1]);
                categoryEditText.setText(stringsCategorySpinner[1]);
            } else if(postClassroomBookVo.getCategory().equalsIgnoreCase("MATERIAL")) {
                categorySpinner.setSelection(2);
                categoryTextView.setText(stringsCategorySpinner[2]);
                categoryEditText.setText(stringsCategorySpinner[2]);
            } else if(postClassroomBookVo.getCategory().equalsIgnoreCase("OTRO")) {
                categorySpinner.setSelection(3);
                categoryTextView.setText(stringsCategorySpinner[3]);
                categoryEditText.setText(stringsCategorySpinner[3]);
            }
        } else {
            categoryTextView.setText("");
            categoryEditText.setText("");
        }

        // Shows the EditText and spinner variants when editing and the TextViews otherwise. The
        // class-mode block below runs after this one and overrides part of it.
        if(isEditable) {
            titleEditText.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            descriptionEditText.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.GONE);
            typeEditText.setVisibility(View.VISIBLE);
            typeSpinner.setVisibility(View.VISIBLE);
            typeTextView.setVisibility(View.GONE);
            dateTimeEditText.setVisibility(View.VISIBLE);
            dateTimeTextView.setVisibility(View.GONE);
            categoryEditText.setVisibility(View.VISIBLE);
            categorySpinner.setVisibility(View.VISIBLE);
            categoryTextView.setVisibility(View.GONE);
        } else {
            titleEditText.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            descriptionEditText.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.VISIBLE);
            typeEditText.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            typeTextView.setVisibility(View.VISIBLE);
            dateTimeEditText.setVisibility(View.GONE);
            dateTimeTextView.setVisibility(View.VISIBLE);
            categoryEditText.setVisibility(View.GONE);
            categorySpinner.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.VISIBLE);
        }

        // Class mode always forces the type label at index 1, which getPostClassroomBook maps to
        // PUBLICA, and hides the type inputs and every category widget. The type TextView keeps
        // the visibility set above, so it appears only in read-only mode.
        if(typeClassroomBook.equalsIgnoreCase(TYPE_CLASSROOM_BOOK_CLASS)) {
            typeEditText.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            typeSpinner.setSelection(1);
            String[] stringsTypeSpinner = getResources().getStringArray(R.array.classroom_book_detail_select_type);
            typeTextView.setText(stringsTypeSpinner[1]);
            typeEditText.setText(stringsTypeSpinner[1]);

            categoryEditText.setVisibility(View.GONE);
            categorySpinner.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the current time when dateSelected is null, which is the case after a failed
     * parse, and then shows the formatted day in the date field.
     */
    private void setDateSelected() {
        if(dateSelected == null) {
            dateSelected = System.currentTimeMillis();
        }
        dateTimeEditText.setText(getDateSelectedFormat());
    }

    /**
     * Entry point for the date picker. The string is parsed with FORMAT_DATE, and a null result is
     * then replaced by the current time in the overload above.
     */
    public void setDateSelected(String dateSelected) {
        this.dateSelectedString = dateSelected;
        this.dateSelected = getMillisecondsDate(dateSelectedString);
        setDateSelected();
    }

    /**
     * Parses with FORMAT_DATE, the es-ES locale and the default time zone. It returns null instead
     * of throwing for any failure, including a null string or text that does not match the
     * pattern.
     */
    private Long getMillisecondsDate(String dateString) {
        Locale locale = new Locale("es", "ES");
        SimpleDateFormat dateFormatStringDate = new SimpleDateFormat(
                FORMAT_DATE, locale);
        Long date = null;

        try {
            date = dateFormatStringDate.parse(dateString).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns null when no date is set. Otherwise it formats only the day, month and year, in GMT
     * rather than the zone used for parsing.
     */
    public String getDateSelectedFormat() {
        String date = null;
        if(dateSelected != null) {
            try {
                Date fecha = new Date(dateSelected.longValue());
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = format.format(fecha);
            } catch (NumberFormatException e) {
            }
        }
        return date;
    }

}
