/*
 * Shows a student note (AnnotationsVo) in editable title, description, date and private fields and
 * reads them back. newInstance stores the note as a Parcelable argument, onCreate reads it, and
 * onCreateView binds the views and calls update() to fill them. Tapping the date field hides the
 * keyboard and opens the nested DatePickerFragment, whose callbacks build a "d/M/yyyy 12:00"
 * string and pass it to setDateSelected, which parses it into dateSelected and refreshes the
 * field. getNoteStudent then writes the fields, any picked date and a PRIVADA or PUBLICA type back
 * into the same AnnotationsVo.
 */
package com.dravirio.docentes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.models.AnnotationsVo;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NoteDetailFragment extends Fragment
{
    private static final String FORMAT_DATE = "dd/MM/yyyy";
    private static final String ARG_NOTE = "arg_note";

    private EditText titleEditText;
    private EditText descriptionEditText;
    private EditText dateTimeEditText;
    private CheckBox privateCheckBox;

    /**
     * The note being edited; update() replaces it and getNoteStudent() writes the field values
     * back into this same object.
     */
    private AnnotationsVo annotationsVo;
    private Long dateSelected;
    private String dateSelectedString;

    public static NoteDetailFragment newInstance(AnnotationsVo note)
    {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NOTE, note);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments annotationsVo stays null, and update() in onCreateView substitutes an
        // empty public note.
        if (getArguments() != null) {
            annotationsVo = getArguments().getParcelable(ARG_NOTE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);

        privateCheckBox = (CheckBox) view.findViewById(R.id.id_check_box_note_detail_is_private);
        titleEditText = (EditText) view.findViewById(R.id.id_edit_text_note_detail_title);
        descriptionEditText = (EditText) view.findViewById(R.id.id_edit_text_note_detail_description);
        dateTimeEditText = (EditText) view.findViewById(R.id.id_edit_text_note_detail_date);

        update(annotationsVo);

        dateTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSoftKeyBoard();
                showDatePickerDialog(view);
            }
        });

        return view;
    }

    /**
     * getActivity() or getCurrentFocus() can be null here; the exception is caught and printed,
     * and the keyboard is left as it is.
     */
    public void closeSoftKeyBoard(){
        try{
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showDatePickerDialog(View view) {

        if(getActivity() != null)
        {
            try
            {
                // The picker keeps a direct reference to this fragment and calls setDateSelected
                // on it. It goes on the platform fragment manager because DatePickerFragment
                // extends android.app.DialogFragment.
                DatePickerFragment newFragment = new DatePickerFragment(this);

                if(getActivity() != null)
                    newFragment.show(getActivity().getFragmentManager(), "datePicker");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works only after onCreateView, because update() has set annotationsVo by then. The date is
     * taken from dateSelected, which only the picker sets; until a date is picked, the note keeps
     * its own date.
     */
    public AnnotationsVo getNoteStudent() {
        annotationsVo.setTitle(titleEditText.getText().toString());
        annotationsVo.setDescription(descriptionEditText.getText().toString());
        if(dateSelected != null) annotationsVo.setDate(dateSelected);

        if(privateCheckBox.isChecked()) annotationsVo.setType("PRIVADA");
        else annotationsVo.setType("PUBLICA");

        return annotationsVo;
    }

    public void update(AnnotationsVo annotation) {
        // A null note becomes an empty public note, with the students_note_error_note toast, so
        // the fields below always have an object to read.
        if(annotation == null)
        {
            annotation = new AnnotationsVo();
            annotation.setType("PUBLICA");
            Toast.makeText(getContext(), getString(R.string.students_note_error_note), Toast.LENGTH_LONG).show();
        }

        // dateSelected is not cleared here, so a date picked before a later update() call is still
        // written by getNoteStudent.
        annotationsVo = annotation;

        if(annotationsVo.getTitle()!=null)
            titleEditText.setText(annotationsVo.getTitle());
        else
            titleEditText.setText("");

        if(annotationsVo.getDescription()!=null)
            descriptionEditText.setText(annotationsVo.getDescription());
        else
            descriptionEditText.setText("");

        if(annotationsVo.getDate()!=null)
            dateTimeEditText.setText(annotationsVo.getDateString());
        else
            dateTimeEditText.setText("");

        if(annotationsVo.getType()!=null){
            // The match ignores case, so "privada" also ticks the box; any other type, or none,
            // leaves it unticked.
            if(annotationsVo.getType().equalsIgnoreCase("PRIVADA"))
            {
                privateCheckBox.setChecked(true);
            }
            else{
                privateCheckBox.setChecked(false);
            }
        }
        else{
            privateCheckBox.setChecked(false);
        }
    }

    /**
     * A null dateSelected here means the picked string could not be parsed, so the current time is
     * used instead and the field still shows a date.
     */
    private void setDateSelected() {
        if(dateSelected == null) this.dateSelected = System.currentTimeMillis();
        dateTimeEditText.setText(getDateSelectedFormat());
    }

    public void setDateSelected(String dateSelected)
    {
        this.dateSelectedString = dateSelected;

        // The picker sends "d/M/yyyy 12:00"; the dd/MM/yyyy pattern reads only the date and
        // ignores the trailing time, giving local midnight. For example day 5, month index 2 gives
        // "5/3/Y 12:00", parsed as 5 March of year Y at 00:00.
        this.dateSelected = getMillisecondsDate(dateSelectedString);

        this.setDateSelected();
    }

    private Long getMillisecondsDate(String dateString)
    {
        Locale localeEs = new Locale("es", "ES");
        // SimpleDateFormat uses the device's default time zone, the same one getDateSelectedFormat
        // formats in, so the day shown is the day picked.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE, localeEs);

        Long milliseconds = null;
        try
        {
            // parse reads from the start of the string and throws only when no date can be read
            // there; that failure, or a null string, is caught and null is returned.
            Date date = (Date)dateFormat.parse(dateString);

            milliseconds = date.getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return milliseconds;
    }

    /**
     * Returns null while no date is set. The date is formatted in the default time zone, with no
     * time part.
     */
    public String getDateSelectedFormat() {
        String gmtDate = null;

        if (dateSelected != null) {

            try {
                Date finalDate = new Date(dateSelected);
                SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE);
                format.setTimeZone(TimeZone.getDefault());
                gmtDate = format.format(finalDate);
            } catch (NumberFormatException e) {

            }
        }

        return gmtDate;
    }


    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Null when the system recreates the dialog through the empty constructor; both callbacks
         * check it and then drop the picked date.
         */
        private NoteDetailFragment noteDetailFragment;

        public DatePickerFragment() {
        }

        public DatePickerFragment(NoteDetailFragment noteDetailFragment) {
            this.noteDetailFragment = noteDetailFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            // year, month and day feed minDate and the identical default values feed defaultDate,
            // so the spinner opens on today and offers no earlier day.
            int day = calendar.get(Calendar.DATE);

            int yearDefault = calendar.get(Calendar.YEAR);
            int monthDefault = calendar.get(Calendar.MONTH);
            int dayDefault = calendar.get(Calendar.DATE);

            // From API 16 the spinner picker is built; older versions get the platform
            // DatePickerDialog with this fragment as listener and no minimum date.
            if (Build.VERSION.SDK_INT >= 16) {
                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder();

                return builder.
                        context(getActivity())
                        .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // month is zero-based, hence month+1; the fixed " 12:00" is later
                                // ignored by the dd/MM/yyyy parse.
                                String dateSelected = day + "/" + (month+1) + "/" + year + " 12:00";
                                if (noteDetailFragment != null) {
                                    noteDetailFragment.setDateSelected(dateSelected);
                                }
                            }
                        })
                        .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                        .defaultDate(yearDefault, monthDefault,dayDefault)
                        .minDate(year, month,day)
                        .build();
            }
            else{
                return new DatePickerDialog(getActivity(),R.style.DatePickerDialogTheme, (DatePickerDialog.OnDateSetListener) this, year, month, day);
            }
        }

        @Override
        public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int day) {
            {
                Log.i("profileActivity", "alsdfjla\u00f1sjfdlkajsdf year=" + year);
                Log.i("profileActivity", "alsdfjla\u00f1sjfdlkajsdf month=" + month);
                Log.i("profileActivity", "alsdfjla\u00f1sjfdlkajsdf day=" + day);

                // Builds the same string as the spinner callback, so both pickers store a date the
                // same way.
                String dateSelected2 = day + "/" + (month+1) + "/" + year + " 12:00";

                if (noteDetailFragment != null) {
                    noteDetailFragment.setDateSelected(dateSelected2);
                }
            }
        }
    }
}
